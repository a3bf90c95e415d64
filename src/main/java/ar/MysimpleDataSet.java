/*
 * Backs a grid of campaigns. Each cell is inflated once and then reused. It is filled with the
 * campaign name, the date at the same index in dates, and a state label from STATES, with a suffix
 * when the campaign has an update.
 */
package ar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drasalio.arplifyshowcase.bean.ICampaign;
import com.prirevio.R;

import java.util.List;

/**
 * AR 列表的 grid adapter：每格显示 campaign 名字、日期和下载状态。
 */
public class MysimpleDataSet extends BaseAdapter {

	// 下载状态： 0 未下载 1 正在下载 2 下载完成 3 正在加载 4 加载成功
	private static final String[] STATES = { "未下载", "下载中...", "已下载", "激活中...", "已激活" };

	private Context context;
	private List<ICampaign> list;
	private String[] dates;

	/**
	 * The list and the dates array are stored as given, not copied, and they are matched to each
	 * other by index.
	 */
	public MysimpleDataSet(Context context, List<ICampaign> list, String[] dates) {
		this.context = context;
		this.list = list;
		this.dates = dates;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ICampaign getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused cell still shows the previous campaign, which is why all three texts below are
		// set on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.qcar_arlist_item, parent, false);
		}
		ICampaign cap = list.get(position);
		// getDownState must return 0 to 4, or this throws ArrayIndexOutOfBoundsException. For
		// example, state 2 with an update shows 已下载 (有更新).
		String state = STATES[cap.getDownState()];
		if (cap.isUpdate()) {
			state += " (有更新)";
		}
		// 日期与 campaign 按顺序一一对应
		String date = position < dates.length ? dates[position] : "";
		((TextView) convertView.findViewById(R.id.qcar_item_name)).setText(cap.getName());
		((TextView) convertView.findViewById(R.id.qcar_item_date)).setText(date);
		((TextView) convertView.findViewById(R.id.qcar_item_state)).setText(state);
		return convertView;
	}
}
