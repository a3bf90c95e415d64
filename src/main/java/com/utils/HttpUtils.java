/*
 * Builds request URLs for one JSON API and sends requests to it; the action query parameter picks
 * the server operation. The URL builders only return strings for callers to fetch. getHttp does a
 * blocking GET and returns the body, while postHttp sends asynchronously through AsyncHttpClient
 * and passes the outcome to the handler. getDefaultFix puts device and build fields into GET URLs,
 * and postHttp adds the same fields to POST bodies. decodeMsg and decodeField pull one string out
 * of a JSON reply.
 */
package com.utils;

import android.util.Base64;
import android.util.Log;

import com.prirevio.core.App;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
	public static String BaseUrl = "http://www.app-portal.example/api/apps_api.php";

	/**
	 * Appends each pair as &name=value after the action, with no URL-encoding, so values must
	 * already be valid in a query string. For example, action lists with pairs p=2 and cid=5 gives
	 * BaseUrl?action=lists&p=2&cid=5. An empty list yields just the action.
	 */
	public static String getSimpleList(String action,
			List<BasicNameValuePair> params){
		String param = "";
		for (int i=0;i<params.size();i++){
			param+="&"+params.get(i).getName()+"="+params.get(i).getValue();
		}
		
		String url =  BaseUrl +"?action="+action+param;
		Log.e("TAG","whatthe="+url);
		return url;
		
	}
	
	
	/**
	 * url is appended straight to BaseUrl, so it must begin with its own ? and action.
	 */
	public static String urlOfotherGoodsList(String url){
		
		return BaseUrl+url;
	}
	
	public static void urlUserInfo(String myId,AsyncHttpResponseHandler handler){
		
		RequestParams params = new RequestParams();
		params.put("uid", myId);
		HttpUtils.postHttp(BaseUrl+ "?action=userinfo", params, handler);
	}
	
	/**
	 * GET form of urlUserInfo: it returns the URL only and adds no default device fields.
	 */
	public static String getUserInfoURL(String myId){
		return BaseUrl+ "?action=userinfo&uid=" + myId;
	}
	
	public static void urlLoginOut(String myId,AsyncHttpResponseHandler handler){
		
		RequestParams params = new RequestParams();
		params.put("uid", myId);
		HttpUtils.postHttp(BaseUrl+ "?action=logout", params, handler);
	}
	
	
	/**
	 * Each argument becomes one form field under the server's name for it; postHttp then adds the
	 * device fields.
	 */
	public static void updateUser(String myId,String userauth,String uname,String gender,String province,String city,String weibo,String introduce,String oldpw,String pw,String avartar,AsyncHttpResponseHandler handler){
		
		RequestParams params = new RequestParams();
		params.put("uid", myId);
		params.put("userauth", userauth);
		params.put("uname", uname);
		params.put("gender", gender);
		params.put("province", province);
		params.put("city", city);
		params.put("weibo", weibo);
		params.put("introduce", introduce);
		params.put("oldpw", oldpw);
		params.put("pw", pw);
		params.put("avartar", avartar);
		HttpUtils.postHttp(BaseUrl+ "?action=useredit", params, handler);
	}
	

	/**
	 * Sends the bytes as a multipart file part with a fixed file name and a JPEG content type.
	 */
	public static void updateAvatar(byte[] avartar,String myId,AsyncHttpResponseHandler handler){
		
		RequestParams params = new RequestParams();
		params.put("uid", myId);
		params.put("image", new ByteArrayInputStream(avartar), "android_image.jpg","image/jpeg");
		HttpUtils.postHttp(BaseUrl + "?action=imgupload", params, handler);
	}
	
	/**
	 * When the file can't be opened, the handler gets a failure message right away with status 0,
	 * and no request is sent.
	 */
	public static void updateAvatarByFile(File avartar,AsyncHttpResponseHandler handler){
		
		RequestParams params = new RequestParams();
		
		try {
			params.put("image", avartar);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.sendFailureMessage(0, null, null, e);
			return;
		}
		
		
		HttpUtils.postHttp(BaseUrl + "?action=imgupload", params, handler);
		
		
		
	}

	
	/**
	 * Sends the image as a Base64 text field instead of a file part; Base64.DEFAULT wraps the
	 * output with line breaks.
	 */
	public static void updateAvatarByBase64(byte[] avartar,AsyncHttpResponseHandler handler){
		
		RequestParams params = new RequestParams();
		
		byte[] encode = Base64.encode(avartar,Base64.DEFAULT);
		String b64 = new String(encode);
		params.put("image", b64);
		
		HttpUtils.postHttp(BaseUrl + "?action=imgupload", params, handler);
		
	}

	/**
	 * cid and myId go into the query unencoded, and the plain getDefaultFix adds no second uid.
	 */
	public static String urlOfGoodsList(String cid, String myId) {
		return BaseUrl + "?action=lists" + "&uid=" + myId + "&cid=" + cid + "&" + getDefaultFix();
	}
	
	

	/**
	 * Only the keyword is URL-encoded; getDefaultFix(true) appends the saved user id.
	 */
	public static String urlOfSearchGoodsList(String searchKeyword){
		return BaseUrl+"?action=search&kw="+URLEncoder.encode(searchKeyword)+"&"+getDefaultFix(true);
	}
	
	
	public static String urlOfSearchAllType(String key){
		return BaseUrl+"?action=search1&kw="+URLEncoder.encode(key)+"&type=all"+"&"+getDefaultFix(true);
	}
	
	/**
	 * Blocks on network I/O through getHttp, so it must run off the main thread. It returns the
	 * body, an empty string or "error". For example, key "a b", type news and page 2 give
	 * BaseUrl?action=search1&p=2&type=news&kw=a+b followed by the default fields.
	 */
	public static String getSearchResultOfType(String key,String type,int page){
		
		String url = BaseUrl+"?action=search1&p="+page+"&type="+type+"&kw="+URLEncoder.encode(key)+"&"+getDefaultFix(true);
		
		
		return getHttp(url);
		
		
	}
	
	/**
	 * This and the next three wrappers differ only in the fixed type string they pass.
	 */
	public static String getSearchResultOfGoods(String key,int page){
		return getSearchResultOfType(key, "goods", page);
	}
	
	
	public static String getSearchResultOfNews(String key,int page){
		return getSearchResultOfType(key, "news", page);
	}
	
	public static String getSearchResultOfDapei(String key,int page){
		return getSearchResultOfType(key, "dapei", page);
	}
	
	public static String getSearchResultOfUser(String key,int page){
		return getSearchResultOfType(key, "user", page);
	}

	/**
	 * The first log shows the URL without the default fields, although the request includes them;
	 * the second log prints the whole response body.
	 */
	public static String getGoodsList(String cid, int page, String myId) {

		Log.e("HTTP request", "request ="+BaseUrl + "?action=lists" + "&p=" + page
				+ "&uid=" + myId + "&cid=" + cid);
		
		
		String result = getHttp(BaseUrl + "?action=lists" + "&p=" + page
				+ "&uid=" + myId + "&cid=" + cid + "&" + getDefaultFix());
		Log.e("HTTP request", "httpresult ="+result);
		return result;

	}

	/**
	 * Returns a URL only, for the caller to fetch; here uid is placed after the default fields.
	 */
	public static String getGoodsDetail(String itemId, String myId) {
		return BaseUrl + "?action=note&sid=" + itemId + "&" + getDefaultFix() +"&uid="+myId;

	}

	public static String urlOfgetMembersByLikeItem(String itemId) {

		return BaseUrl + "?action=elselike&sid=" + itemId + "&"
				+ getDefaultFix(true);

	}

	/**
	 * Blocking-fetch form of urlOfgetMembersByLikeItem, built from the same query.
	 */
	public static String getMembersByLikeItem(String itemId) {

		 return getHttp(BaseUrl + "?action=elselike&sid=" + itemId + "&"
		 + getDefaultFix(true));

	}
	
	
	
	
	/**
	 * Same action as getUserInfoURL, with the default device fields added.
	 */
	public static String getMemberDetail(String userId){
		return BaseUrl + "?action=userinfo&uid=" + userId + "&" + getDefaultFix();
		
	}

	
	
	
	
	/**
	 * This and the next three builders differ only in action. uid carries userId, and the plain
	 * getDefaultFix is used, so no second uid is appended.
	 */
	public static String urlOfGetGoodsByMemberLike(String userId){
		
		return BaseUrl+"?action=userfavs&uid="+userId+"&"+getDefaultFix();
		
		
	}
	
	

	public static String urlOfGetGoodsByMemberPublish(String userId){
		
		return BaseUrl+"?action=usershares&uid="+userId+"&"+getDefaultFix();
		
		
	}
	
	
	public static String urlOfGetMembersByMemberFans(String userId){
		
		return BaseUrl+"?action=userfans&uid="+userId+"&"+getDefaultFix();
		
		
	}
	
	
	public static String urlOfGetMembersByMemberFollow(String userId){
		
		return BaseUrl+"?action=userfollows&uid="+userId+"&"+getDefaultFix();
		
		
	}
	
	/**
	 * 查询某人关注还是取消关注
	 * @param userId
	 * @param targetId
	 * @return
	 */
	public static String urlOfCheckMemberFollowed(String userId,String targetId){
	
		// Returns a URL only; both ids are placed in it unencoded.
		return BaseUrl+"?action=checkfollow&uid="+userId+"&f_uid="+targetId+"&"+getDefaultFix();	
	}
	
	
	
	/**
	 * getDefaultFix(true) appends the saved user id to the query.
	 */
	public static String urlOfGetCommentList(String goodsId){
		return BaseUrl + "?action=itcomment&sid="+goodsId+"&"+getDefaultFix(true);
	}

	/**
	 * Same as decodeField with field msg: it returns an empty string when msg is absent or result
	 * isn't a JSON object.
	 */
	public static String decodeMsg(String result) {
		String str = "";
		try {
			JSONObject object = new JSONObject(result);
			str = object.optString("msg", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * optString returns non-string values in their string form, so {"code":1} with field code
	 * gives "1"; a missing field or unparsable text gives an empty string.
	 */
	public static String decodeField(String result, String field) {
		String str = "";
		try {
			JSONObject object = new JSONObject(result);
			str = object.optString(field, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;

	}

	/**
	 * 关注另一个用户
	 * @param myId
	 * @param targetMemberId
	 * @param auth
	 * @param handler
	 */
	public static void postFollowSomeone(String myId,String targetMemberId,String auth,AsyncHttpResponseHandler handler) {

		RequestParams params = new RequestParams();
		params.put("uid", myId);
		params.put("f_uid", targetMemberId);
		params.put("userauth", auth);
		
		// postHttp then overwrites uid with the stored user id before sending.
		HttpUtils.postHttp(BaseUrl + "?action=followor", params, handler);
	}
	
	/**
	 * 点赞某个商品
	 * @param myId
	 * @param goodsId
	 * @param auth
	 * @param handler
	 */
	public static void postLikeGoods(String myId,String goodsId,String auth,AsyncHttpResponseHandler handler) {

		RequestParams params = new RequestParams();
		
		params.put("uid", myId);
		params.put("sid", goodsId);
		params.put("userauth", auth);
		
		HttpUtils.postHttp(BaseUrl + "?action=likeor", params, handler);
	}

	/**
	 * 发表评论
	 * @param comment
	 * @param myid
	 * @param goodsId
	 * @param auth
	 * @param handler
	 */
	public static void postAddComment(String comment,String myid,String goodsId,String auth,AsyncHttpResponseHandler handler) {

		RequestParams params = new RequestParams();
		
		params.put("comment", comment);
		
		params.put("uid", myid);
		params.put("sid", goodsId);
		params.put("userauth", auth);
		
		HttpUtils.postHttp(BaseUrl + "?action=addcomment", params, handler);
	}
	
	public static void postDeleteComment(String myId,String commentId,String auth,AsyncHttpResponseHandler handler) {

		RequestParams params = new RequestParams();
		
		Log.e("TAG", "delede   uid="+myId+"   cid="+commentId);
		params.put("uid", myId);
		params.put("cid", commentId);
		params.put("userauth", auth);
		
		HttpUtils.postHttp(BaseUrl + "?action=delcomment", params, handler);
	}

	/**
	 * Before any user is saved, postHttp sends uid as the literal "null" along with these fields.
	 */
	public static void postRegist(String name, String email, String password,
			AsyncHttpResponseHandler handler) {

		RequestParams params = new RequestParams();
		params.put("uname", name);
		params.put("email", email);
		params.put("pw", password);
		HttpUtils.postHttp(BaseUrl + "?action=register", params, handler);
	}

	/**
	 * The login result only reaches the handler; this method stores nothing itself.
	 */
	public static void postLogin(String name, String password,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("ue", name);
		params.put("pw", password);
		HttpUtils.postHttp(BaseUrl + "?action=login", params, handler);
	}

	/**
	 * Synchronous GET that returns the body as text, an empty string when the reply has no entity,
	 * or the literal "error" when execution or reading throws. Callers must check for "error"
	 * before parsing. Each call uses a fresh client and shuts it down afterwards; because the
	 * catch doesn't rethrow, the shutdown also runs after a failure.
	 */
	public static String getHttp(String url) {
		String result = "";
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				result = EntityUtils.toString(entity);
			}
		} catch (Exception e) {
			result = "error";
			e.printStackTrace();
		}
		client.getConnectionManager().shutdown();
		return result;
	}
	
	public static void postCaptionInfo(String appkey,
			AsyncHttpResponseHandler handler) {
		
		// With null params, postHttp issues a GET on this URL and adds no device fields; the two
		// methods below work the same way.
		HttpUtils.postHttp("http://arservice.example/api/Product/func/withDetails?token=" + appkey ,null, handler);
	}
	
	
	public static void postupdateCaptionInfo(String appkey,
			AsyncHttpResponseHandler handler) {
		
		HttpUtils.postHttp("http://arservice.example/api/Product?token="+appkey ,null, handler);
	}
	
	
	public static void postCaptionDateInfo(AsyncHttpResponseHandler handler) {
		HttpUtils.postHttp("http://arservice.example/data/campDateArray.txt",null, handler);
	}

	public static void postFeedback(String comment,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// uid and userauth are added here only when logged in, but postHttp puts uid again in
		// every case, as "null" when no user is saved.
		if (SaveUtil.isLogin(App.getInstance())) {
			params.put("uid", SaveUtil.getUserId(App.getInstance()));
			params.put("userauth", SaveUtil.getUserAuth(App.getInstance()));
		}
		params.put("comment", comment);
		params.put("from", "android");
		// Uses the full API address rather than BaseUrl, so changing BaseUrl leaves this request
		// unchanged.
		HttpUtils.postHttp("http://www.app-portal.example/api/apps_api.php?action=feed",
				params, handler);

	}

	/**
	 * When isAddUid is true, appends a URL-encoded uid holding the saved user id, or the literal
	 * "null" when it is blank. For example, a saved id 42 gives the default fields plus &uid=42.
	 */
	public static String getDefaultFix(boolean isAddUid) {
		return isAddUid ? (getDefaultFix() + "&uid=" + URLEncoder
				.encode(StringUtils.isBlank(SaveUtil.getUserId(App.getInstance())) ? "null" : SaveUtil.getUserId(App
						.getInstance()))) : getDefaultFix();
	}

	/**
	 * Only the model is URL-encoded; the UDID, OS version and version string are inserted as they
	 * are.
	 */
	public static String getDefaultFix() {
		return "_udid=" + App.getUDID() + "&_opv=" + App.getOSVer() + "&_ver="
				+ App.getInstance().getVersion("") + "&_p="
				+ URLEncoder.encode(App.getMobileModel());
	}

	/**
	 * Non-null params mean a POST with form fields; null means a GET on the URL as given, with
	 * nothing added. The added fields replace caller values under the same names, so a POST always
	 * carries uid as the saved user id or "null". Each call creates a new AsyncHttpClient.
	 */
	public static void postHttp(String url, RequestParams params,
			AsyncHttpResponseHandler handler) {

		Log.e("TAG", "post: url=" + url);
		AsyncHttpClient client = new AsyncHttpClient();
		if (params != null) {
			
			
			
			params.put("_udid", App.getUDID());
			params.put(
					"uid",
					StringUtils.isBlank(SaveUtil.getUserId(App.getInstance())) ? "null"
							: SaveUtil.getUserId(App.getInstance()));
			params.put("_op", "Android");
			params.put("_opv", App.getOSVer());
			params.put("_ver", App.getInstance().getVersion());
			params.put("_p", App.getMobileModel());
			
			
			client.post(url, params, handler);
		} else {
			client.get(url, handler);
		}

	}

	/**
	 * Returns a URL only, built on the full address rather than BaseUrl.
	 */
	public static String getInfoDetail() {
		return "http://www.app-portal.example/api/apps_api.php?action=zixun_focus" + "&" + getDefaultFix(true);
	}

	
	/**
	 * 检查更新
	 * @param handler
	 */
	public static void checkUpdate(AsyncHttpResponseHandler handler) {
		
		// Passing null params makes this a GET, so the device fields come from getDefaultFix(true)
		// in the URL, not from postHttp.
		HttpUtils.postHttp(BaseUrl+"?action=get_app_status"+"&"+getDefaultFix(true), null, handler);
	}

	
	public static void getAppRecommand(AsyncHttpResponseHandler handler) {
		
		HttpUtils.postHttp(BaseUrl+"?action=apps_recommd"+"&"+getDefaultFix(true), null, handler);
	}

	/**
	 * Same GET pattern as checkUpdate and getAppRecommand.
	 */
	public static void getAd(AsyncHttpResponseHandler handler) {

		HttpUtils.postHttp(BaseUrl + "?action=init_ad" + "&"
				+ getDefaultFix(true), null, handler);
	}


}
