/*
 * Maps JSON goods records into GoodsItem objects through decodeFromJson, either as a list from an
 * "info" array or as a single item from an "info" object. The list decoder appends to the static
 * list and returns that same object, so each call adds to the items from earlier calls. destroy
 * clears the strings and recycles both drawables.
 */
package com.prirevio.item;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsItem {
	/**
	 * Nothing in this class clears this list; the decoder only adds to it.
	 */
	public static ArrayList<GoodsItem> list = new ArrayList<GoodsItem>();
	public int viewHeight = 0;
	public String itemId = "";
	public String itemName = "";
	public String userId = "";
	public String userName = "";
	public String createdTime = "";
	public String collectCount = "";
	public String itemImg = "";
	public String userImg = "";
	public Drawable d1 = null;
	public Drawable d2 = null;
	public String imgH = "";
	public String imgW = "";
	public int index;
	/**
	 * Stays "0" when the JSON has no likestatus key.
	 */
	public String likeStatus = "0";
	
	public int position;

	//解析所有单品信息
	public static ArrayList<GoodsItem> decodeGoodsList(String json){
		JSONObject result;
		try {
			result = new JSONObject(json);
			JSONArray array = result.getJSONArray("info");
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject d1 = array.getJSONObject(i);
				GoodsItem item = decodeFromJson(d1);
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns the shared list, not a copy, so later decodes change what the caller holds.
		return list;
	}
	
	public static GoodsItem decodeGoodsItem(String json){
		GoodsItem item = null;
		JSONObject result;
		try {
			result = new JSONObject(json);
			JSONObject d1 = result.getJSONObject("info");
			item = decodeFromJson(d1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Null when the text is not valid JSON or has no "info" object.
		return item;
	}
	
	/**
	 * Missing keys keep the field defaults. Numbers such as img_height 480 become the string
	 * "480", and a JSON null becomes "null".
	 */
	public static GoodsItem decodeFromJson(JSONObject d1){
		GoodsItem item = new GoodsItem();
		
		try{
			item.itemId = "" + d1.get("share_id");
		}catch(Exception e){
			
		}
		
		try{
			item.itemName = "" + d1.get("goods_name");
		}catch(Exception e){
		}
		
		try{
			item.userId = "" + d1.get("uid");
		}catch(Exception e){
		}
		
		try{
			item.userName = "" + d1.get("user_name");
		}catch(Exception e){
		}
		
		try{
			item.createdTime = "" + d1.get("create_time");
		}catch(Exception e){
		}
		
		try{
			item.collectCount = "" + d1.get("collect_count");
		}catch(Exception e){
		}
		
		try{
			item.itemImg = "" + d1.get("img");
		}catch(Exception e){
		}
		
		try{
			item.userImg = "" + d1.get("user_img");
		}catch(Exception e){
		}
		
		try{
			item.imgH = "" + d1.get("img_height");//图片高度
		}catch(Exception e){
		}
		
		try{
			item.imgW = "" + d1.get("img_width");//图片宽度
		}catch(Exception e){
		}
		
		try{
			item.likeStatus = "" + d1.get("likestatus");
		}catch(Exception e){
		}
		
		return item;
	}

	public void destroy() {
		itemId = null;
		itemName = null;
		userId = null;
		userName = null;
		createdTime = null;
		collectCount = null;
		itemImg = null;
		userImg = null;
		imgH = null;
		imgW = null;
		// Both drawables must be BitmapDrawables or the casts throw.
		if ( d1 != null ) {
			((BitmapDrawable)d1).getBitmap().recycle();
			d1 = null;
		}
		if ( d2 != null ) {
			((BitmapDrawable)d2).getBitmap().recycle();
			d2 = null;
		}
	}

}
