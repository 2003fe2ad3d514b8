/*
 * Reads the update url from AppData and streams it on a background thread into a file named after
 * the url's last path segment. While bytes arrive, it updates a progress bar and label on the UI
 * thread. When the download ends, the UI thread either opens the package installer on the file or
 * shows a failure toast, and closes the screen in both cases. A failed download deletes the
 * partial file.
 */
package com.telvonor.autodownload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the new version at AppData's update url, then hands the file to the package
 * installer.
 */
public class AutoDownloadSetupAPK extends BaseActivity {

	private ProgressBar pbDownload;
	private TextView tvProgress;

	@Override
	public int rootViewRes() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_download);
		pbDownload = (ProgressBar) findViewById(R.id.pbDownload);
		tvProgress = (TextView) findViewById(R.id.tvDownloadProgress);

		final String strUrl = AppData.getInstance().getStrUpdateUrl();
		// A null url gives the name update.apk here. download then throws, and the failure toast
		// is shown.
		String strName = strUrl == null ? null : Uri.parse(strUrl).getLastPathSegment();
		// External storage, so that the installer (another app) can read the file.
		File dir = getExternalFilesDir(null);
		// When external storage is unavailable, the file goes to the app's cache directory
		// instead.
		final File file = new File(dir != null ? dir : getCacheDir(), strName != null ? strName : "update.apk");

		new Thread() {
			public void run() {
				boolean bOk = false;
				try {
					download(strUrl, file);
					bOk = true;
				} catch (Exception e) {
					e.printStackTrace();
					file.delete();
				}
				// The result is copied into a final local because the anonymous Runnable can only
				// capture final variables.
				final boolean bDone = bOk;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (bDone) {
							Intent mInstaller = new Intent(Intent.ACTION_VIEW);
							mInstaller.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							mInstaller.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(mInstaller);
						} else {
							showToast(getString(R.string.auto_download_fail));
						}
						// The screen closes whether the installer started or the toast was shown,
						// so it is never left waiting.
						finish();
					}
				});
			}
		}.start();
	}

	/** Runs on the download thread; any failure (bad url, HTTP error, IO) throws. */
	private void download(String strUrl, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(strUrl).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// The length is -1 when the server sends none, which switches the label to kilobytes
			// below.
			final int iTotal = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int iRead, iDone = 0;
				String strShown = null;
				while ((iRead = in.read(buffer)) != -1) {
					out.write(buffer, 0, iRead);
					// The percent below multiplies iDone as a long. In int arithmetic, iDone times
					// 100 passes Integer.MAX_VALUE after about 21 MB.
					iDone += iRead;
					// The size may be unknown (-1): then the KB read so far are shown.
					final int iPercent = iTotal > 0 ? (int) (iDone * 100L / iTotal) : 0;
					final String strText = iTotal > 0 ? iPercent + "%" : iDone / 1024 + " KB";
					// An update is posted only when the shown text changes. A 10 MB file is read
					// in about 1280 chunks of 8 KB but posts at most 101 percent updates.
					if (!strText.equals(strShown)) {
						strShown = strText;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pbDownload.setProgress(iPercent);
								tvProgress.setText(strText);
							}
						});
					}
				}
			} finally {
				// The streams are closed in finally, so a failed read still closes the output
				// before the caller deletes the file.
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
