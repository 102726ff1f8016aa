/*
 * Base response handler for the app's HTTP calls. It shows and dismisses an optional progress
 * dialog around each request and toasts the server's "msg" text on success. Subclasses override
 * onSuccess and call super so the toast still appears.
 */
package com.belrarix.myrewards.libs;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.belrarix.myrewards.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandler extends JsonHttpResponseHandler {
	private ProgressDialog progress;
	private boolean enableToast = true;
	
	public JSONHandler(){}
	
	public JSONHandler(ProgressDialog progress){
		this.progress = progress;
	}

	@Override
	public void onStart() {
		// The instanceof test is false for a null dialog, so handlers built without one skip this.
		if(this.progress instanceof ProgressDialog)
			progress.show();
		super.onStart();
	}

	@Override
	public void onFinish() {
		if(this.progress instanceof ProgressDialog)
			progress.dismiss();
		super.onFinish();
	}

	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		super.onFailure(e, errorResponse);
	}

	@Override
	public void onSuccess(JSONObject response) {
		// A reply without a "msg" key throws here and is only logged, and an empty msg shows
		// nothing; either way super.onSuccess still runs.
		try {
			if( this.enableToast ){
				String msg = response.getString("msg");
				 
				 if(msg.length() > 0)
					 Toast.makeText( MyApplication.getMyContext(), msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		super.onSuccess(response);
	}

	public void setProgress(ProgressDialog progress) {
		this.progress = progress;
	}

	public boolean isEnableToast() {
		return enableToast;
	}

	public void setEnableToast(boolean isShow) {
		this.enableToast = isShow;
	}

	public ProgressDialog getProgress() {
		return progress;
	}

}
