package com.telvonor.bean;

public class ItemShoppingCartItem {
	public String strGoodsImgSrc;
	public String strGoodsTitle;
	public String strType;//商品类型
	public float strGoodsPrice;
	public int strCount;
	public float fItemPrice = strGoodsPrice*strCount;
	public boolean isChecked = true;
	public String id;
	/**
	 * Computed on every call, e.g. 2.5 × 4 = 10.0.
	 */
	public float getItemPrice(){
		return strGoodsPrice*strCount;
	}
}
