/*
 * Holds one order line as text: id, type, image source, name, price and count.
 * ItemOrderListBean.getTotalPrice parses price and count, so those two must hold numeric text
 * whenever a total is taken.
 */
package com.telvonor.bean;

public class Item {

	private String strId;
	private String strType;
	private String strSrc;
	private String strName;
	private String strPrice;
	private String strCount;
	
	public String getStrType() {
		return strType;
	}
	public void setStrType(String strType) {
		this.strType = strType;
	}
	public String getStrId() {
		return strId;
	}
	public void setStrId(String strId) {
		this.strId = strId;
	}
	public String getStrSrc() {
		return strSrc;
	}
	public void setStrSrc(String strSrc) {
		this.strSrc = strSrc;
	}
	public String getStrName() {
		return strName;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	public String getStrPrice() {
		return strPrice;
	}
	public void setStrPrice(String strPrice) {
		this.strPrice = strPrice;
	}
	public String getStrCount() {
		return strCount;
	}
	public void setStrCount(String strCount) {
		this.strCount = strCount;
	}
}
