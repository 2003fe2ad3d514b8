/*
 * Holds one gift entry: its name, an activity id, a gift id, a unit, and a count kept both as text
 * and as an int. Nothing ties strCount to iCount, so setting one leaves the other unchanged.
 */
package com.telvonor.bean;

public class GiftListBean {
	private String strGiftName;
	private String strCount;
	private String actId;
	private String giftId;
	private int iCount;
	private String strUnit;
	
	public String getStrGiftName() {
		return strGiftName;
	}
	public void setStrGiftName(String strGiftName) {
		this.strGiftName = strGiftName;
	}
	public String getStrCount() {
		return strCount;
	}
	public void setStrCount(String strCount) {
		this.strCount = strCount;
	}
	public String getActId() {
		return actId;
	}
	public void setActId(String actId) {
		this.actId = actId;
	}
	public String getGiftId() {
		return giftId;
	}
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}
	public int getiCount() {
		return iCount;
	}
	public void setiCount(int iCount) {
		this.iCount = iCount;
	}
	public String getStrUnit() {
		return strUnit;
	}
	public void setStrUnit(String strUnit) {
		this.strUnit = strUnit;
	}
}
