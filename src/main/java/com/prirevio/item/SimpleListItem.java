/*
 * Reads a JSON "info" array of goods into small entries that hold only an id from share_id and a
 * thumbnail url from thumb. putBundle packs an entry's id into an Android Bundle for passing on.
 */
package com.prirevio.item;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>標題： 單品列表實體</p>
 * <p>功能： 单品对应的图片等信息</p>
 */

public class SimpleListItem{
	public String itemId = "";
	public String itemImgUrl = "";
	public int index;
	
	public int position;

	
	public static ArrayList<SimpleListItem> decodeSimpleList(String json){
		ArrayList<SimpleListItem> list = new ArrayList<SimpleListItem>(); 
		
		JSONObject result;
		try {
			result = new JSONObject(json);
			JSONArray array = result.getJSONArray("info");
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject d1 = array.getJSONObject(i);
				SimpleListItem item = decodeFromJson(d1);
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A parse error returns whatever was decoded before it, possibly nothing.
		return list;
	}
	
	
	public static SimpleListItem decodeFromJson(JSONObject d1){
		SimpleListItem item = new SimpleListItem();
		
		try{
			item.itemId = "" + d1.get("share_id");
		}catch(Exception e){
			
		}
		try{
			item.itemImgUrl = "" + d1.get("thumb");
		}catch(Exception e){
			
		}
		
		return item;
	}
	
	
	public static Bundle putBundle(SimpleListItem item){
		Bundle b = new Bundle();
		// The receiver must read the id back under the same "itemId" key.
		b.putString("itemId", item.itemId);
		
		return b;
	}

	public void destroy() {
		itemId = null;
		itemImgUrl = null;
	}

}
