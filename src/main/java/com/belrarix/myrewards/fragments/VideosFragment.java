/*
 * Videos tab with a single row, which gets a BaseTouch touch listener and a click listener that
 * shows a toast.
 */
package com.belrarix.myrewards.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrarix.myrewards.R;
import com.belrarix.myrewards.util.BaseTouch;

public class VideosFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_videos, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		BaseTouch bT = new BaseTouch();
		BaseClick bC = new BaseClick();
		
		LinearLayout rowAdColony = (LinearLayout) view.findViewById(R.id.rowAdColony);
		rowAdColony.setOnTouchListener(bT);
		rowAdColony.setOnClickListener(bC);
		
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * Inner class so it can reach getActivity() for the toast's context; it shows the same toast
	 * whichever view was clicked.
	 */
	public class BaseClick implements View.OnClickListener {
		View v;

		@Override
		public void onClick(View v) {
			Toast.makeText(getActivity(), "Clicked me!", Toast.LENGTH_LONG).show();
		}
		
	}
}
