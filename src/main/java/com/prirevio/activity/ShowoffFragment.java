/*
 * Shows the fragment_model layout with a fixed caption. Once its activity is created, it asks the
 * IARplify singleton to load a data set by key and start the camera.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.prirevio.R;
import com.drasalio.arplifyshowcase.api.IARplify;

public class ShowoffFragment extends SherlockFragment {
	public ShowoffFragment() {
		super();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View view =  inflater.inflate(R.layout.fragment_model, container, false);
        ((TextView)view.findViewById(R.id.fragment_text)).setText("晒物");
         return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IARplify.getInstance().initLoadDataSetStartCamera(this.getActivity(),
				"YOUR_ARPLIFY_DATASET_KEY",42);
	}

}
