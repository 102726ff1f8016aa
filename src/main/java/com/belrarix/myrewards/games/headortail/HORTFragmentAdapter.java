/*
 * Serves the three head-or-tail pages to a view pager and routes page changes to the two list
 * pages' loaders. The constructor replaces the game and history fragments with what Util.pagerPage
 * returns for pages 1 and 2, and getItem hands out those same objects. onPageSelected records the
 * page and asks its fragment to load, and reloadData later forces a fresh fetch on whichever list
 * page was last selected.
 */
package com.belrarix.myrewards.games.headortail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrarix.myrewards.R;
import com.belrarix.myrewards.util.Util;

/**
 * Three fixed pages: 0 help, 1 game, 2 global history. The fragments are created once here and
 * returned on every getItem call, so each page keeps its loaded list. Once the activity is
 * recreated, the list pages are the ones the fragment manager restored, which the pager shows.
 */
public class HORTFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Page titles in page order; getPageTitle wraps the position, so position 3 would give HELPS
     * again.
     */
    protected static final String[] CONTENT = new String[] {
    	"HELPS", "PLAY GAME", "ALL HISTORIES"
    };

    private int mCount = CONTENT.length;
	private HORTListFragmentGame gameFragment = new HORTListFragmentGame();
	private HORTListFragmentHistory historyFragment = new HORTListFragmentHistory();
	private HORTHelpFragment helpFragment = new HORTHelpFragment();
 	/**
 	 * Starts at 1, the game page, so reloadData called before any page change refreshes the game
 	 * list.
 	 */
 	public int currentPosition = 1;

    public HORTFragmentAdapter(FragmentManager fm) {
        super(fm);
        gameFragment = Util.pagerPage(fm, 1, gameFragment);
        historyFragment = Util.pagerPage(fm, 2, historyFragment);
    }
    
    @Override
    public Fragment getItem(int position) {
    	Fragment fragment;
    	switch (position) {
		case 0:
			fragment = helpFragment;
			break;
		case 1:
			fragment = gameFragment;
			break;
		case 2:
			fragment = historyFragment;
			break;
		default:
			fragment = gameFragment;
			break;
		}
        return fragment;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT[position % CONTENT.length];
    }

	/**
	 * Leaves out the superclass call, which would detach the fragment, so pages scrolled off keep
	 * their views and loaded rows.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
	}
	
	/**
	 * Page 0 loads nothing; for pages 1 and 2 the plain loadData call returns at once after that
	 * list has loaded.
	 */
	public void onPageSelected(int position) {
		currentPosition = position;
		switch (position) {
		case 1:
			gameFragment.loadData();
			break;
		case 2:
			historyFragment.loadData();
			break;
		default:
			break;		
		}

	}

	
	public void reloadData() {
		switch (currentPosition) {
		case 1:
			gameFragment.loadData(true);
			break;
		case 2:
			historyFragment.loadData(true);
			break;
		default:
			break;		
		}
	}
	
	
	public static class HORTHelpFragment extends Fragment {
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.hort_help_fragment, null);
		}
		
	}
	
}
