/*
 * Static entry point of the ad and event-tracking SDK. Registration stores the API key in
 * RalbetiaConfig and starts one EventTracker, which registerEvent and setEventCallback then use.
 * setRewardListener runs a RewardPoller only once an API key is set. showAds and the interstitial
 * methods share one static listener and one loading flag, so a newer request's listener replaces
 * an older one. notifyStatus stops polling, resets the interstitial and reports to that listener.
 */
package com.ralbetia;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class Ralbetia {
	private static EventTracker tracker;
	private static RewardPoller rewardThread;
	private static RalbetiaListener listener;

	/**
	 * Set while an interstitial fetch or show is in progress; both interstitial entry points
	 * return at once while it is true.
	 */
	public static Boolean interstitialLoadingStarted = false;

	public enum Status{
		OK, NotAvailable, AppNotRegistered
	}
	public interface RewardListener{
		public void onFinished(String src, int pointsAmount);
	}
	public interface RalbetiaListener{
		public void onFinished(Status adsStatus);
	}
	public interface EventCallbackListener{
		public void onFinished(Status adsStatus);
	}

	private synchronized static void startTracking(Context context){
		// Each call makes a new tracker and overwrites the old reference; start runs before init.
		tracker = new EventTracker(context);
		tracker.start();
		tracker.init();
	}

	private synchronized static RewardPoller getRewardThread(){
		return rewardThread;
	}
	private synchronized static EventTracker getTracker(){
		return tracker;
	}

	public static String version(){
		return "2.8";
	}

	public static void setUserId(String usrUid){
		RalbetiaConfig.setUserId(usrUid);
	}

	public static void setClientType(String type){
		RalbetiaConfig.setClientType(type);
	}

	public static String userId(){
		RalbetiaConfig config = RalbetiaConfig.getInstance();
		if (config == null)
			return null;
		return config.getUserId();
	}

	// starts the reward poller only when the app is registered and no poller is running yet; a
	// running poller takes the new listener
	public static void setRewardListener(RewardListener rl){
		// Without an API key the listener is dropped silently and no poller runs.
		if (RalbetiaConfig.getApiKey() != null) {
			// A dead or missing poller is replaced by a new one; a live poller only swaps its
			// listener, so at most one poller is kept running.
			if (getRewardThread() == null || !getRewardThread().isAlive()) {
				rewardThread = new RewardPoller();
				rewardThread.setListener(rl);
				rewardThread.start();
			} else {
				getRewardThread().setListener(rl);
			}
		}
	}

	public static void registerInstall(Context context, String usrName){
		// Registers with a null API key, so later showAds and setRewardListener calls see no key.
		RalbetiaConfig.register(context, null);
		startTracking(context);
		getTracker().register(usrName);
	}

	public static void registerPaidApp(Context context, String apiKey){
		RalbetiaConfig.register(context, apiKey);
		startTracking(context);
		getTracker().register("__install__", true);
	}

	@Deprecated
	public static void registerApp(Context context, String apiKey, String evtName) {
		RalbetiaConfig.register(context, apiKey);
		// Tracking only starts when no live tracker exists and an event name is given, so repeated
		// calls never start a second tracker, though the config is registered again each time.
		if ((getTracker() == null || !getTracker().isAlive()) && evtName != null) {
			startTracking(context);
			getTracker().register(/* event name */ evtName, false);
		}
	}

	public static void registerApp(Context context, String apiKey) {
		RalbetiaConfig.register(context, apiKey);
		// Repeated calls keep the running tracker and send "__install__" only when a new tracker
		// is started.
		if (getTracker() == null || !getTracker().isAlive()) {
			startTracking(context);
			getTracker().register("__install__", false);
		}
	}

	public static boolean registerEvent(String event){
		boolean result = false;
		EventTracker tracker = getTracker();
		// Returns false and drops the event when no register method has started a tracker yet.
		if (tracker != null) {
			tracker.track(event);
			result = true;
		}
		return result;
	}


	public static void setEventCallback(EventCallbackListener listener){
		// Before registration the callback is ignored, not stored for later.
		if (getTracker() != null) {
			getTracker().setCallback(listener);
		}
	}

	public static void showAds(final Activity activity, final String placement, Map<String, String> additionalUserOptions, RalbetiaListener listener) {
		// Stored before the key check so later results, including those sent via notifyStatus,
		// reach this listener.
		Ralbetia.listener = listener;
		if (RalbetiaConfig.getApiKey() == null){
			Ralbetia.listener.onFinished(Status.AppNotRegistered);
		}else{
			RalbetiaActivity.launch(activity, placement, additionalUserOptions);
		}
	}

	public static void showAds(Activity activity, String placement, RalbetiaListener listener) {
		showAds(activity, placement, null, listener);
	}

	/**
	 * Fetches an interstitial ad in the background.
	 * Nothing is done while another interstitial request is still running.
	 */
	public static void fetchInterstitialAd(String offering, RalbetiaListener listener) {
		fetchInterstitialAd(offering, null, listener);
	}

	/**
	 * Fetches an interstitial ad in the background.
	 * Nothing is done while another interstitial request is still running.
	 */
	public static void fetchInterstitialAd(final String offering, Map<String, String> additionalUserOptions, RalbetiaListener listener) {
		// A second call while a request runs is ignored and its listener is never called.
		if (!interstitialLoadingStarted) {
			interstitialLoadingStarted = true;
			Ralbetia.listener = listener;
			if (RalbetiaConfig.getApiKey() == null) {
				Ralbetia.listener.onFinished(Status.AppNotRegistered);
				// The flag is cleared on each synchronous exit so the next request can proceed.
				interstitialLoadingStarted = false;
			} else if (RalbetiaInterstitial.isReady()) {
				Ralbetia.listener.onFinished(Status.OK);
				interstitialLoadingStarted = false;
			} else {
				// The "fetch" action marks a prefetch. The callback reads Ralbetia.listener when
				// the reply arrives, so a listener set by a later showAds call receives this
				// result.
				RalbetiaInterstitial.fetchAd(offering, "fetch", additionalUserOptions, new RalbetiaInterstitial.Listener() {
					@Override
					public void onFinished(Status status) {
						interstitialLoadingStarted = false;
						if (Ralbetia.listener != null) {
							Ralbetia.listener.onFinished(status);
						}
					}
				});
			}
		}
	}

	/**
	 * Shows an interstitial ad in the passed activity.
	 * If no interstitial is ready yet, it is fetched first and displayed once received.
	 */
	public static void showInterstitialAd(Activity context, final String offering, RalbetiaListener listener) {
		showInterstitialAd(context, offering, null, listener);
	}

	/**
	 * Shows an interstitial ad in the passed activity.
	 * If no interstitial is ready yet, it is fetched first and displayed once received.
	 */
	public static void showInterstitialAd(final Activity activity, final String offering, Map<String, String> additionalUserOptions, RalbetiaListener listener) {
		if (!interstitialLoadingStarted) {
			interstitialLoadingStarted = true;
			Ralbetia.listener = listener;
			if (RalbetiaConfig.getApiKey() == null) {
				Ralbetia.listener.onFinished(Status.AppNotRegistered);
				interstitialLoadingStarted = false;
			} else if (RalbetiaInterstitial.isReady()) {
				// A ready ad is shown directly and the listener is not called here; failures later
				// come through notifyStatus.
				RalbetiaInterstitial.showAd(activity);
				interstitialLoadingStarted = false;
			} else {
				RalbetiaInterstitial.fetchAd(offering, null, additionalUserOptions, new RalbetiaInterstitial.Listener() {
					@Override
					public void onFinished(Status status) {
						interstitialLoadingStarted = false;
						// A fetched ad is shown at once; only a failed fetch is reported to the
						// listener.
						if (status == Status.OK) {
							RalbetiaInterstitial.showAd(activity);
						} else {
							if (Ralbetia.listener != null) {
								Ralbetia.listener.onFinished(status);
							}
						}
					}
				});
			}
		}

	}

	/**
	 * Called inside the SDK when an ad flow ends: it stops reward polling, clears the cached
	 * interstitial so the next request fetches again, then informs the current listener.
	 */
	static void notifyStatus(Status status) {
		if (Ralbetia.getRewardThread() != null) {
			Ralbetia.getRewardThread().stopPolling();
		}
		RalbetiaInterstitial.reset();

		if (listener != null) {
			listener.onFinished(status);
		}
	}
}
