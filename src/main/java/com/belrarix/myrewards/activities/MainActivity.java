/*
 * Main screen: a pager from MainFragmentAdapter with SlidingFragment behind it as a sliding menu,
 * opened and closed by the action bar's home button. The starting page, and every page selected
 * later, is passed to the adapter's onPageSelected. callAdColony reads the AdColony network
 * settings and shows rewarded videos tagged with the user's id.
 */
package com.belrarix.myrewards.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.MenuItem;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.fragments.MainFragmentAdapter;
import com.belrarix.myrewards.fragments.SlidingFragment;
import com.belrarix.myrewards.models.Network;
import com.belrarix.myrewards.util.Util;
import com.jirbo.adcolony.AdColony;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: the HELPS / GAMES CENTER / EARN COINS pager, with the sliding menu behind it.
 */
public class MainActivity extends SlidingFragmentActivity {

	MainFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themed_titles);

		setBehindContentView(R.layout.menu_frame);
		// The menu fragment goes into the behind view's frame, so setBehindContentView has to run
		// before this transaction.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SlidingFragment()).commit();

		mAdapter = new MainFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// Starts on the games center unless the intent names another page.
		int selectedPage = getIntent().getIntExtra("selectedPage", MainFragmentAdapter.PAGE_GAMES_CENTER);
		mIndicator.setCurrentItem(selectedPage);
		// The listener is only set afterwards, so the adapter is told about the starting page by
		// hand; without this the first page would never get onPageSelected.
		mAdapter.onPageSelected(selectedPage);
		// Set on the indicator and not on the pager, because after setViewPager the indicator is
		// the pager's listener and forwards page changes to this one.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mAdapter.onPageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// Shows the home affordance; tapping it arrives as android.R.id.home and toggles the
		// sliding menu.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens AdColony's rewarded videos for the user, with the app (app_key) and zone (app_src) of
	 * the AdColony network's settings.
	 */
	public void callAdColony(String uid) {
		// The network settings are looked up by the AdColony menu row id; a missing key throws
		// JSONException, which is only printed, so no video is shown.
		JSONObject net = Network.getItem(R.id.rowAdColony);
		try {
			String zoneId = net.getString("app_src");
			AdColony.configure(this, "version:" + Util.getVersionName() + ",store:google", net.getString("app_key"), zoneId);
			// Setting the custom id before showing ties the video rewards to this uid; the zone id
			// is used for both configuring and showing.
			AdColony.setCustomID(uid);
			AdColony.showV4VC(zoneId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
