/*
 * Covers the feedback, about, push-notification, Facebook sign-up and videos screens. Each test
 * opens one screen, triggers a row or feeds an intent, and checks what Robolectric records:
 * toasts, started intents, dialogs or posted notifications. Push messages are fed straight into
 * GCMIntentService through handleIntent. The test counts the RG-RELOAD-BALANCE local broadcast
 * that the game screens also listen for. The Facebook flow reuses AuthTest.page and stands in for
 * Facebook's reply by opening the session and setting fbData itself.
 */
package com.belrarix.myrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.view.View;

import com.belrarix.myrewards.activities.AboutActivity;
import com.belrarix.myrewards.activities.AuthActivity;
import com.belrarix.myrewards.activities.FeedbackActivity;
import com.belrarix.myrewards.activities.HistoryActivity;
import com.belrarix.myrewards.activities.MainActivity;
import com.belrarix.myrewards.fragments.LoginFragment;
import com.belrarix.myrewards.fragments.RegisterFragment;
import com.belrarix.myrewards.fragments.VideosFragment;
import com.belrarix.myrewards.models.Account;
import com.facebook.AccessToken;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreScreensTest extends AppTestBase {

	@Test
	public void feedbackRatesEmailsAndPromisesTheSocialPages() throws Exception {
		startBackend();
		signIn("alice", "alice123");
		FeedbackActivity feedback = launch(FeedbackActivity.class, new Intent());
		feedback.findViewById(R.id.rowFacebook).performClick();
		// The social rows only answer with a toast.
		assertEquals("Comming soon!", ShadowToast.getTextOfLatestToast());
		feedback.findViewById(R.id.rowTwitter).performClick();
		assertEquals("Comming soon!", ShadowToast.getTextOfLatestToast());
		feedback.findViewById(R.id.rowRateGooglePlay).performClick();
		// Rating opens the store page for the app's package through a market URI.
		assertEquals("market://details?id=com.belrarix.myrewards", waitForStartedActivity().getDataString());

		// A fresh FeedbackActivity is used for the email row.
		feedback = launch(FeedbackActivity.class, new Intent());
		feedback.findViewById(R.id.rowEmailSupport).performClick();
		Intent chooser = waitForStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The body lists the account id, email and username, one per line, followed by a blank
		// line.
		assertEquals("Account ID: 1001\nEmail: alice@mail.example\nUsername: alice\n\n", email.getStringExtra(Intent.EXTRA_TEXT));
		// The screen finishes once the chooser has been started.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionTheFeedbackLinkAndTheLicences() throws Exception {
		// Needs no backend or sign-in.
		AboutActivity about = launch(AboutActivity.class, new Intent());
		assertTrue(screen(about).contains("Version 1.0"));
		about.findViewById(R.id.tOpenLisensed).performClick();
		Dialog licences = ShadowDialog.getLatestDialog();
		assertTrue(licences.isShowing());
		// The WebView is found by walking the dialog's view tree, not by id.
		WebView notices = findWebView(licences.getWindow().getDecorView());
		// The notices are loaded with loadDataWithBaseURL, so the HTML is read from the shadow's
		// record of that call.
		String html = shadowOf(notices).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("ActionBarSherlock") && html.contains("Android Asynchronous Http Client"));
		about.findViewById(R.id.tFeeback).performClick();
		startNext(FeedbackActivity.class);
	}

	/**
	 * Depth-first search that returns the first WebView in child order, the root included, or null
	 * if there is none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void pushRegistersAndNotifies() throws Exception {
		startBackend();
		signIn("alice", "alice123");
		Robolectric.buildIntentService(GCMIntentService.class, new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.putExtra("registration_id", "device-77")).create().handleIntent();
		// The registration id reaches the backend asynchronously, so the test polls auth/status
		// until gcm_regid matches.
		waitUntil(() -> request("auth", "status").getJSONObject("data").getString("gcm_regid").equals("device-77"));

		// A one-element counter, because the anonymous receiver can only capture effectively final
		// locals.
		final int[] reloads = { 0 };
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("RELOAD-BALANCE".equals(intent.getStringExtra("message"))) reloads[0]++;
			}
		}, new IntentFilter("RG-RELOAD-BALANCE"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		Robolectric.buildIntentService(GCMIntentService.class, new Intent(GCMBaseIntentService.ACTION_RECEIVE)
				.putExtra("msg", "You got 500 coins!").putExtra("title", "").putExtra("activity", "main")).create().handleIntent();
		// Each received message sends exactly one reload broadcast, already delivered when
		// handleIntent returns.
		assertEquals(1, reloads[0]);
		Notification main = shadowOf(nm).getAllNotifications().get(0);
		// An empty title falls back to the app's notification title.
		assertEquals("My Rewards Notification", shadowOf(main).getContentTitle().toString());
		assertEquals("You got 500 coins!", shadowOf(main).getContentText().toString());
		Intent opens = shadowOf(main.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		// The "main" screen opens MainActivity on page 1.
		assertEquals(1, opens.getIntExtra("selectedPage", 0));

		Robolectric.buildIntentService(GCMIntentService.class, new Intent(GCMBaseIntentService.ACTION_RECEIVE)
				.putExtra("msg", "Your reward is paid").putExtra("title", "Paid").putExtra("activity", "history")).create().handleIntent();
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// The newest notification is the last one in the list.
		Intent history = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
		// The "history" screen opens HistoryActivity, marked as coming from a notification.
		assertEquals(1, history.getIntExtra("isFromNotification", 0));
		assertEquals(2, reloads[0]);

		// A message without a title or a screen gets the app's title and opens the histories.
		Robolectric.buildIntentService(GCMIntentService.class, new Intent(GCMBaseIntentService.ACTION_RECEIVE)
				.putExtra("msg", "Welcome back")).create().handleIntent();
		all = shadowOf(nm).getAllNotifications();
		assertEquals("My Rewards Notification", shadowOf(all.get(all.size() - 1)).getContentTitle().toString());
		history = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
	}

	@Test
	public void facebookOpensItsLoginAndItsProfileSignsUp() throws Exception {
		startBackend();
		AuthActivity auth = launch(AuthActivity.class, new Intent());
		// The register page must already be switched to Facebook sign-up and filled from the
		// profile.
		View register = signInWithFacebook(auth);
		assertEquals("Sign Up with FB", ((Button) register.findViewById(R.id.bSubmit)).getText().toString());
		assertEquals("Erin Fox", ((EditText) register.findViewById(R.id.tFullname)).getText().toString());

		((EditText) register.findViewById(R.id.tPassword)).setText("secret99");
		register.findViewById(R.id.bSubmit).performClick();
		MainActivity main = startNext(MainActivity.class);
		assertEquals("erin.fb", Account.getAccount().getString("username"));
		assertEquals("fb-token-9", Account.getAccount().getString("fb_token"));
		// The id is kept to show that the second Facebook sign-in reaches the same account.
		int id = Account.getAccount().getInt("id");

		// Logged out, the same Facebook user signs in with Facebook again, without a password.
		main.findViewById(R.id.sliding_menu_logout).performClick();
		auth = startNext(AuthActivity.class);
		// This time submit is pressed with no password typed.
		signInWithFacebook(auth).findViewById(R.id.bSubmit).performClick();
		startNext(MainActivity.class);
		assertEquals(id, Account.getAccount().getInt("id"));
		assertEquals("erin.fb", Account.getAccount().getString("username"));
	}

	/** Taps the Facebook row; Facebook answers with an open session and the profile, as authFbClick keeps them. */
	private static View signInWithFacebook(AuthActivity auth) throws Exception {
		// The Facebook row must start Facebook's LoginActivity. The test then opens the session
		// itself with token fb-token-9, sets fbData and notifies the register fragment so it
		// redraws from that profile.
		AuthTest.page(auth, LoginFragment.class).findViewById(R.id.bLoginFB).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
		Session.openActiveSessionWithAccessToken(auth, AccessToken.createFromExistingAccessToken("fb-token-9", null, null, null, null), null);
		auth.fbData = new JSONObject().put("username", "erin.fb").put("email", "erin@mail.example").put("name", "Erin Fox");
		fragment(auth, RegisterFragment.class).notifyDataSetChanged();
		return AuthTest.page(auth, RegisterFragment.class);
	}

	@Test
	public void videosRowAnswersATap() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// VideosFragment is hosted in a plain FragmentActivity. executePendingTransactions runs
		// the add at once, so the row exists before it is looked up.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VideosFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View row = host.findViewById(R.id.rowAdColony);
		assertNotNull(row);
		row.performClick();
		// The row answers a tap with a toast.
		assertEquals("Clicked me!", ShadowToast.getTextOfLatestToast());
	}
}
