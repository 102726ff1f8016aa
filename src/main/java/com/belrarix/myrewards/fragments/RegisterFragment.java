/*
 * Registration screen whose methods all cast the host to AuthActivity: it prefills the email from
 * the device accounts, fetches a refer id from "auth/refer", and posts the form to
 * "auth/register". The static referId is shared by every instance, so once a fetch succeeds, later
 * views reuse it without a request. Facebook data reaches the form only when notifyDataSetChanged
 * runs after AuthActivity has set its fbData. A successful registration stores the returned
 * account, finishes AuthActivity and opens MainActivity.
 */
package com.belrarix.myrewards.fragments;

import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.devspark.appmsg.AppMsg;
import com.facebook.Session;
import com.loopj.android.http.RequestParams;
import com.belrarix.myrewards.MyApplication;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.activities.AuthActivity;
import com.belrarix.myrewards.activities.MainActivity;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;
import com.belrarix.myrewards.models.Account;
import com.belrarix.myrewards.util.Util;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {

	private Button bSignUp;
	private EditText eUsername, ePassword, eEmail, eFullname, eReferId;
	/**
	 * Static, so it outlives fragment instances for the life of the process; it stays null until
	 * the refer call returns status 1, so a failed call is tried again at the next onViewCreated.
	 */
	static String referId;
	/**
	 * Facebook profile copied from AuthActivity by notifyDataSetChanged; null until then.
	 */
	private JSONObject fbData;
	boolean fbCallStatus = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		bSignUp = (Button) view.findViewById(R.id.bSubmit);
		
		eUsername = (EditText) view.findViewById(R.id.tUsername);
		ePassword = (EditText) view.findViewById(R.id.tPassword);
		eEmail = (EditText) view.findViewById(R.id.tEmail);
		eFullname = (EditText) view.findViewById(R.id.tFullname);
		eReferId = (EditText) view.findViewById(R.id.tReferId);
		
		// Left empty when no device account name matches the email pattern.
		eEmail.setText(getAndroidAccountEmail());
		
		bSignUp.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUpClick();
			}
		});
		
		LinearLayout signInNow = (LinearLayout) view.findViewById(R.id.bSignInNow);
		signInNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signInNowClick();
			}
		});
		
		signInNow.setOnTouchListener( new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the click listener set above
				// still receives the tap; this listener only changes the background.
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.parseColor("#74CAF5"));
						break;
					// UP has no break and falls through to CANCEL, so both a release and a cancel
					// restore the resting color.
					case MotionEvent.ACTION_UP:
						
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundColor(Color.parseColor("#b8b8b8"));
						break;
				}
				return false;
			}
		
		});
		
		LinearLayout signUpFB = (LinearLayout) view.findViewById(R.id.bSignUpFB);
		signUpFB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUpFBClick();
			}
		});
		
		signUpFB.setOnTouchListener( new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(Color.parseColor("#74CAF5"));
						break;
					// Same fall-through as the sign-in row; only the resting color differs.
					case MotionEvent.ACTION_UP:
						
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundColor(Color.parseColor("#48609A"));
						break;
				}
				return false;
			}
		
		});
		
		// Runs after the fields are bound because both branches write into eReferId.
		loadReferId();
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * load refer id
	 */
	private void loadReferId() {
		if (referId == null) {
			JSONRequest.call("auth", "refer", null, new JSONHandler() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						// Any other status leaves referId null and the field as it was.
						if (json.getInt("status") == 1) {
							referId = json.getString("data");
							eReferId.setText(referId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(json);
				}
			});
		} else {
			eReferId.setText(referId);
		}
	}
	
	/**
	 * Sends the typed fields unchanged, with no checks here, together with device details and the
	 * GCM registration id; an open Facebook session also adds its access token as "atoken".
	 */
	protected void signUpClick() {
		String regId = Util.GCMRegister(getActivity());
		
		RequestParams ps = new RequestParams();
		ps.put("username", eUsername.getText().toString());
		ps.put("password", ePassword.getText().toString());
		ps.put("email", eEmail.getText().toString());
		ps.put("fullname", eFullname.getText().toString());
		ps.put("ref_id", eReferId.getText().toString());
		ps.put("device_id", Util.getDeviceId());
		ps.put("phone_id", Util.getPhoneId());
		ps.put("system_info", Util.getSystemInfo());
		ps.put("fraud", Util.getIsGood());
		ps.put("version", ""+Util.getVersionCode());
		ps.put("gcm_regid", regId);
		
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			ps.put("atoken", session.getAccessToken());
		}
		
		// The handler takes AuthActivity's progress field, which is why the host must be
		// AuthActivity.
		JSONRequest.call("auth", "register", ps, new JSONHandler(((AuthActivity) getActivity()).progress) {

			@Override
			public void onSuccess(JSONObject json) {
				// The user left the sign-up screen before the reply came: there is no screen to
				// go on from.
				if (getActivity() == null) return;
				try {
					if (json.getInt("status") == 1) {
						
						// The auth screen is finished before MainActivity starts, so Back from the
						// dashboard does not land on it.
						getActivity().finish();
						
						// Saved before MainActivity is started so the account data is in place
						// when it opens.
						Account.setData(json.getJSONObject("data"));
						
						Intent dashboard = new Intent(MyApplication.getMyContext(), MainActivity.class);
						dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(dashboard);
					} else {
						AppMsg appmsg;
						// Earlier messages are cancelled first, so only the server's latest msg is
						// on screen.
						AppMsg.cancelAll();
						appmsg = AppMsg.makeText(getActivity(), json.getString("msg"), AppMsg.STYLE_ALERT);
						appmsg.show();
						
						setEnableToast(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(json);
			}
			
		});
	}
	
	/**
	 * Switches AuthActivity to its page 0.
	 */
	protected void signInNowClick() {
		((AuthActivity)getActivity()).goToSelectedPage(0);
	}

	/**
	 * Returns the name of the first account, in AccountManager's order, that matches the platform
	 * email pattern, or "" when none does.
	 */
	protected String getAndroidAccountEmail() {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	    android.accounts.Account[] accounts = AccountManager.get(getActivity()).getAccounts();
	    for (android.accounts.Account account : accounts) {
	        if (emailPattern.matcher(account.name).matches()) {
	            return account.name;
	        }
	    }
	    return "";
	}

	
	private void setFbDataToForm() {
		// instanceof is false for null, so the form is untouched until Facebook data arrives.
		if (fbData instanceof JSONObject) {
			try {
				bSignUp.setText("Sign Up with FB");
				// A missing key throws at its line, and fields set before it keep their new text;
				// for example, without "email" the button and username change but email and full
				// name do not.
				eUsername.setText(fbData.getString("username"));
				eEmail.setText(fbData.getString("email"));
				eFullname.setText(fbData.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected void signUpFBClick() {
		((AuthActivity)getActivity()).authFbClick();
	}
	
	/**
	 * Copies AuthActivity's fbData only when it is a non-null JSONObject, then refills the form;
	 * otherwise the form keeps what it had.
	 */
	public void notifyDataSetChanged() {
		if (((AuthActivity)getActivity()).fbData instanceof JSONObject) {
			fbData = ((AuthActivity)getActivity()).fbData;
			setFbDataToForm();
		}
	}
}
