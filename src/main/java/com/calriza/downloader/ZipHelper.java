package com.calriza.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipHelper {
	public interface ZipProgress {
		void onProgress(int current, int total);
	}

	public static void unzip(String zipPath, File targetDir) throws IOException {
		unzip(zipPath, targetDir, null);
	}

	public static void unzip(String zipPath, File targetDir, ZipProgress progress) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			targetDir.mkdirs();
			int total = zip.size();
			int current = 0;
			byte[] buffer = new byte[65536];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(targetDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					InputStream in = zip.getInputStream(entry);
					OutputStream out = new FileOutputStream(file);
					try {
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
						in.close();
					}
				}
				current++;
				if (progress != null) {
					progress.onProgress(current, total);
				}
			}
		} finally {
			zip.close();
		}
	}
}
