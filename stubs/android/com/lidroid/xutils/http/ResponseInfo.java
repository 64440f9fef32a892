// Replacement for xUtils' ResponseInfo, which can't be had here: the HTTP status and the
// response body of a successful HttpUtils request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	private final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}

	@Override
	public String toString() {
		return "ResponseInfo{statusCode=" + statusCode + ", result=" + result + "}";
	}
}
