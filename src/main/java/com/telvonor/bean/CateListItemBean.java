/*
 * Holds one category's code and name. Its sub-category list starts empty and has no setter, so
 * callers add to getSubs() rather than replace the list.
 */
package com.telvonor.bean;

import java.util.LinkedList;
import java.util.List;

/**
 * A top level goods category with its sub categories.
 */
public class CateListItemBean {
	private String code;
	private String name;
	private List<CateListSubBean> subs = new LinkedList<CateListSubBean>();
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
	public List<CateListSubBean> getSubs() {
		return subs;
	}
}
