/*
 * Lets the user arrange two drag grids, positive and negative, for one of two categories: 0 is the
 * product tab and 1 is the info tab. Grid data comes from App's per-category attention sets. When
 * a set is not yet loaded, refreshGrids calls requestIData, and App answers through
 * notifyData(int), which calls setCategory and fills the grids. Before each tab switch and on
 * leaving, the positive grid's ids are joined with commas and saved under the category's
 * preference key. On leaving, they are also returned to the caller as the result extra
 * "bundle.key.data".
 */
package com.prirevio.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.prirevio.R;
import com.prirevio.adapter.DragGridAdapter;
import com.prirevio.core.App;
import com.prirevio.core.IData;
import com.prirevio.data.Attention;
import com.prirevio.data.BundleVO;
import com.prirevio.ui.DragGridView;
import com.utils.LogUtil;
import com.utils.SaveUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class POISettingActivity extends BaseActivity implements IData {

	private Button btn_info;

	private Button btn_product;
	
	private Button[] btns;

	private DragGridView positiveGrid;

	private DragGridView negativeGrid;

	/**
	 * Picks both the App data set read in getData and the preference key used in
	 * savePositiveString.
	 */
	private int category = 0;

	@Override
	public void onRightClick() {
		// v is null when the grid was never filled; the caller then receives a null extra.
		String v = savePositiveString();
		Intent intent = new Intent(this, IndexActivity.class);
		intent.putExtra("bundle.key.data", v);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onLeftClick() {

	}

	@Override
	public void onTitleClick() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration lets App deliver notifyData(int) after requestIData. It is repeated in
		// onResume and undone in onDestroy.
		App.getInstance().registerIData(this);
		setContentView(R.layout.activity_poi_setting);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.getInstance().registerIData(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().unregisterIData(this);
	}

	/**
	 * setCategory refreshes at once, so initGrids must have run first.
	 */
	public void setCategory(int category) {
		this.category = category;
		this.refreshGrids();
	}

	public int getCategory() {
		return category;
	}

	@Override
	protected void init() {
		super.init();
		initGrids();
		setRadioTag("");
		btn_product = (Button) findViewById(R.id.ui_btn_product);
		btn_product.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the grid as currently shown under its own category's key before setCategory
				// refills it with category 0 data. A failed save is ignored so the tab still switches.
				try {
					savePositiveString();
				} catch (Exception e) {
				}
				selectBtn(0);
				setCategory(0);
			}
		});

		btn_info = (Button) findViewById(R.id.ui_btn_info);
		btn_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Mirror of the product button: the grid is saved under its own category's key
				// before switching to category 1.
				try {
					savePositiveString();
				} catch (Exception e) {
				}

				selectBtn(1);
				setCategory(1);
			}
		});

		btns = new Button[] { btn_product, btn_info };
		// The starting category comes from the intent, defaulting to 0. By this point initGrids
		// has created the grids that refreshGrids fills, and btns exists for selectBtn.
		setCategory(this.getIntent().getIntExtra("bundle.key.data", 0));
		selectBtn(category);
	}

	/**
	 * who is an index into btns: 0 selects the product button and 1 the info button; every other
	 * button is styled unselected.
	 */
	private void selectBtn(int who) {
		for (int i = 0; i < btns.length; i++) {
			updateButtonStyle(btns[i], i == who);
		}
	}

	private Drawable getProductIcon(boolean isSelect) {
		return mContext.getResources().getDrawable(
				isSelect ? R.drawable.skin_poi_product_down
						: R.drawable.skin_poi_product_up);
	}

	private Drawable getInfoIcon(boolean isSelect) {
		return mContext.getResources().getDrawable(
				isSelect ? R.drawable.skin_poi_info_down
						: R.drawable.skin_poi_info_up);
	}

	private void updateButtonStyle(Button b, boolean isSelect) {
		Drawable img;
		// Any button other than the product button gets the info icons.
		if (b.getId() == R.id.ui_btn_product) {
			img = getProductIcon(isSelect);
		} else {
			img = getInfoIcon(isSelect);
		}
		// setCompoundDrawables draws with the bounds already set on the drawable, so the bounds
		// are set here to its minimum size.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		b.setCompoundDrawables(img, null, null, null);
		b.setTextColor(isSelect ? mContext.getResources().getColor(
				R.color.black)
				: mContext.getResources().getColor(R.color.app_gray_666));

	}

	/**
	 * Joins the positive grid's item ids with commas; for example, ids {3, 7, 12} give "3,7,12"
	 * and no ids give "". The grid must already have an adapter, which savePositiveString checks
	 * before calling this.
	 */
	public String getPositiveString() {

		int[] ids = ((DragGridAdapter) positiveGrid.getAdapter()).getItemsId();
		Object[] boxedIds = new Object[ids.length];

		for (int i = 0; i < ids.length; i++) {
			// The ids are boxed because StringUtils.join takes an Object array, not an int array.
			boxedIds[i] = new Integer(ids[i]);
		}
		return StringUtils.join(boxedIds, ",");
	}

	/**
	 * Saves the positive grid's ids under the key of the category shown and returns them; before the
	 * category's data has filled the grid, nothing is saved and null is returned.
	 */
	private String savePositiveString() {
		if (positiveGrid.getAdapter() == null) {
			return null;
		}
		String v = getPositiveString();
		// Category 0 saves under the product key; any other value saves under the info key.
		SaveUtil.savePreference(this,
				category == 0 ? "com.prirevio.saved.tag.product.attention"
						: "com.prirevio.saved.tag.info.attention", v);
		return v;
	}

	public Attention getAttention() {
		return (Attention) getData();
	}

	private void initGrids() {
		positiveGrid = (DragGridView) findViewById(R.id.ui_positive);
		negativeGrid = (DragGridView) findViewById(R.id.ui_negative);
		positiveGrid.setSource(negativeGrid);
		negativeGrid.setSource(positiveGrid);
	}

	/**
	 * When App has no data for the current category, a request is sent instead. Its reply reaches
	 * notifyData(int), which calls setCategory and runs this method again.
	 */
	private void refreshGrids() {
		if (this.getAttention() != null) {
			setGridAdapter(positiveGrid, this.getAttention().getPositive());
			setGridAdapter(negativeGrid, this.getAttention().getNegative());
		} else {
			App.getInstance().requestIData(category);
		}
	}

	/**
	 * The first call creates the adapter, and later calls replace its contents so the grid keeps
	 * the same adapter instance.
	 */
	private void setGridAdapter(DragGridView grid, List<BundleVO> list) {
		if (grid.getAdapter() == null) {
			grid.setAdapter(new DragGridAdapter(POISettingActivity.this, list));
		} else {
			DragGridAdapter adapter = (DragGridAdapter) grid.getAdapter();
			adapter.clear();
			adapter.addAll(list);
		}
	}

	@Override
	protected void onBackKeyDown() {
		// Leaving with the back key saves and returns the ids exactly as onRightClick does.
		String v = savePositiveString();
		Intent intent = new Intent(this, IndexActivity.class);
		intent.putExtra("bundle.key.data", v);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void notifyData() {

	}

	@Override
	public void notifyData(Object data) {

	}

	@Override
	public void notifyData(Bundle data) {

	}

	@Override
	public void notifyData(Message msg) {

	}

	@Override
	public void notifyData(int what) {
		// The notified number is taken as the category to show, which refills both grids.
		LogUtil.trace("<notify data>" + what, this);
		this.setCategory(what);
	}

	@Override
	public void setData(Object obj) {
		// Data cannot be set directly; it comes only from App through getData.
		LogUtil.error("不支持直接设置 data,请执行App.requestIData获取对应数据集", this);
	}

	@Override
	public Object getData() {
		// Returns null until App holds the attention set for the current category.
		return App.getInstance().getAttention(this.category);
	}

	@Override
	public void onTitleChange() {
		
	}

}
