/*
 * Holds one cart product with its spec, pack and activity data, mostly as text. getPrice parses
 * strSpecNumber as an int and strSpecPrice as a float and multiplies them. ShoppingCartItemBean
 * sums that value over its checked entries, so those two fields must hold numeric text before a
 * price is asked for.
 */
package com.telvonor.bean;

public class Items {
	private String strId;
	private String strSpecId;
	private String strSpecName;
	private String strSpecPic;
	private String strSpecRetailPrice;
	private String strPackUnit;
	private String strSpecGoodsId;
	private String strSpecGoodsName;
	private String strSpecGoodsPic;
	private String strSpecPrice;
	private String strSpecNumber;
	private String strSpecActivityType;//活动类型
	private String strSpecMinNumber;//最少购买数量
	private String strSpecActivityId;//活动ID
	private String strSpecActivity;//活动标题
	private String strHuoDongID;
	
	private String strItemsId;
	/**
	 * A new entry starts checked, so it counts toward ShoppingCartItemBean.getCheckedPrice until
	 * it is unchecked.
	 */
	private boolean bChecked = true;

	/**
	 * Defaults to the empty string, while the other text fields start as null.
	 */
	private String strActivityType = "";
	private String strOldPrice;
	/**
	 * Both branches give the same value whatever iPackNum holds. "3" and "2.5" give 7.5, and null
	 * or non-numeric text throws.
	 */
	public float getPrice(){
		return iPackNum != 0 ? Integer.valueOf(strSpecNumber)*Float.valueOf(strSpecPrice) : Integer.valueOf(strSpecNumber)*Float.valueOf(strSpecPrice);
	}
	
	private int iPackNum = 0;

	public String getStrId() {
		return strId;
	}
	public void setStrId(String strId) {
		this.strId = strId;
	}
	public int getiPackNum() {
		return iPackNum;
	}
	public void setiPackNum(int iPackNum) {
		this.iPackNum = iPackNum;
	}
	public String getStrHuoDongID() {
		return strHuoDongID;
	}
	public void setStrHuoDongID(String strHuoDongID) {
		this.strHuoDongID = strHuoDongID;
	}
	/**
	 * isbChecked and getbChecked both return the same flag.
	 */
	public boolean isbChecked() {
		return bChecked;
	}
	public void setbChecked(boolean bChecked) {
		this.bChecked = bChecked;
	}
	public boolean getbChecked() {
		return bChecked;
	}
	public String getStrItemsId() {
		return strItemsId;
	}
	public void setStrItemsId(String strItemsId) {
		this.strItemsId = strItemsId;
	}
	public String getStrSpecId() {
		return strSpecId;
	}
	public void setStrSpecId(String strSpecId) {
		this.strSpecId = strSpecId;
	}
	public String getStrSpecName() {
		return strSpecName;
	}
	public void setStrSpecName(String strSpecName) {
		this.strSpecName = strSpecName;
	}
	public String getStrSpecPic() {
		return strSpecPic;
	}
	public void setStrSpecPic(String strSpecPic) {
		this.strSpecPic = strSpecPic;
	}
	public String getStrSpecRetailPrice() {
		return strSpecRetailPrice;
	}
	public void setStrSpecRetailPrice(String strSpecRetailPrice) {
		this.strSpecRetailPrice = strSpecRetailPrice;
	}
	public String getStrPackUnit() {
		return strPackUnit;
	}
	public void setStrPackUnit(String strPackUnit) {
		this.strPackUnit = strPackUnit;
	}
	public String getStrSpecGoodsId() {
		return strSpecGoodsId;
	}
	public void setStrSpecGoodsId(String strSpecGoodsId) {
		this.strSpecGoodsId = strSpecGoodsId;
	}
	public String getStrSpecGoodsName() {
		return strSpecGoodsName;
	}
	public void setStrSpecGoodsName(String strSpecGoodsName) {
		this.strSpecGoodsName = strSpecGoodsName;
	}
	public String getStrSpecGoodsPic() {
		return strSpecGoodsPic;
	}
	public void setStrSpecGoodsPic(String strSpecGoodsPic) {
		this.strSpecGoodsPic = strSpecGoodsPic;
	}
	public String getStrSpecPrice() {
		return strSpecPrice;
	}
	public void setStrSpecPrice(String strSpecPrice) {
		this.strSpecPrice = strSpecPrice;
	}
	public String getStrSpecNumber() {
		return strSpecNumber;
	}
	public void setStrSpecNumber(String strSpecNumber) {
		this.strSpecNumber = strSpecNumber;
	}
	public String getStrSpecActivityType() {
		return strSpecActivityType;
	}
	public void setStrSpecActivityType(String strSpecActivityType) {
		this.strSpecActivityType = strSpecActivityType;
	}
	public String getStrSpecMinNumber() {
		return strSpecMinNumber;
	}
	public void setStrSpecMinNumber(String strSpecMinNumber) {
		this.strSpecMinNumber = strSpecMinNumber;
	}
	public String getStrSpecActivityId() {
		return strSpecActivityId;
	}
	public void setStrSpecActivityId(String strSpecActivityId) {
		this.strSpecActivityId = strSpecActivityId;
	}
	public String getStrSpecActivity() {
		return strSpecActivity;
	}
	public void setStrSpecActivity(String strSpecActivity) {
		this.strSpecActivity = strSpecActivity;
	}
	public String getStrActivityType() {
		return strActivityType;
	}
	public void setStrActivityType(String strActivityType) {
		this.strActivityType = strActivityType;
	}
	public String getStrOldPrice() {
		return strOldPrice;
	}
	public void setStrOldPrice(String strOldPrice) {
		this.strOldPrice = strOldPrice;
	}
}
