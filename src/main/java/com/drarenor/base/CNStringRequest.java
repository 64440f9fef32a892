/*
 * Builds a Volley string request whose response body is always decoded as UTF-8, whatever the
 * response headers say, with any leading byte order mark removed. The static decodeUtf8 helper is
 * also used by the JSON POST and upload requests in this package, so all three read response
 * bodies the same way.
 */
package com.drarenor.base;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * 总是按 UTF-8 解码响应体的 StringRequest
 * （服务器返回中文，而响应头常常不带 charset，Volley 默认会按 ISO-8859-1 解码成乱码）
 */
public class CNStringRequest extends StringRequest {

	public CNStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Cache headers are still parsed from the response, so Volley caches this request
		// according to the server's headers.
		return Response.success(decodeUtf8(response.data), HttpHeaderParser.parseCacheHeaders(response));
	}

	/** 按 UTF-8 解码，并去掉开头的 BOM */
	static String decodeUtf8(byte[] data) {
		// A missing body becomes an empty string, so listeners never receive null.
		if (data == null) {
			return "";
		}
		String parsed;
		try {
			parsed = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			parsed = new String(data);
		}
		if (parsed.length() > 0 && parsed.charAt(0) == '\uFEFF') {
			parsed = parsed.substring(1);
		}
		return parsed;
	}
}
