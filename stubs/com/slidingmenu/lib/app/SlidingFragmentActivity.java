/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served by any registry):
 * a small working behind view. setBehindContentView() lays the menu over the content, hidden,
 * leaving a strip of the content in sight; toggle() shows or hides it.
 */
package com.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private View behind;

	public void setBehindContentView(int layoutResID) {
		behind = getLayoutInflater().inflate(layoutResID, null);
		behind.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.rightMargin = (int) (60 * getResources().getDisplayMetrics().density);
		addContentView(behind, lp);
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows or hides the menu at once; SlidingMenu's own toggle() slides it in or out animated.
	 */
	public void toggle() {
		behind.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}
}
