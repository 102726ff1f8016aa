/*
 * Supplies the three pages of the main pager. Each page is backed by a fragment created once with
 * the adapter and returned again on every getItem. onPageSelected is not a framework override, so
 * the owner must forward page changes to it. It records the position and asks the games or offers
 * page to load its data.
 */
package com.belrarix.myrewards.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrarix.myrewards.R;

public class MainFragmentAdapter extends FragmentPagerAdapter{
	public static final int PAGE_HELP = 0;
	public static final int PAGE_GAMES_CENTER = 1;
	public static final int PAGE_EARN_COINS = 2;
	
    /**
     * Titles are indexed by the PAGE_ constants above, so their order must match.
     */
    protected static final String[] CONTENT = new String[] {
    	"HELPS", 
    	"GAMES CENTER", 
    	"EARN COINS"
    };
    private int mCount = CONTENT.length;
    /**
     * Starts on the games page; kept current only through onPageSelected.
     */
    public  int currentPosition = PAGE_GAMES_CENTER;
    
    MainHelpFragment helpFragment = new MainHelpFragment();
    GamesFragment gameFragment = new GamesFragment();
    OffersFragment offerFragment = new OffersFragment();
    
    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch(position){
        case PAGE_HELP:
        	fragment = helpFragment;
        	break;
        case PAGE_GAMES_CENTER:
        	fragment = gameFragment;
        	break;
        case PAGE_EARN_COINS:
        	fragment = offerFragment;
        	break;
    	// Any position outside 0 to 2 falls back to the help page.
    	default:
    		fragment = helpFragment;
    		break;
        }
        return fragment;
    }
    
    public void onPageSelected(int position){
    	currentPosition = position;
        switch(position){
        case PAGE_GAMES_CENTER:
        	gameFragment.loadData();
        	break;
        
        case PAGE_EARN_COINS:
        	offerFragment.loadData();
        	break;
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }
 
    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any index in range, e.g. position 4 gives 4 % 3 = 1, "GAMES CENTER".
        return CONTENT[position % CONTENT.length];
    }
    
    /**
     * Public and static so the framework can recreate it through its no-argument constructor.
     */
    public static class MainHelpFragment extends Fragment{
    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	return inflater.inflate(R.layout.fragment_main_help, null);
    	}
    }
}
