/*
 * Describes one order: agent, state, order id, totals kept as text, a type code and its list of
 * Item lines. The stored strTotalPrice is never recomputed from the lines. getTotalPrice derives a
 * fresh total from them instead.
 */
package com.telvonor.bean;

import java.util.LinkedList;
import java.util.List;

public class ItemOrderListBean {
	private String strAgentId;
	private String strAgentName;
	private String strTotalCount;
	private String strTotalPrice;
	private String strState;
	private String strOrderId;
	private String strPeiSongDan;
	private int iType;
	/**
	 * Starts as an empty list, so getTotalPrice returns 0 before setItems is called. A null passed
	 * to setItems makes that loop throw.
	 */
	private List<Item> items = new LinkedList<Item>();
	private String strRightTopType = "";

	public String getStrPeiSongDan() {
		return strPeiSongDan;
	}
	public void setStrPeiSongDan(String strPeiSongDan) {
		this.strPeiSongDan = strPeiSongDan;
	}
	public String getStrRightTopType() {
		return strRightTopType;
	}
	public void setStrRightTopType(String strRightTopType) {
		this.strRightTopType = strRightTopType;
	}
	public String getStrOrderId() {
		return strOrderId;
	}
	public void setStrOrderId(String strOrderId) {
		this.strOrderId = strOrderId;
	}
	public int getiType() {
		return iType;
	}
	public void setiType(int iType) {
		this.iType = iType;
	}
	public String getStrAgentId() {
		return strAgentId;
	}
	public void setStrAgentId(String strAgentId) {
		this.strAgentId = strAgentId;
	}
	public String getStrTotalCount() {
		return strTotalCount;
	}
	public String getStrAgentName() {
		return strAgentName;
	}
	public void setStrAgentName(String strAgentName) {
		this.strAgentName = strAgentName;
	}
	public void setStrTotalCount(String strTotalCount) {
		this.strTotalCount = strTotalCount;
	}
	public String getStrTotalPrice() {
		return strTotalPrice;
	}
	public void setStrTotalPrice(String strTotalPrice) {
		this.strTotalPrice = strTotalPrice;
	}
	public List<Item> getItems() {
		return items;
	}
	/**
	 * The given list is kept as is, so later changes made by the caller show up here.
	 */
	public void setItems(List<Item> items) {
		this.items = items;
	}
	public String getStrState() {
		return strState;
	}
	public void setStrState(String strState) {
		this.strState = strState;
	}
	
	/**
	 * Adds price times count over every line, for example "2.5" and "3" give 7.5. A price or count
	 * that is not a number, or is null, throws during parsing.
	 */
	public float getTotalPrice(){
		float price = 0;
		for(Item i:items){
			price += Float.valueOf(i.getStrPrice() )*Integer.valueOf(i.getStrCount() );
		}
		return price;
	}
}
