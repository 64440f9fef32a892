/*
 * Sends form parameters by POST and turns the UTF-8 decoded response body into a JSONObject. A
 * body that is not valid JSON becomes a ParseError and goes to the error listener instead of the
 * success listener. The success listener is kept only until Volley finishes the request; after
 * that it is dropped, so a finished request no longer refers to the caller.
 */
package com.drarenor.base;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 以表单参数 POST，响应按 UTF-8 解析为 JSONObject 的请求
 */
public class JsonObjectPostRequest extends Request<JSONObject> {

	/**
	 * This field is not final because onFinish clears it.
	 */
	private Response.Listener<JSONObject> mListener;
	private final Map<String, String> mParams;

	public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	/** 表单参数，Volley 用它按 application/x-www-form-urlencoded 编码请求体 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with CNStringRequest's rules, so a body with a BOM or without a charset
			// still parses. A null body becomes "", which makes JSONObject throw, so the result is
			// a ParseError.
			String json = CNStringRequest.decodeUtf8(response.data);
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// The field is read once into a local, so the null check and the call both see the same
		// listener even if onFinish clears the field in between.
		Response.Listener<JSONObject> listener = mListener;
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		// Drops the listener once the request is done, so the finished request stops referring to
		// the caller's callback.
		mListener = null;
	}
}
