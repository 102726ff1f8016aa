/*
 * Hands out two fragments, each created once per adapter, by position. Any position except
 * PAGE_REWARD gets the help page, and only selecting PAGE_REWARD makes the reward list load.
 */
package com.belrarix.myrewards.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Two fixed pages: 0 help, 1 reward history, which loads when it is selected.
 */
public class HistoryFragmentAdapter extends FragmentPagerAdapter {
	public static final int PAGE_REWARD = 1;

	protected static final String[] CONTENT = new String[] {
		"HELPS",
		"REWARD HISTORIES"
	};

	MainFragmentAdapter.MainHelpFragment helpFragment = new MainFragmentAdapter.MainHelpFragment();
	HistoryListFragmentReward rewardFragment = new HistoryListFragmentReward();

	public HistoryFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return position == PAGE_REWARD ? rewardFragment : helpFragment;
	}

	public void onPageSelected(int position) {
		if (position == PAGE_REWARD)
			rewardFragment.loadData();
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// getCount is CONTENT.length, so position is already 0 or 1; the modulo only keeps the
		// lookup in range.
		return CONTENT[position % CONTENT.length];
	}
}
