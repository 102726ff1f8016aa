package com.belrarix.myrewards.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrarix.myrewards.R;

/**
 * Video offers list with a single AdColony row.
 */
public class VideosFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_videos, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The same listener pair can serve further rows added to this layout.
		BaseTouch bT = new BaseTouch();
		BaseClick bC = new BaseClick();
		
		LinearLayout rowAdColony = (LinearLayout) view.findViewById(R.id.rowAdColony);
		rowAdColony.setOnTouchListener(bT);
		rowAdColony.setOnClickListener(bC);
		
		super.onViewCreated(view, savedInstanceState);
	}
	public class BaseTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.parseColor("#74CAF5"));
				break;
			// Falls through so that both release and cancel restore the idle color.
			case MotionEvent.ACTION_UP:
				
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundColor(Color.parseColor("#e4e4e4"));
				break;
			}
			// Not consuming the event lets the click listener run.
			return false;
		}
		
	}
	
	public class BaseClick implements View.OnClickListener {
		View v;

		@Override
		public void onClick(View v) {
			// Currently only shows a toast for any row that is tapped.
			Toast.makeText(getActivity(), "Clicked me!", Toast.LENGTH_LONG).show();
		}
		
	}
}
