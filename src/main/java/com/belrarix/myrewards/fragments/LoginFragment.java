/*
 * Sign-in screen hosted by AuthActivity. It posts the typed username and password to the
 * "auth"/"login" call and, on success, stores the returned account data and opens MainActivity.
 * The other two rows hand off to the host activity, one to authFbClick and one to its page 1. Each
 * of those rows changes its background while pressed.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.devspark.appmsg.AppMsg;
import com.loopj.android.http.RequestParams;
import com.belrarix.myrewards.MyApplication;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.activities.AuthActivity;
import com.belrarix.myrewards.activities.MainActivity;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;
import com.belrarix.myrewards.models.Account;
import com.belrarix.myrewards.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment{
	EditText username,password;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Util.GCMRegister runs each time the view is built, before the layout is inflated.
		Util.GCMRegister(getActivity());
		return inflater.inflate(R.layout.fragment_login, null);
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState){
	
		Button login = (Button) view.findViewById(R.id.bSubmit);
		
		username = (EditText) view.findViewById(R.id.tUsername);
		password = (EditText) view.findViewById(R.id.tPassword);
		// The fields are read when the button is tapped, so the request carries the text at that
		// moment; empty fields go out as empty strings.
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams ps = new RequestParams();
				ps.put("username", username.getText().toString());
				ps.put("password", password.getText().toString());
				// Casts the host to AuthActivity to share its progress dialog, so this fragment
				// must be hosted by AuthActivity.
				JSONRequest.call("auth", "login", ps , new JSONHandler(((AuthActivity)getActivity()).progress){
					@Override
					public void onSuccess(JSONObject json) {
						// The user left the sign-in screen before the reply came: there is no
						// screen to go on from.
						if (getActivity() == null) return;
						try {
							int status = json.getInt("status");
							// Status 1 is success: the sign-in activity is finished, the reply's
							// "data" object goes to Account, and MainActivity is started with
							// CLEAR_TOP.
							if(status == 1){
								getActivity().finish();
								Account.setData(json.getJSONObject("data"));
								Intent dashboard = new Intent(MyApplication.getMyContext(), MainActivity.class);
								dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(dashboard);
							}else{
								// Any other status shows the server's "msg" as an alert and calls
								// setEnableToast(false) on the handler before super.onSuccess
								// runs.
								AppMsg.makeText(getActivity(), json.getString("msg"), AppMsg.STYLE_ALERT).show();
								setEnableToast(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						super.onSuccess(json);
					}
				});
			}
		});
		
		LinearLayout signInFB = (LinearLayout) view.findViewById(R.id.bLoginFB);
		signInFB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signInFBClick();
			}
		});
		// Returning false leaves the touch unconsumed, so the click listener above still fires;
		// the colors only give press feedback.
		signInFB.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    switch (event.getAction()) {
			    case MotionEvent.ACTION_DOWN:
			    	v.setBackgroundColor(Color.parseColor("#74CAF5"));
			        break;
			    case MotionEvent.ACTION_UP:
			    case MotionEvent.ACTION_CANCEL:
			    	v.setBackgroundColor(Color.parseColor("#48609A"));
			        break;
			    }
		        return false;
			}
		});
		
		final LinearLayout registerNow = (LinearLayout) view.findViewById(R.id.bSignUpNow);
		registerNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUpNowClick();
			}
		});
		
		registerNow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    switch (event.getAction()) {
			    case MotionEvent.ACTION_DOWN:
			    	v.setBackgroundColor(Color.parseColor("#74CAF5"));
			        break;
			    case MotionEvent.ACTION_UP:
			    case MotionEvent.ACTION_CANCEL:
			    	// On release or cancel this row goes back to its own resting color, which
			    	// differs from the other row's.
			    	v.setBackgroundColor(Color.parseColor("#b8b8b8"));
			        break;
			    }
		        return false;
			}
		});
		
		
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Relies on the host pager's numbering, in which page 1 is the sign-up page.
	 */
	protected void signUpNowClick() {
		((AuthActivity)getActivity()).goToSelectedPage(1);
	}

	protected void signInFBClick(){
		((AuthActivity)getActivity()).authFbClick();
	}
}
