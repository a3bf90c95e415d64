/*
 * Parses a JSON reply whose "info" array holds comments into CommentItem objects. destroy frees an
 * item's strings and bitmap.
 */
package com.prirevio.item;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem {
	
	public String userId = "";
	public String itemId = "";
	public String userName = "";
	public String text = "";
	public String userImg = "";
	public Drawable d1 = null;
	public int index;
	public int position;
	
	
	//解析會員的commentslist
	public static ArrayList<CommentItem> decodeMemberList(String json){
		ArrayList<CommentItem> list = new ArrayList<CommentItem>(); 
		
		JSONObject result;
		try {
			result = new JSONObject(json);
			JSONArray array = result.getJSONArray("info");
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject d1 = array.getJSONObject(i);
				CommentItem item = decodeFromJson(d1);
				list.add(item);
			}
		} catch (JSONException e) {
			// On a parse error, the list built so far is still returned, possibly empty.
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * Each field is read in its own try, so a missing key leaves that field's empty default while
	 * the rest still load. The "" + value form turns numbers into their text and a JSON null into
	 * "null".
	 */
	private static CommentItem decodeFromJson(JSONObject d1){
		CommentItem item = new CommentItem();

		try{
			item.userId = "" + d1.get("uid");
		}catch(Exception e){
			
		}
		
		try{
			item.userName = "" + d1.get("user_name");
		}catch(Exception e){
		}
		
		try{
			item.itemId = "" + d1.get("comment_id");
		}catch(Exception e){
		}
		
		try{
			item.text = "" + d1.get("content");
		}catch(Exception e){
		}
		
		try{
			item.userImg = "" + d1.get("user_img");
		}catch(Exception e){
		}
		
		Log.e("TAG", "commid="+item.itemId);
		
		return item;
	}
	
	
	public void destroy() {
		userId = null;
		userName = null;
		userImg = null;
		text = null;
		// d1 must be a BitmapDrawable or the cast throws. Once recycled, its bitmap can no longer
		// be drawn.
		if ( d1 != null ) {
			((BitmapDrawable)d1).getBitmap().recycle();
			d1 = null;
		}
	}

}
