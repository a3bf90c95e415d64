/*
 * Parses a paged JSON reply. Status "1" means success, and info, either an array or an object
 * holding list, becomes the rows passed to success. Any other status, or any parse failure, goes
 * to error with the raw reply and desc. tatoalPages is kept for getTotalPage.
 */
package com.prirevio.ui;

import android.widget.AdapterView;

import com.utils.Jsontool;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页列表的监听:解析服务器返回的 status/info/tatoalPages/desc,
 * 成功时调用 success,失败时调用 error
 */
public abstract class PageListListener implements PageListener {

	private static final String SUCCESS_CODE = "1";
	private static final String RESULT_CODE = "status";
	private static final String LIST = "info";
	private static final String TOTAL_SIZE = "tatoalPages";
	private static final String DESC = "desc";

	/** 服务器返回的总页数 **/
	private int totalPages = 0;

	/** 数据解析成功, add 为 false 时是第一页 **/
	public abstract void success(AdapterView<?> view, List<Map<String, Object>> data, boolean add);

	/** 服务器返回错误, data 为原始返回, message 为 desc **/
	public abstract void error(AdapterView<?> view, String data, String message, boolean add);

	@Override
	public void requestSuccess(AdapterView<?> listView, String result, boolean isFirst) {
		String desc = "";
		try {
			JSONObject obj = new JSONObject(result.replaceAll("\r|\n", " "));
			desc = obj.optString(DESC, "");
			// optString also turns a numeric 1 into "1", so both forms count as success.
			if (obj.optString(RESULT_CODE, "").equals(SUCCESS_CODE)) {
				totalPages = obj.optInt(TOTAL_SIZE, 0);
				// info 可能直接是数组,也可能是包着 list 的对象
				Object info = obj.get(LIST);
				JSONArray array = info instanceof JSONObject ? ((JSONObject) info).getJSONArray("list") : obj.getJSONArray(LIST);
				success(listView, Jsontool.jsonArray2List(array), isFirst);
				return;
			}
		} catch (Exception e) {
			// A missing info or list key throws here, so it also ends in error, with desc already
			// read if the JSON parsed.
			e.printStackTrace();
		}
		error(listView, result, desc, isFirst);
	}

	@Override
	public int getTotalPage(AdapterView<?> listView, boolean isFirst) {
		return totalPages;
	}
}
