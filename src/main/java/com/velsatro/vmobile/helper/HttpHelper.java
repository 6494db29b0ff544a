package com.velsatro.vmobile.helper;

import com.velsatro.vmobile.Constant;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * Plain HTTP calls to the backend. Error answers keep their status code and body, so callers can
 * tell a 401 (expired session) from the rest.
 */
public final class HttpHelper {

	public enum RequestMethod {
		GET, POST, PUT, DELETE
	}

	public static class Response {
		private final int code;
		private final byte[] data;

		public Response(int code, byte[] data) {
			this.code = code;
			this.data = data;
		}

		public int getCode() {
			return code;
		}

		/**
		 * The body of the answer, or null when it had none.
		 */
		public byte[] getData() {
			return data;
		}
	}

	/**
	 * Sends the load balancer's vks header, each header and, when body is not null, the body as
	 * UTF-8.
	 */
	public static Response request(String url, RequestMethod method, Hashtable<String, String> headers, String body)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(Constant.HTTP_CONNECTION_TIMEOUT);
			connection.setReadTimeout(Constant.HTTP_SOCKET_TIMEOUT);
			connection.setRequestMethod(method.name());
			connection.setRequestProperty(Constant.LoadBalance.VKS_HEADER, Constant.LoadBalance.VKS_VALUE_HEADER);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				// Not in streaming mode: there the JDK turns a 401 into an HttpRetryException.
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = connection.getResponseCode();
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			return new Response(code, in == null ? null : readAll(in));
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Copies the headers onto an Apache request (used for the multipart uploads).
	 */
	public static void addHeaders(Hashtable<String, String> headers, HttpRequest request) {
		for (Map.Entry<String, String> header : headers.entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}
	}

	public static HttpClient getHttpClient() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(Constant.HTTP_CONNECTION_TIMEOUT)
				.setSocketTimeout(Constant.HTTP_SOCKET_TIMEOUT)
				.build();
		return HttpClients.custom().setDefaultRequestConfig(config).build();
	}

	/**
	 * Turns an Apache response into a Response with its status code and body.
	 */
	public static Response getResponse(HttpResponse response) throws IOException {
		byte[] data = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
		return new Response(response.getStatusLine().getStatusCode(), data);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}
}
