/*
 * Shows the signed-in account from the Account model and lets the user edit two payment accounts
 * and a notification switch. onCreate fills the points and cash text, registers for GCM if no
 * registration id is stored, and then fills the fields from the account JSON. The save button
 * sends the field values to "user"/"update", and a status-1 reply replaces the account data held
 * by Account.
 */
package com.belrarix.myrewards.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.widget.ProfilePictureView;
import com.loopj.android.http.RequestParams;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;
import com.belrarix.myrewards.models.Account;
import com.belrarix.myrewards.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends SherlockActivity {
	ProfileActivity me = this;
	private EditText eLRAccount, ePaypalAccount;
	private ToggleButton tbNotification;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		getSupportActionBar().setIcon(R.drawable.social_person_dark);

		JSONObject account = Account.getAccount();

		eLRAccount = (EditText) findViewById(R.id.eLRAccount);
		ePaypalAccount = (EditText) findViewById(R.id.ePaypalAccount);
		tbNotification = (ToggleButton)findViewById(R.id.toggleButtonNotification);
		
		TextView point = (TextView) findViewById(R.id.tPoint);
		point.setText(Account.getPointCurrent());

		TextView cash = (TextView) findViewById(R.id.tCash);
		cash.setText(Account.getToCash());
		try {
			// With org.json, a JSON null read by getString comes back as the text "null", so both
			// "null" and "" count as not registered.
			String gcmRegId = account.getString("gcm_regid");
			if (gcmRegId.equals("null") || gcmRegId.equals("")) {
				String regId = Util.GCMRegister(this);
				// Only a non-empty id returned by Util.GCMRegister is stored.
				if (!regId.equals(""))
					Account.updateGCMRegId(regId);
			}
			long fbID = account.getLong("fb_id");
			// A fb_id of 0 or less leaves the picture view as the layout set it.
			if (fbID > 0) {
				ProfilePictureView pic = (ProfilePictureView) findViewById(R.id.fbProfilePic);
				pic.setProfileId(fbID + "");
			}
			// The same "null" check leaves the field empty instead of showing the word null.
			if (!account.getString("payment_lr").equals("null"))
				eLRAccount.setText(account.getString("payment_lr"));

			if (!account.getString("payment_pp").equals("null"))
				ePaypalAccount.setText(account.getString("payment_pp"));

			// Only a value of 1 turns the switch on.
			tbNotification.setChecked( (account.getInt("gcm_receive") == 1) );
			
			TextView textView1 = (TextView) findViewById(R.id.textView1);
			textView1.setText("Account ID: " + account.getString("id")
					+ " (This is invite code too!)");

			TextView textView2 = (TextView) findViewById(R.id.textView2);
			textView2.setText("Username: " + account.getString("username"));

			TextView textView3 = (TextView) findViewById(R.id.textView3);
			textView3.setText("Full Name: " + account.getString("fullname"));

			TextView textView4 = (TextView) findViewById(R.id.textView4);
			textView4.setText("Email: " + account.getString("email"));

			TextView textView5 = (TextView) findViewById(R.id.textView5);
			textView5.setText("Join At: " + account.getString("create_at"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Button saveMe = (Button)findViewById(R.id.bSaveMe);
		
		saveMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read when the button is clicked, so any edits are sent, and an
				// empty field is sent as an empty string.
				EditText aAccount = (EditText) findViewById(R.id.eLRAccount);
				EditText ppAccount = (EditText) findViewById(R.id.ePaypalAccount);
				String defaultLRAccount = aAccount.getText().toString();
				String defaultPaypalAccount = ppAccount.getText().toString();

				RequestParams ps = new RequestParams();
				ps.put("payment_lr", defaultLRAccount);
				ps.put("payment_pp", defaultPaypalAccount);
				// Sent as "1" or "0", the same values that are read back into the switch on load.
				ps.put("gcm_receive", (tbNotification.isChecked())? "1":"0" );

				// No progress dialog is passed to this handler.
				JSONRequest.call("user", "update", ps, new JSONHandler() {
					@Override
					public void onSuccess(JSONObject json) {
						try {
							if(json.getInt("status") == 1 ){
								// Any other status leaves the stored account as it was. On-screen
								// fields are not refreshed from the reply in either case.
								Account.setData(json.getJSONObject("data"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(json);
					}
				});
				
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
