/*
 * Lets the user redeem points for an Amazon gift from four fixed rows. Each row calls
 * requestGiftClick with its own point amount, and that method posts a "user"/"reward" request with
 * payment_id "3", the account email and the amount. A status-1 reply updates the stored account
 * and opens the reward history. Any other status shows the server's msg as an alert.
 */
package com.belrarix.myrewards.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.loopj.android.http.RequestParams;
import com.belrarix.myrewards.MyApplication;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.fragments.HistoryFragmentAdapter;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;
import com.belrarix.myrewards.models.Account;
import com.belrarix.myrewards.util.BaseTouch;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardGiftsActivity extends SherlockActivity {
	protected Activity me = this;
	private ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_gifts);
		getSupportActionBar().setIcon(R.drawable.icon_amazon);
		
		progress = new ProgressDialog(this);
		progress.setMessage("Loading ...");
		progress.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by back or by touching outside it, and it is handed to
		// the reward request's handler.
		progress.setCancelable(false);
		
		BaseTouch bT = new BaseTouch();
		
		LinearLayout amazonGift5 = (LinearLayout)findViewById(R.id.rowAmazonGift5);
		amazonGift5.setOnTouchListener(bT);
		amazonGift5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each row sends its own fixed amount as a string, e.g. "5000" for this row.
				requestGiftClick(v, "5000");
			}
		});
		
		LinearLayout amazonGift10 = (LinearLayout)findViewById(R.id.rowAmazonGift10);
		amazonGift10.setOnTouchListener(bT);
		amazonGift10.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				requestGiftClick(v, "10000");
			}
		});
		
		LinearLayout amazonGift25 = (LinearLayout)findViewById(R.id.rowAmazonGift25);
		amazonGift25.setOnTouchListener(bT);
		amazonGift25.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				requestGiftClick(v, "25000");
			}
		});
		
		LinearLayout amazonGift50 = (LinearLayout)findViewById(R.id.rowAmazonGift50);
		amazonGift50.setOnTouchListener(bT);
		amazonGift50.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				requestGiftClick(v, "50000");
			}
		});
	}
	protected void requestGiftClick(View v, String amount) {
		RequestParams ps = new RequestParams();
		ps.put("payment_id", "3");
		try {
			// If the account has no email, the exception is logged and the request is still sent
			// without payment_account.
			ps.put("payment_account", Account.getAccount().getString("email"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ps.put("point", amount);
		JSONRequest.call("user", "reward", ps, new JSONHandler(progress) {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					// Status 1 stores the returned account data before opening the history on its
					// reward page.
					if (json.getInt("status") == 1) {
						Account.setData(json.getJSONObject("data"));
						Intent intent = new Intent(MyApplication.getMyContext(), HistoryActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("selectedPage", HistoryFragmentAdapter.PAGE_REWARD);
						startActivity(intent);
					}else{
						// me is used because this inside the handler refers to the handler, not to
						// the activity.
						AppMsg.makeText(me, json.getString("msg"),
								AppMsg.STYLE_ALERT).show();
						setEnableToast(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(json);
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.aClose:
			finish();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.close, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
