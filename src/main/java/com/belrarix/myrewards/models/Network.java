/*
 * Caches the per-network configuration returned by user/load_network as one static JSON object.
 * loadData fetches it, and getItem maps a row view id to that network's sub-object in the cache.
 */
package com.belrarix.myrewards.models;

import android.app.ProgressDialog;

import com.belrarix.myrewards.R;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Network {
	/**
	 * Stays empty until a load succeeds, and loadData uses that emptiness as its only guard.
	 */
	private static JSONObject data = new JSONObject();
	
	public static JSONObject getData(){
		return data;
	}
	public static void setData(JSONObject data){
		Network.data = data;
	}
	
	/**
	 * Each case reads one fixed key. An unknown id returns null. A key absent from data also
	 * returns null after the exception is logged, so every lookup gives null while data is empty.
	 */
	public static JSONObject getItem(int index){
		switch ( index ) {
			case R.id.rowTrialPay:
					try {
						return data.getJSONObject("trialpay");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
			case R.id.rowSponsorpay:
				try {
					return data.getJSONObject("sponsorpay");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rowRalbetia:
				try {
					return data.getJSONObject("ralbetia");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rowMetaps:
				try {
					return data.getJSONObject("metaps");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rowFlurry:
				try {
					return data.getJSONObject("flurry");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rowTokenAds:
				try {
					return data.getJSONObject("tokenads");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rowSuperSonicAds:
				try {
					return data.getJSONObject("supersonicads");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rowPaymentWall:
				try {
					return data.getJSONObject("paymentwall");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rowSuperRewards:
				try {
					return data.getJSONObject("srpoints");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rowEverBadge:
				try {
					return data.getJSONObject("everbadge");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rowNativeX:
				try {
					return data.getJSONObject("nativex");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rowAdColony:
				try {
					return data.getJSONObject("adcolony");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.rowViRool:
				try {
					return data.getJSONObject("virool");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
		
		return null;
	}
	
	public static void loadData(final ProgressDialog proDialog){
		// Fetches only while data is empty, so later calls reuse the cache. JSONHandler shows and
		// dismisses the dialog if one is given. A reply with a status other than 1 leaves data
		// empty, so the next call tries again.
		if(data.length() == 0){
			JSONRequest.call("user", "load_network", null, new JSONHandler(proDialog) {
				@Override
				public void onSuccess(JSONObject response) {
					try {
						if(response.getInt("status") == 1)
							Network.setData( response.getJSONObject("data") );
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					super.onSuccess(response);
				}
			});
		}
	}

}
