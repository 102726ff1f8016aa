/*
 * Stand-in for the TokenAds SDK (an ad service, not served by any registry): it keeps the app
 * id and user it was given and answers with nothing to show.
 */
package com.tokenads;

import android.app.Activity;

public class TokenAdsOf {
	public static TokenAdsOf lastShown;
	public final String appId;
	public final String userId;

	public TokenAdsOf(Activity activity, String appId, String clientId, String secret, String userId) {
		this.appId = appId;
		this.userId = userId;
	}

	public void showOffers() {
		lastShown = this;
		android.util.Log.i("TokenAds", "app " + appId + ": no offers to show");
	}
}
