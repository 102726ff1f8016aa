/*
 * Supplies the pager's four pages: a help page at index 0 and three list fragments at 1 to 3, with
 * titles taken from CONTENT by index. The list fragments are passed through Util.pagerPage with
 * the fragment manager and their page index. The adapter records the selected page in
 * currentPosition. Selecting a page triggers that list's normal load, and reloadData forces a
 * fresh load of the recorded page only.
 */
package com.belrarix.myrewards.games.boomer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrarix.myrewards.R;
import com.belrarix.myrewards.util.Util;

public class BoomerFragmentAdapter extends FragmentPagerAdapter {

	protected static final String[] CONTENT = new String[] { "HELPS", "CREATE BOOM", "CUT BOOMS", "ALL HISTORIES" };
	private int mCount = CONTENT.length;

	/**
	 * Each page is a single fragment instance held for the adapter's lifetime, so getItem returns
	 * the same object every time it is asked. Once the activity is recreated, the list pages are
	 * the ones the fragment manager restored, which the pager shows.
	 */
	private BoomerListFragmentGame gameFragment = new BoomerListFragmentGame();
	private BoomerListFragmentHistory historyFragment = new BoomerListFragmentHistory();
	private BoomerHelpFragment helpFragment = new BoomerHelpFragment();
	private BoomerListFragmentNewBooms boomsFragment = new BoomerListFragmentNewBooms();
	
	/**
	 * Starts at 1 to match the page the activity opens on, and only onPageSelected changes it.
	 */
	public int currentPosition = 1;

	public BoomerFragmentAdapter(FragmentManager fm) {
		super(fm);
		// Only the three list pages go through Util.pagerPage. The help page keeps the instance
		// created with the field.
		gameFragment = Util.pagerPage(fm, 1, gameFragment);
		boomsFragment = Util.pagerPage(fm, 2, boomsFragment);
		historyFragment = Util.pagerPage(fm, 3, historyFragment);
	}
	@Override
	public Fragment getItem(int position) {
		// Defaults to the game page, so an index outside 0 to 3 returns it rather than null.
		Fragment f = gameFragment;

		switch (position) {
			case 0:
				f = helpFragment;
				break;
			case 1:
				f = gameFragment;
				break;
			case 2:
				f = boomsFragment;
				break;
			case 3:
				f = historyFragment;
				break;
		}

		return f;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any index inside CONTENT. For 0 to 3 it is the index itself, so 2 gives
		// "CUT BOOMS".
		return CONTENT[position % CONTENT.length];
	}

	/**
	 * Left empty so the superclass never detaches a page that scrolls out of range, and every
	 * page's fragment stays attached.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	/**
	 * Records the page, then calls the no-argument loadData of that page's list. The game list
	 * skips its request once loaded. Page 0 loads nothing.
	 */
	public void onPageSelected(int position) {
		currentPosition = position;
		switch(position) {
			case 1:
				gameFragment.loadData();
				break;
			case 3:
				historyFragment.loadData();
				break;
			case 2:
				boomsFragment.loadData();
				break;
		}
	}
	
	/**
	 * Uses the page recorded by onPageSelected and calls its list's loadData with true. For the
	 * game list that clears the rows and fetches the first page again. Page 0 has nothing to
	 * reload.
	 */
	public void reloadData() {
		switch(currentPosition) {
			case 1:
				gameFragment.loadData(true);
				break;
			case 3:
				historyFragment.loadData(true);
				break;
			case 2:
				boomsFragment.loadData(true);
				break;
		}
	}
	
	/**
	 * Static so the fragment manager can recreate it from its class alone. It only inflates the
	 * help layout.
	 */
	public static class BoomerHelpFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.boomer_help_fragment, null);
		}
	}

}
