/*
 * Stand-in for the Metaps SDK (an ad service, not served by any registry): it keeps the ids it
 * was initialised with and the user of the offer wall it was asked for, with nothing to show.
 */
package net.metaps.sdk;

import android.app.Activity;

public class Factory {
	public static String appId;
	public static String offerWallUserId;

	public static void initialize(Activity activity, Object receiver, String userId, String applicationId, String applicationKey, int mode) {
		appId = applicationId;
	}

	public static void launchOfferWall(Activity activity, String userId, String scenario) {
		offerWallUserId = userId;
		android.util.Log.i("Metaps", "app " + appId + ": no offers to show");
	}
}
