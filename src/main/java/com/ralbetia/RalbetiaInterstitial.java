/*
 * Fetches, caches and shows one interstitial ad using static fields. fetchAd records the source,
 * builds a query from SDK, device and caller options, and parses the JSON reply. A good reply
 * stores the media URL and marks the ad ready; any other outcome reports NotAvailable. isReady
 * also needs an unexpired expiryDate; showAd launches RalbetiaActivity with the cached URLs, and
 * reset clears the cache.
 */
package com.ralbetia;

import android.app.Activity;
import android.util.Log;

import com.ralbetia.Ralbetia.Status;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class RalbetiaInterstitial {

    static String adUrl;
    static Date expiryDate;
    static Boolean ready;

    private static String sourceUrl;

    public static void fetchAd(String src, String action, Map<String, String> additionalUserOptions, final Listener listener) {
		RalbetiaConfig config = RalbetiaConfig.getInstance();

		// Kept so showAd can later pass the same source to RalbetiaActivity; reset does not clear
		// it.
		sourceUrl = src;

        String url = "https://hs.ralbetia.net/adpick";

        List<NameValuePair> adsRequestParams = new ArrayList<NameValuePair>();
		adsRequestParams.add(new BasicNameValuePair("src", src));
		adsRequestParams.add(new BasicNameValuePair("device_platform", RalbetiaConfig.getDevicePlatform()));
        adsRequestParams.add(new BasicNameValuePair("format", "interstitial"));

        // adds new "action", default is null
        if (action != null)
            adsRequestParams.add(new BasicNameValuePair("action", action));

        adsRequestParams.add(new BasicNameValuePair("sdk_version", Ralbetia.version()));

        EventTracker.appendDeviceParams(adsRequestParams);

        // Caller options are added last, after the fixed parameters.
        if (additionalUserOptions != null) {
            for (Map.Entry<String, String> option: additionalUserOptions.entrySet()) {
                adsRequestParams.add(new BasicNameValuePair(option.getKey(), option.getValue()));
            }
        }

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // The SDK version goes both as a query parameter and as a header.
        headers.add(new BasicNameValuePair("sdk_version", Ralbetia.version()));
        String logMessage = "checkInterstitial: " + src;
        new HttpRequestTask(logMessage).execute(
                HttpRequestTask.buildUrl(url + "/media.json", adsRequestParams),
                headers, new HttpRequestTask.Listener() {

            @Override
            public String onResult(byte[] result) {
                if (result != null) {
                    try {
                        // Decoded with the platform default charset.
                        String profile = new String(result);
                        Log.d(Version.TAG, profile);
						JSONObject json = new JSONObject(profile);

                        // Only when RalbetiaError.parse reports OK is the media URL read.
                        // getString throws on a missing key, which the catch below turns into
                        // NotAvailable.
                        if (RalbetiaError.parse(json) == RalbetiaError.OK) {
                            // no error, we got the ad url
							String jsonAdUrl = json.getString("media_url");
							if (jsonAdUrl == null) {
								listener.onFinished(Status.NotAvailable);
							} else {
								adUrl = jsonAdUrl;
								// expiryDate is not set here, so isReady stays false unless it is
								// assigned elsewhere.
								ready = true;
								listener.onFinished(Status.OK);
							}
						} else {
							Log.e(Version.TAG, "Server error: can't process your request");
							listener.onFinished(Status.NotAvailable);
						}
					}
					catch (Exception e) {
						Log.e(Version.TAG, "Ad request response format is invalid", e);
						listener.onFinished(Status.NotAvailable);
					}
				} else {
					Log.e(Version.TAG, "Server error: no response");
					listener.onFinished(Status.NotAvailable);
				}

				// The reply is fully handled here, so onResult has nothing to return.
				return null;
			}
		});
	}

	public static void showAd(Activity context) {
		// Both the source and the media URL must be known; otherwise notifyStatus reports
		// NotAvailable, which also resets this cache.
		if (sourceUrl != null && adUrl != null) {
			RalbetiaActivity.launch(context, sourceUrl, true, adUrl);
		} else {
			Ralbetia.notifyStatus(Status.NotAvailable);
		}

	}

	public static Boolean isReady() {
		if (expiryDate != null) {
			Date now = new Date();
			// True only for a ready ad before its expiry: with expiryDate five minutes ahead and
			// ready true this returns true, and once that time has passed it returns false.
			if (now.before(expiryDate) && ready) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static void reset() {
		// Clears the ad state so isReady returns false and the next request fetches a new ad.
		expiryDate = null;
		ready = false;
		adUrl = null;
	}

    public interface Listener {
        public void onFinished(Status status);
    }
}
