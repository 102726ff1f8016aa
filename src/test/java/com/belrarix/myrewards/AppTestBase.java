package com.belrarix.myrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.RewardsBackend;

import com.belrarix.myrewards.fragments.RegisterFragment;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;
import com.belrarix.myrewards.models.Account;
import com.belrarix.myrewards.models.Network;
import com.facebook.Session;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Runs the app under Robolectric against the backend replacement, doing the host's part: it
 * starts the activities the app asks for and lets the main looper run while requests finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowResponseHandler.class, instrumentedPackages = "com.loopj.android.http")
public abstract class AppTestBase {
	protected RewardsBackend backend;

	@Before
	public void resetProcessState() throws Exception {
		ShadowResponseHandler.pinned.clear();
		// A real process starts with these empty; the test JVM keeps statics between tests.
		Account.setData(new JSONObject());
		Network.setData(new JSONObject());
		// referId is static and not accessible here, so it is reset through reflection.
		Field referId = RegisterFragment.class.getDeclaredField("referId");
		referId.setAccessible(true);
		referId.set(null, null);
		// No Facebook session carries over from an earlier test.
		Session.setActiveSession(null);
		// Cleared through reflection because the field is not accessible from here.
		Field ralbetiaConfig = Class.forName("com.ralbetia.RalbetiaConfig").getDeclaredField("instance");
		ralbetiaConfig.setAccessible(true);
		ralbetiaConfig.set(null, null);
		com.ralbetia.Ralbetia.interstitialLoadingStarted = false;
	}

	@After
	public void stopBackend() {
		// backend is null when a test never started one.
		if (backend != null) backend.stop();
		// Cleared so that a later test without a backend does not reach a stopped one.
		System.clearProperty("myrewards.api");
	}

	protected void startBackend(JSONObject seed) throws Exception {
		backend = new RewardsBackend(seed);
		System.setProperty("myrewards.api", backend.url());
	}

	protected void startBackend() throws Exception {
		startBackend(RewardsBackend.readSeed());
	}

	/**
	 * Static, so the first step after a long pause still advances at most 100 ms.
	 */
	private static long lastStep = System.currentTimeMillis();

	/**
	 * Runs what is due on the main looper, its clock keeping pace with real time so frames
	 * (layout, scroll callbacks) and timers run too.
	 */
	protected static void stepMainLooper() throws InterruptedException {
		long now = System.currentTimeMillis();
		// The looper clock moves by the real time elapsed, capped at 100 ms per step and never
		// negative. For example, 30 ms since the last step moves it 30 ms, and 500 ms moves it 100
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, Math.min(now - lastStep, 100))));
		lastStep = now;
		// Gives the backend's thread time to answer between steps.
		Thread.sleep(2);
	}

	/** Lets the main looper run until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// After 15 s the test fails instead of hanging.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			stepMainLooper();
		}
		// Runs what is already due once the condition holds, so follow-up callbacks finish before
		// the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent waitForStartedActivity() throws Exception {
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// peek waits without consuming the intent. get then removes it, so the next call sees the
		// next start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity the app asked for, as the system would. */
	protected static <T extends Activity> T startNext(Class<T> cls) throws Exception {
		Intent intent = waitForStartedActivity();
		assertNotNull(intent.getComponent());
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps, then leaves the screen before the backend, held meanwhile, can answer. */
	protected void tapAndLeave(ActivityController<?> screen, View button) {
		synchronized (backend) { // it answers one request at a time, holding itself
			button.performClick();
			// The screen is destroyed while the backend cannot answer, so the reply arrives after
			// the screen is gone.
			screen.pause().stop().destroy();
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Sends one request through the app's request layer and returns the reply. */
	protected static JSONObject request(String controller, String action, String... params) throws Exception {
		RequestParams rp = new RequestParams();
		// params come as name, value pairs. An odd count throws.
		for (int i = 0; i < params.length; i += 2) rp.put(params[i], params[i + 1]);
		// An array, so the anonymous handler can write to it. Only onSuccess sets it, so a failed
		// request ends in the waitUntil timeout.
		final JSONObject[] reply = { null };
		JSONRequest.call(controller, action, rp, new JSONHandler() {
			@Override
			public void onSuccess(JSONObject json) {
				reply[0] = json;
			}
		});
		waitUntil(() -> reply[0] != null);
		return reply[0];
	}

	/** Signs in through the app's own request layer, as LoginFragment does. */
	protected static void signIn(String username, String password) throws Exception {
		Account.setData(request("auth", "login", "username", username, "password", password).optJSONObject("data"));
		// Confirms that the login reply was stored as the current account.
		assertEquals(username, Account.getAccount().getString("username"));
	}

	/** The texts a person sees on the activity's window. */
	protected static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	protected static String screen(Activity activity) {
		return String.join(" | ", texts(activity));
	}

	/** The texts of one list row as the adapter draws it. */
	protected static String row(ListAdapter adapter, int position) {
		List<String> out = new ArrayList<String>();
		// A fresh parent and no recycled view each time, so every row is drawn from scratch.
		collect(adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication())), out);
		return String.join(" | ", out);
	}

	protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
		// Only fragments that the activity's fragment manager holds count.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f)) return cls.cast(f);
		throw new AssertionError(cls.getSimpleName() + " not shown");
	}

	private static void collect(View view, List<String> out) {
		// Hidden and gone views are skipped together with their children, since a person would not
		// see them.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
	}
}
