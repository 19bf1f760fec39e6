/*
 * Stand-in for com.tencent.mbox.cp.ResponseInfo (Tencent MBox SDK, not served here):
 * the answer MBoxClient passes to InfoListener.notify; code 0 = OK, message = the text to show.
 */
package com.tencent.mbox.cp;

public class ResponseInfo {
	private int code;
	private String message;

	public ResponseInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
