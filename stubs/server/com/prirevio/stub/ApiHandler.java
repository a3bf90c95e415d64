/*
 * Stand-in for the app's unreachable API server: answers every request by path, computed from the
 * Store. /api/apps_api.php?action=... (one method per action, parameters as HttpUtils and the URL
 * format strings send them: GET query, POST form or multipart), the AR service paths, /img/...
 * images, the apk named by get_app_status and a plain HTML page for any other path.
 */
package com.prirevio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiHandler implements HttpHandler {

	private static final String IMG = "http://www.app-portal.example/img/";
	private static final String JSON = "application/json; charset=utf-8";
	private static final int PAGE_SIZE = 15;

	private final Store store;

	ApiHandler(Store store) {
		this.store = store;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, Object> p = params(ex);
			synchronized (store) {
				String apk = URI.create(store.seed.getJSONObject("app").getString("url")).getPath();
				JSONObject ar = store.seed.getJSONObject("ar");
				JSONArray campaigns = ar.getString("token").equals(s(p, "token")) ? ar.getJSONArray("campaigns") : new JSONArray();
				if (path.equals("/api/apps_api.php")) {
					send(ex, JSON, api(p).toString().getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/api/Product/func/withDetails")) {
					send(ex, JSON, new JSONObject().put("products", campaigns).toString().getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/api/Product")) {
					send(ex, JSON, campaigns.toString().getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/data/campDateArray.txt")) {
					List<String> dates = new ArrayList<String>();
					for (int i = 0; i < ar.getJSONArray("dates").length(); i++) dates.add(ar.getJSONArray("dates").getString(i));
					send(ex, "text/plain; charset=utf-8", String.join("$$", dates).getBytes(StandardCharsets.UTF_8));
				} else if (path.startsWith("/img/")) {
					byte[] up = store.uploads.get(path.substring(5));
					// Any /img/ path that was not uploaded gets a one-colour picture made from the
					// path in this stub, whereas a real image host answers with a file it holds.
					send(ex, up != null ? "image/jpeg" : "image/png", up != null ? up : png(path));
				} else if (path.equals(apk)) {
					byte[] b = new byte[32 * 1024];
					System.arraycopy(new byte[] { 'P', 'K', 3, 4 }, 0, b, 0, 4);
					send(ex, "application/vnd.android.package-archive", b);
				} else if (path.equals("/stub/stop")) {
					// a server of another class loader takes the port over (see ApiServer.start)
					send(ex, "text/plain", "stopping".getBytes(StandardCharsets.UTF_8));
					new Thread(ApiServer::stop).start();
				} else {
					String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
					send(ex, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + host + "</title></head><body><h1>"
							+ host + "</h1><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8), 500);
		} finally {
			ex.close();
		}
	}

	private Object api(Map<String, Object> p) throws JSONException {
		switch (s(p, "action")) {
		case "init_ad": return store.seed.getJSONObject("ad");
		case "get_app_status": return getAppStatus();
		case "lists": return lists(p);
		case "note": return note(p);
		case "relationlists": return relationlists(p);
		case "itcomment": return itcomment(p);
		case "addcomment": return addcomment(p);
		case "delcomment": return delcomment(p);
		case "likeor": return likeor(p);
		case "followor": return followor(p);
		case "checkfollow": return checkfollow(p);
		case "userinfo": return userinfo(p);
		case "usershares": return usershares(p);
		case "userfavs": return userfavs(p);
		case "userfans": return userfans(p);
		case "userfollows": return userfollows(p);
		case "login": return login(p);
		case "register": return register(p);
		case "logout": return status("1", "退出成功");
		case "useredit": return useredit(p);
		case "imgupload": return imgupload(p);
		case "feed": return feed(p);
		case "search": return search(p);
		case "search1": return search1(p);
		case "zixun_focus": return zixunFocus();
		case "zixun_list": return zixunList(p);
		case "zixun_info": return zixunInfo(p);
		case "elselike": return elselike(p);
		case "apps_recommd": return store.seed.getJSONArray("recommend_apps");
		default: return status("0", "unknown action");
		}
	}

	// ---- actions ----

	private JSONObject getAppStatus() throws JSONException {
		JSONObject app = store.seed.getJSONObject("app");
		return obj("status", "1", "version", app.getString("version"), "url", app.getString("url"), "msg", app.getString("msg"));
	}

	/** cid 0: the recommended goods. */
	private JSONObject lists(Map<String, Object> p) {
		String cid = s(p, "cid");
		List<JSONObject> rows = "0".equals(cid) ? store.where(store.goods, "recommend", "true") : store.where(store.goods, "cid", cid);
		return list(page(rows, p), this::goodsRow);
	}

	private JSONObject note(Map<String, Object> p) throws JSONException {
		JSONObject g = store.first(store.goods, "share_id", s(p, "sid"));
		if (g == null) return obj("status", "0", "info", new JSONArray());
		JSONObject u = store.user(g.optString("uid"));
		boolean liked = has(store.likes, "uid", s(p, "uid"), "sid", g.optString("share_id"));
		return obj("status", "1", "info", obj("share_id", g.optString("share_id"), "goods_name", g.optString("goods_name"),
				"main_img", g.optString("img"), "main_img_width", g.optString("img_width"), "main_img_height", g.optString("img_height"),
				"gallery", g.getJSONArray("gallery"), "uid", u.optString("uid"), "user_name", u.optString("user_name"),
				"user_img", u.optString("user_img"), "create_time", g.optString("create_time"),
				"goods_content", g.optString("goods_content"), "goods_price", g.optString("goods_price"),
				"goods_link", g.optString("goods_link"), "collect_count", collectCount(g), "likestatus", liked ? "1" : "0"));
	}

	/** Goods of the same category as sid. */
	private JSONObject relationlists(Map<String, Object> p) {
		JSONObject g = store.first(store.goods, "share_id", s(p, "sid"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (g != null) for (JSONObject o : store.where(store.goods, "cid", g.optString("cid"))) if (o != g) rows.add(o);
		return list(page(rows, p), this::goodsRow);
	}

	/** Newest first. */
	private JSONObject itcomment(Map<String, Object> p) {
		List<JSONObject> rows = store.where(store.comments, "sid", s(p, "sid"));
		rows.sort((a, b) -> a.optLong("create_time") != b.optLong("create_time") ? Long.compare(b.optLong("create_time"), a.optLong("create_time"))
				: Integer.compare(b.optInt("comment_id"), a.optInt("comment_id")));
		return list(page(rows, p), c -> {
			JSONObject u = store.user(c.optString("uid"));
			return obj("comment_id", c.optString("comment_id"), "uid", c.optString("uid"), "user_name", u.optString("user_name"),
					"user_img", u.optString("user_img"), "content", c.optString("content"), "create_time", c.optString("create_time"));
		});
	}

	private JSONObject addcomment(Map<String, Object> p) throws JSONException {
		JSONObject u = store.auth(s(p, "uid"), s(p, "userauth"));
		if (u == null) return status("0", "请先登录");
		if (s(p, "comment").trim().isEmpty()) return status("0", "评论内容不能为空");
		if (store.first(store.goods, "share_id", s(p, "sid")) == null) return status("0", "单品不存在");
		store.comments.put(obj("comment_id", store.nextId(store.comments, "comment_id"), "sid", Integer.valueOf(s(p, "sid")),
				"uid", u.getInt("uid"), "content", s(p, "comment"), "create_time", System.currentTimeMillis() / 1000));
		return status("1", "评论成功");
	}

	private JSONObject delcomment(Map<String, Object> p) {
		if (store.auth(s(p, "uid"), s(p, "userauth")) == null) return status("0", "请先登录");
		for (int i = 0; i < store.comments.length(); i++) {
			JSONObject c = store.comments.optJSONObject(i);
			if (c.optString("comment_id").equals(s(p, "cid")) && c.optString("uid").equals(s(p, "uid"))) {
				store.comments.remove(i);
				return status("1", "删除成功");
			}
		}
		return status("0", "评论不存在");
	}

	private JSONObject likeor(Map<String, Object> p) throws JSONException {
		if (store.auth(s(p, "uid"), s(p, "userauth")) == null) return status("0", "请先登录");
		if (store.first(store.goods, "share_id", s(p, "sid")) == null) return status("0", "单品不存在");
		return status("1", store.toggle(store.likes, "uid", s(p, "uid"), "sid", s(p, "sid")) ? "喜欢成功" : "取消喜欢");
	}

	private JSONObject followor(Map<String, Object> p) throws JSONException {
		if (store.auth(s(p, "uid"), s(p, "userauth")) == null) return status("0", "请先登录");
		if (store.user(s(p, "f_uid")) == null || s(p, "f_uid").equals(s(p, "uid"))) return status("0", "无法关注该用户");
		return status("1", store.toggle(store.follows, "uid", s(p, "uid"), "f_uid", s(p, "f_uid")) ? "关注成功" : "取消关注");
	}

	/** Whether uid follows f_uid. */
	private JSONObject checkfollow(Map<String, Object> p) {
		boolean f = has(store.follows, "uid", s(p, "uid"), "f_uid", s(p, "f_uid"));
		return obj("status", "1", "is_follow", f ? "1" : "0");
	}

	private JSONObject userinfo(Map<String, Object> p) {
		JSONObject u = store.user(s(p, "uid"));
		if (u == null) return obj("status", "0", "info", new JSONArray());
		String uid = u.optString("uid");
		return obj("status", "1", "info", obj("uid", uid, "user_name", u.optString("user_name"), "user_img", u.optString("user_img"),
				"email", u.optString("email"), "introduce", u.optString("introduce"), "gender", u.optString("gender"),
				"weibo", u.optString("weibo"), "province", u.optString("province"), "city", u.optString("city"),
				"adds", String.valueOf(store.where(store.goods, "uid", uid).size()),
				"favs", String.valueOf(store.where(store.likes, "uid", uid).size()),
				"fans", String.valueOf(store.where(store.follows, "f_uid", uid).size()),
				"follows", String.valueOf(store.where(store.follows, "uid", uid).size()), "followstatus", "0"));
	}

	private JSONObject usershares(Map<String, Object> p) {
		return list(page(store.where(store.goods, "uid", s(p, "uid")), p), this::thumbRow);
	}

	private JSONObject userfavs(Map<String, Object> p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject l : store.where(store.likes, "uid", s(p, "uid"))) {
			JSONObject g = store.first(store.goods, "share_id", l.optString("sid"));
			if (g != null) rows.add(g);
		}
		return list(page(rows, p), this::thumbRow);
	}

	/** Users following uid. */
	private JSONObject userfans(Map<String, Object> p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : store.where(store.follows, "f_uid", s(p, "uid"))) rows.add(store.user(f.optString("uid")));
		return list(page(rows, p), this::userRow);
	}

	/** Users uid follows. */
	private JSONObject userfollows(Map<String, Object> p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject f : store.where(store.follows, "uid", s(p, "uid"))) rows.add(store.user(f.optString("f_uid")));
		return list(page(rows, p), this::userRow);
	}

	/** ue is the name or the e-mail. */
	private JSONObject login(Map<String, Object> p) {
		for (JSONObject u : store.where(store.users, null, null)) {
			boolean named = u.optString("user_name").equals(s(p, "ue")) || u.optString("email").equalsIgnoreCase(s(p, "ue"));
			if (named && !s(p, "pw").isEmpty() && u.optString("password").equals(s(p, "pw"))) {
				return obj("status", "1", "msg", "登录成功", "uid", u.optString("uid"), "userauth", u.optString("userauth"));
			}
		}
		return status("0", "用户名或密码错误");
	}

	private JSONObject register(Map<String, Object> p) throws JSONException {
		String name = s(p, "uname").trim(), email = s(p, "email").trim(), pw = s(p, "pw");
		if (name.isEmpty() || email.isEmpty() || pw.isEmpty()) return status("0", "请填写用户名、邮箱和密码");
		if (store.first(store.users, "user_name", name) != null) return status("0", "用户名已被使用");
		for (JSONObject u : store.where(store.users, null, null)) if (u.optString("email").equalsIgnoreCase(email)) return status("0", "邮箱已被注册");
		int uid = store.nextId(store.users, "uid");
		String auth = UUID.randomUUID().toString().replace("-", "");
		store.users.put(obj("uid", uid, "user_name", name, "email", email, "password", pw, "userauth", auth,
				"user_img", IMG + "avatar_default.png", "introduce", "", "gender", "0", "weibo", "", "province", "", "city", ""));
		return obj("status", "1", "msg", "注册成功", "uid", String.valueOf(uid), "userauth", auth);
	}

	/** A blank uname, pw or avartar keeps the name, the password or the avatar; a new pw needs the old one as oldpw. */
	private JSONObject useredit(Map<String, Object> p) throws JSONException {
		JSONObject u = store.auth(s(p, "uid"), s(p, "userauth"));
		if (u == null) return status("0", "请先登录");
		if (!s(p, "pw").isEmpty() && !u.optString("password").equals(s(p, "oldpw"))) return status("0", "原密码错误");
		JSONObject named = store.first(store.users, "user_name", s(p, "uname"));
		if (named != null && named != u) return status("0", "用户名已被使用");
		if (!s(p, "uname").isEmpty()) u.put("user_name", s(p, "uname"));
		if (!s(p, "gender").isEmpty()) u.put("gender", s(p, "gender"));
		for (String k : new String[] { "province", "city", "weibo", "introduce" }) u.put(k, s(p, k));
		if (!s(p, "pw").isEmpty()) u.put("password", s(p, "pw"));
		if (!s(p, "avartar").isEmpty()) u.put("user_img", s(p, "avartar"));
		return status("1", "修改成功");
	}

	/** image: a file part, or base64 text (HttpUtils.updateAvatarByBase64). */
	private JSONObject imgupload(Map<String, Object> p) {
		if (store.user(s(p, "uid")) == null) return status("0", "请先登录");
		Object image = p.get("image");
		byte[] b = image instanceof byte[] ? (byte[]) image : image == null ? new byte[0] : Base64.getMimeDecoder().decode((String) image);
		if (b.length == 0) return status("0", "没有收到图片");
		String name = "upload_" + s(p, "uid") + "_" + (store.uploads.size() + 1) + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
		store.uploads.put(name, b);
		return obj("status", "1", "msg", "上传成功", "img_path", IMG + name);
	}

	/** uid and userauth come only from a logged-in user. */
	private JSONObject feed(Map<String, Object> p) throws JSONException {
		if (s(p, "comment").trim().isEmpty()) return status("0", "反馈内容不能为空");
		if (p.containsKey("userauth") && store.auth(s(p, "uid"), s(p, "userauth")) == null) return status("0", "请先登录");
		store.feedback.put(obj("uid", s(p, "uid"), "comment", s(p, "comment"), "from", s(p, "from"), "time", System.currentTimeMillis() / 1000));
		return status("1", "感谢您的反馈");
	}

	private JSONObject search(Map<String, Object> p) {
		return list(page(match(store.goods, "goods_name", s(p, "kw")), p), this::thumbRow);
	}

	private JSONObject search1(Map<String, Object> p) {
		String kw = s(p, "kw");
		List<JSONObject> goods = match(store.goods, "goods_name", kw), news = match(store.news, "title", kw), users = match(store.users, "user_name", kw);
		switch (s(p, "type")) {
		case "all":
			return obj("status", "1", "info", obj("goods_totle", String.valueOf(goods.size()), "news_totle", String.valueOf(news.size()),
					"user_totle", String.valueOf(users.size())));
		case "goods":
			return list(page(goods, p), g -> obj("share_id", g.optString("share_id"), "name", g.optString("goods_name"),
					"favor", collectCount(g), "price", g.optString("goods_price"), "thumb", g.optString("img")));
		case "news":
			return list(page(news, p), n -> obj("id", n.optString("did"), "title", n.optString("title"), "add_time", n.optString("add_time"),
					"img", n.optString("thumb")));
		case "user":
			return list(page(users, p), this::userRow);
		default:
			return list(new ArrayList<JSONObject>(), null);
		}
	}

	/** The first five headlines. */
	private JSONObject zixunFocus() {
		List<JSONObject> rows = store.where(store.news, "headline", "true");
		JSONObject out = list(rows.subList(0, Math.min(5, rows.size())),
				n -> obj("did", n.optString("did"), "title", n.optString("title"), "thumb", n.optString("thumb")));
		return obj("status", 1, "info", out.opt("info"));
	}

	/** cid 0: the headlines. */
	private JSONObject zixunList(Map<String, Object> p) {
		String cid = s(p, "cid");
		List<JSONObject> rows = "0".equals(cid) ? store.where(store.news, "headline", "true") : store.where(store.news, "cid", cid);
		return list(page(rows, p), n -> obj("did", n.optString("did"), "title", n.optString("title"),
				"description", n.optString("description"), "thumb", n.optString("thumb")));
	}

	private JSONObject zixunInfo(Map<String, Object> p) {
		JSONObject n = store.first(store.news, "did", s(p, "id"));
		if (n == null) return obj("status", "0", "info", new JSONArray());
		return obj("status", "1", "info", obj("did", n.optString("did"), "title", n.optString("title"), "content", n.optString("content"),
				"user_name", n.optString("user_name"), "add_time", n.optString("add_time")));
	}

	/** Users who like sid. */
	private JSONObject elselike(Map<String, Object> p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject l : store.where(store.likes, "sid", s(p, "sid"))) rows.add(store.user(l.optString("uid")));
		return list(page(rows, p), this::userRow);
	}

	// ---- rows and helpers ----

	private JSONObject goodsRow(JSONObject g) {
		JSONObject o = obj("share_id", g.optString("share_id"), "goods_name", g.optString("goods_name"), "img", g.optString("img"),
				"img_width", g.optString("img_width"), "img_height", g.optString("img_height"), "collect_count", collectCount(g),
				"goods_price", g.optString("goods_price"));
		if (g.has("url")) put(o, "url", g.optString("url"));
		return o;
	}

	private JSONObject thumbRow(JSONObject g) {
		return obj("share_id", g.optString("share_id"), "thumb", g.optString("img"));
	}

	private JSONObject userRow(JSONObject u) {
		return obj("uid", u.optString("uid"), "user_name", u.optString("user_name"), "user_img", u.optString("user_img"));
	}

	private boolean has(JSONArray a, String k1, String v1, String k2, String v2) {
		for (JSONObject o : store.where(a, k1, v1)) if (o.optString(k2).equals(v2)) return true;
		return false;
	}

	private String collectCount(JSONObject g) {
		return String.valueOf(store.where(store.likes, "sid", g.optString("share_id")).size());
	}

	/** Rows whose key holds kw, ignoring case. */
	private static List<JSONObject> match(JSONArray a, String key, String kw) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o.optString(key).toLowerCase().contains(kw.toLowerCase())) out.add(o);
		}
		return out;
	}

	/** Page p (from 1, 15 rows); past the end: none. */
	private static List<JSONObject> page(List<JSONObject> rows, Map<String, Object> p) {
		int n;
		try {
			n = Math.max(1, Integer.parseInt(s(p, "p")));
		} catch (NumberFormatException e) {
			n = 1;
		}
		int from = Math.min(rows.size(), (n - 1) * PAGE_SIZE);
		return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
	}

	private static JSONObject list(List<JSONObject> rows, Function<JSONObject, JSONObject> row) {
		JSONArray a = new JSONArray();
		for (JSONObject o : rows) a.put(row.apply(o));
		return obj("status", "1", "info", a);
	}

	private static JSONObject status(String status, String msg) {
		return obj("status", status, "msg", msg);
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String s(Map<String, Object> p, String key) {
		Object v = p.get(key);
		return v instanceof String ? (String) v : "";
	}

	// ---- request and response ----

	/** Query, then a form or multipart body (file parts as byte[]). */
	private static Map<String, Object> params(HttpExchange ex) throws IOException {
		Map<String, Object> p = new HashMap<String, Object>();
		form(p, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			multipart(p, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		} else {
			form(p, new String(body, StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void form(Map<String, Object> p, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private static void multipart(Map<String, Object> p, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher m = NAME.matcher(head);
			if (m.find()) p.put(m.group(1), head.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		send(ex, type, body, 200);
	}

	private static void send(HttpExchange ex, String type, byte[] body, int code) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** A small valid 48x48 PNG in one colour taken from the name. */
	private static byte[] png(String name) throws IOException {
		int size = 48, c = name.hashCode() | 0x404040;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int i = y * (1 + size * 3) + 1 + x * 3;
				raw[i] = (byte) (c >> 16);
				raw[i + 1] = (byte) (c >> 8);
				raw[i + 2] = (byte) c;
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
