/*
 * Stand-in for the AdColony SDK (an ad service, not served by any registry): it keeps the app,
 * zone and user it was given; no video is ever ready.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
	public static String appId;
	public static String zoneId;
	public static String customId;

	public static void configure(Activity activity, String clientOptions, String app, String zone) {
		appId = app;
		zoneId = zone;
	}

	public static void setCustomID(String id) {
		customId = id;
	}

	/** Plays a rewarded video of the zone when one is ready; none ever is here. */
	public static boolean showV4VC(String zone) {
		android.util.Log.i("AdColony", "zone " + zone + ": no video to show");
		return false;
	}
}
