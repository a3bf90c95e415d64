/*
 * Binds member rows (avatar, name, follow button) from a list of maps to list item views and
 * handles taps on them. getView tags the avatar and follow button with the row position, and
 * onClick reads that tag back to find the row map. An avatar tap opens the member detail screen,
 * and a follow button tap sends a follow request. For a logged-in user, each bound row starts an
 * asynchronous follow-status check that keeps the button disabled until the reply. Follow replies
 * go to the handler field, which rewrites the button text, and listHandler, if set, is told each
 * time a row is bound.
 */
package com.prirevio.adapter;

import android.app.Activity;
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
import android.widget.Toast;

import com.androidquery.AQuery;
import com.prirevio.R;
import com.prirevio.activity.LoginActivity;
import com.prirevio.activity.MemberDetailActivity;
import com.prirevio.core.App;
import com.prirevio.core.IActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.LogUtil;
import com.utils.SaveUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员资料适配器
 */
public class MemberListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;

    /**
     * Row data. The constructors replace this empty list with the caller's list reference, so the
     * adapter reads the caller's list directly and sees later changes to it.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

    public int screenWidth;
    /**
     * Optional and set by the owner. When present, it receives an App.MSG_getview message with the
     * position in arg1 every time a row is bound.
     */
    public Handler listHandler;

    public int counter = 0;
    /**
     * Member id given by the three-argument constructor, exposed through getUid and setUid.
     */
    private String uid = "";

    public MemberListAdapter(Context context, List<Map<String, Object>> list) {
        this.mContext = context;
        this.mList = list;
    }

    public MemberListAdapter(Context context, List<Map<String, Object>> list, String uid) {
        this.mContext = context;
        this.mList = list;
        setUid(uid);
    }

    private void setIActivity(Context context) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        /** 回调List数据加载完成 */
        Message msg = new Message();
        // Sent before the row is built, so the owner learns which positions are being drawn. A
        // null listHandler just skips the message.
        msg.what = App.MSG_getview;
        msg.arg1 = position;
        if (listHandler != null) {
            listHandler.sendMessage(msg);
        }

        // 判断是否是自己（结果未使用）
        if (SaveUtil.isLogin(mContext)) {
            SaveUtil.getUserId(mContext).equals(getUid());
        }

        // A recycled view keeps its old tags and listeners. The position tags are rewritten below
        // so that clicks and async replies map to the current row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.ui_member_list_item, null);
        }
        convertView.setTag(position);

        // 异步加载图片 、GIF
        ImageView avatar = (ImageView) convertView
                .findViewById(R.id.ui_avatar);
        AQuery aq = new AQuery(avatar);

        String avatarPath = "";
        // The avatar URL comes from "user_img" if that key is present, otherwise from "avatar".
        // With neither key it stays empty.
        if(mList.get(position).containsKey("user_img"))
            avatarPath = mList.get(position).get("user_img").toString();
        else if(mList.get(position).containsKey("avatar"))
            avatarPath = mList.get(position).get("avatar").toString();
        // The AQuery arguments are: memory cache on, file cache off, target width 80, no fallback
        // image, no preset bitmap, fade in only for network loads, and aspect ratio 1.0.
        aq.id(avatar).image(avatarPath, true, false, 80, 0, null, AQuery.FADE_IN_NETWORK, 1.0F);

        // 相应用户名显示
        TextView userName = (TextView) convertView.findViewById(R.id.ui_username);
        // 关注用户按钮
        TextView followButton = (TextView) convertView.findViewById(R.id.ui_btn_follow);

        /** 设置值 */
        mContext.getResources();
        if (mList.get(position) != null) {
            if (mList.get(position).get("user_name") != null) {
                userName.setText(mList.get(position).get("user_name").toString());
            } else {
                userName.setText(mContext.getString(R.string.txt_unknow));
            }


            // 判断是否已经关注，设置active状态
            if (SaveUtil.isLogin(mContext)) {
                // The status check runs only for logged-in users. It is sent on every bind,
                // including rebinds of the same row while scrolling.
                String id = getUserId(position);
                checkFollow(id, followButton);
            }

        }
        followButton.setOnClickListener(this);
        // 已登录时先禁用按钮，待关注状态查询完成后再启用
        if (SaveUtil.isLogin(mContext)) {
            followButton.setEnabled(false);
        } else {
            // Logged-out rows show the plain follow label, and tapping one opens the login screen
            // instead.
            followButton.setText(mContext.getString(R.string.txt_follow));
        }
        // These position tags are what onClick and the reply in checkFollow read back to find the
        // row.
        followButton.setTag(position);

        // 设置监听
        avatar.setOnClickListener(this);
        avatar.setTag(position);

        return convertView;
    }

    /**
     * 获取响应id的key
     *
     * @param position
     * @return
     */
    private String getUserId(int position) {
        // Returns "uid" if the row has it, else "id", else the empty string. For example, a row
        // {id=42} yields "42".
        String id = "";
        if(mList.get(position).containsKey("uid"))
            id = mList.get(position).get("uid").toString();
        else if(mList.get(position).containsKey("id"))
            id = mList.get(position).get("id").toString();
        return id;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so rows are told apart by the position tags on their views.
        return 0;
    }

    @Override
    public Object getItem(int pos) {
        return mList.get(pos);
    }

    @Override
    public void onClick(View v) {

        // The tag is the row position that getView stored. Its string form is parsed back into an
        // index.
        Map<String, Object> d = (Map<String, Object>) getItem(Integer
                .parseInt(v.getTag().toString()));

        switch (v.getId()) {
            //头像和姓名处理点击事件
            case R.id.ui_avatar:
            case R.id.ui_username:

                // Uses the same uid-then-id lookup as getUserId. The name is built with + "", so a
                // missing user_name is passed on as the text "null".
                String uid = "";
                if(d.containsKey("uid"))
                    uid = d.get("uid").toString();
                else if(d.containsKey("id"))
                    uid = d.get("id").toString();

                // 跳转到他的会员资料界面
                toMemberDetail(uid, d.get("user_name") + "");
                break;
            case R.id.ui_btn_follow:

                // 判断登录情况
                if (!SaveUtil.isLogin(mContext)) {
                    // A logged-out tap goes to the login screen with type "1" and sends no follow
                    // request.
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.putExtra("type", "1");
                    mContext.startActivity(i);
                    return;
                }

                // 关注UI以及请求数据处理
                followAction(v);
                break;
        }

    }

    /**
     * 启动进入他人详情
     */
    private void toMemberDetail(String uid, String name) {
        // mContext must be an Activity here, because the cast below throws ClassCastException
        // otherwise.
        Intent mIntent = new Intent(mContext,
                MemberDetailActivity.class);
        mIntent.putExtra("uid", uid);
        mIntent.putExtra("userName", name);
        mIntent.putExtra("type", "1");
        ((Activity) mContext).startActivity(mIntent);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 关注用户行为判断
     *
     * @param targetId
     */

    private void checkFollow(final String targetId, final TextView v) {
        // Asks the server whether the logged-in user follows targetId. v is the row's follow
        // button, which getView disabled until this reply enables it.
        String url = HttpUtils.urlOfCheckMemberFollowed(SaveUtil.getUserId(mContext), targetId);
        final String myId = SaveUtil.getUserId(mContext);


        AsyncHttpClient client = new AsyncHttpClient();
        // Uses a 4000 ms timeout. A timeout counts as a failure and goes to onFailure.
        client.setTimeout(4000);
        client.get(url,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.debug("check followed" + result);
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only the string "1" counts as followed, so a numeric 1 in the JSON
                            // compares false. A missing is_follow key throws JSONException, which
                            // is caught below and leaves the button disabled.
                            boolean isFollowed = "1".equals(json.get("is_follow"));

                            LogUtil.trace("myid:" + myId + ",tid:" + targetId + ",result:" + json, MemberListAdapter.this);
                            // A recycled button now shows another member, whose own check is on its way.
                            if (!targetId.equals(getUserId((Integer) v.getTag())))
                                return;
                            v.setText(isFollowed ? "互相关注" : "+ 关注");
                            v.setEnabled(true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable error ,String content) {
                        // Leaves the button disabled and shows the network error text in place of
                        // a follow label.
                        v.setEnabled(false);
                        v.setText(v.getContext().getString(R.string.error_network_connect));
                    }
                });
    }

    /**
     * Runs on the thread that built the adapter. followAction sends it what -1 (network error
     * toast), 0 (reset to "+ 关注") or 1 (mutual-follow text), with obj set to the tapped button.
     */
    Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg){
            TextView v = (TextView)msg.obj;
            switch(msg.what){
                case -1:
                    Toast.makeText(mContext,
                            App.getInstance().getString(R.string.error_network_connect),Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    if(v!=null)
                        v.setText("+ 关注");
                    break;
                case 1:
                    if(v!=null)
                        v.setText("互相关注");
                default:
                    break;
            }
            // Drops the view reference so the message no longer holds on to the button.
            msg.obj = null;
        }
    };
    /**
     * 关注用户行为
     *
     * @param v
     */
    private void followAction(final View v) {
        // Posts a follow of the row's member by the logged-in user, using their stored auth. The
        // row is found from the button's position tag.
        HttpUtils.postFollowSomeone(SaveUtil.getUserId(mContext),
                getUserId(Integer.valueOf(v.getTag().toString())), SaveUtil.getUserAuth(mContext),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // The progress dialog is shown only when the context implements IActivity,
                        // and onFinish hides it again.
                        if (mContext instanceof IActivity) {
                            ((IActivity) mContext).displayProgressDialog(true);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {

                        // json数据值解析
                        Log.e("TAG", "result=" + result);
                        String msg = HttpUtils.decodeMsg(result);
                        Log.e("TAG", "msg=" + msg);
                        Message message = new Message();
                        message.obj = v;
                        // Success is decided by an exact match on the decoded message text. Any
                        // other text sends what 0, which resets the button to the follow label.
                        if (msg.equals("关注成功"))// 关注成功
                        {
                            message.what = 1;
                            handle.sendMessage(message);

                        } else// 关注失败
                        {
                            message.what = 0;
                            handle.sendMessage(message);
                        }

                    }

                    @Override
                    public void onFailure(Throwable e, String data) {

                        // The dialog is hidden here as well as in onFinish, and the error toast
                        // goes through handle with what -1.
                        if (mContext instanceof IActivity) {
                            ((IActivity) mContext).displayProgressDialog(false);
                        }
                        handle.sendEmptyMessage(-1);
                    }

                    @Override
                    public void onFinish() {

                        if (mContext instanceof IActivity) {
                            ((IActivity) mContext).displayProgressDialog(false);
                        }
                    }
                });
    }


    /**
     * 切换关注图片
     *
     * @param flag 关注图片类型
     */
    private void changeFollowImage(final boolean flag,final  View v) {
        // Updates are posted through listHandler, so nothing changes when no owner handler is set.
        // A view that is not a TextView is ignored.
        if (listHandler != null) {
            listHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(v instanceof TextView) {
                        TextView tv = (TextView)v;
                        if (flag) {
                            tv.setText("取消关注");
                        } else {
                            tv.setText("关注");
                        }
                    }
                }
            });
        }
    }

}
