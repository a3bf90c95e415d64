/*
 * Shows user results through a member adapter over mList, set after the base init.
 */
package com.prirevio.activity;

import com.prirevio.adapter.MemberListAdapter;

public class SearchResultUserFragment extends SearchResultFragment {

	@Override
	protected void init() {
		super.init();
		setAdapter(new MemberListAdapter(getActivity(), mList));
	}

}
