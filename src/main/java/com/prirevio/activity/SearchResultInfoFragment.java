/*
 * Shows news results: after the base init builds the list, binds a news-typed search adapter over
 * mList.
 */
package com.prirevio.activity;

import com.prirevio.adapter.SearchListAdapter;

public class SearchResultInfoFragment extends SearchResultFragment {

	@Override
	void init() {
		super.init();
		SearchListAdapter adapter = new SearchListAdapter(getActivity(), mList);
		adapter.setType("news");
		setAdapter(adapter);
	}

}
