/*
 * Wraps Volley so callers get plain String responses or errors through a VolleyListener, whatever
 * request type is sent. Each method builds its request, adapts the callbacks and adds it to the
 * one queue from MyVolley, so MyVolley.init must have run first or getRequestQueue throws
 * IllegalStateException. Requests run asynchronously; each method returns before any callback
 * fires.
 */
package com.drarenor.base;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import moon.volley.form.FormImage;

import org.json.JSONObject;

public final class HTTPUtils {
	
	/**
	 * get request
	 */
	public static void getVolley(String url,final VolleyListener listener) {
		// A URL that already has a query string gets the flag with & rather than ?.
		if (url.contains("?")) {
			// For example "/list?p=2" becomes "/list?p=2&android=1", while "/list" becomes
			// "/list?android=1".
			url = url + "&android=1";
		}else{
			url = url + "?android=1";
		}
		Log.i("===Get===", url + "");
		// 创建请求队列
		RequestQueue queue = MyVolley.getRequestQueue();
		// 创建一个请求
		StringRequest request = new CNStringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				listener.onResponse(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				listener.onErrorResponse(error);
			}
		});

		// 5000 ms timeout, one retry, and multiplier 0, so the retry keeps the same 5000 ms; at
		// most two attempts before onErrorResponse.
		request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 0.0f));
		// Every request here except uploadImg's is tagged "request", so one
		// RequestQueue.cancelAll("request") cancels them together.
		request.setTag("request");
		queue.add(request);

	}

	/**
	 * post request
	 */
	public static void postVolley1(final String url,final VolleyListener listener,final Map<String, String> map) {
		// 传入参数副本，下面的 clear 不影响已发出的请求
		postVolley(url, listener, new HashMap<String, String>(map));
		// Builds a log line only, shaped like url?k1=v1&k2=v2& with a trailing &; pairs follow the
		// map's iteration order and values are not URL-encoded.
		StringBuffer paramSb = new StringBuffer(); 
		paramSb.append(url).append("?");
		for(Iterator<Entry<String, String>> iterator  = map.entrySet().iterator() ; iterator.hasNext() ; ){
			Entry<String, String> next = iterator.next();
			paramSb.append(next.getKey()).append("=").append(next.getValue()).append("&");
		}
		Log.i("===Post===", paramSb.toString());
		// The caller's map is empty after this returns, so it cannot be reused for another call.
		map.clear();

	}
	
	
	/**
	 * post request
	 */
	public static void postVolley(String url, final VolleyListener listener,final Map<String, String> map) {
		// 创建请求队列
		RequestQueue queue = MyVolley.getRequestQueue();
		// 创建一个请求
		StringRequest request = new CNStringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				listener.onResponse(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		}) {
			/**
			 * 返回post参数
			 * */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley reads this when it builds the body on its network thread, after
				// postVolley has returned, so the caller must leave the map unchanged until then;
				// postVolley1 hands over a copy for that reason.
				return map;
			}

		};
		request.setTag("request");
		request.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 1, 0.0f));
		queue.add(request);
	}


	public static void postVolleyAndCookie(String url, final VolleyListener listener, final Map map, final Map header) {
		// 创建请求队列
		RequestQueue queue = MyVolley.getRequestQueue();
		// 创建一个请求
		JsonObjectPostRequest request = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				// The JSON reply is turned back into text so the listener keeps the same String
				// callback as the other methods.
				listener.onResponse(response.toString());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		}, map) {
			/**
			 * 返回post参数
			 * */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Headers, such as a cookie, come only from the caller's map; this override
				// replaces Volley's default empty header map.
				return header;
			}
		};
		request.setTag("request");
		request.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 1, 0.0f));
		queue.add(request);
	}


	public static void getVolleyAndCookie(String url, final VolleyListener listener, final Map header) {
		// 创建请求队列
		RequestQueue queue = MyVolley.getRequestQueue();
		// 创建一个请求
		CNStringRequest request = new CNStringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				listener.onResponse(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return header;
			}
		};
		request.setTag("request");
		request.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 1, 0.0f));
		queue.add(request);
	}


	/**
	 * 上传图片
	 */
	public static void uploadImg(String url, Bitmap bit, VolleyListener listener, final Map header) {
		// 创建请求队列
		RequestQueue queue = MyVolley.getRequestQueue();
		// 创建新格式的formimage列表
		List<FormImage> formImages = new ArrayList<FormImage>();
		// Only one image is sent; the list form is what PostUploadRequest takes.
		FormImage formImage = new FormImage(bit);
		formImages.add(formImage);
		// 创建上传文件的请求
		Request<String> stringRequest = new PostUploadRequest(url, formImages, listener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return header;
			}
		};
		// No tag or retry policy is set here, so this upload is outside cancelAll("request") and
		// keeps whatever policy the request has.
		queue.add(stringRequest);
	}

	private HTTPUtils() {
	}
}
