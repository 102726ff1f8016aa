/*
 * End-to-end tests of the account screens under Robolectric against the backend replacement. Each
 * test starts the backend and signs in through the request layer. It then drives screens by
 * clicks, starts every activity the app asks for with startNext, and polls with waitUntil until
 * requests answer. The tests cover the profile and push id, the withdraw menu, cash-out tiers and
 * balances, Amazon gifts, history and invite paging, and a Facebook id too large for an int.
 */
package com.belrarix.myrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.RewardsBackend;

import com.belrarix.myrewards.activities.CashOutActivity;
import com.belrarix.myrewards.activities.HistoryActivity;
import com.belrarix.myrewards.activities.MainActivity;
import com.belrarix.myrewards.activities.MyInvitesActivity;
import com.belrarix.myrewards.activities.ProfileActivity;
import com.belrarix.myrewards.activities.RewardActivity;
import com.belrarix.myrewards.activities.RewardGiftsActivity;
import com.belrarix.myrewards.fragments.HistoryListFragmentReward;
import com.belrarix.myrewards.models.Account;
import com.facebook.widget.ProfilePictureView;
import com.google.android.gcm.GCMBaseIntentService;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends AppTestBase {

	/**
	 * Builds the main screen, which holds the sliding menu, and taps a menu row; it then returns
	 * the screen that tap started and fails if that screen is another class.
	 */
	private static <T extends android.app.Activity> T fromMenu(int row, Class<T> screen) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(row).performClick();
		return startNext(screen);
	}

	/** The reward history rows, reached as a person does: histories open, then swipe to page 1. */
	private static HistoryListFragmentReward rewardRows(Intent intent, int count) throws Exception {
		HistoryActivity history = launch(HistoryActivity.class, intent);
		waitUntil(() -> fragment(history, HistoryListFragmentReward.class).getView() != null);
		((android.support.v4.view.ViewPager) history.findViewById(R.id.pager)).setCurrentItem(1);
		HistoryListFragmentReward rewards = fragment(history, HistoryListFragmentReward.class);
		// count is a minimum, because later pages may add more rows.
		waitUntil(() -> rewards.getListAdapter().getCount() >= count);
		return rewards;
	}

	private static Intent histories() {
		return new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsSavesAndRegistersForPush() throws Exception {
		startBackend();
		// The push service hands out an id before anyone is signed in.
		Robolectric.buildIntentService(GCMIntentService.class, new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.putExtra("registration_id", "device-42")).create().handleIntent();
		signIn("alice", "alice123");
		ProfileActivity profile = fromMenu(R.id.sliding_menu_profile, ProfileActivity.class);
		assertEquals("Username: alice", text(profile, R.id.textView2));
		assertEquals("alice@pay.example", text(profile, R.id.ePaypalAccount));
		// Polls the backend's status for this account until it holds the id issued before sign-in,
		// with waitUntil's 15-second limit.
		waitUntil(() -> request("auth", "status").getJSONObject("data").getString("gcm_regid").equals("device-42"));

		((EditText) profile.findViewById(R.id.eLRAccount)).setText("U7654321");
		((EditText) profile.findViewById(R.id.ePaypalAccount)).setText("alice@new.example");
		((ToggleButton) profile.findViewById(R.id.toggleButtonNotification)).setChecked(false);
		// Saving is asynchronous; the toast shows that the backend has answered.
		profile.findViewById(R.id.bSaveMe).performClick();
		waitUntil(() -> "Your profile has been saved!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		// A new profile screen must show the edited values and not the ones from sign-in, which
		// shows they were stored.
		ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertEquals("U7654321", text(again, R.id.eLRAccount));
		assertEquals("alice@new.example", text(again, R.id.ePaypalAccount));
		assertTrue(!((ToggleButton) again.findViewById(R.id.toggleButtonNotification)).isChecked());
	}

	@Test
	public void withdrawMenuOpensEachWay() throws Exception {
		startBackend();
		signIn("alice", "alice123");
		// From the withdraw menu, each cash row opens CashOutActivity with its method already
		// checked.
		RewardActivity menu = fromMenu(R.id.sliding_menu_withdraw, RewardActivity.class);
		menu.findViewById(R.id.rowLRCash).performClick();
		CashOutActivity cashOut = startNext(CashOutActivity.class);
		assertTrue(((RadioButton) cashOut.findViewById(R.id.radioLR)).isChecked());
		assertEquals("PerfectMoney Cash", cashOut.getTitle().toString());

		// Each startNext takes one started activity, so every tap is checked against exactly the
		// screen it should open.
		Robolectric.buildActivity(RewardActivity.class).setup().get().findViewById(R.id.rowPaypalCash).performClick();
		assertTrue(((RadioButton) startNext(CashOutActivity.class).findViewById(R.id.radioPaypal)).isChecked());
		Robolectric.buildActivity(RewardActivity.class).setup().get().findViewById(R.id.rowAmazon).performClick();
		startNext(RewardGiftsActivity.class);

		menu = Robolectric.buildActivity(RewardActivity.class).setup().get();
		menu.findViewById(R.id.rowGameCards).performClick();
		// The game cards row shows only a toast and starts nothing.
		assertEquals("Comming soon ...", ShadowToast.getTextOfLatestToast());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(menu).clickMenuItem(R.id.aHistoryReward);
		// Reward history from the options menu opens the histories on page 1.
		assertEquals(1, startNext(HistoryActivity.class).getIntent().getIntExtra("selectedPage", 0));
		menu.findViewById(R.id.rowPlayGames).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void cashOutSwitchesMethodsAndRequestsAReward() throws Exception {
		startBackend();
		signIn("alice", "alice123"); // PayPal by default
		CashOutActivity cashOut = Robolectric.buildActivity(CashOutActivity.class).setup().get();
		EditText account = (EditText) cashOut.findViewById(R.id.ePaymentAccount);
		Spinner amount = (Spinner) cashOut.findViewById(R.id.eAmount);
		assertEquals("Your Paypal Account", account.getHint().toString());
		assertEquals("alice@pay.example", account.getText().toString());
		// PayPal offers 4 amounts; PerfectMoney, checked below, offers 8.
		assertEquals(4, amount.getCount());

		cashOut.findViewById(R.id.radioLR).performClick();
		assertEquals("PerfectMoney Cash", cashOut.getTitle().toString());
		assertEquals("Your PerfectMoney Account", account.getHint().toString());
		// The PayPal address from the profile is not carried over to the PerfectMoney field.
		assertEquals("", account.getText().toString());
		assertEquals(8, amount.getCount());
		assertEquals("$1 = 1000 Coins", amount.getSelectedItem());

		cashOut.findViewById(R.id.bRequestReward).performClick(); // no account yet
		// screen joins every visible text on the window, so the message is found wherever the
		// screen shows it.
		waitUntil(() -> screen(cashOut).contains("Please enter your payment account!"));

		cashOut.findViewById(R.id.radioPaypal).performClick();
		amount.setSelection(1); // $10
		// Back on PayPal the account field is filled from the profile again, and the second amount
		// is picked.
		cashOut.findViewById(R.id.bRequestReward).performClick();
		// A successful request opens the histories on the reward page.
		assertEquals(1, startNext(HistoryActivity.class).getIntent().getIntExtra("selectedPage", 0));
		assertEquals("50000", Account.getPointCurrent());
		String row = row(rewardRows(histories(), 1).getListAdapter(), 0);
		// Row 0 is this request, still waiting, with the PayPal address from the profile.
		assertTrue(row, row.contains("PAYPAL.COM") && row.contains("$10.00") && row.contains("WAIT") && row.contains("alice@pay.example"));
	}

	@Test
	public void tooFewCoinsAreRefusedForEveryMethod() throws Exception {
		startBackend();
		signIn("carol", "carol123"); // 500 coins
		CashOutActivity cashOut = Robolectric.buildActivity(CashOutActivity.class).setup().get();
		((EditText) cashOut.findViewById(R.id.ePaymentAccount)).setText("carol@pay.example");
		cashOut.findViewById(R.id.bRequestReward).performClick(); // $5 PayPal
		waitUntil(() -> screen(cashOut).contains("You don't have enough coins!"));
		// The tiers: PerfectMoney takes 250, PayPal and Amazon start at 5000.
		assertEquals(0, request("user", "reward", "payment_id", "2", "payment_account", "c@p.example", "point", "250").getInt("status"));
		assertEquals(0, request("user", "reward", "payment_id", "3", "payment_account", "c@p.example", "point", "1000").getInt("status"));
		// Only payment 4 takes 250: carol's 500 coins drop to 250, so the next request for 500 by
		// the same method is refused and the status shows 250 left.
		assertEquals(1, request("user", "reward", "payment_id", "4", "payment_account", "U1", "point", "250").getInt("status"));
		assertEquals(0, request("user", "reward", "payment_id", "4", "payment_account", "U1", "point", "500").getInt("status"));
		assertEquals(250, request("auth", "status").getJSONObject("data").getInt("current_point"));
	}

	@Test
	public void amazonGiftIsRequestedWithTheAccountEmail() throws Exception {
		startBackend();
		signIn("alice", "alice123");
		RewardGiftsActivity gifts = Robolectric.buildActivity(RewardGiftsActivity.class).setup().get();
		// The gift row has no account field; the reward row carries the account's email.
		gifts.findViewById(R.id.rowAmazonGift25).performClick();
		assertEquals(1, startNext(HistoryActivity.class).getIntent().getIntExtra("selectedPage", 0));
		String row = row(rewardRows(histories(), 1).getListAdapter(), 0);
		assertTrue(row, row.contains("AMAZON.COM GIFT") && row.contains("$25.00") && row.contains("alice@mail.example"));
		assertEquals("35000", Account.getPointCurrent());
	}

	@Test
	public void historiesPageOnScrollAndReturnToTheStartFromANotification() throws Exception {
		startBackend();
		signIn("alice", "alice123");
		// Twelve rewards of 250 each give more rows than the first page of 10 holds.
		for (int i = 0; i < 12; i++) request("user", "reward", "payment_id", "4", "payment_account", "U1", "point", "250");
		Account.setData(new org.json.JSONObject());
		HistoryListFragmentReward rewards = rewardRows(histories().putExtra("isFromNotification", 1), 10);
		assertEquals("alice", Account.getAccount().getString("username")); // reloaded
		// Scrolling to row 9, the last one loaded, fetches the next page and brings the count to
		// 12.
		rewards.getListView().setSelection(9);
		waitUntil(() -> rewards.getListAdapter().getCount() == 12);
		HistoryActivity history = (HistoryActivity) rewards.getActivity();

		history.onBackPressed();
		// Going back from histories opened by a notification starts the start screen instead of
		// only closing.
		startNext(StartActivity.class);
	}

	@Test
	public void myInvitesListsTheInvitedAccountsPaged() throws Exception {
		startBackend();
		// Eleven accounts are registered with ref_id 1001 as their referrer; with bob from the
		// seed, alice's list holds 12, newest first, so friend10 is row 0 and bob is row 11.
		for (int i = 0; i < 11; i++)
			request("auth", "register", "username", "friend" + i, "password", "secret99", "email", "f" + i + "@mail.example", "ref_id", "1001");
		signIn("alice", "alice123");
		MyInvitesActivity invites = fromMenu(R.id.sliding_menu_invites, MyInvitesActivity.class);
		waitUntil(() -> invites.getListAdapter().getCount() >= 10);
		assertTrue(row(invites.getListAdapter(), 0).contains("friend10"));
		// Scrolling to row 9 of the first page of 10 loads the remaining 2 rows.
		invites.getListView().setSelection(9);
		waitUntil(() -> invites.getListAdapter().getCount() == 12);
		assertTrue(row(invites.getListAdapter(), 11).contains("bob"));
	}

	@Test
	public void aFacebookIdBeyondIntShowsItsPicture() throws Exception {
		JSONObject seed = RewardsBackend.readSeed();
		// 100001234567890 is above the int limit of 2147483647, so the id has to keep all its
		// digits on its way to both picture views.
		seed.getJSONArray("accounts").getJSONObject(1).put("fb_id", 100001234567890L); // bob
		startBackend(seed);
		// Created but not laid out, so the picture views fetch nothing from Facebook.
		signIn("bob", "bob123");
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).create().get();
		assertEquals("100001234567890", ((ProfilePictureView) profile.findViewById(R.id.fbProfilePic)).getProfileId());
		signIn("alice", "alice123");
		MyInvitesActivity invites = Robolectric.buildActivity(MyInvitesActivity.class).create().get();
		// In the seed, bob is alice's only invitee.
		waitUntil(() -> invites.getListAdapter().getCount() == 1);
		// The row is drawn directly to read its picture view's id.
		View bob = invites.getListAdapter().getView(0, null, invites.getListView());
		assertEquals("100001234567890", ((ProfilePictureView) bob.findViewById(R.id.fbProfilePic)).getProfileId());
	}
}
