/*
 * Stand-in for the SuperRewards SDK (an ad service, not served by any registry): it keeps the
 * app key and user of the offer wall it was asked for and answers with nothing to show.
 */
package com.playerize.superrewards;

import android.app.Activity;
import android.content.res.Resources;

public class SuperRewards {
	public static String shownAppKey;
	public static String shownUserId;
	private final String packageName;

	public SuperRewards(Resources resources, String packageName) {
		this.packageName = packageName;
	}

	public void showOffers(Activity activity, String appKey, String userId) {
		shownAppKey = appKey;
		shownUserId = userId;
		android.util.Log.i("SuperRewards", packageName + ": no offers to show");
	}
}
