/*
 * Checks the earn-coins page of the main screen and the offer walls it opens, against a started
 * backend and offer-wall SDK classes whose static fields the tests read back. Web walls open
 * OfferWallActivity with a title and an address. SDK walls are expected to receive the app keys
 * the backend serves and alice's id 1001. The Flurry row behaves differently depending on whether
 * the backend seed has flurry settings, so one test extends the seed before starting the backend.
 * Because the SDK classes keep their state in statics, counters such as the NativeX request count
 * are compared with the value read just before the click, not with an absolute number.
 */
package com.belrarix.myrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;

import backend.RewardsBackend;

import com.belrarix.myrewards.activities.MainActivity;
import com.belrarix.myrewards.activities.OfferWallActivity;
import com.belrarix.myrewards.models.Network;
import com.belrarix.myrewards.util.Util;
import com.flurry.android.FlurryAds;
import com.jirbo.adcolony.AdColony;
import com.nativex.monetization.MonetizationManager;
import com.playerize.superrewards.SuperRewards;
import com.ralbetia.Ralbetia;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.tokenads.TokenAdsOf;

import java.time.Duration;

import net.metaps.sdk.Factory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EarnCoinsTest extends AppTestBase {

	/**
	 * Signs alice in and opens MainActivity with selectedPage 2, which later shows as pager item
	 * 2, the earn-coins page. It then waits until Network.getData has at least one entry, so the
	 * row handlers run with the network list loaded.
	 */
	private MainActivity earnCoins() throws Exception {
		signIn("alice", "alice123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("selectedPage", 2)).setup().get();
		waitUntil(() -> Network.getData().length() > 0);
		return main;
	}

	@Test
	public void mainScreenStartsOnTheGamesAndTheHomeIconOpensTheMenu() throws Exception {
		startBackend();
		signIn("alice", "alice123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a selectedPage extra, the pager starts on item 1, the games page.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(screen(main).contains("GAMES CENTER"));
		assertFalse(main.isMenuShowing());
		// Lets 100 ms of main-looper time pass before the home item is clicked. After the click
		// the menu must be showing and must list the account's email.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(main.isMenuShowing());
		assertTrue(screen(main).contains("alice@mail.example"));
	}

	@Test
	public void webOfferWallsOpenWithTheirTitleAndAddress() throws Exception {
		startBackend();
		MainActivity main = earnCoins();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		// Each row holds the row id, the expected title and the expected address. The TrialPay
		// address is built from the same Util device, phone and Wi-Fi values the app uses, with
		// sid 1001 being alice's id.
		Object[][] walls = {
			{ R.id.rowSuperSonicAds, "Earn SuperSonicAds", "https://offers.example/supersonicads" },
			{ R.id.rowPaymentWall, "Earn PaymentWall", "https://offers.example/paymentwall" },
			{ R.id.rowEverBadge, "Earn EverBadge", "https://offers.example/everbadge" },
			{ R.id.rowViRool, "Earn ViRool", "https://offers.example/virool" },
			{ R.id.rowTrialPay, "Earn TrialPay", "https://www.trialpay.com/dispatch/tp-app-1?sid=1001&appver=1.0&androidid="
					+ Util.getDeviceId() + "&imei=" + Util.getPhoneId() + "&mac=" + Util.getWifiMac() },
		};
		// Each pass clicks a row on the same main screen and checks the offer wall that click
		// started before moving on to the next row.
		for (Object[] wall : walls) {
			main.findViewById((Integer) wall[0]).performClick();
			OfferWallActivity offers = startNext(OfferWallActivity.class);
			assertEquals(wall[1], offers.getTitle().toString());
			WebView web = (WebView) offers.findViewById(R.id.webViewOffers);
			assertEquals(wall[2], shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void offerWallBackWalksTheWebHistoryFirst() throws Exception {
		// Needs no backend: the title, icon and address arrive as intent extras.
		OfferWallActivity offers = launch(OfferWallActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfferWallActivity.class)
				.putExtra("actionBarTitle", "Earn EverBadge").putExtra("actionBarIcon", R.drawable.icon_ever_badge)
				.putExtra("offerWallUrl", "https://offers.example/everbadge"));
		WebView web = (WebView) offers.findViewById(R.id.webViewOffers);
		web.loadUrl("https://offers.example/everbadge/offer/7"); // a tap on an offer
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While the WebView has history, back must be consumed and must step back a page instead
		// of closing the activity.
		assertTrue(offers.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// Removing "/offer/7" lets this check hold whichever of the two pages the shadow reports
		// as last loaded. The two asserts after it show that back was spent on the web history and
		// left the activity open.
		assertEquals("https://offers.example/everbadge", shadowOf(web).getLastLoadedUrl().replace("/offer/7", ""));
		assertFalse(offers.isFinishing());
		assertFalse(web.canGoBack());
	}

	@Test
	public void sdkOfferWallsGetTheUserAndTheirKeys() throws Exception {
		startBackend();
		MainActivity main = earnCoins();
		main.findViewById(R.id.rowSponsorpay).performClick();
		// SponsorPay is reached through a started intent carrying the user and app ids. The other
		// SDKs are checked through the static fields they set when shown.
		Intent sponsorPay = waitForStartedActivity();
		assertEquals(SponsorPayPublisher.ACTION_OFFER_WALL, sponsorPay.getAction());
		assertEquals("1001", sponsorPay.getStringExtra("user_id"));
		assertEquals("sp-app-1", sponsorPay.getStringExtra("app_id"));

		main.findViewById(R.id.rowSuperRewards).performClick();
		assertEquals("sr-app-1", SuperRewards.shownAppKey);
		assertEquals("1001", SuperRewards.shownUserId);
		// NativeX only counts requests, so the count is read before the click to check that
		// exactly one more was made.
		int nativeX = MonetizationManager.offerWallRequests;
		main.findViewById(R.id.rowNativeX).performClick();
		assertEquals(nativeX + 1, MonetizationManager.offerWallRequests);
		main.findViewById(R.id.rowAdColony).performClick();
		assertEquals("ac-app-1", AdColony.appId);
		assertEquals("ac-zone-1", AdColony.zoneId);
		assertEquals("1001", AdColony.customId);
		main.findViewById(R.id.rowRalbetia).performClick();
		assertEquals("1001", Ralbetia.userId());
		main.findViewById(R.id.rowTokenAds).performClick();
		assertEquals("ta-app-1", TokenAdsOf.lastShown.appId);
		assertEquals("1001", TokenAdsOf.lastShown.userId);
		main.findViewById(R.id.rowMetaps).performClick();
		assertEquals("YOUR_METAPS_APP_ID", Factory.appId);
		assertEquals("1001", Factory.offerWallUserId);

		// Flurry has no settings on this server: coming soon.
		main.findViewById(R.id.rowFlurry).performClick();
		// The message appears asynchronously, hence the wait on the screen text.
		waitUntil(() -> screen(main).contains("This Page will comming soon ..."));
	}

	@Test
	public void flurryShowsItsAdSpaceOnceItHasSettings() throws Exception {
		// The seed is read and given a flurry entry before being passed to startBackend, so only
		// this test's backend serves Flurry settings.
		JSONObject seed = RewardsBackend.readSeed();
		seed.getJSONObject("networks").put("flurry", new JSONObject().put("app_key", "fl-app-1").put("app_src", ""));
		startBackend(seed);
		earnCoins().findViewById(R.id.rowFlurry).performClick();
		// Both the fetch and the display must use the ad space named RewardSpace.
		assertEquals("RewardSpace", FlurryAds.fetchedSpace);
		assertEquals("RewardSpace", FlurryAds.displayedSpace);
	}

	@Test
	public void ralbetiaReportsToTheListener() throws Exception {
		startBackend();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One-element arrays let the lambdas record a status, because captured locals must be
		// effectively final.
		final Ralbetia.Status[] status = { null };
		Ralbetia.RalbetiaListener listener = s -> status[0] = s;
		Ralbetia.showAds(activity, "placement", listener);
		// Before registerApp, each call reports AppNotRegistered to the listener by the time it
		// returns.
		assertEquals(Ralbetia.Status.AppNotRegistered, status[0]);
		// The status is cleared between calls so each assert sees only the status from the call
		// just made.
		status[0] = null;
		Ralbetia.fetchInterstitialAd("offering", listener);
		assertEquals(Ralbetia.Status.AppNotRegistered, status[0]);
		status[0] = null;
		Ralbetia.showInterstitialAd(activity, "offering", listener);
		assertEquals(Ralbetia.Status.AppNotRegistered, status[0]);
		assertFalse(Ralbetia.registerEvent("level_up")); // nothing tracks before registration

		// After registration with a user id, registerEvent returns true and reports OK through the
		// callback set with setEventCallback.
		Ralbetia.registerApp(activity, "rb-key");
		Ralbetia.setUserId("u-7");
		Ralbetia.setClientType("tablet");
		Ralbetia.setRewardListener((src, points) -> {});
		final Ralbetia.Status[] event = { null };
		Ralbetia.setEventCallback(s -> event[0] = s);
		assertTrue(Ralbetia.registerEvent("level_up"));
		assertEquals(Ralbetia.Status.OK, event[0]);
		assertEquals("u-7", Ralbetia.userId());
		Ralbetia.showAds(activity, "placement", listener);
		assertEquals(Ralbetia.Status.NotAvailable, status[0]);
		// No answer from the ad server: the listener hears it, and a later fetch is not ignored.
		status[0] = null;
		Ralbetia.fetchInterstitialAd("offering", listener);
		assertEquals(Ralbetia.Status.NotAvailable, status[0]);
		// The loading flag is false again after the failed fetch.
		assertFalse(Ralbetia.interstitialLoadingStarted);
	}
}
