/*
 * Plain holder for one goods row, with every field kept as a string. Nothing is checked or
 * converted here: flag and the prices are compared or parsed by the code that shows the row.
 */
package com.telvonor.bean;

/**
 * One row of a goods list. flag "1" hides the price lines; brand holds the shown price
 * in the campaign lists.
 */
public class ItemGoodBean {
	private String id;
	private String flag;
	private String name;
	private String pic;
	private String description;
	private String brand;
	private String oldPrice;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getOldPrice() {
		return oldPrice;
	}
	/**
	 * Stored as given; a null or non-numeric price is left to the caller to handle.
	 */
	public void setOldPrice(String oldPrice) {
		this.oldPrice = oldPrice;
	}
}
