/*
 * Holds one progress snapshot that the download task hands to the UI thread: bytes written and
 * bytes expected, plus the 1-based current file and the file count.
 */
package com.calriza.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
	public int mTotalFiles;
	public int mCurrentFile;

	public DownloadProgressInfo(long totalBytes, long progressBytes, int totalFiles, int currentFile) {
		mOverallTotal = totalBytes;
		mOverallProgress = progressBytes;
		mTotalFiles = totalFiles;
		mCurrentFile = currentFile;
	}
}
