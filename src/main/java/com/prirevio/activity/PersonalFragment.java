/*
 * Shows a MemberView for the signed-in user, or opens LoginActivity when no user is signed in. The
 * user id is cached in SaveUtil.cacheItem before the view is created.
 */
package com.prirevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.prirevio.R;
import com.prirevio.item.MemberItem;
import com.prirevio.ui.MemberView;
import com.utils.SaveUtil;

public class PersonalFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_container, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		if (SaveUtil.isLogin(getActivity())) {
			// The cached MemberItem carries only the user id.
			MemberItem member = new MemberItem();
			member.userId = SaveUtil.getUserId(getActivity());
			SaveUtil.cacheItem = member;
			((ViewGroup) v).addView(new MemberView(getActivity()));

		} else {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			// LoginActivity is started with the extra "type" set to "1".
			intent.putExtra("type", "1");
			getActivity().startActivity(intent);
		}
	}
}
