/*
 * Stand-in for the Flurry SDK's ads (an ad service, not served by any registry): it keeps the ad
 * space it was asked for and answers with nothing to show, so the layout stays empty.
 */
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

public class FlurryAds {
	public static String fetchedSpace;
	public static FlurryAdSize fetchedSize;
	public static String displayedSpace;

	public static void fetchAd(Context context, String adSpace, ViewGroup layout, FlurryAdSize size) {
		fetchedSpace = adSpace;
		fetchedSize = size;
	}

	public static void displayAd(Context context, String adSpace, ViewGroup layout) {
		displayedSpace = adSpace;
		android.util.Log.i("Flurry", "ad space " + adSpace + ": no ad to show");
	}
}
