package com.telvonor.bean;

/**
 * Reply of auth, filled by Gson: fields are named as the JSON keys. code "0" is success;
 * otherwise msg says why.
 */
public class LoginCodeBean {
	private String code;
	private String accesskey;
	private String refreshcode;
	private String msg;
	public String getCode() {
		return code;
	}
	public String getAccesskey() {
		return accesskey;
	}
	public String getRefreshcode() {
		return refreshcode;
	}
	public String getMsg() {
		return msg;
	}
}
