/*
 * Shows a member's profile page: a header bar, three tabs and three grids of goods that switch
 * with the tabs. After inflation, findViews wires the tab clicks and a one-time layout
 * measurement, then init picks the member id from the hosting Activity's intent or the stored
 * login, fetches the member detail over HTTP and posts message 0 to handle. That message starts a
 * follow-status request, gives the detail map to the header and builds two paged grids, each
 * loaded from its own URL. When the follow status arrives, message 1 asks the header to refresh
 * its controls. Grid heights are recomputed from the measured space below linerId, minus the
 * footer and info text, plus globalOffset.
 */
package com.prirevio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirevio.R;
import com.prirevio.activity.ProductDetailActivity;
import com.prirevio.adapter.GridAdapter;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hosting Context must be an Activity, because init and the layout listener cast it. Dialogs,
 * screen size and finishing go through IActivity when the context implements it.
 */
public class MemberView extends FrameLayout {
    /**
     * Member whose page is shown. init sets it from the intent's uid extra or from the stored
     * login id, and every request URL is built from it.
     */
    private String userId;
    private View v_infobar;
    private View v_tabs;
    private View v_infotxt;
    /**
     * Pixel size of dimen h7, added back in every grid height computation.
     */
    private int v_infoOffset;
    /**
     * Its height is subtracted from the grid height. setFoot can replace it, and null counts as
     * zero height.
     */
    private View v_foot;
    /**
     * Parallel to tabs by index, so tab i shows gridViews.get(i). Both lists are filled once, in
     * findViews.
     */
    private ArrayList<GridView> gridViews = new ArrayList<GridView>();
    private ArrayList<TextView> tabs = new ArrayList<TextView>();
    private Context mContext;
    /**
     * Starts from the XML attribute, but init overwrites it from the intent and the stored login
     * before any click can read it.
     */
    private boolean isMyself = false;// 这是个人中心 我的关注
    /**
     * Item list for the first grid. Each item's share_id is read when that item is clicked.
     */
    private List<Map<String, Object>> likedMap = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> followingMap = new ArrayList<Map<String, Object>>();
    /**
     * Member detail taken from the response's "info" object; message 0's request later adds
     * followstatus to it. A non-empty map means at least one detail load succeeded, which the
     * failure handlers check.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private FrameLayout linerId;
    /**
     * Pixels from linerId's top on screen to the bottom of the display. It is measured once at
     * first layout and stays 0 until then.
     */
    private int vh = 0;
    /**
     * 0 while the header is shown, the header's height while it is hidden; added to each grid
     * height.
     */
    private int globalOffset = 0;
    private MemberBar header;
    private MyScrolLoadListView likedListView;
    private MyScrolLoadListView followListView;
    private MyScrolLoadListView showoffListView;
    private TextView tab_liked;
    private TextView tab_released;
    private TextView tab_showoff;
    /**
     * Holds a view id, not an index, because findViews passes it to findViewById. Only findViews
     * reads it, where -1 selects the released tab.
     */
    private int initTabid = -1;
    /**
     * Indexed by tab position, in the same order as tabs: released, liked, showoff.
     */
    private int[] tabDownColors = new int[] { R.drawable.skin_member_release_down,
            R.drawable.skin_member_like_down, R.drawable.skin_member_showoff_down };
    private int[] tabUpColors = new int[] { R.drawable.skin_member_release_up,
            R.drawable.skin_member_like_up, R.drawable.skin_member_showoff_up };

    /**
     * XML constructors only inflate the layout and read isMyself. Views are looked up and data is
     * loaded later, in onFinishInflate.
     */
    public MemberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(context).inflate(
                R.layout.fragment_member_detail, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MemberView);
        try {
            // Defaults to false when the attribute is absent.
            isMyself = ta.getBoolean(R.styleable.MemberView_isMyself, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block recycles the TypedArray even when reading the attribute throws.
            if (ta != null)
                ta.recycle();
        }
    }

    public MemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(
                R.layout.fragment_member_detail, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MemberView);
        try {
            isMyself = ta.getBoolean(R.styleable.MemberView_isMyself, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ta != null)
                ta.recycle();
        }
    }

    /**
     * Views built in code are not created by the XML inflater, so onFinishInflate never fires for
     * them and setup runs here instead.
     */
    public MemberView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(
                R.layout.fragment_member_detail, this, true);
        isMyself = false;
        findViews();
        init();
    }

    /**
     * The child layout was already inflated in the constructor, so findViews can find it.
     * findViews must come before init, because init relabels the tabs list that findViews fills.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtil.trace("<on finish inflate>" + isMyself, this);
        findViews();
        init();
    }

    /**
     * Only takes effect if called before findViews runs. Afterwards, call switchTabAndContent
     * directly.
     */
    public void setTabId(int id) {
        initTabid = id;
    }

    /**
     * id must be the view id of a tab, because the found view's tag is parsed as an int.
     */
    public void switchTabAndContent(int id) {
        switchTabAndContent(findViewById(id));
    }

    /**
     * Matches tabs by their string tags rather than by view identity. For example, clicking the
     * liked tab (tag "1") gives tabs[1] the down drawable and dark text and shows gridViews[1],
     * the follow grid, while the other two tabs turn gray and their grids become GONE.
     */
    public void switchTabAndContent(View v) {
        int vid = Integer.parseInt((String) v.getTag());
        for (int i = 0; i < tabs.size(); i++) {
            // change each tab's left icon
            TextView tv = tabs.get(i);
            int id = Integer.parseInt((String) tv.getTag());
            Drawable img = getContext().getResources().getDrawable(id == vid ? tabDownColors[i] : tabUpColors[i]);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size first.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tv.setCompoundDrawables(img, null, null, null);
            tv.setTextColor(id == vid ? getContext().getResources().getColor(R.color.app_dark_2c2c2e) : getContext().getResources().getColor(R.color.app_gray_666));
            // change content visibility
            View content = gridViews.get(i);
            content.setVisibility(id == vid ? View.VISIBLE : View.GONE);
        }
    }

    private void findViews() {
        v_tabs = findViewById(R.id.ui_tabs);
        v_infobar = findViewById(R.id.ui_member_infobar);
        v_infotxt = findViewById(R.id.ui_info);
        v_infoOffset = (int) mContext.getResources().getDimension(R.dimen.h7);

        // This order fixes the pairing with tabs: the released tab shows the liked grid, the liked
        // tab shows the follow grid, and the showoff tab shows the showoff grid.
        int[] gridviewIds = {R.id.ui_liked_gridview, R.id.ui_follow_gridview, R.id.ui_showoff_gridview};
        for (int i = 0; i < gridviewIds.length; i++) {
            GridView gv = (GridView) findViewById(gridviewIds[i]);
            gridViews.add(gv);
        }

        tab_released = (TextView) findViewById(R.id.ui_btn_released);
        tab_liked = (TextView) findViewById(R.id.ui_btn_liked);
        tab_showoff = (TextView) findViewById(R.id.ui_btn_showoff);
        tabs.add(tab_released);
        tabs.add(tab_liked);
        tabs.add(tab_showoff);

        v_foot = findViewById(R.id.ui_foot);

        for (int i = 0; i < tabs.size(); i++) {
            TextView v = tabs.get(i);
            // The string index becomes the tag that switchTabAndContent parses.
            v.setTag(i + "");
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The showoff tab never switches content; it only shows a toast.
                    if (v.equals(tab_showoff)) {
                        Toast.makeText(getContext(),
                                getContext().getString(R.string.txt_stay_tuned),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Analytics events are sent only when viewing another member's page.
                        if (v.equals(tab_liked)) {
                            if(!isMyself)
                                MobclickAgent.onEvent(mContext, "user_like");
                        } else if (v.equals(tab_released)) {
                            if(!isMyself)
                                MobclickAgent.onEvent(mContext, "user_public");
                        }
                        switchTabAndContent(v);
                    }
                }
            });
        }

        // Without a preset id, the released tab and the first grid are shown.
        switchTabAndContent(initTabid < 0 ? R.id.ui_btn_released : initTabid);

        linerId = (FrameLayout) findViewById(R.id.linerId);
        ViewTreeObserver observer = linerId.getViewTreeObserver();
        // The listener removes itself on its first call, so vh is measured once; later layout
        // changes do not update it.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                linerId.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int[] location = new int[2];
                linerId.getLocationOnScreen(location);
                // For example, a display 1920 px high with linerId's top at 420 gives vh = 1500.
                vh = ((Activity) mContext).getWindowManager()
                        .getDefaultDisplay().getHeight() - location[1];
            }
        });

        // Looked up last, so getHeader returns null until findViews has run.
        header = (MemberBar) findViewById(R.id.ui_header);
    }

    /**
     * Re-runs the whole load, and createGridView then builds new adapters, loaders and listeners
     * that replace the earlier ones. The tab and grid lists are not rebuilt.
     */
    public void refresh() {
        init();
    }

    private void init() {
        // With a uid extra, isMyself is true only when that id equals the stored user id.
        if (((Activity) mContext).getIntent().hasExtra("uid")) {
            userId = ((Activity) mContext).getIntent().getStringExtra("uid");
            isMyself = userId.equals(SaveUtil.getUserId(mContext));
        } else {
            // Without a uid extra, the page shows the stored user, and isMyself follows the login
            // state.
            userId = SaveUtil.getUserId(mContext);
            isMyself = SaveUtil.isLogin(mContext);
        }
        // The tab labels follow isMyself: "我的…" on your own page, "ta的…" on another member's.
        for (TextView v : tabs) {
            v.setText(isMyself ? ((String) v.getText()).replace("ta", "我") : ((String) v.getText()).replace("我", "ta"));
        }
        if (getHeader() != null)
            getHeader().setUserId(userId);
        // Shown here and hidden in onFinish, which runs after both success and failure.
        displayProgressDialog(true);
        String url = HttpUtils.getMemberDetail(userId);
        Log.e("TAG", url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                displayProgressDialog(false);
            }

            @Override
            public void onSuccess(String data) {
                try {
                    LogUtil.debug(data);
                    JSONObject resultJson = new JSONObject(data);
                    // opt yields null for a missing key. A missing or non-container "info" leaves
                    // map unchanged, yet message 0 is still posted.
                    Object body = resultJson.opt("info");
                    if (body != null && body instanceof JSONObject) {
                        map = Jsontool.json2Map(resultJson.get("info")
                                .toString());
                    } else if (body != null && body instanceof JSONArray) {
                        // An "info" array counts as no data: the alert is shown and the method
                        // returns, so message 0 is never sent and the grids are not built.
                        displayAlertDialog("暂无数据");
                        return;
                    }
                } catch (Exception e) {
                    // Parse errors are swallowed, and control falls through to the message, so the
                    // grids are built from whatever map held before.
                    e.printStackTrace();
                }
                // Continues in handle, on the thread that created this view.
                handle.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // An empty map means no earlier load succeeded, so the page alerts and finishes
                // the activity. After a good load, a failed refresh keeps the old data and shows
                // nothing.
                if (map.isEmpty()) {
                    displayAlertDialog("网络发生错误");
                    ((IActivity) mContext).finish();
                }
            }
        });
    }

    private void displayAlertDialog(String msg) {
        if (mContext instanceof IActivity)
            ((IActivity) mContext).displayAlertDialog(msg);
    }

    private void displayAlertDialog(String msg,
            DialogInterface.OnClickListener onClick) {
        if (mContext instanceof IActivity)
            ((IActivity) mContext).displayAlertDialog(msg, onClick);
    }

    private void displayAlertDialog(View view) {
        if (mContext instanceof IActivity)
            ((IActivity) mContext).displayAlertDialog(view);
    }

    /**
     * This and the other helpers do nothing, or return 0 or null, when the context is not an
     * IActivity.
     */
    private void displayProgressDialog(Boolean value) {
        if (mContext instanceof IActivity)
            ((IActivity) mContext).displayProgressDialog(value);
    }

    public Handler getActivityHandler() {
        return mContext instanceof IActivity ? ((IActivity) mContext)
                .getHandler() : null;
    }

    public int getScreenWidth() {
        return mContext instanceof IActivity ? ((IActivity) mContext)
                .getScreenWidth() : 0;
    }

    public int getScreenHeight() {
        return mContext instanceof IActivity ? ((IActivity) mContext)
                .getScreenHeight() : 0;
    }

    /**
     * Message 0 arrives after the member detail loads, and message 1 after the follow status
     * loads.
     */
    private Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Asks whether the logged-in user follows the member shown.
                String listurl = HttpUtils.urlOfCheckMemberFollowed(
                        SaveUtil.getUserId(mContext), userId);
                AsyncHttpClient listclient = new AsyncHttpClient();
                listclient.get(listurl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String data) {
                        // Any value other than "1" counts as not followed.
                        if (HttpUtils.decodeField(data, "is_follow").equals("1")) {
                            // 已关注
                            map.put("followstatus", "1");
                        } else {
                            // 未关注
                            map.put("followstatus", "0");
                        }
                        // Sent only on success; if the request fails, the header's controls are
                        // not refreshed.
                        handle.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (map == null) {
                            displayAlertDialog("网络发生错误");
                            ((IActivity) mContext).finish();
                        }
                    }
                });
                // These run right after the request is sent, without waiting for it. setData
                // therefore sees map before followstatus is added, and message 1 later has the
                // header recheck its controls.
                showViewsLater();
                createGridView();
                break;
            case 1:
                setViewsLater();
                break;
            }
        }
    };

    protected void setViewsLater() {
        // 可见性控制
        getHeader().refreshViewControll();
    }

    protected void showViewsLater() {
        // 数据更新
        getHeader().setData(map);
    }

    /**
     * Looked up by id on each call; it is the same view as gridViews.get(0).
     */
    public GridView getLikedGrid() {
        return (GridView) findViewById(R.id.ui_liked_gridview);
    }

    public GridView getFollowGrid() {
        return (GridView) findViewById(R.id.ui_follow_gridview);
    }

    public GridView getShowoffGrid() {
        return (GridView) findViewById(R.id.ui_showoff_gridview);
    }

    /**
     * invalidate only redraws; the new footer's height is used at the next updateHeight.
     */
    public void setFoot(View v) {
        v_foot = v;
        getFollowGrid().invalidate();
        getLikedGrid().invalidate();
    }

    public View getFoot() {
        return v_foot;
    }

    public void updateGridViewsWhenShowHeader() {
        updateGridViews(true);
    }

    public void updateGridViewsWhenHideHeader() {
        updateGridViews(false);
    }

    public void updateGridViews(boolean showbar) {
        // When hiding the bar, the header's height is added to each grid. For example, a 200 px
        // header makes every grid 200 px taller.
        globalOffset = showbar ? 0 : header.getHeight();
        LogUtil.trace("<global offset>" + globalOffset, this);
        // These listeners are null until createGridView has run with a non-empty map, so call this
        // only after that.
        followScrollListener.updateHeight();
        likedScrollListener.updateHeight();
    }

    private GridHeightListener showoffScrollListener, followScrollListener,
            likedScrollListener;

    private void createGridView() {
        // Runs only when map has at least one entry, and then requires numeric "adds" and "favs"
        // values.
        if (map.size() >= 1) {
            // Clamped to the range 0 to 15: adds = 40 gives 15, adds = -2 gives 0, and adds = 7
            // stays 7.
            int itemCount0 = Integer.parseInt(map.get("adds").toString()) > 15 ? 15
                    : (Integer.parseInt(map.get("adds").toString()) > 0 ? Integer
                            .parseInt(map.get("adds").toString()) : 0);
            int itemCount1 = Integer.parseInt(map.get("favs").toString()) > 15 ? 15
                    : (Integer.parseInt(map.get("favs").toString()) > 0 ? Integer
                            .parseInt(map.get("favs").toString()) : 0);

            // With columnWidth 0, the formula reduces to (SCREEN_W - 4 * Width) / 3. For example,
            // a 1080 px screen and Width 20 give GRID_W = 1000 and a column of 333.
            int columnWidth = 0;
            int Width = (int) mContext.getResources().getDimension(
                    R.dimen.padding_ui_2);
            int NUM = 3;
            int SCREEN_W = getScreenWidth();

            int GRID_W = SCREEN_W - Width - (columnWidth + Width) * NUM
                    + columnWidth;
            int columnWidthResult = GRID_W / NUM + columnWidth;

            // url0 (member publish) feeds the liked grid, and url1 (member like) feeds the follow
            // grid.
            String url0 = HttpUtils.urlOfGetGoodsByMemberPublish(userId);
            String url1 = HttpUtils.urlOfGetGoodsByMemberLike(userId);

            // The same likedMap instance is passed to both the adapter and the loader.
            GridAdapter likedAdapter = new GridAdapter(mContext, likedMap,
                    columnWidthResult);
            getLikedGrid().setAdapter(likedAdapter);
            likedListView = new MyScrolLoadListView(mContext, getLikedGrid(),
                    likedMap, url0, "p", 15,
                    new MyScrolLoadListView.MyScrolLoadListViewListener() {

                        @Override
                        public List<Map<String, Object>> onResultDecode(
                                String result) {
                            Log.e("TAGmListView1", "result11=" + result);
                            List<Map<String, Object>> myList = null;
                            try {
                                // This local map shadows the field, so decoding a page never
                                // touches the member detail.
                                Map<String, Object> map = Jsontool
                                        .json2Map(result);
                                myList = Jsontool.jsonArray2List(map
                                        .get("info").toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A malformed page decodes to an empty list instead of throwing.
                                myList = new ArrayList<Map<String, Object>>();
                            }
                            return myList;
                        }

                        @Override
                        public void onLoadingStart(int curPage) {
                        }

                        @Override
                        public void onLoadingEnd(int curPage) {
                        }

                    });
            likedListView.setAllowedPageExists(1000);
            // Gives the adapter the loader's handler, linking the two.
            likedAdapter.listHandler = likedListView.mHandler;
            // The first grid's starting height comes from the clamped adds count, not from the
            // loaded items.
            likedListView.beginLoad(1);// begin load first page
            getLikedGrid().setNumColumns(NUM);
            getLikedGrid().setColumnWidth(columnWidthResult);
            getLikedGrid().setStretchMode(GridView.STRETCH_SPACING);
            // Float division lets ceil count a partial row; integer division would round down.
            // Rows times (column + gap) plus one gap. For example, 7 items give 3*(333+20)+20 =
            // 1079.
            getLikedGrid().getLayoutParams().height = (int) Math
                    .ceil((float) itemCount0 / NUM) * (columnWidthResult + Width) + Width;

            // The follow grid is built the same way from followingMap and url1.
            GridAdapter followAdapter = new GridAdapter(mContext, followingMap,
                    columnWidthResult);
            getFollowGrid().setAdapter(followAdapter);
            followListView = new MyScrolLoadListView(mContext,
                    getFollowGrid(), followingMap, url1, "p", 15,
                    new MyScrolLoadListView.MyScrolLoadListViewListener() {

                        @Override
                        public List<Map<String, Object>> onResultDecode(
                                String result) {
                            Log.e("TAGmListView1", "result11=" + result);
                            List<Map<String, Object>> myList = null;
                            try {
                                Map<String, Object> map = Jsontool
                                        .json2Map(result);
                                myList = Jsontool.jsonArray2List(map
                                        .get("info").toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // As for the liked grid, a bad page becomes an empty list.
                                myList = new ArrayList<Map<String, Object>>();
                            }
                            return myList;
                        }

                        @Override
                        public void onLoadingStart(int curPage) {
                        }

                        @Override
                        public void onLoadingEnd(int curPage) {
                        }

                    });
            followListView.setAllowedPageExists(1000);
            followAdapter.listHandler = followListView.mHandler;
            followListView.beginLoad(1);// begin load first page
            getFollowGrid().setNumColumns(NUM);
            getFollowGrid().setColumnWidth(columnWidthResult);
            getFollowGrid().setStretchMode(GridView.STRETCH_SPACING);
            // Same height formula as the liked grid, using the clamped favs count.
            getFollowGrid().getLayoutParams().height = (int) Math
                    .ceil((float) itemCount1 / NUM) * (columnWidthResult + Width) + Width;

            // position indexes likedMap directly, so the adapter must show likedMap's items in
            // order. The clicked item's share_id is sent as goodsid.
            getLikedGrid().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Log.e("TAG",
                            "on itemClick0" + position + "   itemId="
                                    + likedMap.get(position).get("share_id").toString());
                    Intent intent = new Intent(mContext,
                            ProductDetailActivity.class);
                    intent.putExtra("goodsid",
                            likedMap.get(position).get("share_id").toString());
                    intent.putExtra("position", position);
                    intent.putExtra("type", "grid");
                    mContext.startActivity(intent);
                }
            });
            // Same as above, but reading from followingMap.
            getFollowGrid().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Log.e("TAG", "on itemClick1" + position + "--"
                            + followingMap.size());
                    Intent intent = new Intent(mContext,
                            ProductDetailActivity.class);
                    intent.putExtra("goodsid",
                            followingMap.get(position).get("share_id")
                                    .toString());
                    intent.putExtra("position", position);
                    intent.putExtra("type", "grid");
                    mContext.startActivity(intent);
                }
            });

            // The listeners exist only after this point, which updateGridViews depends on.
            followScrollListener = new GridHeightListener(getFollowGrid());
            likedScrollListener = new GridHeightListener(getLikedGrid());
            getFollowGrid().setOnScrollListener(followScrollListener);
            getLikedGrid().setOnScrollListener(likedScrollListener);
        }
    }

    /**
     * On any scroll with items, it resizes gridView to fill the space below linerId.
     */
    class GridHeightListener implements AbsListView.OnScrollListener {

        /**
         * The grid this listener resizes.
         */
        private View gridView;

        public GridHeightListener(View v) {
            gridView = v;
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Every scroll callback while items exist recomputes the height.
            if (totalItemCount > 0) {
                updateHeight();
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void updateHeight() {
            LayoutParams linearParams = (LayoutParams) getLikedGrid()
                    .getLayoutParams();
            // For example, vh 1500, a 100 px footer, 80 px info text, v_infoOffset 40 and
            // globalOffset 0 give 1500 - 100 - 80 + 40 = 1360.
            linearParams.height = vh
                    - (v_foot == null ? 0 : v_foot.getHeight())
                    - v_infotxt.getHeight() + v_infoOffset + globalOffset;
            gridView.setLayoutParams(linearParams);
        }
    }

    /**
     * null until findViews has run.
     */
    public MemberBar getHeader() {
        return header;
    }

}
