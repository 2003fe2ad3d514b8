package com.telvonor.bean;

/**
 * An advert of the home page slideshow.
 */
public class AdvBean {
	private String imgUrl;
	private String link;
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
}
