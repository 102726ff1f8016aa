/*
 * Shows a web offer page passed in by the launching intent, which also supplies the page's title
 * and action-bar icon. JavaScript and zoom are on. The progress bar is hidden once loading reaches
 * 100, and the back key walks back through the page history before it leaves the activity.
 */
package com.belrarix.myrewards.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belrarix.myrewards.R;

@SuppressLint("SetJavaScriptEnabled")
public class OfferWallActivity extends SherlockActivity {
	private WebView mainWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer_wall);

		mainWebView = (WebView) findViewById(R.id.webViewOffers);
		mainWebView.setHorizontalScrollBarEnabled(false);
		WebSettings webViewSetting = mainWebView.getSettings();
		// Stops the WebView from offering to store passwords typed into the page.
		webViewSetting.setSavePassword(false);
		webViewSetting.setJavaScriptEnabled(true);
		webViewSetting.setSupportZoom(true);
		webViewSetting.setBuiltInZoomControls(true);
		mainWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Only a complete load hides the bar. Nothing in this activity shows it again for
				// later pages.
				if (progress == 100) {
					ProgressBar pB = (ProgressBar) findViewById(R.id.progressBar);
					pB.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// The launching intent must carry actionBarIcon, actionBarTitle and offerWallUrl, because
		// each one is read with no check.
		Bundle extras = getIntent().getExtras();

		getSupportActionBar().setIcon(extras.getInt("actionBarIcon"));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		setTitle(extras.getString("actionBarTitle"));
		mainWebView.loadUrl(extras.getString("offerWallUrl"));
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the page has history, back goes to the previous page. Otherwise the default
		// handling closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mainWebView.canGoBack()) {
			mainWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
