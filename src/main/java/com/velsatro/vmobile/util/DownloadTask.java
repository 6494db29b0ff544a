/*
 * Background task that downloads the resource at strUrl over HTTP into the file fileNameOut. It
 * holds a partial wake lock so the CPU keeps running during the transfer. It publishes percent
 * progress when the server sends a content length. It returns null on success, the exception
 * message on failure, or a fixed message when cancelled.
 */
package com.velsatro.vmobile.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

	private String strUrl;
	private Context context;
	private String fileNameOut;

	public DownloadTask(String strUrl, String fileNameOut, Context context) {
		this.strUrl = strUrl;
		this.context = context;
		this.fileNameOut = fileNameOut;
	}

	@Override
	protected String doInBackground(String... params) {
		String strException = null;
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		// The lock is released in finally, so it is freed on success, failure and cancellation
		// alike.
		wl.acquire();

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(strUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			// getContentLength returns -1 when the length is unknown, and then no progress is
			// published.
			int fileLength = connection.getContentLength();

			input = connection.getInputStream();
			output = new FileOutputStream(fileNameOut);

			byte data[] = new byte[2048];
			long total = 0;
			int count;
			// Cancellation is checked before each read, so cancel stops the copy between chunks.
			while (!isCancelled() && (count = input.read(data)) != -1) {
				total += count;
				// publishing the progress....
				if (fileLength > 0) {
					// The percentage is worked out in long before the cast so large files do not
					// overflow; for example 1,024 of 4,096 bytes gives 25.
					publishProgress((int) (total * 100 / fileLength));
				}
				output.write(data, 0, count);
			}

		} catch (Exception e) {
			strException = e.getMessage();
			e.printStackTrace();
		} finally {
			wl.release();
			try {

				if (output != null) {
					output.flush();
					output.close();
				}

				if (input != null) {
					input.close();
				}

				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception ignored) {
			}
		}

		// Checked after cleanup, so a cancellation replaces any earlier error message.
		if (isCancelled()) {
			strException = "DownloadTask Cancelled by user.";
		}
		return strException;
	}

}
