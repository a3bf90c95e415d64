/*
 * Shows product rows from a list of maps, each with a title, an optional like count and price, a
 * buy bar and a picture sized to the screen width. Items that carry a "url" hide the buy bar and
 * open that page when the picture is tapped; others open the product detail screen. Tapping buy
 * fetches the item's detail over HTTP and opens its goods_link in a web page, while the hosting
 * context shows a progress dialog; that context must implement IActivity. Views are recycled
 * through a Holder kept in each row's tag.
 */
package com.prirevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.prirevio.R;
import com.prirevio.activity.ProductDetailActivity;
import com.prirevio.activity.WebActivity;
import com.prirevio.core.IActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.utils.HttpUtils;
import com.utils.Jsontool;
import com.utils.LogUtil;
import com.utils.SaveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Map<String, Object>> mList;
	/**
	 * Static, so one map is shared by all instances and lives as long as the class; clearMap
	 * empties it.
	 */
	private static Map<String, String> imageW = new HashMap<String, String>();
    ImageView btn_itemlike;
    
    public int screenWidth;
    public int counter = 0;
    public Handler listHandler;
    public Handler mHandler;
    
    private class Holder{
        public TextView title;
        public TextView likeCount;
        public ImageView image;
        public TextView buy;
        public TextView price;
        public ViewGroup bar;
    }

	public GoodsListAdapter(Context context, ArrayList<Map<String, Object>> map, int screenWidth) {
		this.mContext = context;
		this.mList = map;
        this.screenWidth = screenWidth;
	}

	public void clearMap() {
		imageW.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
    
	public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
		// A Holder is built only when a fresh row is inflated. Recycled rows reuse the one stored
		// in their tag, so the findViewById calls run once per row view.
		if (convertView == null) {
            holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_product_list_item, null);
            
            holder.title = (TextView) convertView.findViewById(R.id.ui_product_info);
            holder.likeCount = (TextView) convertView.findViewById(R.id.ui_liked_count);
            holder.buy = (TextView) convertView.findViewById(R.id.ui_buy0);
            holder.price = (TextView) convertView.findViewById(R.id.ui_price);
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_area_top_img);
            holder.bar = (ViewGroup) convertView.findViewById(R.id.ui_bar);
            convertView.setTag(holder);
		} else{
            holder = (Holder)convertView.getTag();
        }
		
        holder.title.setText(mList.get(position).get("goods_name").toString());
        
        if (mList.get(position).containsKey("collect_count")) {
            // Appends a fixed suffix to the collect_count value. Rows without the key hide the
            // label explicitly, because a recycled view may still show the previous row's count.
            holder.likeCount.setText(new StringBuilder(mList.get(position).get("collect_count").toString()).append("人称赞").toString());
            holder.likeCount.setVisibility(View.VISIBLE);
        } else{
            holder.likeCount.setVisibility(View.GONE);
        }
        if (mList.get(position).containsKey("goods_price")) {
            holder.price.setText(mList.get(position).get("goods_price").toString());
            holder.price.setVisibility(View.VISIBLE);
        } else{
            holder.price.setVisibility(View.GONE);
        }
        // Rows with their own url hide the buy bar, matching toDetail, which sends them to the web
        // page instead of the detail screen.
        if (mList.get(position).containsKey("url")) {
            holder.bar.setVisibility(View.GONE);
        } else{
            holder.bar.setVisibility(View.VISIBLE);
        }
        
        LogUtil.trace("title:"+mList.get(position).get("goods_name").toString()+",has url:"+mList.get(position).containsKey("url"));
        
        // The "" + concatenation turns a missing value into the text "null", which Integer.valueOf
        // rejects with NumberFormatException. Each map therefore needs numeric img_height and
        // img_width.
        int h = Integer.valueOf(""+mList.get(position).get("img_height"));
        int w = Integer.valueOf(""+mList.get(position).get("img_width"));
        
        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        if (lp != null) {
            // Sets the picture height before the image arrives, so the row already has its final
            // size: with screenWidth 720 and a 600x800 image the height is 720*800/600 = 960. An
            // img_width of 0 throws ArithmeticException.
            lp.height = (screenWidth * h) / w;
            holder.image.setLayoutParams(lp);
        }
        
        
        holder.buy.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "Click2Buy");
                String url = HttpUtils.getGoodsDetail(mList.get(position).get("share_id").toString(), SaveUtil.getUserId(mContext));
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout( 8000 );
                // The cast throws ClassCastException unless the context passed to the constructor
                // implements IActivity.
                final IActivity iactivity = (IActivity) mContext;
                
                iactivity.displayProgressDialog(true);
                
                // The dialog is hidden in onFinish as well as in the success and failure paths, so
                // it closes even when onSuccess returns early.
                client.get(url, new AsyncHttpResponseHandler(){
                    @Override
                    public void onFinish() {
                        if (iactivity != null) {
                            iactivity.displayProgressDialog(false);
                        }
                    }
                    @Override
                    public void onSuccess(String data) {
                        LogUtil.debug("end:"+data);
                        try {
                            JSONObject resultJson = new JSONObject(data);
                            // Only an info object leads to the web page. An info array ends the
                            // handler without navigation, and any parse error is printed and
                            // ignored.
                            if (resultJson.opt("info") != null && resultJson.opt("info") instanceof JSONObject) {
                                Map<String, Object> obj = Jsontool.json2Map(resultJson.get("info").toString());

                                Intent intent = new Intent(mContext, WebActivity.class);
                                intent.putExtra("url", obj.get("goods_link").toString());
                                mContext.startActivity(intent);
                                
                            } else if(resultJson.opt("info") != null && resultJson.opt("info") instanceof JSONArray){
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        iactivity.displayProgressDialog(false);
                    }
                    @Override
                    public void onFailure(Throwable error, String content) {
                        iactivity.displayProgressDialog(false);
                    }
                });
            }
        });
        
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toDetail(position);
            }
        });
        AQuery aq = new AQuery(convertView);
        // Backslashes in the stored image path are turned into forward slashes before the request.
        String url = mList.get(position).get("img").toString();
        url = url.replace("\\", "/");
        new BitmapAjaxCallback() {

            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                ViewGroup.LayoutParams lp = iv.getLayoutParams();
                if (lp != null) {
                    lp.height = (screenWidth * bm.getHeight()) / bm.getWidth();       
                }
                iv.setLayoutParams(lp);
                iv.setImageBitmap(bm);
            }
        };
        // The image is loaded with memory and file caching at 80% of the screen width, for example
        // 576 pixels on a 720-pixel screen. The view's height was already set above.
        aq.id(holder.image).image(url, true, true, (int)(screenWidth*0.8f), 0);

		return convertView;
	}
    
    /**
     * Web items open their url. The rest open the detail screen with the position, the share id,
     * the image, its stored width and height, and a type of "list".
     */
    private void toDetail(int position){
        Intent intent ;
        if (mList.get(position).containsKey("url")) {
            intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("url", mList.get(position).get("url").toString());
        }else{
            intent = new Intent(mContext, ProductDetailActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("goodsid", mList.get(position).get("share_id").toString());
            intent.putExtra("img", mList.get(position).get("img").toString());
            intent.putExtra("width", mList.get(position).get("img_width").toString());
            intent.putExtra("height", mList.get(position).get("img_height").toString());
            intent.putExtra("type", "list");
        }
        mContext.startActivity(intent);
    }

	/**
	 * Scales both axes by w divided by the intrinsic width, so the height keeps its ratio: a
	 * 300x200 drawable with w 600 becomes 600x400.
	 */
	public Drawable zoomDrawable(Drawable drawable, int w) {
		int width = drawable.getIntrinsicWidth(); /* 取drawable的长宽 */
		int height = drawable.getIntrinsicHeight();

		Bitmap oldbmp = drawableToBitmap(drawable);/* 将Drawable转变成Bitmap */

		Matrix matrix = new Matrix(); /* 创建操作图片用的Matrix对象 */

		float scaleWidght = ((float) w / width);

		matrix.postScale(scaleWidght, scaleWidght); /*
													 * 产生缩放后的Bitmap对象
													 */
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
				matrix, true);
		Log.e("11111", newbmp.getWidth() + "---" + newbmp.getHeight());

		return new BitmapDrawable(newbmp); /* 将Bitmap转变成Drawable */
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		// Opaque drawables use RGB_565 at two bytes per pixel; others use ARGB_8888 to keep alpha.
		// A drawable without an intrinsic size reports -1, which makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		drawable.setBounds(0, 0, w, h);

		drawable.draw(canvas);

		return bitmap;
	}

	/**
	 * Stretches each axis independently to exactly w by h; for example, 200x100 to 400x400 uses
	 * factors 2 and 4. If createBitmap throws, the original bitmap is returned.
	 */
	private Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {

		int width = bitmap.getWidth();

		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();

		float scaleWidght = ((float) w / width);

		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidght, scaleHeight);

		Bitmap newbmp = bitmap;
        try {
            newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                    true);
            if ((bitmap != null) && (!bitmap.isRecycled()))
                ;
        } catch (Exception e) {
        }
		System.gc();

		return newbmp;
	}

}
