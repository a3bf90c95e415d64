/*
 * Plain holder for one AR object's id, name, parent id and custom data string. Each field has one
 * getter and setter, with no parsing or checking.
 */
package com.drasalio.arplifyshowcase.bean;

/**
 * Unity 发来的 AR 对象（getArObject 的 JSON）。
 */
public class IARObject {
	private String id;
	private String name;
	private String parentId;
	/**
	 * Kept as an opaque string; nothing in this class reads or interprets it.
	 */
	private String customData;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getCustomData() {
		return customData;
	}
	public void setCustomData(String customData) {
		this.customData = customData;
	}
}
