/*
 * Downloads one material file into a directory on external storage, publishing percent progress
 * and returning a GetFileResponse. A 401 reply returns null after notifying the global observer of
 * an expired token. Every other failure is returned inside the response's exception field.
 */
package com.velsatro.vmobile.api.task.material;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.helper.IoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetFileTask extends AsyncTask<String, Integer, GetFileTask.GetFileResponse> {

	private Context context;
	private UserCredentials credentials;
	private UserContext userContext;
	private ClassDisciplineFileListResponse.DisciplineFile disciplineFile;

	public GetFileTask(Context context, UserCredentials credentials, UserContext userContext,
			ClassDisciplineFileListResponse.DisciplineFile disciplineFile) {
		this.context = context;
		this.credentials = credentials;
		this.userContext = userContext;
		this.disciplineFile = disciplineFile;
	}

	@Override
	protected GetFileResponse doInBackground(String... arg0) {
		GetFileTask.GetFileResponse result = new GetFileResponse();

		// A partial wake lock keeps the CPU running while the screen is off. The finally block
		// releases it on every exit, including the early 401 return.
		PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		wakeLock.acquire();

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection conn = null;

		Boolean isExternalDownload = false;
		String strUrl;

		// An empty file URL means the service serves the file, so a URL is built from the
		// load-balance host and file id. Otherwise the given URL is fetched directly.
		if (TextUtils.isEmpty(disciplineFile.getFileUrl())) {
			strUrl = String.format("%s/RESTfulServices.svc/user/dm/classdisc/file/%s?format=json&l=%s", VMApplication
					.getInstance().getLoadBalanceHost(), disciplineFile.getFileId(), this.credentials.getPersonType());
		} else {
			strUrl = disciplineFile.getFileUrl();
			isExternalDownload = true;
		}

		String dirOut = IoHelper.getExternalStorageDirectory() + VMApplication.getInstance().getString(R.string.file_dir_path);
		String fileOut = dirOut + "/" + disciplineFile.getFileName();

		// These are set before any I/O, so the caller gets them even when the download fails.
		result.url = strUrl;
		result.fileName = fileOut;

		IoHelper.createDir(dirOut);

		try {
			// Canonical paths resolve '..' segments. A file name such as '../x' therefore resolves
			// outside dirOut and is rejected before any connection opens.
			File baseDir = new File(dirOut).getCanonicalFile();
			File targetFile = new File(fileOut).getCanonicalFile();
			if (!targetFile.getPath().startsWith(baseDir.getPath() + File.separator)) {
				throw new IOException("Invalid file name: " + disciplineFile.getFileName());
			}

			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			
			// The token, context and user agent headers go only to the service URL, never to an
			// external host.
			if (!isExternalDownload) {
				conn.addRequestProperty("tk", this.credentials.getToken());
				conn.addRequestProperty("ctx", this.userContext.toString());
				conn.setRequestProperty("User-Agent", VMApplication.getInstance().getUserAgent());
			}

			conn.connect();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				result = null;
				VMApplication.getInstance().getGlobalObserver().notifyExpiredToken();
				return result;
			}

			// getContentLength gives -1 when the length is unknown, and progress is then not
			// published.
			int fileLength = conn.getContentLength();

			input = conn.getInputStream();
			output = new FileOutputStream(fileOut);

			byte data[] = new byte[2048];
			long total = 0;
			int count;
			// The copy stops at end of stream or once the task is cancelled. A cancel leaves the
			// bytes written so far in the file.
			while (!isCancelled()) {
				count = input.read(data);
				if (count == -1) {
					break;
				}
				total += count;

				if (fileLength > 0) {
					// total is a long, so total * 100 stays in long arithmetic. For example, 1024
					// of 4096 bytes gives 25.
					publishProgress((int) (total * 100 / fileLength));
				}
				output.write(data, 0, count);
			}
		} catch (Exception ex) {
			result.exception = ex;
			ex.printStackTrace();
		} finally {
			wakeLock.release();
			// Close errors are ignored, so they never replace an exception already stored.
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static class GetFileResponse {
		private String url;
		private String fileName;
		private Exception exception;

		public String getUrl() {
			return url;
		}

		public String getFileName() {
			return fileName;
		}

		public Exception getException() {
			return exception;
		}
	}
}
