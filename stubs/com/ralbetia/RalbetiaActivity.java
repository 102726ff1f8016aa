/*
 * Stand-in for the Ralbetia ad SDK's ad screen (not served by any registry): the ad service has
 * nothing to show, so launching answers NotAvailable to the app's listener.
 */
package com.ralbetia;

import android.app.Activity;

import java.util.Map;

public class RalbetiaActivity extends Activity {
	static void launch(Activity activity, String placement, Map<String, String> additionalUserOptions) {
		Ralbetia.notifyStatus(Ralbetia.Status.NotAvailable);
	}

	static void launch(Activity activity, String source, boolean interstitial, String adUrl) {
		Ralbetia.notifyStatus(Ralbetia.Status.NotAvailable);
	}
}
