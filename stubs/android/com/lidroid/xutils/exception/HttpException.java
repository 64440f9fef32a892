// Replacement for xUtils' HttpException, which can't be had here: why a HttpUtils request
// failed (an I/O error, or the HTTP status when it was not 2xx).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This carries no status code, unlike xUtils', which has getExceptionCode.
	 */
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
