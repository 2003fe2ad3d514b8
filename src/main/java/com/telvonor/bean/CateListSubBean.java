package com.telvonor.bean;

/**
 * A sub category; subs holds its own sub categories as raw JSON text.
 */
public class CateListSubBean {
	private String code;
	private String name;
	private String subs;
	private String pic;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSubs() {
		return subs;
	}
	public void setSubs(String subs) {
		this.subs = subs;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}
