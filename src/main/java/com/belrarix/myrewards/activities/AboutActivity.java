/*
 * Shows an about screen with the app version and two underlined text links. One link closes this
 * screen and opens the feedback screen; the other opens a dialog listing open-source notices. The
 * action bar's home and close items both just finish the activity.
 */
package com.belrarix.myrewards.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.util.Util;

import de.psdev.licensesdialog.LicensesDialog;

public class AboutActivity extends SherlockActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		TextView tBody = (TextView) findViewById(R.id.tBody);
		tBody.setText("Version " + Util.getVersionName());
		
		TextView tFeedback = (TextView) findViewById(R.id.tFeeback);
		// setPaintFlags replaces the view's paint flags with the underline flag alone, so the text
		// reads as a link; the licenses link below gets the same treatment.
		tFeedback.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doFeedbackClick();
			}
		});
		
		TextView tOpenLicensed = (TextView) findViewById(R.id.tOpenLisensed);
		tOpenLicensed.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		tOpenLicensed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doOpenLicensedClick();
			}
		});
	}

	protected void doOpenLicensedClick() {
		// Notices are read from R.raw.notices, and the dialog opens over this activity, which
		// stays open.
		final LicensesDialog dialog = new LicensesDialog(this, R.raw.notices, false, true);
		dialog.show();
	}

	protected void doFeedbackClick() {
		// This screen finishes before the feedback screen starts, so going back from feedback does
		// not return here.
		finish();
		Intent intent = new Intent(this, FeedbackActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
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
			// Any item other than home or close goes to the superclass, and its result is
			// returned.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.close, menu);//Menu Resource, Menu
		return super.onCreateOptionsMenu(menu);
	}

}
