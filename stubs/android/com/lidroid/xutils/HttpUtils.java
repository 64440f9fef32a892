// Replacement for xUtils' HttpUtils, which can't be had here: sends one request with
// java.net.HttpURLConnection on a background thread (query parameters appended to the URL,
// files as a multipart/form-data body), reads the response as a UTF-8 String and reports
// it to the callback on the main thread; a non-2xx status or an I/O error goes to onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpUtils {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Sends the request; {@code callBack} gets the body as a String (the app only asks for
	 * RequestCallBack&lt;String&gt;).
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// Each call starts its own daemon thread and send returns nothing, whereas xUtils runs
		// requests on a shared thread pool and returns a HttpHandler the caller can cancel.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response response = execute(method, url, params);
					if (response.code >= 200 && response.code < 300) {
						@SuppressWarnings("unchecked")
						T result = (T) response.body;
						deliverSuccess(callBack, new ResponseInfo<T>(response.code, result));
					} else {
						String msg = "HTTP " + response.code + (response.message != null ? " " + response.message : "");
						deliverFailure(callBack, new HttpException(msg, null), msg);
					}
				} catch (IOException e) {
					deliverFailure(callBack, new HttpException(e.toString(), e), e.getMessage());
				} catch (RuntimeException e) {
					deliverFailure(callBack, new HttpException(e.toString(), e), e.getMessage());
				}
			}
		}, "HttpUtils-send");
		thread.setDaemon(true);
		thread.start();
	}

	private static final class Response {
		final int code;
		final String message;
		final String body;

		Response(int code, String message, String body) {
			this.code = code;
			this.message = message;
			this.body = body;
		}
	}

	private static Response execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
		List<Map.Entry<String, File>> files = params != null
				? params.getFileParams() : Collections.<Map.Entry<String, File>>emptyList();
		for (Map.Entry<String, File> part : files) {
			if (part.getValue() == null || !part.getValue().isFile()) {
				throw new FileNotFoundException("no file to upload for \"" + part.getKey() + "\": " + part.getValue());
			}
		}
		// Only a non-GET request with files gets a body. This stub has no string body parameters,
		// so a POST without files carries its parameters in the query string alone, unlike xUtils,
		// which sends body parameters as a form body.
		boolean withBody = method != HttpRequest.HttpMethod.GET && !files.isEmpty();

		HttpURLConnection connection = (HttpURLConnection) new URL(withQuery(url, params)).openConnection();
		try {
			connection.setRequestMethod(method.name());
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setUseCaches(false);
			if (withBody) {
				writeMultipart(connection, files);
			}
			int code = connection.getResponseCode();
			InputStream in = code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream();
			String body = in != null ? readAll(in) : "";
			return new Response(code, connection.getResponseMessage(), body);
		} finally {
			connection.disconnect();
		}
	}

	private static String withQuery(String url, RequestParams params) throws UnsupportedEncodingException {
		if (params == null || params.getQueryStringParams().isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') >= 0 ? '&' : '?';
		for (Map.Entry<String, String> param : params.getQueryStringParams()) {
			sb.append(separator)
					.append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append('=')
					.append(URLEncoder.encode(param.getValue() != null ? param.getValue() : "", "UTF-8"));
			separator = '&';
		}
		return sb.toString();
	}

	private static void writeMultipart(HttpURLConnection connection, List<Map.Entry<String, File>> files)
			throws IOException {
		String boundary = "----xutils-" + UUID.randomUUID().toString().replace("-", "");
		byte[][] heads = new byte[files.size()][];
		byte[] lineEnd = "\r\n".getBytes(UTF_8);
		byte[] tail = ("--" + boundary + "--\r\n").getBytes(UTF_8);
		long length = tail.length;
		for (int i = 0; i < files.size(); i++) {
			String name = files.get(i).getKey();
			File file = files.get(i).getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			heads[i] = ("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + quote(name) + "\"; filename=\"" + quote(file.getName()) + "\"\r\n"
					+ "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n"
					+ "\r\n").getBytes(UTF_8);
			length += heads[i].length + file.length() + lineEnd.length;
		}
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		connection.setFixedLengthStreamingMode(length);
		OutputStream out = connection.getOutputStream();
		try {
			byte[] buffer = new byte[8192];
			for (int i = 0; i < files.size(); i++) {
				out.write(heads[i]);
				InputStream in = new FileInputStream(files.get(i).getValue());
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				out.write(lineEnd);
			}
			out.write(tail);
		} finally {
			out.close();
		}
	}

	private static String quote(String s) {
		return s == null ? "" : s.replace("\"", "%22").replace("\r", "").replace("\n", "");
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), UTF_8);
		} finally {
			in.close();
		}
	}

	private static <T> void deliverSuccess(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static void deliverFailure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
