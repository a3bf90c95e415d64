/*
 * Binds search result rows of one kind (goods, news or members), chosen with setType. The type
 * must be set before rows are built, because getResId picks the row layout from it. getView
 * inflates that layout for fresh views and loads the row image. It then fills in text and a click
 * listener for goods rows, which open product detail, and for news rows, which open a web page for
 * the article id. Member and dapei rows get only the image.
 */
package com.prirevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prirevio.R;
import com.prirevio.activity.ProductDetailActivity;
import com.prirevio.activity.WebActivity;
import com.prirevio.core.App;
import com.utils.LogUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索商品列表适配器
 */
public class SearchListAdapter extends BaseAdapter {


    /**
     * These keys are compared with mType. Any other value gets the goods layout and the "img"
     * image key.
     */
    public static final String PRODUCT = "goods";
    public static final String INFO = "news";
    public static final String USER = "user";
    public static final String DAPEI = "dapei";

    private Context mContext;

    private String mType;
    private ArrayList<Map<String, Object>> mList;

    private ImageView btn_itemlike;

    public Handler mHandler;

    public SearchListAdapter(Context context,
                             ArrayList<Map<String, Object>> list) {

        this.mContext = context;
        this.mList = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // The layout is chosen only when a view is inflated. Recycled views keep the layout they
        // were created with.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(getResId(), null);
        }

        // 加载图像
        loadAvatar(convertView, position);

        if (PRODUCT.equals(getType())) {
            // 设置内容
            setProduct(convertView, position);
        } else if (INFO.equals(getType())) {
            // 资讯信息
            setInfo(convertView, position);
        } else if (DAPEI.equals(getType())) {
            // 搭配
            setDapei(convertView, position);
        }


        return convertView;
    }


    private int getResId() {
        // Dapei rows, and rows of a type never set, use the goods layout, which has the image view.
        int res = R.layout.ui_search_result_product_list_item;
        if (PRODUCT.equals(getType())) {
            res = R.layout.ui_search_result_product_list_item;
        } else if (INFO.equals(getType())) {
            res = R.layout.ui_search_result_info_list_item;
        } else if (USER.equals(getType())) {
            res = R.layout.ui_member_list_item;
        }

        return res;
    }


    private void setDapei(View convertView, int position) {

    }

    private void setInfo(View convertView, final int position) {

        TextView title = (TextView) convertView.findViewById(R.id.ui_title);
        // Info rows need "title", "add_time" and "id". A missing title or add_time throws when
        // toString is called on it.
        title.setText(mList.get(position).get("title").toString());

        TextView date = (TextView) convertView.findViewById(R.id.ui_create_date);
        date.setText(App.getInstance().parseSimpleCreateDate(mList.get(position).get("add_time").toString()));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(mContext, WebActivity.class);
                // The web screen loads the local_url resource and receives the article API address
                // under "bundle.key.data", built from the row's "id".
                i.putExtra("url", mContext.getString(R.string.local_url));

                LogUtil.trace("<set info>" + "position=" + position + ",data=" + mList.get(position));
                i.putExtra("bundle.key.data", "http://www.app-host.example/api/apps_api.php?action=zixun_info&id=" + mList.get(position).get("id"));
                ((Activity) mContext).startActivity(i);
            }
        });

    }

    private void setProduct(View convertView, final int position) {
        // 设置产品信息
        TextView title = (TextView) convertView.findViewById(R.id.ui_title);
        // Goods rows need name, favor, price, share_id and thumb. share_id is read only when the
        // row is clicked.
        title.setText(mList.get(position).get("name").toString());

        TextView liked = (TextView) convertView.findViewById(R.id.ui_liked_count);
        liked.setText(mList.get(position).get("favor").toString());

        TextView price = (TextView) convertView.findViewById(R.id.ui_price);
        price.setText(mList.get(position).get("price").toString()+"");


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent toDetailIntent = new Intent(
                        mContext,
                        ProductDetailActivity.class);
                // The detail screen receives the position, the goods id taken from share_id, the
                // thumbnail URL and the type "list".
                toDetailIntent.putExtra("position", position);
                toDetailIntent.putExtra("goodsid",
                        mList.get(position).get("share_id").toString());
                toDetailIntent.putExtra("img", mList.get(position).get("thumb").toString());
                toDetailIntent.putExtra("type", "list");
                mContext.startActivity(toDetailIntent);
            }
        });

    }

    private void loadAvatar(View convertView, int position) {
        // 异步加载图片 、GIF
        ImageView itemImage = (ImageView) convertView.findViewById(R.id.ui_avatar);
        AQuery aq = new AQuery(convertView);
        // The image key is "thumb" for goods and "img" for every other type.
        String imageKey = "img";


        if (PRODUCT.equals(getType())) {
            imageKey = "thumb";
        } else if (INFO.equals(getType())) {
            imageKey = "img";
        }
        LogUtil.trace(mList.get(position), this);
        String url = mList.get(position).get(imageKey).toString();
        // Backslashes become forward slashes, so "a\b.jpg" turns into "a/b.jpg". The image then
        // loads with the same AQuery options as the member list.
        url = url.replace("\\", "/");
        aq.id(itemImage).image(url,
                true, false, 80, 0, null, AQuery.FADE_IN_NETWORK, 1.0F);
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position itself rather than the row map.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }


    public String getType() {
        return mType;
    }

    /**
     * Call this before the list first draws, because getView and getResId read the type for every
     * row.
     */
    public void setType(String type) {
        this.mType = type;
    }
}
