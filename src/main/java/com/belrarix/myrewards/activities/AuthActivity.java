/*
 * Hosts a two-page pager for sign-in and sign-up and drives Facebook sign-in. onCreate makes sure
 * a session is active. authFbClick opens that session for read with the email permission, and the
 * status callback fetches the "me" profile once the session is open. A returned user is kept in
 * fbData, the sign-up fragment is notified and the pager moves to page 1. onActivityResult hands
 * Facebook's login result to the active session, and onSaveInstanceState stores that session so a
 * recreated activity can restore it.
 */
package com.belrarix.myrewards.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.fragments.LoginFragment;
import com.belrarix.myrewards.fragments.RegisterFragment;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Sign-in (page 0) and sign-up (page 1), with Facebook sign-in filling the sign-up form.
 */
public class AuthActivity extends SherlockFragmentActivity {
	public ProgressDialog progress;
	/**
	 * Null until a profile request returns a user; each later success replaces it with the raw
	 * Graph user JSON.
	 */
	public JSONObject fbData;

	AuthFragmentAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;

	/**
	 * Runs on every session state change, including the one delivered through onActivityResult
	 * after Facebook's login screen; only an opened session leads to a profile request, so closed
	 * or failed states do nothing.
	 */
	private Session.StatusCallback fbCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened())
				requestFbProfile(session);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themed_titles);

		progress = new ProgressDialog(this);
		progress.setMessage("Loading ...");
		progress.setCanceledOnTouchOutside(false);

		// The sign-up page reads the active session, so there is always one, as in the sliding menu.
		Session session = Session.getActiveSession();
		// An existing active session is static and reused as is; otherwise one is restored from
		// saved state, which also attaches fbCallback, or else a new unopened session is made.
		if (session == null) {
			if (savedInstanceState != null)
				session = Session.restoreSession(this, null, fbCallback, savedInstanceState);
			if (session == null)
				session = new Session(this);
			Session.setActiveSession(session);
		}

		mAdapter = new AuthFragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
	}

	/**
	 * Moves the pager through the indicator: 0 is sign-in and 1 is sign-up, in the adapter's
	 * order.
	 */
	public void goToSelectedPage(int position) {
		mIndicator.setCurrentItem(position);
	}

	/**
	 * Opens a Facebook session (Facebook's login screen when needed), then asks for the profile.
	 */
	public void authFbClick() {
		Session session = Session.getActiveSession();
		// A closed session cannot be reopened, so a new one replaces it; an already opened session
		// skips the login screen and asks for the profile at once.
		if (session == null || session.isClosed()) {
			session = new Session(this);
			Session.setActiveSession(session);
		}
		if (session.isOpened())
			requestFbProfile(session);
		else
			session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("email")).setCallback(fbCallback));
	}

	private void requestFbProfile(Session session) {
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// A null user, for example from a failed request, leaves fbData and the current
				// page unchanged.
				if (user != null) {
					fbData = user.getInnerJSONObject();
					// fbData is set first so the sign-up fragment sees the new profile when it is
					// notified.
					mAdapter.registerFragment.notifyDataSetChanged();
					goToSelectedPage(1);
				}
			}
		}).executeAsync();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, a session opened through Facebook's login screen would not get
		// the result and fbCallback would not run.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This is what onCreate reads back through restoreSession after the activity is recreated.
		Session.saveSession(Session.getActiveSession(), outState);
	}

	/**
	 * Both fragments are created once per adapter and handed out by position; any position other
	 * than 1 gets the sign-in page.
	 */
	static class AuthFragmentAdapter extends FragmentPagerAdapter {
		private static final String[] CONTENT = new String[] { "SIGN IN", "SIGN UP" };
		LoginFragment loginFragment = new LoginFragment();
		RegisterFragment registerFragment = new RegisterFragment();

		AuthFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return position == 1 ? registerFragment : loginFragment;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}
	}
}
