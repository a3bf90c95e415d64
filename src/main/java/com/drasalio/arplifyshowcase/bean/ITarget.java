/*
 * Plain holder for one recognition target: id, name, update time, parent id, package name and
 * package path. All of these are strings with one getter and setter each, and nothing is
 * validated.
 */
package com.drasalio.arplifyshowcase.bean;

/**
 * campaign 中的一个识别目标。
 */
public class ITarget {
	private String id;
	private String name;
	/**
	 * Kept as a string rather than a date; nothing in this class parses or compares it.
	 */
	private String updatedTime;
	private String parentID;
	private String pkgName;
	private String pkgPath;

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
	public String getUpdatedTime() {
		return updatedTime;
	}
	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}
	public String getParentID() {
		return parentID;
	}
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	public String getPkgPath() {
		return pkgPath;
	}
	public void setPkgPath(String pkgPath) {
		this.pkgPath = pkgPath;
	}
}
