/*
 * Uploads images in one multipart/form-data POST body and passes the UTF-8 decoded response text,
 * or any error, to a single VolleyListener. getBodyContentType and getBody must use the same
 * boundary constant, because the server splits the parts at the boundary declared in the header.
 * The constructor turns off caching and retries, and onFinish releases the listener.
 */
package com.drarenor.base;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import moon.volley.form.FormImage;

/**
 * 以 multipart/form-data 上传图片的请求，结果和错误都交给 VolleyListener
 */
public class PostUploadRequest extends Request<String> {

	/**
	 * This value is declared in the content type and also written between the parts, so it must
	 * not occur inside any image's bytes.
	 */
	private static final String BOUNDARY = "----OneMovieFormBoundary7MA4YWxkTrZu0gW";
	/**
	 * Multipart part headers and delimiters need CRLF line endings.
	 */
	private static final String LINE_END = "\r\n";

	private final List<FormImage> mListItem;
	private VolleyListener mListener;

	public PostUploadRequest(String url, List<FormImage> listItem, VolleyListener listener) {
		// The listener is also passed to Volley as the error listener, so it receives failures as
		// well as the response.
		super(Method.POST, url, listener);
		// A null list becomes an empty list, so getBody then writes only the closing delimiter.
		mListItem = listItem != null ? listItem : Collections.<FormImage>emptyList();
		mListener = listener;
		// Responses to this request are never stored in Volley's cache.
		setShouldCache(false);
		// 上传较慢，超时放宽到 20 秒，不重试以免重复上传
		setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	/** 按 multipart/form-data 拼出请求体，每张图片一个文件域 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			for (FormImage image : mListItem) {
				// Each part is written as a boundary line, then a Content-Disposition line, a
				// Content-Type line, a blank line, the raw bytes, and a CRLF. For a field "file"
				// named "a.jpg" the header is: --BOUNDARY, Content-Disposition: form-data;
				// name="file"; filename="a.jpg", Content-Type: image/jpeg, followed by an empty
				// line.
				StringBuilder head = new StringBuilder();
				head.append("--").append(BOUNDARY).append(LINE_END);
				head.append("Content-Disposition: form-data; name=\"").append(image.getName())
						.append("\"; filename=\"").append(image.getFileName()).append("\"").append(LINE_END);
				head.append("Content-Type: ").append(image.getMime()).append(LINE_END);
				head.append(LINE_END);
				// The headers are encoded as UTF-8, so Chinese field names and file names keep
				// their characters.
				bos.write(head.toString().getBytes("UTF-8"));
				bos.write(image.getData());
				bos.write(LINE_END.getBytes("UTF-8"));
			}
			// The closing delimiter ends with an extra "--", which marks the end of the body;
			// without it the server sees the multipart body as unfinished.
			bos.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
		} catch (IOException e) {
			// Any write failure is wrapped in AuthFailureError because that is the only checked
			// exception getBody may throw.
			throw new AuthFailureError("构建上传请求体失败", e);
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return Response.success(CNStringRequest.decodeUtf8(response.data),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// The field is copied into a local, so a concurrent onFinish cannot clear it between the
		// null check and the call.
		VolleyListener listener = mListener;
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		mListener = null;
	}
}
