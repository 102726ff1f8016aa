/*
 * Turns a row light blue while it is pressed and grey again on release or cancel; returning false
 * leaves the event to the view, so clicks still fire.
 */
package com.belrarix.myrewards.util;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for tappable rows.
 */
public class BaseTouch implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.parseColor("#74CAF5"));
			break;
		// Falls through to the cancel case and resets the same grey.
		case MotionEvent.ACTION_UP:
			
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundColor(Color.parseColor("#e4e4e4"));
			break;
		}
		return false;
	}
	
}
