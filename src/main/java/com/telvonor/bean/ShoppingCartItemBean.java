/*
 * Groups one agent's cart entries (Items) with two Boolean flags, isCheckAll and haveItem, that
 * both default to true. Neither flag is derived from the entries, so callers keep them in step.
 */
package com.telvonor.bean;

import java.util.LinkedList;
import java.util.List;

public class ShoppingCartItemBean {
	private String strAgentId;
	private String strAgentName;
	private List<Items> items = new LinkedList<Items>();
	private Boolean isCheckAll = true;
	private Boolean haveItem = true;//是否有记录
	/**
	 * Adds getPrice of each checked entry only, so an empty list gives 0. Entries of 2×1.5 checked
	 * and 4×1.0 unchecked give 3.0.
	 */
	public float getCheckedPrice(){
		float price = 0;
		if(items.size()>0){
			for(Items i:items){
				if(i.isbChecked()){
					price += i.getPrice();
				}
			}
		}
		return price;
	}
	
	public String getStrAgentId() {
		return strAgentId;
	}
	public void setStrAgentId(String strAgentId) {
		this.strAgentId = strAgentId;
	}
	public String getStrAgentName() {
		return strAgentName;
	}
	public void setStrAgentName(String strAgentName) {
		this.strAgentName = strAgentName;
	}
	public List<Items> getItems() {
		return items;
	}
	public void setItems(List<Items> items) {
		this.items = items;
	}
	public Boolean getIsCheckAll() {
		return isCheckAll;
	}
	public void setIsCheckAll(Boolean isCheckAll) {
		this.isCheckAll = isCheckAll;
	}
	public Boolean getHaveItem() {
		return haveItem;
	}
	public void setHaveItem(Boolean haveItem) {
		this.haveItem = haveItem;
	}
}
