package com.belrarix.myrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.RewardsBackend;

import com.belrarix.myrewards.activities.AuthActivity;
import com.belrarix.myrewards.activities.MainActivity;
import com.belrarix.myrewards.models.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	@Test
	public void signedOutStartOpensTheSignInScreen() throws Exception {
		startBackend();
		Robolectric.buildActivity(StartActivity.class).setup();
		startNext(AuthActivity.class);
	}

	@Test
	public void signedInStartOpensTheMainScreenWithTheAccount() throws Exception {
		startBackend();
		signIn("alice", "alice123");
		Account.setData(new JSONObject()); // a new process: only the session cookie is kept
		Robolectric.buildActivity(StartActivity.class).setup();
		startNext(MainActivity.class);
		assertEquals("alice", Account.getAccount().getString("username"));
	}

	@Test
	public void anOldVersionIsSentToTheStorePage() throws Exception {
		JSONObject seed = RewardsBackend.readSeed();
		seed.put("min_appver", 11); // the app is version 10
		startBackend(seed);
		Robolectric.buildActivity(StartActivity.class).setup();
		Intent store = waitForStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.belrarix.myrewards", store.getDataString());
		assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("New version update!"));
	}

	@Test
	public void unreachableServerShowsTheErrorScreen() throws Exception {
		System.setProperty("myrewards.api", "http://127.0.0.1:1/api/");
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitUntil(() -> screen(start).contains("Connection error"));
		assertTrue(screen(start).contains("Couldn't reach the server"));
	}
}
