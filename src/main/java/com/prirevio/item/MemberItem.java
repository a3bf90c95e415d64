/*
 * Decodes member records from a JSON reply into MemberItem objects, either several from an "info"
 * array or one from an "info" object. Each item holds profile text and counts as strings. Both
 * decoders go through decodeFromJson, and destroy releases an item's strings and its drawable.
 */
package com.prirevio.item;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>標題： 會員實體</p>
 */

public class MemberItem{
	
	public String userId = "";
	public String userName = "";
	public String userImg = "";
	public String adds = "";//单品数
	public String favs = "";//喜欢单品数
	public String fans = "";//粉丝数
	public Drawable d1 = null;
	public String email = "";
	public String introduce = "";
	public String gender = "";
	public String weibo = "";
	public String follows = "";//关注数
	public String followstatus = "";//是否已经关注了该会员
	public String province = "";
	public String city = "";
	public String province_id = "";
	public String city_id = "";
	public int index;
	
	public int position;

	//解析所有会员的信息
	public static ArrayList<MemberItem> decodeMemberList(String json){
		ArrayList<MemberItem> list = new ArrayList<MemberItem>(); 

		JSONObject result;
		try {
			result = new JSONObject(json);
			JSONArray array = result.getJSONArray("info");
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject d1 = array.getJSONObject(i);
				MemberItem item = decodeFromJson(d1);
				list.add(item);
			}
		} catch (JSONException e) {
			// On a parse error, the members decoded so far are still returned.
			e.printStackTrace();
		}
		return list;
	}
	
	
	public static MemberItem decodeMemberDetail(String json){
		JSONObject result;
		MemberItem item = null;
		try {
			result = new JSONObject(json);
			JSONObject d1 = result.getJSONObject("info");
			item = decodeFromJson(d1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
		
		// Null when the text is not valid JSON or lacks an "info" object.
		return item;
	}
	
	
	
	/**
	 * Each key is read in its own try, so a missing one keeps the empty default. Numeric counts
	 * such as fans 12 become "12", and a JSON null becomes "null".
	 */
	private static MemberItem decodeFromJson(JSONObject d1){
		MemberItem item = new MemberItem();
		
		try{
			item.userId = "" + d1.get("uid");
		}catch(Exception e){
			
		}
		
		try{
			item.userName = "" + d1.get("user_name");
		}catch(Exception e){
		}
		
		try{
			item.adds = "" + d1.get("adds");
		}catch(Exception e){
		}
		
		try{
			item.favs = "" + d1.get("favs");
		}catch(Exception e){
		}
		
		try{
			item.fans = "" + d1.get("fans");
		}catch(Exception e){
		}
		
		try{
			item.userImg = "" + d1.get("user_img");
		}catch(Exception e){
		}
		
		try{
			item.email = "" + d1.get("email");
		}catch(Exception e){
		}
		
		try{
			item.introduce = "" + d1.get("introduce");
		}catch(Exception e){
		}
		
		try{
			item.gender = "" + d1.get("gender");
		}catch(Exception e){
		}
		
		try{
			item.weibo = "" + d1.get("weibo");
		}catch(Exception e){
		}
		
		try{
			item.follows = "" + d1.get("follows");
		}catch(Exception e){
		}
		
		try{
			item.followstatus = "" + d1.get("followstatus");
		}catch(Exception e){
		}
		
		try{
			item.province = "" + d1.get("province");
		}catch(Exception e){
		}
		try{
			item.city = "" + d1.get("city");
		}catch(Exception e){
		}
		try{
			item.province_id = "" + d1.get("province_id");
		}catch(Exception e){
		}
		try{
			item.city_id = "" + d1.get("city_id");
		}catch(Exception e){
		}
		
		return item;
	}
	
	public static Bundle putBundle(MemberItem item){
		Bundle b = new Bundle();
		
		return b;
	}


	/**
	 * Clears userId, userName, userImg and the three counts, and leaves the other string fields as
	 * they are.
	 */
	public void destroy() {
		userId = null;
		userName = null;
		userImg = null;
		adds = null;
		favs = null;
		fans = null;
		// d1 must be a BitmapDrawable or the cast throws. Its bitmap is recycled, so it can no
		// longer be drawn.
		if ( d1 != null ) {
			((BitmapDrawable)d1).getBitmap().recycle();
			d1 = null;
		}
	}
}
