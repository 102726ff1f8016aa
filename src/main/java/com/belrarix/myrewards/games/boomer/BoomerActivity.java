/*
 * Hosts a four-page swipeable pager with a title indicator, and an action bar that shows the
 * account's coin balance beside a refresh icon. Page selections go to the adapter, both from
 * swipes and from the start on page 1, and the adapter loads that page's data. The refresh icon
 * reloads the current page's list and then fetches the balance again. A local broadcast on
 * "RG-RELOAD-BALANCE" whose "message" extra is "RELOAD-BALANCE" also fetches the balance, and the
 * text is redrawn from Account. Back first returns to page 1 and only leaves the activity from
 * there.
 */
package com.belrarix.myrewards.games.boomer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;
import com.belrarix.myrewards.models.Account;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class BoomerActivity extends SherlockFragmentActivity {

	BoomerFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;
	private TextView textViewCoins;
	private ImageView imageViewRefesh;

	/**
	 * Registered in onCreate and removed in onDestroy. Senders are expected to include the
	 * "message" string extra, since the check calls equals on it.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getStringExtra("message").equals("RELOAD-BALANCE")) {
				reloadBalanceView();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, or Android
		// throws. This one enables the indeterminate spinner that reloadBalanceView turns on and
		// off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themed_titles);

		mAdapter = new BoomerFragmentAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// The pager is moved to page 1 before the listener below is attached, so the adapter is
		// told directly. That starts the game list's first load and sets currentPosition to 1.
		mIndicator.setCurrentItem(1);
		mAdapter.onPageSelected(1);
		// Only selections matter, so the scroll callbacks stay empty. Each selection updates the
		// adapter's currentPosition, which onBackPressed and the refresh icon rely on.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageSelected(int pos) {
				mAdapter.onPageSelected(pos);
			}
		});

		getSupportActionBar().setIcon(R.drawable.icon_boomer);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_menu_boomer, null);
		textViewCoins = (TextView) customNav.findViewById(R.id.textViewCoins);
		imageViewRefesh = (ImageView) customNav.findViewById(R.id.imageViewRefesh);
		// The visible page's list is cleared and fetched again, then the balance is requested from
		// the server.
		imageViewRefesh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdapter.reloadData();
				reloadBalanceView();
			}
		});

		// Shows the balance Account already holds until a reload replaces it.
		updateBalanceView();
		getSupportActionBar().setCustomView(customNav, new ActionBar.LayoutParams(Gravity.RIGHT));
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		// Hides the spinner enabled above until a balance request is running.
		setSupportProgressBarIndeterminateVisibility(false);

		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("RG-RELOAD-BALANCE"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The close item and the home-as-up arrow both end the activity and report the item as
		// handled. Any other item goes to the superclass.
		boolean flag = true;
		switch (item.getItemId()) {
			case R.id.aClose:
			case android.R.id.home:
				finish();
				break;
			default:
				flag = super.onOptionsItemSelected(item);
				break;
		}
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public void updateBalanceView() {
		String point = Account.getPointCurrent();
		textViewCoins.setText(point);
	}

	public void reloadBalanceView() {
		// Sends "auth"/"status" with no parameters. While it runs, the coin text and refresh icon
		// are hidden and the spinner is shown, and onFinish restores them. Only a reply with
		// status 1 stores its "data" in Account and redraws the balance. A malformed reply is
		// logged and the old balance stays.
		JSONRequest.call("auth", "status", null, new JSONHandler() {
			@Override
			public void onStart() {
            	BoomerActivity.this.setSupportProgressBarIndeterminateVisibility(true);
            	imageViewRefesh.setVisibility(LinearLayout.GONE);
            	textViewCoins.setVisibility(LinearLayout.GONE);
                super.onStart();
            };
			@Override
			public void onSuccess(JSONObject json) {
                try {
                	if(json.getInt("status") == 1) {
                		Account.setData(json.getJSONObject("data"));
                		updateBalanceView();
                	}
                } catch (JSONException e) {
					e.printStackTrace();
				}
                super.onSuccess(json);
			}
			@Override
			public void onFinish() {
            	BoomerActivity.this.setSupportProgressBarIndeterminateVisibility(false);
            	imageViewRefesh.setVisibility(LinearLayout.VISIBLE);
            	textViewCoins.setVisibility(LinearLayout.VISIBLE);
				super.onFinish();
			}
		});
	}

	/**
	 * Called with a page index from 0 to 3. The indicator moves the pager it is bound to, and
	 * notifyDataSetChanged asks the pager to refresh its pages.
	 */
	public void goToSelectedPage(int pos) {
		mIndicator.setCurrentItem(pos);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
    	// Page 1 is the game page. From any other page, Back returns there instead of closing the
    	// activity.
    	if(mAdapter.currentPosition != 1) {
    		goToSelectedPage(1);
    	} else {
			super.onBackPressed();
		}
	}

	@Override  
	protected void onDestroy() {
	  // Pairs with the registration in onCreate so the receiver is not kept past the activity.
	  LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	  super.onDestroy();
	}

}
