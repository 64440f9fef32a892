// Replacement for xUtils' HTTP request type, which can't be had here: only the method enum
// that HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	private HttpRequest() {
	}
}
