/*
 * Runs the start-up download screen. It makes sure the expansion archives exist in the save
 * directory, fetching missing ones over HTTP with resume support, then unzips the main archive and
 * any patch into their directories and starts AppActivity. onCreate reads the archive info, binds
 * the views and calls startDownload, which picks the download task or the unzip step. A successful
 * download chains into the unzip step. Either step, on failure, shows the retry button, and the
 * button reruns startDownload. Both tasks share xAPKS and the view fields, so those must be set
 * before any task starts.
 */
package com.calriza.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calriza.raiseofheroes.AppActivity;
import com.calriza.raiseofheroes.vnth2.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class SampleDownloaderActivity extends Activity {
	/**
	 * Describes one archive: main or patch, its version, and the size given to
	 * Helpers.doesFileExist, which every instance built here sets to 0.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * These three stay zero or empty until initializeObbInfo copies them from AppActivity; a patch
	 * code of 0 or less means there is no patch archive.
	 */
	private int obbVersionCode = 0;
	private int obbPatchCode = 0;
	private String downloadUrl = "";

	private XAPKFile[] xAPKS = null;

	/**
	 * Lists the patch ahead of the main archive, so it is checked and downloaded first: a patch
	 * code of 3 gives [patch v3, main], a patch code of 0 gives [main].
	 */
	private void initializeObbInfo() {
		downloadUrl = AppActivity.getObbDownloadUrl();
		obbVersionCode = AppActivity.getObbVersionCode(this);
		obbPatchCode = AppActivity.getObbPatchCode();

		XAPKFile mainObb = new XAPKFile(true, obbVersionCode, 0);
		XAPKFile patObb = (obbPatchCode <= 0) ? null : new XAPKFile(false, obbPatchCode, 0);

		xAPKS = new XAPKFile[(patObb == null) ? 1 : 2];
		xAPKS[0] = (patObb == null) ? mainObb : patObb;
		if (xAPKS.length > 1) {
			xAPKS[1] = mainObb;
		}
	}

	/**
	 * Stops at the first archive Helpers.doesFileExist rejects; xAPKS must already be built by
	 * initializeObbInfo.
	 */
	boolean expansionFilesDelivered() {
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
				return false;
		}
		return true;
	}

	/**
	 * Downloads the missing archives one by one on a background thread, in xAPKS order, and gives
	 * up on the rest at the first IOException.
	 */
	void downloadXAPKZipFiles() {
		final SampleDownloaderActivity activity = this;
		AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			@Override
			protected void onPreExecute() {
				mRetryButton.setVisibility(View.INVISIBLE);
				mStatusText.setText(R.string.state_downloading);
				mProgressFraction.setText("");
				mProgressPercent.setText("0.00%");
				mPB.setProgress(0);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				for (int n = 0; n < xAPKS.length; n++) {
					XAPKFile xf = xAPKS[n];
					String fileName = Helpers.getExpansionAPKFileName(activity, xf.mIsMain, xf.mFileVersion);
					if (!Helpers.doesFileExist(activity, fileName, xf.mFileSize, false)) {
						try {
							File saveDir = new File(Helpers.getSaveFilePath(activity));
							if (!saveDir.exists()) {
								saveDir.mkdirs();
							}
							String savePath = Helpers.generateSaveFileName(activity, fileName);
							// Data goes to a file named with a trailing "_", which is renamed only
							// after the whole stream is read, so the expected name never points at
							// a half-written file; a leftover partial file's length becomes the
							// resume offset.
							File target = new File(savePath + "_");
							long progress = 0;
							if (target.exists()) {
								progress = target.length();
							}
							// The file name is appended straight to downloadUrl with no separator
							// added.
							URL url = new URL(downloadUrl + fileName);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							// resume a partial download
							if (progress > 0) {
								conn.setRequestProperty("RANGE", "bytes=" + progress + "-");
							}
							// a server that ignores the range sends the whole file: start it over
							if (progress > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
								progress = 0;
							}
							// For example, 40,000,000 bytes already on disk plus a content length
							// of 60,000,000 gives a total of 100,000,000; if progress was reset
							// above, the total is just the full content length.
							int totalSize = (int) (progress + conn.getContentLength());
							publishProgress(new DownloadProgressInfo(totalSize, progress, xAPKS.length, n + 1));
							try (InputStream is = conn.getInputStream(); RandomAccessFile fos = new RandomAccessFile(target, "rw")) {
								if (progress > 0) {
									// Appends after the bytes already on disk; when progress was
									// reset to 0, writing starts over at offset 0.
									fos.seek(progress);
								}
								int len;
								byte[] bytes = new byte[65536];
								while ((len = is.read(bytes)) != -1) {
									fos.write(bytes, 0, len);
									progress += len;
									// Publishes after every read of up to 64 KiB; the file
									// position n + 1 is 1-based.
									publishProgress(new DownloadProgressInfo(totalSize, progress, xAPKS.length, n + 1));
								}
							}
							target.renameTo(new File(savePath));
						} catch (IOException e) {
							e.printStackTrace();
							// Returning here skips the remaining archives and leaves the partial
							// file in place, so a retry resumes from it.
							return false;
						}
					}
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				// Only the first snapshot of each batch is shown.
				onDownloadProgress(values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// Every archive is present, so the flow moves straight on to the unzip step.
					validateXAPKZipFiles();
				} else {
					mRetryButton.setVisibility(View.VISIBLE);
					mStatusText.setText(R.string.state_failed);
				}
				super.onPostExecute(result);
			}
		};

		validationTask.execute(new Object());
	}

	/**
	 * Unzips each archive into a temporary directory ending in "_" and renames it afterwards,
	 * skipping any archive whose target directory already exists. The patch is unzipped without
	 * progress callbacks. Any exception makes the method return false.
	 */
	private boolean upzipApkExFile(ZipHelper.ZipProgress progress) {
		try {
			String main = Helpers.getExpansionAPKFileName(this, true, obbVersionCode);
			String mainPath = Helpers.generateSaveFileName(this, main);
			Log.i("OBB", "main: " + mainPath);
			String obb = AppActivity.getObbDirectoryPath();
			File obbDir = new File(obb);
			if (obbDir.exists()) {
				Log.i("OBB", "exists: " + obb);
				// Reports 1 of 1 so the bar reads complete when there is nothing to unzip.
				progress.onProgress(1, 1);
			} else {
				File target = new File(obb + "_");
				Log.i("OBB", "unzip: " + obb);
				ZipHelper.unzip(mainPath, target, progress);
				if (!target.renameTo(obbDir)) {
					Log.e("OBB", "rename obb failed");
				}
			}

			if (obbPatchCode > 0) {
				String patch = Helpers.getExpansionAPKFileName(this, false, obbPatchCode);
				String patchPath = Helpers.generateSaveFileName(this, patch);
				Log.i("OBB", "patch: " + patchPath);
				String patchDirPath = AppActivity.getObbPatchPath();
				File patchDir = new File(patchDirPath);
				if (patchDir.exists()) {
					Log.i("OBB", "exists: " + patchDirPath);
				} else {
					File patchTarget = new File(patchDirPath + "_");
					Log.i("OBB", "unzip: " + patchDirPath);
					ZipHelper.unzip(patchPath, patchTarget);
					if (!patchTarget.renameTo(patchDir)) {
						Log.e("OBB", "rename patch failed");
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Resets the view, then runs the unzip step in the background; on success it starts
	 * AppActivity and finishes this activity so it is left out of the back stack.
	 */
	void validateXAPKZipFiles() {
		mRetryButton.setVisibility(View.INVISIBLE);
		mStatusText.setText(R.string.text_verifying_download);
		mProgressFraction.setText("");
		mProgressPercent.setText("0.00%");
		mPB.setProgress(0);

		final SampleDownloaderActivity activity = this;
		AsyncTask<Object, Integer, Boolean> loadTask = new AsyncTask<Object, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				ZipHelper.ZipProgress progress = new ZipHelper.ZipProgress() {
					@Override
					public void onProgress(int current, int total) {
						// Routes ZipHelper callbacks, which arrive on the background thread,
						// through publishProgress so the views are updated on the UI thread.
						Integer[] data = new Integer[] { current, total };
						publishProgress(data);
					}
				};
				return upzipApkExFile(progress);
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				int current = progress[0];
				int total = progress[1];
				// Integer truncation applies: current 3 of total 8 gives 37.5, shown as "37%".
				int pr = (int) (100.0 * current / total);
				mProgressFraction.setText(String.valueOf(current) + " / " + String.valueOf(total));
				mProgressPercent.setText(String.valueOf(pr) + "%");
				// The bar's maximum follows ZipHelper's total, so it counts the same units
				// directly.
				mPB.setMax(total);
				mPB.setProgress(current);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success) {
					Intent mainIntent = new Intent(activity, AppActivity.class);
					startActivity(mainIntent);
					activity.finish();
				} else {
					mRetryButton.setVisibility(View.VISIBLE);
					mStatusText.setText(R.string.text_validation_failed);
				}
			}
		};
		loadTask.execute();
	}

	private Button mRetryButton;
	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private ProgressBar mPB;

	/**
	 * Must run before startDownload, because both tasks write to these views. Retry rechecks the
	 * files, so when a download succeeds but the unzip fails, a retry goes straight to the unzip
	 * step.
	 */
	private void initializeDownloadUI() {
		setContentView(R.layout.downloader);

		mPB = (ProgressBar) findViewById(R.id.progressBar);
		mStatusText = (TextView) findViewById(R.id.statusText);
		mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
		mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
		mRetryButton = (Button) findViewById(R.id.retryButton);
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startDownload();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this window is shown, through long downloads.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Archive info must exist before startDownload reads xAPKS.
		initializeObbInfo();
		initializeDownloadUI();
		startDownload();
	}

	private void startDownload() {
		if (!expansionFilesDelivered()) {
			downloadXAPKZipFiles();
		} else {
			validateXAPKZipFiles();
		}
	}

	/**
	 * Called on the UI thread from the download task's onProgressUpdate.
	 */
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// A total of 0 or less skips every view update before the percentage below is computed.
		if (progress.mOverallTotal <= 0) {
			return;
		}
		String text = getResources().getString(R.string.state_downloading);
		mStatusText.setText(text + "(" + progress.mCurrentFile + " / " + progress.mTotalFiles + ")...");
		// For example, 25,000,000 of 100,000,000 bytes gives 25.0, shown as "25.00%".
		double fraction = 100.0 * progress.mOverallProgress / progress.mOverallTotal;
		// scaled down by 256 so byte counts fit the int range of the progress bar
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		mProgressPercent.setText(String.format("%.2f", fraction) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress,
				progress.mOverallTotal));
	}
}
