/*
 * Turns org.json text into IARObject, ICampaign and ITarget beans, and rewrites an UpdatedTime
 * value by plain text editing. The list parsers share one pattern: null for blank input, an empty
 * list for an empty array, and on any exception the items built so far. paserCompreInfo unwraps a
 * "products" array and feeds it back into parseJonsToICampaign.
 */
package com.drasalio.arplifyshowcase.heper;

import android.util.Log;

import com.drasalio.arplifyshowcase.bean.IARObject;
import com.drasalio.arplifyshowcase.bean.ICampaign;
import com.drasalio.arplifyshowcase.bean.ITarget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHeper {
  
	
  /**
   * Null for blank input or text that is not a JSON object; missing keys become empty strings and
   * customData keeps the whole input.
   */
  public static IARObject  parseJonsToObjectList(String  jsonString) throws Exception{
	  if(!UntityHeper.isNotBlank(jsonString)){
		  return null;
	  }
	  IARObject mArobject=new IARObject();
	  try{
	  JSONObject mJsonObject=new JSONObject(jsonString);
	  mArobject.setName(mJsonObject.optString("name",""));
	  mArobject.setId(mJsonObject.optString("id","")); 
	  mArobject.setCustomData(jsonString);
	  mArobject.setParentId(mJsonObject.optString("name","")); 
	  }catch(Exception e){
		  e.printStackTrace();
		  return null;
	  }
	  return mArobject;
  }
	
  public static List<ICampaign>  parseJonsToICampaign(String  jsonString) {
	  if(!UntityHeper.isNotBlank(jsonString)){
		  return null;
	  }
	  List<ICampaign> campaignList=new ArrayList<ICampaign>();
	  try{
	  JSONArray mJsonArray=new JSONArray(jsonString);
	  if(mJsonArray==null ||mJsonArray.length()<=0){
		  return campaignList;
	  }
	  JSONObject mJsonObject=null;
	  ICampaign  camp=null;
	  // A non-object element makes optJSONObject return null, the next call throws, and the catch
	  // returns the campaigns read before it. Note "Name" and "ID" are capitalised here.
	  for(int i=0;i<mJsonArray.length();i++){
		  mJsonObject=mJsonArray.optJSONObject(i);
		  camp=new ICampaign();
		  String campaignName=mJsonObject.optString("Name","");
		  camp.setId(mJsonObject.optString("ID","")); 
		  camp.setName(campaignName);
		  camp.setDataset1(mJsonObject.optString("dataset1",""));
		  camp.setDataset2(mJsonObject.optString("dataset2",""));
		  // An empty format makes ICampaign use its default pattern.
		  camp.setUpdatedTime(mJsonObject.optString("UpdatedTime", ""), "");
		  camp.setNewFlag(mJsonObject.optString("newFlag",""));
		  camp.setWillBeDelete(mJsonObject.optString("willBeDelete",""));
		  campaignList.add(camp);
	  }
	  }catch(Exception e){
		  e.printStackTrace();
	  }
	  return campaignList;
}
  
  
  public static List<ITarget>  parseJonsTarget_List(String  jsonString) {
	  List<ITarget> targetList=null;
	  if(!UntityHeper.isNotBlank(jsonString)){
		  return targetList;
	  }else{
		  targetList=new ArrayList<ITarget>();
	  }
	  try{
	  JSONArray mJsonArray=new JSONArray(jsonString);
	  if(mJsonArray==null ||mJsonArray.length()<=0){
		  return targetList;
	  }
	  JSONObject mJsonObject=null;
	  ITarget  targ=null;
	  for(int i=0;i<mJsonArray.length();i++){
	  mJsonObject=mJsonArray.optJSONObject(i);
	  targ=new ITarget();
	  targ.setId(mJsonObject.optString("ID", ""));
	  targ.setName(mJsonObject.optString("name", ""));
	  targ.setUpdatedTime(mJsonObject.optString("UpdatedTime", ""));
	  targ.setParentID(mJsonObject.optString("ParentID"));
	  targ.setPkgName(mJsonObject.optString("PkgName"));
	  targ.setPkgPath(mJsonObject.optString("PkgPath"));
	  targetList.add(targ);
	  }}catch(Exception e){
		  e.printStackTrace();
	  }
	  return targetList;
	}
  /**
   * 解析参宿信息
   */
  public static List<ICampaign>  paserCompreInfo(String  jsonString) throws JSONException {
	  // getJSONArray throws JSONException when "products" is missing or not an array, unlike the
	  // list parsers.
	  JSONObject  obj=new JSONObject(jsonString);
	  JSONArray  mJsonArray=obj.getJSONArray("products");
	 return  parseJonsToICampaign(mJsonArray.toString());	
 }
  
  public static String  paserCompreInfoStr(String  jsonString) throws JSONException {
	  JSONObject  obj=new JSONObject(jsonString);
	  JSONArray  mJsonArray=obj.getJSONArray("products");
	  return  mJsonArray.toString();	
   }
  
  
  /**
   * From the first occurrence of name, backs up to the last '{' and forward to the first '}' plus
   * one character, then swaps the UpdatedTime value in that span. Example:
   * [{"Name":"a","UpdatedTime":"x"},{...}] with name a gives span {"Name":"a","UpdatedTime":"x"},
   * and x becomes newDateStr. Text without name is returned unchanged.
   */
  public static String  replaceJson(String  text,String name,String newDateStr){
	  if(text.indexOf(name)>-1){
		  String slice=text.substring(0, text.indexOf(name));
		  slice=text.substring(slice.lastIndexOf("{"));
		  slice=slice.substring(0, slice.indexOf("}")+2);
		  Log.i("TAG", "replaceJson:"+slice);
		  // With no UpdatedTime key in the span, index is -1 and substring throws
		  // StringIndexOutOfBoundsException.
		  int index=slice.indexOf("UpdatedTime\":\"");
		  String beforeStr=slice.substring(0,index);
		  String endString=slice.substring(index).replace("UpdatedTime\":\"", "");
		  endString=endString.substring(endString.indexOf("\""));
		  Log.i("TAG", "replaceJson:"+beforeStr+"    UpdatedTime\":\""+newDateStr+"   "+endString);
		  String newstr=beforeStr+"UpdatedTime\":\""+newDateStr+endString;
		  // String.replace changes every identical copy of the span, not only the one found.
		  text=text.replace(slice, newstr);
	  }
	  
	 return text;
  }
  
  
	
}
