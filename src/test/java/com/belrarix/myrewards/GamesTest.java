/*
 * Plays Head or Tail and Boomer through their activities and list fragments. The backend and the
 * signed-in account are shared across the calls of each test. State is set up either through the
 * screens or directly with request("games", action, ...), and signIn switches accounts so that
 * both sides of a boom can be played. Results are read from adapter items, from the coins text in
 * the action bar's custom view, and from Account. Game replies arrive asynchronously, so the tests
 * wait on visible outcomes such as button text, adapter counts or coin strings. The seeded
 * balances are 60000 for alice, 500 for carol and 3000 for bob.
 */
package com.belrarix.myrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belrarix.myrewards.activities.MainActivity;
import com.belrarix.myrewards.games.boomer.BoomerActivity;
import com.belrarix.myrewards.games.boomer.BoomerListFragmentGame;
import com.belrarix.myrewards.games.boomer.BoomerListFragmentHistory;
import com.belrarix.myrewards.games.boomer.BoomerListFragmentNewBooms;
import com.belrarix.myrewards.games.headortail.HORTListFragmentGame;
import com.belrarix.myrewards.games.headortail.HORTListFragmentHistory;
import com.belrarix.myrewards.games.headortail.HeadOrTailActivity;
import com.belrarix.myrewards.models.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GamesTest extends AppTestBase {

	/**
	 * Returns the balance exactly as displayed, so balances are compared as strings such as
	 * "60100".
	 */
	private static String coins(com.actionbarsherlock.app.SherlockFragmentActivity game) {
		return ((TextView) game.getSupportActionBar().getCustomView().findViewById(R.id.textViewCoins)).getText().toString();
	}

	/**
	 * Opens a fresh MainActivity on its default page, clicks the game's row and returns the game
	 * activity started by that click.
	 */
	private static <T extends android.app.Activity> T openGame(int row, Class<T> game) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(row).performClick();
		return startNext(game);
	}

	@Test
	public void headOrTailPlaysABetAndListsIt() throws Exception {
		startBackend();
		signIn("alice", "alice123");
		HeadOrTailActivity game = openGame(R.id.rowHeadOrTail, HeadOrTailActivity.class);
		HORTListFragmentGame play = fragment(game, HORTListFragmentGame.class);
		ListView list = play.getListView();
		((Spinner) list.findViewById(R.id.sniperAmountPoint)).setSelection(2); // 100 coins
		// Tails is pick 1, which the result item is checked for below.
		list.findViewById(R.id.radioTails).performClick();
		Button button = (Button) list.findViewById(R.id.bPlayNow);
		button.performClick();
		// The button reads "Playing ..." while the bet is pending and returns to "Let's Win" when
		// the reply has been handled; that change is what the test waits for.
		assertEquals("Playing ...", button.getText().toString());
		waitUntil(() -> button.getText().toString().equals("Let's Win"));

		JSONObject result = (JSONObject) play.getListAdapter().getItem(0);
		assertEquals(1, result.getInt("pick"));
		// The outcome is random, so the expectations branch on result. A 100-coin win from 60000
		// shows "60100", and a loss shows "59900".
		boolean won = result.getInt("result") == 1;
		assertEquals(won ? "60100" : "59900", coins(game));
		assertTrue(screen(game).contains(won ? "You WON and receive +100 coins." : "You LOSE and lost -100 coins."));
		assertTrue(row(play.getListAdapter(), 0).contains(won ? "WIN" : "LOSE"));

		// ALL HISTORIES lists everyone's games; back returns to PLAY GAME, then leaves.
		game.goToSelectedPage(2);
		HORTListFragmentHistory all = fragment(game, HORTListFragmentHistory.class);
		// The adapter stays null until the page's first reply arrives, hence the null check before
		// counting.
		waitUntil(() -> all.getListAdapter() != null && all.getListAdapter().getCount() == 1);
		assertTrue(row(all.getListAdapter(), 0).contains("alice"));
		game.onBackPressed();
		assertFalse(game.isFinishing());
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	public void headOrTailPagesRefreshesAndReloadsTheBalance() throws Exception {
		startBackend();
		signIn("alice", "alice123");
		// Twelve 10-coin bets placed straight through the backend, more than fit on one page.
		for (int i = 0; i < 12; i++) request("games", "hort", "point", "10", "pick", "0");
		HeadOrTailActivity game = openGame(R.id.rowHeadOrTail, HeadOrTailActivity.class);
		HORTListFragmentGame play = fragment(game, HORTListFragmentGame.class);
		// Pages hold 10 games, so the first page shows 10 and the second brings the remaining 2.
		waitUntil(() -> play.getListAdapter().getCount() == 10);
		play.getListView().setSelection(10); // scrolled to the end: page 2 follows
		waitUntil(() -> play.getListAdapter().getCount() == 12);
		// After paging, the action bar must still match Account's current points.
		String balance = Account.getPointCurrent();
		assertEquals(balance, coins(game));

		request("games", "hort", "point", "10", "pick", "1"); // played elsewhere
		// The same local broadcast the push service sends; the game screen must reload its balance
		// on receiving it.
		LocalBroadcastManager.getInstance(game).sendBroadcast(new Intent("RG-RELOAD-BALANCE").putExtra("message", "RELOAD-BALANCE"));
		// The balance was captured before the broadcast, so the wait ends once the displayed coins
		// differ from it.
		waitUntil(() -> !coins(game).equals(balance));
		assertEquals(Account.getPointCurrent(), coins(game));

		// Refresh reloads from page 1, so the count returns to 10 and the newest game, the bet
		// with pick 1, is on top.
		game.getSupportActionBar().getCustomView().findViewById(R.id.imageViewRefesh).performClick();
		// The list starts again from page 1, with the game played elsewhere on top.
		waitUntil(() -> play.getListAdapter().getCount() == 10
				&& ((JSONObject) play.getListAdapter().getItem(0)).getInt("pick") == 1);
	}

	@Test
	public void aBetAboveTheBalanceIsRefused() throws Exception {
		startBackend();
		signIn("carol", "carol123"); // 500 coins
		HeadOrTailActivity game = openGame(R.id.rowHeadOrTail, HeadOrTailActivity.class);
		ListView list = fragment(game, HORTListFragmentGame.class).getListView();
		((Spinner) list.findViewById(R.id.sniperAmountPoint)).setSelection(4); // 1000 coins
		// A 1000-coin bet against carol's 500 must be refused with the server's message, leaving
		// the balance unchanged.
		list.findViewById(R.id.bPlayNow).performClick();
		waitUntil(() -> screen(game).contains("You don't have enough coins for this bet!"));
		assertEquals("500", coins(game));
	}

	@Test
	public void boomerCreatesCancelsAndCutsBooms() throws Exception {
		startBackend();
		signIn("bob", "bob123"); // two booms of another account, red (0)
		// The id of bob's first boom is kept so that boom can be found in the open list whatever
		// order the adapter uses.
		long bobBoom1 = request("games", "boomer_create", "point", "100", "pick", "0").getJSONObject("data").getJSONObject("result").getLong("id");
		request("games", "boomer_create", "point", "200", "pick", "0");
		// Booms placed by another account are the ones that appear on alice's NEW BOOMS page.
		signIn("alice", "alice123");
		BoomerActivity game = openGame(R.id.rowBoomer, BoomerActivity.class);

		// Create a boom: debited, on top as WAIT; then cancel it: credited back, CANCEL.
		BoomerListFragmentGame mine = fragment(game, BoomerListFragmentGame.class);
		ListView list = mine.getListView();
		((Spinner) list.findViewById(R.id.sniperAmountPoint)).setSelection(3); // 500 coins
		// Staking 500 takes alice from 60000 to 59500, and cancelling returns her to 60000.
		list.findViewById(R.id.bPlayNow).performClick();
		waitUntil(() -> coins(game).equals("59500"));
		assertTrue(row(mine.getListAdapter(), 0).contains("WAIT"));
		// getView with a null convertView builds a fresh row view, whose cancel button acts on
		// item 0.
		mine.getListAdapter().getView(0, null, list).findViewById(R.id.buttonCancel).performClick();
		waitUntil(() -> coins(game).equals("60000"));
		assertTrue(row(mine.getListAdapter(), 0).contains("CANCEL"));

		// Cut bob's booms: red matches (alice wins 2 x 100), blue does not (bob wins).
		game.goToSelectedPage(2);
		BoomerListFragmentNewBooms open = fragment(game, BoomerListFragmentNewBooms.class);
		waitUntil(() -> open.getListAdapter() != null && open.getListAdapter().getCount() == 2);
		// The list order is not assumed. If item 1 is bob's 100 boom, it is cut red, otherwise
		// item 0 is. Red matches bob's pick 0, so alice wins 100 and goes from 60000 to 60100.
		int first = ((JSONObject) open.getListAdapter().getItem(1)).getLong("id") == bobBoom1 ? 1 : 0;
		open.getListAdapter().getView(first, null, open.getListView()).findViewById(R.id.buttonCutRed).performClick();
		waitUntil(() -> screen(game).contains("You WON and receive +100 coins."));
		assertEquals("60100", coins(game));
		// Only the 200 boom is left, at position 0. Blue misses, so alice loses 200, going from
		// 60100 to 59900, and the open list empties.
		open.getListAdapter().getView(0, null, open.getListView()).findViewById(R.id.buttonCutBlue).performClick();
		waitUntil(() -> screen(game).contains("You LOSE and lost -200 coins."));
		assertEquals("59900", coins(game));
		assertEquals(0, open.getListAdapter().getCount());

		// ALL HISTORIES: both opened booms, with WIN and LOSE on both sides.
		game.goToSelectedPage(3);
		BoomerListFragmentHistory all = fragment(game, BoomerListFragmentHistory.class);
		waitUntil(() -> all.getListAdapter() != null && all.getListAdapter().getCount() == 2);
		// Row 0 is the boom cut last, which bob won; row 1 is the first cut, which alice won.
		assertTrue(row(all.getListAdapter(), 0).matches(".*bob.*WIN.*alice.*LOSE.*"));
		assertTrue(row(all.getListAdapter(), 1).matches(".*bob.*LOSE.*alice.*WIN.*"));

		// Back returns to CREATE BOOM, whose list the refresh icon reloads; back again leaves.
		game.onBackPressed();
		assertFalse(game.isFinishing());
		// The refresh icon reloads CREATE BOOM while it is the page on screen.
		game.getSupportActionBar().getCustomView().findViewById(R.id.imageViewRefesh).performClick();
		waitUntil(() -> mine.getListAdapter().getCount() == 3); // the cancelled boom and the two cut
		game.onBackPressed();
		assertTrue(game.isFinishing());
		signIn("bob", "bob123");
		// Bob staked 100 and 200, 300 in total, and won back 400 on the 200 boom (his stake plus
		// alice's), leaving 3100.
		assertEquals(3000 - 300 + 400, Account.getAccount().getInt("current_point"));
	}

	/** Plays once, turns the screen, plays again elsewhere and refreshes: the page on screen lists both. */
	private static void turnAndRefresh(Class<? extends SherlockFragmentActivity> game, Class<? extends ListFragment> page,
			String action, String... play) throws Exception {
		// One play is placed before the screen exists, so the recreated page must list exactly
		// one.
		request("games", action, play);
		ActivityController<? extends SherlockFragmentActivity> screen = Robolectric.buildActivity(game).setup();
		screen.recreate(); // as when the screen turns
		// The fragment is looked up after recreate, so this is the instance on the new screen.
		ListFragment list = fragment(screen.get(), page);
		waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
		request("games", action, play);
		// A second play followed by refresh must bring the page to two entries.
		screen.get().getSupportActionBar().getCustomView().findViewById(R.id.imageViewRefesh).performClick();
		waitUntil(() -> list.getListAdapter().getCount() == 2);
	}

	@Test
	public void aTurnedGameScreenRefreshesThePageOnScreen() throws Exception {
		startBackend();
		signIn("alice", "alice123");
		// Each game's page counts only its own plays, so both calls expect one entry and then two.
		turnAndRefresh(BoomerActivity.class, BoomerListFragmentGame.class, "boomer_create", "point", "100", "pick", "0");
		turnAndRefresh(HeadOrTailActivity.class, HORTListFragmentGame.class, "hort", "point", "10", "pick", "0");
	}

	/** Leaves the game before its reply, which still brings the new account. */
	private void leaveAndGetTheAccount(ActivityController<?> screen, View button) throws Exception {
		// The account object is kept by reference, so the wait ends when Account holds a different
		// object, not when its values change.
		JSONObject before = Account.getAccount();
		tapAndLeave(screen, button);
		waitUntil(() -> Account.getAccount() != before);
	}

	@Test
	public void aReplyAfterLeavingAGameStillUpdatesTheAccount() throws Exception {
		startBackend();
		signIn("bob", "bob123");
		request("games", "boomer_create", "point", "100", "pick", "0");
		signIn("alice", "alice123");
		// Alice's own waiting boom is the one to cancel, and bob's boom is the one to cut.
		request("games", "boomer_create", "point", "500", "pick", "0");

		ActivityController<BoomerActivity> cancel = Robolectric.buildActivity(BoomerActivity.class).setup();
		BoomerListFragmentGame mine = fragment(cancel.get(), BoomerListFragmentGame.class);
		waitUntil(() -> mine.getListAdapter().getCount() == 1);
		leaveAndGetTheAccount(cancel, mine.getListAdapter().getView(0, null, mine.getListView()).findViewById(R.id.buttonCancel));

		ActivityController<BoomerActivity> cut = Robolectric.buildActivity(BoomerActivity.class).setup();
		// Page 2 lists only bob's boom, since alice's was cancelled.
		cut.get().goToSelectedPage(2);
		BoomerListFragmentNewBooms open = fragment(cut.get(), BoomerListFragmentNewBooms.class);
		waitUntil(() -> open.getListAdapter() != null && open.getListAdapter().getCount() == 1);
		leaveAndGetTheAccount(cut, open.getListAdapter().getView(0, null, open.getListView()).findViewById(R.id.buttonCutRed));

		ActivityController<HeadOrTailActivity> bet = Robolectric.buildActivity(HeadOrTailActivity.class).setup();
		// The bet uses whatever amount the spinner starts on.
		leaveAndGetTheAccount(bet, fragment(bet.get(), HORTListFragmentGame.class).getListView().findViewById(R.id.bPlayNow));
	}

	@Test
	public void onlyOnesOwnWaitingBoomCanBeCancelled() throws Exception {
		startBackend();
		signIn("bob", "bob123");
		String boom = request("games", "boomer_create", "point", "100", "pick", "1").getJSONObject("data").getJSONObject("result").getString("id");
		signIn("alice", "alice123");
		// Status 0 is a refusal and 1 an acceptance. Alice cannot cancel bob's boom, bob can
		// cancel it once, and both a second cancel and an open of the cancelled boom are refused.
		assertEquals(0, request("games", "boomer_cancel", "id", boom).getInt("status"));
		signIn("bob", "bob123");
		assertEquals(1, request("games", "boomer_cancel", "id", boom).getInt("status"));
		assertEquals(0, request("games", "boomer_cancel", "id", boom).getInt("status"));
		assertEquals(0, request("games", "boomer_open", "id", boom, "pick", "1").getInt("status"));
	}
}
