/*
 * Lists news items. The first row uses a header layout with a larger picture, and every other row
 * uses a body layout with a thumbnail, title and HTML description. Tapping a row records an
 * analytics event and opens a web page for the item's did. getItemViewType and the Holder stored
 * in each view's tag together ensure a recycled view is only reused for rows of its own layout.
 */
package com.prirevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prirevio.R;
import com.prirevio.activity.WebActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InfoListAdapter extends BaseAdapter {
	private ArrayList<Map<String, Object>> mList;

	private Context mContext;

	ImageView btn_itemlike;

	public Handler mHandler;

    /**
     * viewType records which layout this holder belongs to, for the click handler. thumbWidth is the
     * image request width, 180 for the header and 50 for body rows.
     */
    private class Holder {
        public static final int HEADER = 1;
        public static final int BODY = 2;
        public int viewType = -1; 
        public ImageView thumb;
        public TextView title;
        public TextView content;
        public int thumbWidth = 50;
    }

    public InfoListAdapter(Context context, ArrayList<Map<String, Object>> map) {
        this.mContext = context;
        this.mList = map;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header.
        return position == 0 ? Holder.HEADER : Holder.BODY;
    }

    @Override
    public int getViewTypeCount() {
        // Types 1 and 2 must lie below this count, which is why it is 3 rather than 2; type 0
        // never occurs.
        return 3;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final int childType = getItemViewType(position);
        Holder holder;
		if (convertView == null) {
            holder = new Holder();
			switch (childType) {
			case Holder.HEADER:
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_info_list_item_header, null);
	            holder.thumb = (ImageView) convertView.findViewById(R.id.ui_gallery);
	            holder.title = (TextView) convertView.findViewById(R.id.ui_title);
	            // Header rows have no content view, and this null makes the description step below
	            // skip them.
	            holder.content = null;
	            holder.thumbWidth = 180;
	            holder.viewType = Holder.HEADER;
				break;
			case Holder.BODY:
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_info_list_item, null);
	            holder.thumb = (ImageView) convertView.findViewById(R.id.ui_avatar);
	            holder.title = (TextView) convertView.findViewById(R.id.ui_txt_title);
	            holder.content = (TextView) convertView.findViewById(R.id.ui_txt_content);
	            holder.viewType = Holder.BODY;
				break;
			}
            convertView.setTag(holder);
		} else {
            holder = (Holder)convertView.getTag();
        }
		if (convertView != null) {
			// The listener is bound again on every call, so the closure's position matches the row
			// the view now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // Only the analytics step sits in this try, so a failure there is printed and
                    // the page still opens.
                    try {
                        Holder holder = (Holder)v.getTag();
                        if (holder != null) {
                            HashMap<String, String> m = new HashMap<String, String>();
							// The header event is sent without the attribute map, while body rows
							// send news_id with the did.
							if (holder.viewType == Holder.HEADER) {
								m.put("头条", ""
										+ mList.get(position).get("did"));
								MobclickAgent.onEvent(mContext, "news_headline");
							} else {
								m.put("news_id", ""
										+ mList.get(position).get("did"));
								MobclickAgent.onEvent(mContext, "news_content", m);
							}
						}
					} catch (Exception err) {
						err.printStackTrace();
					}
					
                    // Opens WebActivity with the local_url string resource as its page and the
                    // item's did appended to the data query. The context must be an Activity for
                    // the cast that starts it.
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("url", mContext.getString(R.string.local_url));
                    intent.putExtra("bundle.key.data", "http://www.app.example/api/apps_api.php?action=zixun_info&id="+mList.get(position).get("did"));
                    ((Activity)mContext).startActivity(intent);
				}
			});
		}

        if (holder.title != null) {
            holder.title.setText(mList.get(position).get("title").toString());
        }
        if (holder.content != null) {
            // The description is parsed as HTML, so its tags are rendered rather than shown as
            // text.
            holder.content.setText(Html.fromHtml(mList.get(position).get("description").toString()));
        }
        if (holder.thumb != null) {
            AQuery aq = new AQuery(convertView);
            String url = mList.get(position).get("thumb").toString();
            
            url = url.replace("\\", "/");
            // The thumbnail is cached in memory but not on disk. Backslashes in its path were
            // turned into forward slashes just above.
            aq.id(holder.thumb).image(url, true, false, holder.thumbWidth, 0);
        }
        return convertView;
	}
}
