/*
 * Side menu of the logged-in screens: it makes sure a Facebook Session is active, fills a header
 * from the stored account, and wires each menu row to one shared touch listener and one shared
 * click listener. The click listener dispatches on the row's view id. Six of the rows close the
 * menu through the host SlidingFragmentActivity and open their activity with
 * FLAG_ACTIVITY_CLEAR_TOP. Logout instead waits for the server, closes the Facebook session and
 * returns to AuthActivity.
 */
package com.belrarix.myrewards.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.widget.ProfilePictureView;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.belrarix.myrewards.MyApplication;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.activities.AboutActivity;
import com.belrarix.myrewards.activities.AuthActivity;
import com.belrarix.myrewards.activities.FeedbackActivity;
import com.belrarix.myrewards.activities.HistoryActivity;
import com.belrarix.myrewards.activities.MyInvitesActivity;
import com.belrarix.myrewards.activities.ProfileActivity;
import com.belrarix.myrewards.activities.RewardActivity;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;
import com.belrarix.myrewards.models.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidingFragment extends Fragment {
	
	LinearLayout smLogout, smProfile, smReward, smHistories, smInvites, smFeedback, smSetting, smAbout;
	/**
	 * Root of the inflated menu; setupViewFragment and setupHeader look up views in it, so it must
	 * be assigned before they run.
	 */
	View myFragmentView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		myFragmentView = inflater.inflate(R.layout.sliding_menu, container, false);
		
		// Turns off the Facebook SDK's logging behaviors before any session work.
		Settings.clearLoggingBehaviors();
		
		// Keeps an already active session; otherwise restores one from the saved state or creates
		// a new one, and makes it active so later Session.getActiveSession() calls, such as the
		// one in logout, find a session.
		Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(getActivity(), null, null, savedInstanceState);
            }
            if (session == null) {
                session = new Session(getActivity());
            }
            Session.setActiveSession(session);
        }

		// Must come after the inflate above because it reads myFragmentView.
		setupViewFragment();
		return myFragmentView;
	}
    
	private void setupViewFragment() {
		setupHeader();
		// One listener of each kind serves every row; the click listener tells rows apart by view
		// id.
		BaseSlidingTouch bT = new BaseSlidingTouch();
		BaseSlidingClick bC = new BaseSlidingClick();
		
		smLogout = (LinearLayout) myFragmentView.findViewById(R.id.sliding_menu_logout);
		smLogout.setOnTouchListener(bT);
		smLogout.setOnClickListener(bC);
		
		smProfile = (LinearLayout) myFragmentView.findViewById(R.id.sliding_menu_profile);
		smProfile.setOnTouchListener(bT);
		smProfile.setOnClickListener(bC);
		
		smHistories = (LinearLayout) myFragmentView.findViewById(R.id.sliding_menu_histories);
		smHistories.setOnTouchListener(bT);
		smHistories.setOnClickListener(bC);
		
		smReward = (LinearLayout) myFragmentView.findViewById(R.id.sliding_menu_withdraw);
		smReward.setOnTouchListener(bT);
		smReward.setOnClickListener(bC);
		
		smInvites = (LinearLayout) myFragmentView.findViewById(R.id.sliding_menu_invites);
		smInvites.setOnTouchListener(bT);
		smInvites.setOnClickListener(bC);
		
		smFeedback = (LinearLayout) myFragmentView.findViewById(R.id.sliding_menu_feedback);
		smFeedback.setOnTouchListener(bT);
		smFeedback.setOnClickListener(bC);
		
		smAbout = (LinearLayout) myFragmentView.findViewById(R.id.sliding_menu_about);
		smAbout.setOnTouchListener(bT);
		smAbout.setOnClickListener(bC);
	}
	
	private void setupHeader() {
		TextView tFullname = (TextView) myFragmentView.findViewById(R.id.tIdDate);
		TextView tUsername = (TextView) myFragmentView.findViewById(R.id.tDesc);
		TextView tEmail = (TextView) myFragmentView.findViewById(R.id.tEmail);
		
		try {
			// A positive fb_id shows the Facebook picture. If any account key is missing, getLong
			// or getString throws and the remaining header fields stay blank.
			long fbID = Account.getAccount().getLong("fb_id");
			// Zero or a negative value means no Facebook id, so the picture view gets no profile
			// id.
			if (fbID > 0) {
				ProfilePictureView pic = (ProfilePictureView) myFragmentView.findViewById(R.id.fbProfilePic);
				pic.setProfileId(""+fbID);
			}
			
			tFullname.setText(Account.getAccount().getString("fullname"));
			tUsername.setText(Account.getAccount().getString("username"));
			tEmail.setText(Account.getAccount().getString("email"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static because it needs nothing from the fragment. It highlights the row on press and
	 * restores the background on release or cancel, returning false so the click still fires.
	 */
	public static class BaseSlidingTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(v.getResources().getColor(R.color.row_background_ontouch));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundColor(Color.parseColor("#F9F9F9"));
				break;
			}
			return false;
		}
		
	}
	
	/**
	 * Inner, not static, so its actions can call the fragment's getActivity and startActivity; ids
	 * missing from the switch are ignored.
	 */
	public class BaseSlidingClick implements View.OnClickListener {
		View v;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sliding_menu_profile:
				doProfile();
				break;
			case R.id.sliding_menu_withdraw:
				doReward();
				break;
			case R.id.sliding_menu_histories:
				doHistories();
				break;
			case R.id.sliding_menu_invites:
				doInvites();
				break;
			case R.id.sliding_menu_logout:
				doLogout();
				break;
			case R.id.sliding_menu_feedback:
				doFeedback();
				break;
			case R.id.sliding_menu_about:
				doAbout();
				break;
			}
		}

		/**
		 * Each navigation method first toggles the host's sliding menu, which is open while a row
		 * is tapped, then starts its target; a host that is not a SlidingFragmentActivity makes
		 * the cast throw.
		 */
		private void doAbout() {
			((SlidingFragmentActivity)getActivity()).toggle();
			Intent intent = new Intent(MyApplication.getMyContext(), AboutActivity.class);
			// If the target is already in the task, the activities above it are closed rather than
			// a second copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		private void doFeedback() {
			((SlidingFragmentActivity)getActivity()).toggle();
			Intent intent = new Intent(MyApplication.getMyContext(), FeedbackActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		private void doInvites() {
			((SlidingFragmentActivity)getActivity()).toggle();
			Intent intent = new Intent(MyApplication.getMyContext(), MyInvitesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		private void doReward() {
			((SlidingFragmentActivity)getActivity()).toggle();
			Intent intent = new Intent(MyApplication.getMyContext(), RewardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		private void doHistories() {
			((SlidingFragmentActivity)getActivity()).toggle();
			Intent intent = new Intent(MyApplication.getMyContext(), HistoryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		protected void doLogout() {
			// The menu is not toggled here; the steps below run only once the logout call reports
			// success.
			JSONRequest.call("auth", "logout", null, new JSONHandler() {
				@Override
				public void onSuccess(JSONObject json) {
					// logout status is ignored
					getActivity().finish();
					
					// Closes the Facebook session and clears its token so the next login starts
					// fresh; a session that is already closed is left alone.
					Session session = Session.getActiveSession();
					if (!session.isClosed()) {
						session.closeAndClearTokenInformation();
					}
					// Leaves the logged-in screens and goes back to the auth screen.
					Intent intent = new Intent(MyApplication.getMyContext(), AuthActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					super.onSuccess(json);
				}
			});
		}

		protected void doProfile() {
			((SlidingFragmentActivity)getActivity()).toggle();
			
			Intent intent = new Intent(MyApplication.getMyContext(), ProfileActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
	}
}
