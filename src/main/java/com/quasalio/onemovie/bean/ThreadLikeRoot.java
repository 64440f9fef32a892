/*
 * Reply envelope for like and unlike. Unlike ResponseRoot, data is typed, so fastjson builds the
 * ThreadLikeData and its Member directly.
 */
package com.quasalio.onemovie.bean;

/**
 * <p>点赞、取消点赞的返回：status、message 和这个赞</p>
 */
public class ThreadLikeRoot {

	private int status;
	private String message;
	private ThreadLikeData data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ThreadLikeData getData() {
		return data;
	}

	public void setData(ThreadLikeData data) {
		this.data = data;
	}
}
