/*
 * Drives the sign-in, sign-up and log-out flows under Robolectric against the backend each test
 * starts first. The login and register fragments are filled through the static helpers page and
 * type, their submit buttons are clicked, and the test then checks which activity starts, what
 * text the screen shows, or what Account holds. page and type are package-visible statics, so
 * MoreScreensTest reuses page for its Facebook flow. A wrong sign-in or an abandoned screen must
 * start no activity, which is checked through the application shadow's next started activity.
 */
package com.belrarix.myrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrarix.myrewards.activities.AuthActivity;
import com.belrarix.myrewards.activities.MainActivity;
import com.belrarix.myrewards.fragments.LoginFragment;
import com.belrarix.myrewards.fragments.RegisterFragment;
import com.belrarix.myrewards.models.Account;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AuthTest extends AppTestBase {

	/**
	 * Fragment.getView is null until the fragment has built its view, so callers open a page
	 * first, for example by clicking bSignUpNow before asking for RegisterFragment.
	 */
	static View page(AuthActivity auth, Class<? extends Fragment> cls) {
		return fragment(auth, cls).getView();
	}

	/**
	 * Throws ClassCastException if id names a view that is not an EditText, and
	 * NullPointerException if page has no view with that id.
	 */
	static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/**
	 * Builds a fresh AuthActivity through setup, fills the login page and taps submit without
	 * waiting for the reply. Callers wait for the outcome themselves and get the activity back to
	 * inspect its screen.
	 */
	private AuthActivity signInWith(String username, String password) {
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
		View login = page(auth, LoginFragment.class);
		type(login, R.id.tUsername, username);
		type(login, R.id.tPassword, password);
		login.findViewById(R.id.bSubmit).performClick();
		return auth;
	}

	@Test
	public void rightPasswordOpensTheMainScreenWithTheAccountInTheMenu() throws Exception {
		startBackend();
		signInWith("alice", "alice123");
		MainActivity main = startNext(MainActivity.class);
		// In the menu, tIdDate, tDesc and tEmail are expected to show the account's full name,
		// username and email, in that order.
		assertEquals("Alice Walker", ((TextView) main.findViewById(R.id.tIdDate)).getText().toString());
		assertEquals("alice", ((TextView) main.findViewById(R.id.tDesc)).getText().toString());
		assertEquals("alice@mail.example", ((TextView) main.findViewById(R.id.tEmail)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		startBackend();
		AuthActivity auth = signInWith("alice", "nope");
		// The refusal text comes from the server and is awaited on the auth screen. A null
		// next-started activity then shows that the refused reply opened no other screen.
		waitUntil(() -> screen(auth).contains("Wrong username or password!"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void leavingBeforeTheReplyOpensNothing() throws Exception {
		startBackend();
		ActivityController<AuthActivity> signIn = Robolectric.buildActivity(AuthActivity.class).setup();
		View login = page(signIn.get(), LoginFragment.class);
		type(login, R.id.tUsername, "alice");
		type(login, R.id.tPassword, "alice123");
		// The tap is followed at once by leaving the activity, so the sign-in reply arrives after
		// the screen is gone.
		tapAndLeave(signIn, login.findViewById(R.id.bSubmit));

		// A second AuthActivity covers the register path in the same way. bSignUpNow switches to
		// the register page, whose fields only exist after that click.
		ActivityController<AuthActivity> signUp = Robolectric.buildActivity(AuthActivity.class).setup();
		page(signUp.get(), LoginFragment.class).findViewById(R.id.bSignUpNow).performClick();
		View register = page(signUp.get(), RegisterFragment.class);
		type(register, R.id.tUsername, "zed");
		type(register, R.id.tPassword, "secret99");
		type(register, R.id.tEmail, "zed@mail.example");
		tapAndLeave(signUp, register.findViewById(R.id.bSubmit));

		// The main looper is stepped for two seconds of wall-clock time so both replies are
		// delivered and handled. Only after that does a null next-started activity show that
		// neither reply opened a screen.
		long end = System.currentTimeMillis() + 2000; // both replies come and go
		while (System.currentTimeMillis() < end) stepMainLooper();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void signUpFillsTheFormAndRefusesATakenUsername() throws Exception {
		startBackend();
		// A Google account on the device, whose address the register form is expected to prefill
		// as the email.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new android.accounts.Account("dave@mail.example", "com.google"));
		// A visit to alice's invite link from this device.
		signIn("alice", "alice123");
		HttpURLConnection visit = (HttpURLConnection) new URL(Account.getRefLink()).openConnection();
		// The 200 reply confirms the visit was made before the register page opens. The refer id
		// 1001 expected below is alice's account id.
		assertEquals(200, visit.getResponseCode());

		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
		page(auth, LoginFragment.class).findViewById(R.id.bSignUpNow).performClick();
		View register = page(auth, RegisterFragment.class);
		// The refer id fills in asynchronously, so the test waits for it instead of asserting at
		// once.
		waitUntil(() -> ((EditText) register.findViewById(R.id.tReferId)).getText().toString().equals("1001"));
		assertEquals("dave@mail.example", ((EditText) register.findViewById(R.id.tEmail)).getText().toString());

		// "bob" already belongs to a seeded account, so the first submit must be refused. The same
		// form is then resubmitted with only the username changed.
		type(register, R.id.tUsername, "bob");
		type(register, R.id.tPassword, "secret99");
		type(register, R.id.tFullname, "Dave Park");
		register.findViewById(R.id.bSubmit).performClick();
		waitUntil(() -> screen(auth).contains("Username already exists!"));

		type(register, R.id.tUsername, "dave");
		register.findViewById(R.id.bSubmit).performClick();
		startNext(MainActivity.class);
		// The new account holds the typed username and the email that was prefilled from the
		// device account.
		assertEquals("dave", Account.getAccount().getString("username"));
		assertEquals("dave@mail.example", Account.getAccount().getString("email"));
	}

	@Test
	public void logOutFromTheMenuEndsTheSession() throws Exception {
		startBackend();
		signIn("alice", "alice123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logout from the sliding menu must start AuthActivity and finish the main screen.
		main.findViewById(R.id.sliding_menu_logout).performClick();
		startNext(AuthActivity.class);
		assertTrue(main.isFinishing());

		// A fresh StartActivity must also lead to AuthActivity, which shows the session itself was
		// ended and not only the screen closed.
		Robolectric.buildActivity(StartActivity.class).setup();
		startNext(AuthActivity.class);
	}
}
