/*
 * Shows goods results: after the base init builds the list, binds a goods-typed search adapter
 * over mList.
 */
package com.prirevio.activity;

import com.prirevio.adapter.SearchListAdapter;

public class SearchResultProductFragment extends SearchResultFragment {

	@Override
	void init() {
		super.init();
		SearchListAdapter adapter = new SearchListAdapter(getActivity(), mList);
		adapter.setType("goods");
		setAdapter(adapter);
	}

}
