/*
 * Holds one campaign record: identity, name, two dataset strings, flags, its targets and download
 * bookkeeping. String overloads convert raw JSON text before storing, so updatedTime, newFlag and
 * willBeDelete can be set from raw or typed values. downState starts at DOWN_STATE_NOTDOWN.
 */
package com.drasalio.arplifyshowcase.bean;

import com.drasalio.arplifyshowcase.heper.UntityHeper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ICampaign {
	/**
	 * Codes 0 to 4 for downState; setDownState stores any int without checking it against these.
	 */
	public static final int DOWN_STATE_NOTDOWN        =0;
	public static final int DOWN_STATE_DOWNLOADING    =1;
	public static final int DOWN_STATE_FINSHDOWN      =2;
	public static final int DOWN_STATE_FINSHDOWN_LOAD_START      =3;
	public static final int DOWN_STATE_FINSHDOWN_LOAD_END      =4;
	private String id;
	private String name;
	private Date   updatedTime;
	private String dataset1;
	private String dataset2;
	private boolean   newFlag;
	private boolean  willBeDelete;
	private List<ITarget> targets;
	private int       downState=DOWN_STATE_NOTDOWN;
	private boolean   isUpdate=false;
	private Date       updateNewTime;
	public String getDataset1() {
		return dataset1;
	}
	public void setDataset1(String dataset1) {
		this.dataset1 = dataset1;
	}
	public String getDataset2() {
		return dataset2;
	}
	public void setDataset2(String dataset2) {
		this.dataset2 = dataset2;
	}
	
	public Date getUpdatedTime() {
		return updatedTime;
	}
	/**
	 * Uses the given pattern, or "yyyy-MM-dd HH:mm:ss" when the pattern is null or blank; a null
	 * or blank time leaves updatedTime untouched.
	 */
	public void setUpdatedTime(String updatedTime,String format) {
		if(UntityHeper.isNotBlank(updatedTime)){
		     SimpleDateFormat sf=null;
		     if(UntityHeper.isNotBlank(format)){
		    	  sf=new SimpleDateFormat(format);
		     }else{
		    	  sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		     }
		     // Text that does not match the pattern only prints a stack trace, so the previous
		     // updatedTime stays and the caller is not told.
		     try {
				this.setUpdatedTime(sf.parse(updatedTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
	}
	public void setUpdatedTime(Date updatedTime) {
		this.updatedTime = updatedTime;
	}
	
	public boolean isNewFlag() {
		return newFlag;
	}
	public void setNewFlag(boolean newFlag) {
		this.newFlag = newFlag;
	}
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case; null, empty or other
	 * text gives false, as in setWillBeDelete(String).
	 */
	public void setNewFlag(String newFlag) {
		this.setNewFlag(Boolean.parseBoolean(newFlag));
	}
	public boolean isWillBeDelete() {
		return willBeDelete;
	}
	public void setWillBeDelete(boolean willBeDelete) {
		this.willBeDelete = willBeDelete;
	}
	public void setWillBeDelete(String willBeDelete) {
		this.setWillBeDelete(Boolean.parseBoolean(willBeDelete));
	}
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
	public List<ITarget> getTargets() {
		return targets;
	}
	public void setTargets(List<ITarget> targets) {
		this.targets = targets;
	}
	public int getDownState() {
		return downState;
	}
	public void setDownState(int downState) {
		this.downState = downState;
	}
	public boolean isUpdate() {
		return isUpdate;
	}
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public Date getUpdateNewTime() {
		return updateNewTime;
	}
	public void setUpdateNewTime(Date updateNewTime) {
		this.updateNewTime = updateNewTime;
	}
	
	
	
}
