/*
 * Stand-in for the NativeX SDK's offer wall (an ad service, not served by any registry): it
 * answers as an ad service with nothing to show, counting the requests it was given.
 */
package com.nativex.monetization;

public class MonetizationManager {
	public static int offerWallRequests;

	public static void showWebOfferWall() {
		offerWallRequests++;
		android.util.Log.i("NativeX", "offer wall requested: no offers to show");
	}
}
