package com.telvonor.bean;

/**
 * Reply of get_rand_code, filled by Gson: fields are named as the JSON keys.
 */
public class RandCodeBean {
	private String code;
	private String randcode;
	public String getCode() {
		return code;
	}
	public String getRandcode() {
		return randcode;
	}
}
