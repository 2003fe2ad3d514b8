/*
 * One cart line whose public fields the adapter edits in place. fItemPrice is fixed at 0 at
 * construction, while getItemPrice returns the current price times count.
 */
package com.telvonor.bean;

public class ItemShoppingCartItem {
	public String strGoodsImgSrc;
	public String strGoodsTitle;
	public String strType;//商品类型
	public float fGoodsPrice;
	public int iCount;
	public float fItemPrice = fGoodsPrice*iCount;
	public boolean isChecked = true;
	public String id;
	public float getItemPrice(){
		return fGoodsPrice*iCount;
	}
}
