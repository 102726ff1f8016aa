/*
 * Lists the reward choices. Each row gets a shared touch listener and a shared BaseClick, which
 * works out which row was pressed from the view id. The two cash rows write payment_default into
 * the account JSON and open CashOutActivity. The Amazon row opens RewardGiftsActivity, the
 * game-cards row shows a toast, and the play-games row only closes this screen. The history menu
 * item opens HistoryActivity on its reward page.
 */
package com.belrarix.myrewards.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belrarix.myrewards.MyApplication;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.fragments.HistoryFragmentAdapter;
import com.belrarix.myrewards.models.Account;
import com.belrarix.myrewards.util.BaseTouch;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardActivity extends SherlockActivity {
	protected Activity me = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);
		getSupportActionBar().setIcon(R.drawable.icon_rewards);

		// One instance of each is shared by all five rows, so neither may keep per-row state.
		BaseTouch bT = new BaseTouch();
		BaseClick bC = new BaseClick();

		LinearLayout paypalCash = (LinearLayout) findViewById(R.id.rowPaypalCash);
		paypalCash.setOnTouchListener(bT);
		paypalCash.setOnClickListener(bC);

		LinearLayout lrCash = (LinearLayout) findViewById(R.id.rowLRCash);
		lrCash.setOnTouchListener(bT);
		lrCash.setOnClickListener(bC);

		LinearLayout amazonGift = (LinearLayout) findViewById(R.id.rowAmazon);
		amazonGift.setOnTouchListener(bT);
		amazonGift.setOnClickListener(bC);

		LinearLayout gameCard = (LinearLayout) findViewById(R.id.rowGameCards);
		gameCard.setOnTouchListener(bT);
		gameCard.setOnClickListener(bC);

		LinearLayout rowPlayGames = (LinearLayout) findViewById(R.id.rowPlayGames);
		rowPlayGames.setOnTouchListener(bT);
		rowPlayGames.setOnClickListener(bC);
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
		case R.id.aHistoryReward:
			// The "selectedPage" extra opens the history screen on its reward page. This activity
			// stays open underneath.
			Intent intent = new Intent(this, HistoryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("selectedPage", HistoryFragmentAdapter.PAGE_REWARD);
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.rewards, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Tells the rows apart by view id. An id not listed in the switch does nothing.
	 */
	public class BaseClick implements View.OnClickListener {
		View v;

		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			// payment_default is written into the JSONObject returned by Account.getAccount(): "2"
			// for the PayPal row and "1" for the LR row.
			JSONObject acc = Account.getAccount();
			Intent intent;
			switch (v.getId()) {
			case R.id.rowPaypalCash:
				// finish() does not end onClick, so the put and startActivity below still run.
				me.finish();
				try {
					acc.put("payment_default", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The application context only names the target class. The activity's own
				// startActivity is what launches it.
				intent = new Intent(MyApplication.getMyContext(),
						CashOutActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.rowLRCash:
				me.finish();
				try {
					acc.put("payment_default", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent = new Intent(MyApplication.getMyContext(), CashOutActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.rowGameCards:
				Toast.makeText(MyApplication.getMyContext(), "Comming soon ...",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.rowAmazon:
				me.finish();
				intent = new Intent(MyApplication.getMyContext(), RewardGiftsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.rowPlayGames:
				// Closes this screen and returns to whatever screen lies beneath it.
				finish();
				break;
			}
		}
	}
}
