/*
 * Decides where the app starts by asking the server for the login status of this install. onCreate
 * sends the app's version code to the "auth/status" endpoint. A status of 1 loads the account data
 * and opens the main screen. A "Need update!" message sends the user to the Play Store page, and
 * any other reply opens the login screen. A failed request swaps in the error layout instead.
 */
package com.belrarix.myrewards;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nativex.common.Log;
import com.belrarix.myrewards.activities.AuthActivity;
import com.belrarix.myrewards.activities.MainActivity;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;
import com.belrarix.myrewards.models.Account;
import com.belrarix.myrewards.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

        RequestParams params = new RequestParams();
        // The version code goes as a string so the server can answer that this build is too old.
        params.put("appver", ""+Util.getVersionCode());

        // Only the JSON handler callbacks move the user on; until one fires, the start layout
        // stays visible.
        JSONRequest.call("auth", "status", params, new JSONHandler(){
            @Override
            public void onSuccess(JSONObject response) {
                Log.e(response.toString());
                try {
                    int status = response.getInt("status");
                    // user already logged in, redirect to main page
                    if(status == 1){
                        // finish only marks the activity for closing, so the rest of this callback
                        // still runs and stores the account data before MainActivity starts.
                        StartActivity.this.finish();
                        Account.setData(response.getJSONObject("data"));

                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // CLEAR_TOP drops any copy of the target activity's stack entries above it
                        // so the user lands on a single fresh screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else {
                        String msg = response.getString("msg");
                        // The update case is picked by exact text match on the server message; any
                        // other wording falls through to the login branch.
                        if(msg.equals("Need update!")) {
                            // Turns off the handler's toast setting so this branch's own toast is
                            // the only one shown.
                            this.setEnableToast(false);
                            Toast.makeText(MyApplication.getMyContext(), "New version update! Please download at Google Play first!", Toast.LENGTH_LONG).show();
                            
                            Uri uri = Uri.parse("market://details?id=" + MyApplication.getMyContext().getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                // The activity is finished before the Play Store launch is tried,
                                // so if no market app exists the user sees only the "Couldn't
                                // launch" toast.
                                StartActivity.this.finish();
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MyApplication.getMyContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            // not yet logged in; redirect to login page
                            StartActivity.this.finish();
                            Intent intent = new Intent(getApplicationContext(), AuthActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // A reply without "status", "data" or "msg" only prints the stack trace and
                    // leaves the user on the start screen.
                    e.printStackTrace();
                }
                // The base handler's onSuccess runs in every case, after any branch above.
                super.onSuccess(response);
            }
            @Override
            public void onFailure(Throwable e) {
                // A network or server failure replaces the start screen with the error layout; no
                // retry is made here.
                StartActivity.this.setContentView(R.layout.activity_error);
                super.onFailure(e);
            }
        });


	}
	
}
