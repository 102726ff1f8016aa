/*
 * Stand-in for the SponsorPay SDK (an ad service, not served by any registry): the offer wall
 * intent it returns carries its arguments; no screen of an offer wall is behind it.
 */
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

public class SponsorPayPublisher {
	public static final String ACTION_OFFER_WALL = "com.sponsorpay.sdk.android.OFFER_WALL";

	public static Intent getIntentForOfferWallActivity(Context context, String userId, Boolean shouldStayOpen, String appId) {
		return new Intent(ACTION_OFFER_WALL)
				.putExtra("user_id", userId)
				.putExtra("should_stay_open", shouldStayOpen)
				.putExtra("app_id", appId);
	}
}
