/*
 * Reply envelope whose data stays raw JSON text, to be parsed later into whatever type the caller
 * expects.
 */
package com.quasalio.onemovie.bean;

/**
 * <p>服务器的返回：status，data 保留为 JSON 文本，再按需要解析</p>
 */
public class ResponseRoot {

	private int status;
	private String data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
