/*
 * Hosts a swipeable set of game pages with a coin count in the action bar. onCreate wires a
 * ViewPager to the adapter and a title indicator, opens page 1, and forwards each page change to
 * the adapter so its currentPosition follows the pager. The count is read from the static Account
 * data. reloadBalanceView refreshes that data from the server and redraws it, and it runs from the
 * refresh icon or from a local broadcast. Back first returns to page 1 before it leaves the
 * activity.
 */
package com.belrarix.myrewards.games.headortail;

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

public class HeadOrTailActivity extends SherlockFragmentActivity{
	HORTFragmentAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;
    
    private TextView textViewCoins;
    private ImageView imageViewRefesh;
    
    /**
     * Registered in onCreate for the local "RG-RELOAD-BALANCE" action; only an intent whose
     * "message" extra is "RELOAD-BALANCE" starts a server refresh of the balance.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
  	  @Override
  	  public void onReceive(Context context, Intent intent) {
  	    String msg = intent.getStringExtra("message");
  	    if(msg.equals("RELOAD-BALANCE")){
  	    	reloadBalanceView();
  	    }
  	  }
  	};
  	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// long overload routes the feature request through ActionBarSherlock
    	requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themed_titles);
        mAdapter = new HORTFragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setCurrentItem(1);
        // The page listener is attached only after this line, so the adapter is told about the
        // starting page 1 directly; the listener would not report it.
        mAdapter.onPageSelected(1);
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
        
        // show actionbar box
        getSupportActionBar().setIcon(R.drawable.icon_head_or_tail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Both fields must be assigned from this view before updateBalanceView runs below, since
        // it writes into textViewCoins.
        View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_menu_boomer, null);
        textViewCoins = (TextView) customNav.findViewById(R.id.textViewCoins);
        imageViewRefesh = (ImageView) customNav.findViewById(R.id.imageViewRefesh);
        imageViewRefesh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAdapter.reloadData();
				reloadBalanceView();
			}
		});
        updateBalanceView();
        getSupportActionBar().setCustomView(customNav, new ActionBar.LayoutParams(Gravity.RIGHT));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setSupportProgressBarIndeterminateVisibility(false);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("RG-RELOAD-BALANCE"));
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		// The up arrow and the aClose item both close the activity; any other item goes to the
		// superclass, and its result is returned.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.aClose:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Shows the raw current_point string from the cached account data, or "0" when that key is
     * absent.
     */
    public void updateBalanceView(){
    	String point = Account.getPointCurrent();

		textViewCoins.setText(point);
    }
    
    /**
     * While auth/status runs, the coin text and refresh icon are hidden and the progress spinner
     * shows; onFinish restores them whether or not the call succeeded. Only a reply with status 1
     * replaces the account data and redraws the count. super.onSuccess still runs, so the base
     * handler can toast the reply's msg.
     */
    public void reloadBalanceView(){
    	JSONRequest.call("auth", "status", null, new JSONHandler() {
			@Override
			public void onStart() {
				setSupportProgressBarIndeterminateVisibility(true);
				imageViewRefesh.setVisibility(View.GONE);
				textViewCoins.setVisibility(View.GONE);
				super.onStart();
			}
			
			@Override
			public void onSuccess(JSONObject response) {
				try {
					if(response.getInt("status") == 1){
						Account.setData( response.getJSONObject("data") );
						updateBalanceView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				super.onSuccess(response);
			}
			
			@Override
			public void onFinish() {
				setSupportProgressBarIndeterminateVisibility(false);
				imageViewRefesh.setVisibility(View.VISIBLE);
				textViewCoins.setVisibility(View.VISIBLE);
				super.onFinish();
			}
		});
    }
    
    public void goToSelectedPage(int position){
    	mIndicator.setCurrentItem(position);
    	mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onBackPressed() {
    	// From any page other than 1, Back moves to page 1 instead of closing; only on page 1 does
    	// it leave the activity.
    	if( mAdapter.currentPosition != 1 )
    		goToSelectedPage(1);
    	else
    		super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
    	// Pairs with the registration in onCreate so the receiver gets no broadcasts after the
    	// activity is destroyed.
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    	super.onDestroy();
    }

}
