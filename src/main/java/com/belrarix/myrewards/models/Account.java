/*
 * Holds the signed-in account as one static JSON object and derives display strings from it. The
 * object is replaced whenever an auth/status or updatefb reply has status 1. The getters read
 * fields such as current_point and id from whatever was stored last. The update methods post a new
 * value only once data is loaded and carries a positive id.
 */
package com.belrarix.myrewards.models;

import com.loopj.android.http.RequestParams;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
	/**
	 * Starts empty, and several methods check length() to tell whether the account has loaded yet.
	 */
	private static JSONObject data = new JSONObject();
	public static JSONObject getAccount(){
		
		return Account.getData();
	}
	public static JSONObject getData(){
		return data;
	}
	public static void setData(JSONObject data){
		Account.data = data;
	}
	
	/**
	 * Points convert at 1000 per dollar: a current_point of 2500 gives 2.5 and the string "2500.0
	 * = $2.50", because the point value keeps double formatting. Empty data or a missing key
	 * yields "$0".
	 */
	public static String getBalance(){
		if(data.length() > 0){
			try {
				NumberFormat nf = new DecimalFormat("#0.00");
				double point = Account.getAccount().getDouble("current_point");
				double balance = point / 1000.0;
				return point+" = $"+nf.format(balance);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return "$0";
	}
	
	public static String getPointCurrent(){
		if(Account.getAccount() != null){
			try {
				return Account.getAccount().getString("current_point");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return "0";
	}
	
	/**
	 * Uses the same conversion as getBalance without the points: 2500 gives "To USD: $2.50".
	 */
	public static String getToCash(){
		if(data.length() > 0){
			try {
				NumberFormat nf = new DecimalFormat("#0.00");
				double point = Account.getAccount().getDouble("current_point");
				double balance = point / 1000.0;
				return "To USD: $"+nf.format(balance);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return "To USD: $0";
	}
	
	/**
	 * A missing id throws and is logged, and no request is sent.
	 */
	public static void updateGCMRegId(String regId){
		if(data.length() > 0){
			try {
				int user_id = Account.getAccount().getInt("id");
				if( user_id > 0 ){
					RequestParams rp = new RequestParams();
					rp.put("gcm_regid", regId);
					JSONRequest.call("user", "updategcm", rp, new JSONHandler(){
						@Override
						public void onSuccess(JSONObject response) {
							try {
								response.getInt("status");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							super.onSuccess(response);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void updateFBId(String token){
		if(data.length() > 0){
			try {
				int user_id = Account.getAccount().getInt("id");
				if( user_id > 0 ){
					RequestParams rp = new RequestParams();
					rp.put("token", token);
					JSONRequest.call("user", "updatefb", rp, new JSONHandler(){
						@Override
						public void onSuccess(JSONObject response) {
							try {
								if(response.getInt("status") == 1)
									Account.setData(response.getJSONObject("data"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							super.onSuccess(response);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Makes the same auth/status refresh as the activity's reloadBalanceView without touching any
	 * views; any other status leaves data unchanged.
	 */
	public static void reloadData(){
		JSONRequest.call("auth", "status", null, new JSONHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					if(response.getInt("status") == 1)
						Account.setData( response.getJSONObject("data") );
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				super.onSuccess(response);
			}
		});
	}

	/**
	 * Both getters pass a missing-key JSONException to the caller instead of returning a default.
	 */
	public static String getId() throws JSONException {
		return Account.getData().getString("id");
	}

	public static String getRefLink() throws JSONException {
		return Account.getData().getString("reflink_short");
	}
}
