/*
 * Holds an image url and its size as strings. The size stays "0" by "0" unless both given values
 * are non-empty and not "null".
 */
package com.prirevio.item;

import android.util.Log;

public class ImageItem{
	public String imgUrl = "";
	public String imgH = "0";
	public String imgW = "0";
	
	public ImageItem(String url){
		this.imgUrl = url;
	}
	
	public ImageItem(String url, String w, String h){
		this.imgUrl = url;
		
		if(w != null && h != null && !w.equals("") && !h.equals("") && !w.equals("null") && !h.equals("null")){
			Log.e("TAG", "tttttaaaaa");
			this.imgW = w;
			this.imgH = h;
		}
	}
}
