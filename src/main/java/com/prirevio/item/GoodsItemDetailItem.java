/*
 * Decodes one goods record into a detail item with text, price, link, a main ImageItem and a
 * gallery, and can hand the result on as a plain GoodsItem. decodeFromJson runs
 * decodeDetailFromJson and then fills the parent's fields. createImageItem turns a url key plus
 * optional size keys into an ImageItem, both for the main image and for each gallery entry.
 */
package com.prirevio.item;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>標題： 單品實體</p>
 * <p>功能： 單品的信息</p>
 */

public class GoodsItemDetailItem extends GoodsItem	 {
	/**
	 * These fields hide the same-named GoodsItem fields. decodeFromJson copies them into the
	 * parent's fields (itemImg as the main image's url) for code holding this object as a
	 * GoodsItem. userImg is not redeclared, so it is the parent's.
	 */
	public String itemId = "";
	public String itemName = "";
	public String userId = "";
	public String userName = "";
	public String createdTime = "";
	public String collectCount = "";
	public ImageItem itemImg;
	public String itemText = "";
	public String itemPrice = "";
	public String itemLink = "";
	public String likestatus = "";
	public String mainImg = "";
	public ArrayList<ImageItem> gallery;
	public int index;
	public int position;
	
	public GoodsItemDetailItem() {
		userImg = "";
	}

	//解析單品的信息
	public static GoodsItem decodeFromJson(JSONObject d1){
		GoodsItemDetailItem detail = decodeDetailFromJson(d1);
		// Field access follows the reference's declared type. Assignments through item therefore
		// write GoodsItem's fields, while detail's own fields stay as decoded.
		GoodsItem item = detail;
		item.itemId = detail.itemId;
		item.itemName = detail.itemName;
		item.userId = detail.userId;
		item.userName = detail.userName;
		item.createdTime = detail.createdTime;
		item.collectCount = detail.collectCount;
		// itemImg is not null here, because createImageItem returns an ImageItem even when the key
		// is missing.
		item.itemImg = detail.itemImg.imgUrl;
		return item;
	}

	public static GoodsItemDetailItem decodeDetailFromJson(JSONObject d1){
		GoodsItemDetailItem item = new GoodsItemDetailItem();
		
		try{
			item.itemId = "" + d1.get("share_id");
		}catch(Exception e){
			
		}
		
		try{
			item.mainImg = "" + d1.get("main_img");//单品图片封面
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
			item.userImg = "" + d1.get("user_img");
		}catch(Exception e){
		}
		
		try{
			item.collectCount = "" + d1.get("collect_count");
		}catch(Exception e){
		}
		
		try{
			item.itemText = "" + d1.get("goods_content");
		}catch(Exception e){
		}
		
		try{
			item.itemPrice = "" + d1.get("goods_price");
		}catch(Exception e){
		}
		
		try{
			item.itemLink = "" + d1.get("goods_link");
		}catch(Exception e){
		}
		
		try{
			item.likestatus = "" + d1.get("likestatus");
		}catch(Exception e){
		}
		
		item.itemImg = createImageItem(d1, "main_img", "main_img_");
		
		try{
			// If gallery is missing, is not an array, or has an entry that is not an object, the
			// exception is swallowed. gallery then stays null, since it is only assigned after the
			// loop.
			JSONArray array = (JSONArray)d1.get("gallery");
			ArrayList<ImageItem> list = new ArrayList<ImageItem>();
			
			for(int i = 0; i < array.length(); i++){
				JSONObject data = array.getJSONObject(i);
				ImageItem img = createImageItem(data, "gal", "");
				list.add(img);
			}
			
			item.gallery = list;
			// The main image goes in front: a gallery of two entries yields three ImageItems, with
			// the main image at index 0.
			item.gallery.add(0, item.itemImg);
			
		}catch(Exception e){			
		}
		
		return item;
	}
	
	public static ImageItem createImageItem(JSONObject data, String key, String heightWidthKey) {
		ImageItem img;
		
		try{
			String url = "";
			String imgW = "";
			String imgH = "";
			
			// A missing url key sends control to the outer catch, which gives an ImageItem with an
			// empty url and the default "0" sizes.
			url = "" + data.get(key);
			
			try{
				Log.e("TAG","aabb"+ data.get(heightWidthKey + "height"));
				// A missing size key leaves "" here, which ImageItem rejects. A width without a
				// height therefore still gives "0" for both.
				imgH = "" + data.get(heightWidthKey + "height");
			}catch(Exception e){
			}
			
			try{
				imgW = "" + data.get(heightWidthKey + "width");
			}catch(Exception e){
			}
			
			img = new ImageItem(url, imgW, imgH);
			
		}catch(Exception e){
			img = new ImageItem("", "", "");
		}

		return img;
	}
	
	public static Bundle putBundle(GoodsItemDetailItem item){
		Bundle b = new Bundle();
		
		return b;
	}

	@Override
	public void destroy() {
		itemId = null;
		itemName = null;
		userId = null;
		userName = null;
		createdTime = null;
		collectCount = null;
		// These lines null the subclass's fields; super.destroy then nulls GoodsItem's same-named
		// fields and recycles the drawables.
		itemImg = null;
		userImg = null;
		super.destroy();
	}
}
