/*
 * Plain mutable holder of one reply. isSuccess checks for code 200 only, so any other code,
 * including an unset 0, counts as failure.
 */
package com.bravitor.account.net;

import org.json.JSONObject;

/**
 * One server reply as LoginServiceProxy hands it to the main handler.
 */
public class JsonResult {
	private int type;
	private String caller;
	private int code;
	/**
	 * Typed Object, so readers cast it to whatever the writer stored.
	 */
	private Object data;
	private String message;
	private JSONObject requestData;

	public boolean isSuccess() {
		return code == 200;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JSONObject getRequestData() {
		return requestData;
	}

	public void setRequestData(JSONObject requestData) {
		this.requestData = requestData;
	}
}
