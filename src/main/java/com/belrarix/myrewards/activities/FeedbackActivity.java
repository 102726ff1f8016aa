/*
 * Offers four tappable support rows that share one BaseTouch touch listener. One row rates the app
 * in the store, one emails support with the account details prefilled, and two only show a "coming
 * soon" toast. The store and email actions finish this screen when they start, and the action
 * bar's home and close items also finish it.
 */
package com.belrarix.myrewards.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.belrarix.myrewards.MyApplication;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.models.Account;
import com.belrarix.myrewards.util.BaseTouch;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends SherlockActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		getSupportActionBar().setIcon(R.drawable.icon_email_support);
		
		// A single instance serves as the touch listener for all four rows, alongside each row's
		// own click listener.
		BaseTouch bT = new BaseTouch();
		
		LinearLayout rateGP = (LinearLayout) findViewById(R.id.rowRateGooglePlay);
		rateGP.setOnTouchListener(bT);
		rateGP.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rateGPClick();
			}
		});
		
		LinearLayout emailSupport = (LinearLayout) findViewById(R.id.rowEmailSupport);
		emailSupport.setOnTouchListener(bT);
		emailSupport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				emailSupportClick();
			}
		});
		
		LinearLayout facebookPage = (LinearLayout) findViewById(R.id.rowFacebook);
		facebookPage.setOnTouchListener(bT);
		facebookPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				facebookPageClick();
			}
		});
		
		LinearLayout twitterFollow = (LinearLayout) findViewById(R.id.rowTwitter);
		twitterFollow.setOnTouchListener(bT);
		twitterFollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				twitterFollowClick();
			}
		});
	}

	protected void twitterFollowClick() {
		Toast.makeText(this, "Comming soon!", Toast.LENGTH_SHORT).show();
	}

	protected void facebookPageClick() {
		Toast.makeText(this, "Comming soon!", Toast.LENGTH_SHORT).show();
	}
	
	protected void emailSupportClick() {
		
		// The account's id, email and username go into the mail body; a missing key throws
		// JSONException, which is swallowed.
		JSONObject acc = Account.getAccount();
        
        try 
        {
        	// finish() runs before the intent is built, so if a key is missing and no chooser
        	// opens, this screen has still closed.
        	finish();
			
    		Intent emailIntent = new Intent(Intent.ACTION_SEND);
	        emailIntent.setType("plain/text");
	        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Support Inquiry");
	        // The body is three labeled lines (Account ID, Email, Username) followed by a blank
	        // line left for the user's own message.
	        emailIntent.putExtra(Intent.EXTRA_TEXT, "Account ID: " + acc.getString("id") + "\nEmail: " + acc.getString("email") + "\nUsername: " + acc.getString("username") + "\n\n");
	        // A chooser wraps the ACTION_SEND intent, so the user picks which app sends the mail.
	        startActivity(Intent.createChooser(emailIntent, "Email to Support"));
        	
		} catch (JSONException e) {}
	}

	protected void rateGPClick() {
		// The market URI uses this app's package name from the application context, so the store
		// opens this app's own page.
		Uri uri = Uri.parse("market://details?id=" + MyApplication.getMyContext().getPackageName());
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	    
	    try {
	    	// Finishes only once a store app took the intent; when none exists the error message
	    	// below shows on this screen.
	        startActivity(goToMarket);
	    	finish();
		} catch (ActivityNotFoundException ex) {
			AppMsg appMsg = AppMsg.makeText(this, "Couldn't launch the market", AppMsg.STYLE_CONFIRM);
	        appMsg.show();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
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
		// Home and close both finish; any other item goes to the superclass, and its result is
		// returned.
		return result;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.close, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
}
