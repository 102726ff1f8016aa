/*
 * Shows history pages in a ViewPager with a title indicator, opening on the page given by the
 * "selectedPage" extra and telling the adapter about each page change. When the
 * "isFromNotification" extra is 1, it reloads account data on create. In that case, leaving by
 * back, home or close also starts StartActivity with CLEAR_TOP.
 */
package com.belrarix.myrewards.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.StartActivity;
import com.belrarix.myrewards.fragments.HistoryFragmentAdapter;
import com.belrarix.myrewards.models.Account;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class HistoryActivity extends SherlockFragmentActivity {
	
	HistoryFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themed_titles);
		mAdapter = new HistoryFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		
		// Bundle.getInt yields 0 for a missing key, so page 0 is used both without extras and
		// without a selectedPage value.
		int selectedPage = 0;
		extras = getIntent().getExtras();
		if (extras !=null) {
			selectedPage = extras.getInt("selectedPage");
		}
		
		mIndicator.setCurrentItem(selectedPage);
		// The adapter is told about the starting page directly, because the page-change listener
		// is attached only afterwards.
		mAdapter.onPageSelected(selectedPage);
		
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
		
		getSupportActionBar().setIcon(R.drawable.collections_view_as_list_dark);
		
		if (extras != null)
		{
			if (extras.getInt("isFromNotification") == 1)
			{
				Account.reloadData();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
		case R.id.aClose:
			finish();
			// Home and close share one path, which checks the extras saved in onCreate.
			if (extras != null)
			{
				if (extras.getInt("isFromNotification") == 1)
				{
					Intent intent = new Intent(this, StartActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.history, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// finish() runs before StartActivity is launched; super.onBackPressed still follows and
		// also finishes this activity.
		finish();
		if (extras != null)
		{
			if (extras.getInt("isFromNotification") == 1)
			{
				Intent intent = new Intent(this, StartActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		super.onBackPressed();
	}
}
