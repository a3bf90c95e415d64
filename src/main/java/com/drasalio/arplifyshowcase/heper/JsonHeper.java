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
   * Returns null for blank or unparseable input, because every exception is caught here despite
   * the throws clause. The parent id is taken from "name", the same key as the name, and the whole
   * raw string is kept as custom data.
   */
  public static IARObject  parseJonsToObjectList(String  jsonString) throws Exception{
	  if(!UntityHeper.isNotBlank(jsonString)){
		  return null;
	  }
	  IARObject mArobject=new IARObject();
	  try{
	  JSONObject mJsonObject=new JSONObject(jsonString);
	  String targerName=mJsonObject.optString("name","");
	  mArobject.setName(targerName);
	  mArobject.setId(mJsonObject.optString("id","")); 
	  mArobject.setCustomData(jsonString);
	  mArobject.setParentId(mJsonObject.optString("name","")); 
	  }catch(Exception e){
		  e.printStackTrace();
		  return null;
	  }
	  return mArobject;
  }
	
  /**
   * Object keys are "Name", "ID" and "UpdatedTime" in capitals, but "dataset1" and "dataset2" in
   * lower case. Returns null for blank input and an empty list for an empty array. On a parse
   * error, or at an element that is not an object, it returns the entries built so far.
   */
  public static List<ICampaign>  parseJonsToICampaign(String  jsonString) {
	  if(!UntityHeper.isNotBlank(jsonString)){
		  return null;
	  }
	  List<ICampaign> ICampaigntList=new ArrayList<ICampaign>();
	  try{
	  JSONArray mJsonArray=new JSONArray(jsonString);
	  if(mJsonArray==null ||mJsonArray.length()<=0){
		  return ICampaigntList;
	  }
	  JSONObject mJsonObject=null;
	  ICampaign  camp=null;
	  for(int i=0;i<mJsonArray.length();i++){
		  mJsonObject=mJsonArray.optJSONObject(i);
		  camp=new ICampaign();
		  String targerName=mJsonObject.optString("Name","");
		  camp.setId(mJsonObject.optString("ID","")); 
		  camp.setName(targerName);
		  camp.setDataset1(mJsonObject.optString("dataset1",""));
		  camp.setDataset2(mJsonObject.optString("dataset2",""));
		  // The empty format selects the default pattern, and an empty UpdatedTime leaves the date
		  // null.
		  camp.setUpdatedTime(mJsonObject.optString("UpdatedTime", ""), "");
		  camp.setNewFlag(mJsonObject.optString("newFlag",""));
		  camp.setWillBeDelete(mJsonObject.optString("willBeDelete",""));
		  ICampaigntList.add(camp);
	  }
	  }catch(Exception e){
		  e.printStackTrace();
	  }
	  return ICampaigntList;
}
  
  
  public static List<ITarget>  parseJonsTarget_List(String  jsonString) {
	  List<ITarget> ICampaigntList=null;
	  if(!UntityHeper.isNotBlank(jsonString)){
		  return ICampaigntList;
	  }else{
		  ICampaigntList=new ArrayList<ITarget>();
	  }
	  try{
	  JSONArray mJsonArray=new JSONArray(jsonString);
	  if(mJsonArray==null ||mJsonArray.length()<=0){
		  return ICampaigntList;
	  }
	  JSONObject mJsonObject=null;
	  ITarget  targ=null;
	  for(int i=0;i<mJsonArray.length();i++){
	  mJsonObject=mJsonArray.optJSONObject(i);
	  targ=new ITarget();
	  targ.setId(mJsonObject.optString("ID", ""));
	  targ.setName(mJsonObject.optString("name", ""));
	  targ.setUpdatedTime(mJsonObject.optString("UpdatedTime", ""));
	  // optString without a default yields "" for a missing key.
	  targ.setParentID(mJsonObject.optString("ParentID"));
	  targ.setPkgName(mJsonObject.optString("PkgName"));
	  targ.setPkgPath(mJsonObject.optString("PkgPath"));
	  ICampaigntList.add(targ);
	  }}catch(Exception e){
		  e.printStackTrace();
	  }
	  return ICampaigntList;
	}
  /**
   * 解析参宿信息
   */
  public static List<ICampaign>  paserCompreInfo(String  jsonString) throws JSONException {
	  // Throws JSONException unless the input is an object holding a "products" array. The array
	  // is serialized again and parsed by parseJonsToICampaign.
	  JSONObject  obj=new JSONObject(jsonString);
	  JSONArray  mJsonArray=obj.getJSONArray("products");
	  List<ICampaign> ICampaigntList= parseJonsToICampaign(mJsonArray.toString());
	 return  ICampaigntList;	
 }
  
  public static String  paserCompreInfoStr(String  jsonString) throws JSONException {
	  JSONObject  obj=new JSONObject(jsonString);
	  JSONArray  mJsonArray=obj.getJSONArray("products");
	  return  mJsonArray.toString();	
   }
  
  
  /**
   * Rewrites the UpdatedTime value in the object around the first match of name. The object must
   * have no nested braces and must contain UpdatedTime, and at least one character must follow its
   * "}". For example, with [{"Name":"a","UpdatedTime":"x"},...] and name "a", the slice
   * {"Name":"a","UpdatedTime":"x"}, becomes the same text with "x" replaced by newDateStr. Every
   * identical copy of that slice is replaced.
   */
  public static String  replaceJson(String  text,String name,String newDateStr){
	  if(text.indexOf(name)>-1){
		  String tmp1=text.substring(0, text.indexOf(name));
		  tmp1=text.substring(tmp1.lastIndexOf("{"));
		  // The +2 also keeps the character after "}", such as the comma.
		  tmp1=tmp1.substring(0, tmp1.indexOf("}")+2);
		  Log.i("TAG", "replaceJson:"+tmp1);
		  int index=tmp1.indexOf("UpdatedTime\":\"");
		  String befroeStr=tmp1.substring(0,index);
		  String endString=tmp1.substring(index).replace("UpdatedTime\":\"", "");
		  // Keeps everything from the closing quote of the old value onward.
		  endString=endString.substring(endString.indexOf("\""));
		  Log.i("TAG", "replaceJson:"+befroeStr+"    UpdatedTime\":\""+newDateStr+"   "+endString);
		  String newstr=befroeStr+"UpdatedTime\":\""+newDateStr+endString;
		  text=text.replace(tmp1, newstr);
	  }
	  
	 return text;
  }
  
  
	
}
