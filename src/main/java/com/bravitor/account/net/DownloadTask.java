/*
 * An AsyncTask: doInBackground fetches params[0] over HTTP into the app's external "download"
 * folder and publishes whole percents. onPostExecute turns the outcome code into one listener
 * call, with a FileProvider URI for success and for an existing file. The file field is set on the
 * worker thread and read in onPostExecute, which AsyncTask runs after it.
 */
package com.bravitor.account.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.bravitor.account.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the update APK) into getExternalFilesDir("download") under the URL's file
 * name. A file already there with the server's length is not fetched again (onCanceled).
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> {
	/**
	 * Outcome codes passed from doInBackground to onPostExecute; EXISTS leads to onCanceled.
	 */
	private static final int SUCCESS = 0;
	private static final int FAILED = 1;
	private static final int EXISTS = 2;

	private final Context context;
	private final DownloadListener listener;
	private File file;

	public DownloadTask(Context context, DownloadListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			URL url = new URL(params[0]);
			String path = url.getPath();
			// The file name is the last path segment: ".../files/game.apk" gives "game.apk".
			// getPath leaves out any query string.
			file = new File(context.getExternalFilesDir("download"), path.substring(path.lastIndexOf('/') + 1));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// A status other than 200 fails before the local file is touched.
			if (conn.getResponseCode() != 200) {
				return FAILED;
			}
			// -1 when the server sends no length; then an existing file never counts as complete,
			// and progress stays 0 throughout.
			long total = conn.getContentLengthLong();
			if (file.exists() && total > 0 && file.length() == total) {
				conn.disconnect();
				return EXISTS;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int n, last = -1;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// done * 100 is computed in long, so it cannot overflow on large files. With total
				// 20,000 bytes, the first 8,192-byte chunk gives 40.
				int progress = total > 0 ? (int) (done * 100 / total) : 0;
				// Publishes only when the percent changes, so a download makes at most 101
				// progress calls.
				if (progress != last) {
					last = progress;
					publishProgress(progress);
				}
			}
			out.close();
			in.close();
			return SUCCESS;
		} catch (Exception e) {
			Log.e("hz", "DownloadTask failed: " + e);
			return FAILED;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		listener.onProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == FAILED) {
			listener.onFailed();
			return;
		}
		// FileProvider.getUriForFile throws IllegalArgumentException unless this authority belongs
		// to a FileProvider whose paths include the download folder.
		Uri uri = FileProvider.getUriForFile(context, "com.bravitor.pay.fileprovider", file);
		if (result == SUCCESS) {
			listener.onSuccess(uri);
		} else {
			listener.onCanceled(uri);
		}
	}
}
