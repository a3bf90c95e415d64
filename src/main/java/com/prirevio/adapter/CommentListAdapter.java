/*
 * Binds a list of comment maps to rows that show the commenter's name, text, date and avatar;
 * tapping the avatar opens that member's detail screen. Each getView call first posts a message
 * with the row position to listHandler, so the owner learns which rows are drawn. listHandler must
 * be assigned before the list is shown, or the send throws NullPointerException.
 */
package com.prirevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prirevio.R;
import com.prirevio.activity.MemberDetailActivity;
import com.prirevio.core.App;
import com.utils.SaveUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentListAdapter extends BaseAdapter {
    public static final String USER_NAME = "user_name";
    public static final String USER_IMAGE = "user_img";
    public static final String CONTENT = "content";
    public static final String CREATE_TIME = "create_time";
    public static final String UID = "uid";
    private String myId = "";

	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	private Context mContext;
    
	/**
	 * 可以用这个handler来通知请求数据
	 */
	public Handler listHandler;
    public int screenWidth;

	public CommentListAdapter(Context context, List<Map<String, Object>> list) {
		this.mContext = context;
		// Keeps the caller's list, not a copy. Each map needs user_name, content, create_time, uid
		// and user_img, because their values are turned to text without a null check.
		this.mList = list;
        this.myId = SaveUtil.getUserId(context);
	}

	@Override
	public int getCount() {

		return mList.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Message msg = new Message();
		msg.what = App.MSG_getview;
		msg.arg1 = position;
		listHandler.sendMessage(msg);
		Log.e("TAG","getView="+position);

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_comment_list_item, null);
		}
        ImageView avatar = (ImageView) convertView.findViewById(R.id.ui_item_avatar);
        
        TextView userName = (TextView) convertView.findViewById(R.id.ui_item_title);
        TextView content =(TextView) convertView.findViewById(R.id.ui_item_content);
        TextView createDate =(TextView) convertView.findViewById(R.id.ui_create_date);
        
        userName.setText(mList.get(position).get(USER_NAME).toString());
        content.setText(mList.get(position).get(CONTENT).toString());
        // Shows only the first ten characters of the parsed date, so parseSimpleCreateDate must
        // return at least ten characters or substring throws.
        createDate.setText(App.getInstance().parseSimpleCreateDate(mList.get(position).get(CREATE_TIME).toString()).substring(0, 10));
            

        // The listener is replaced on every bind, so a recycled row opens the member at the
        // position it now shows.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MemberDetailActivity.class);
                intent.putExtra(UID, mList.get(position).get(UID).toString());
                intent.putExtra("userName", mList.get(position).get(USER_NAME).toString());
                intent.putExtra("type", "1");
                mContext.startActivity(intent);
            }
        });
        avatar.setBackgroundResource(R.drawable.state_btn_dark);
        avatar.setClickable(true);
        
		AQuery aq = new AQuery(convertView);
		// The avatar is cached in memory and on disk, requested 100 pixels wide, with
		// default_avatar as the fallback image.
		aq.id(R.id.ui_item_avatar).image(mList.get(position).get(USER_IMAGE).toString(), true, true, 100, R.drawable.default_avatar);

		return convertView;
	}

}
