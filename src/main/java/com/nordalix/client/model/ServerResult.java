package com.nordalix.client.model;

/**
 * 服务器提交结果
 */
public class ServerResult {

	/**
	 * false until set, so a request that failed before the server answered reads as failed.
	 */
	private boolean result; // 是否成功
	private String msg; // 失败时服务器返回的说明

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
