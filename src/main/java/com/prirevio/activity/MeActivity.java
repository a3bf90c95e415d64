/*
 * Shows the personal tab, with a fixed three-entry menu and a member header filled from the
 * server. init builds the menu and routes each click to another screen. Every onResume re-selects
 * the personal tab and reloads the member details. The response is parsed into map, and a message
 * to handle then applies it to the header on the handler's thread. A network failure closes the
 * screen only when no details have been loaded yet.
 */
package com.prirevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.prirevio.R;
import com.prirevio.core.IActivity;
import com.prirevio.ui.MemberBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.Jsontool;
import com.utils.LogUtil;
import com.utils.SaveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeActivity extends BaseActivity {
    private String type = "0";
    private String userId;

    /**
     * Member details from the latest successful response; it stays empty until one arrives, and
     * onFailure checks that to decide whether to close.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    /**
     * Bound to the looper of the thread that creates the activity, so showViewsLater updates the
     * header on that thread.
     */
    private Handler handle = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
		showViewsLater();
		break;
	    default:
		break;
	    }
	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_me);
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onTitleChange() {

    }

    @Override
    public void onTitleClick() {

    }

    @Override
    protected void onResume() {
	super.onResume();
	RadioButton current = (RadioButton) findViewById(R.id.ui_tab_personal);
	current.setChecked(true);
	// Runs on every resume, so returning to this screen re-marks the personal tab and fetches the
	// member details again.
	selectedRadioGroup(current.getId());
	initBar();
    }

    @Override
    protected void init() {
	super.init();
	setRadioTag("3");
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	// The array order fixes the positions handled by the click switch: 0 my releases, 1 my likes,
	// 2 settings.
	String[] titles = { "我的发布", "我的喜欢", "设置" };
	for (int i = 0; i < titles.length; i++) {
	    HashMap<String, Object> entry = new HashMap<String, Object>();
	    entry.put("title", titles[i]);
	    listItem.add(entry);
	}
	SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
		R.layout.ui_member_list_entry_item, new String[] { "title" },
		new int[] { android.R.id.text1 });

	ListView lv = (ListView) findViewById(R.id.ui_listview);
	lv.setAdapter(listItemAdapter);
	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		LogUtil.trace(view + "," + position + "," + id, this);
		Intent intent = null;
		switch (position) {
		case 2:
		    // setting
		    intent = new Intent(MeActivity.this, ProfileActivity.class);
		    break;
		case 0:
		    // my release news
		    intent = new Intent(MeActivity.this, MeDetailActivity.class);
		    // Both detail entries pass the stored user id and, under "bundle.key.data", the id of
		    // the tab MeDetailActivity should open.
		    intent.putExtra("uid",
			    SaveUtil.getUserId(mContext));
		    intent.putExtra("bundle.key.data", R.id.ui_btn_released);
		    break;
		case 1:
		    // my like news
		    intent = new Intent(MeActivity.this, MeDetailActivity.class);
		    intent.putExtra("uid",
			    SaveUtil.getUserId(mContext));
		    intent.putExtra("bundle.key.data", R.id.ui_btn_liked);
		    break;
		}
		// A position outside 0 to 2 leaves intent null, and nothing is started.
		if (intent != null) {
		    gotoActivity(intent);
		}
	    }
	});
    }

    private void initBar() {
	userId = SaveUtil.getUserId(mContext);
	((MemberBar) findViewById(R.id.ui_header)).setUserId(userId);
	((MemberBar) findViewById(R.id.ui_header)).visibleUnderline(false);

	// The dialog shown here is closed in onFinish, after either success or failure.
	displayProgressDialog(true);
	String url = HttpUtils.getMemberDetail(userId);
	LogUtil.trace("<init bar getmember detail url>" + url, mContext);
	AsyncHttpClient client = new AsyncHttpClient();
	client.get(url, new AsyncHttpResponseHandler() {
	    @Override
	    public void onFinish() {
		displayProgressDialog(false);
	    }

	    @Override
	    public void onFailure(Throwable error, String content) {
		// A failure after an earlier successful load keeps the screen open with the old details.
		if (map.isEmpty()) {
		    displayAlertDialog("\u7f51\u7edc\u53d1\u751f\u9519\u8bef");
		    ((IActivity) mContext).finish();
		}
	    }

	    @Override
	    public void onSuccess(String result) {
		try {
		    JSONObject resultJson = new JSONObject(result);
		    Object info = resultJson.opt("info");
		    // An object under "info" replaces map; an array shows an alert and returns before the
		    // header is updated.
		    if (info != null && info instanceof JSONObject) {
			map = Jsontool.json2Map(resultJson.get(
				"info").toString());
		    } else if (info != null && info instanceof JSONArray) {
			displayAlertDialog("\u6682\u65e0\u6570\u636e");
			return;
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// Also reached after a parse error or a missing "info", in which case the header is
		// refreshed with the previous map.
		handle.sendEmptyMessage(0);
	    }
	});
    }

    protected void showViewsLater() {
	MemberBar head = (MemberBar) findViewById(R.id.ui_header);
	head.setData(map);
	head.refreshViewControll();
    }
}
