/*
 * Holds a login user id and password as plain strings, set and read through accessors.
 */
package com.telvonor.bean;

public class LoginInfoBean {
	private String strUid;
	private String strPwd;
	public String getStrUid() {
		return strUid;
	}
	public void setStrUid(String strUid) {
		this.strUid = strUid;
	}
	public String getStrPwd() {
		return strPwd;
	}
	public void setStrPwd(String strPwd) {
		this.strPwd = strPwd;
	}
}
