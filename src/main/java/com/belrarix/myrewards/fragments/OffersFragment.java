/*
 * Lists the offer sources the user can earn from and opens the one tapped. onViewCreated gives
 * every row one shared BaseTouch and one shared BaseClick. BaseClick looks up the row's settings
 * in Network by view id and launches either the matching SDK screen or OfferWallActivity with a
 * URL. loadData asks Network to load those settings with this fragment's progress dialog, and
 * onResume initializes one SDK each time the fragment comes back to the front.
 */
package com.belrarix.myrewards.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralbetia.Ralbetia;
import com.devspark.appmsg.AppMsg;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAds;
import com.nativex.monetization.MonetizationManager;
import com.playerize.superrewards.SuperRewards;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.activities.MainActivity;
import com.belrarix.myrewards.activities.OfferWallActivity;
import com.belrarix.myrewards.models.Account;
import com.belrarix.myrewards.models.Network;
import com.belrarix.myrewards.util.BaseTouch;
import com.belrarix.myrewards.util.Util;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.tokenads.TokenAdsOf;

import net.metaps.sdk.Factory;

import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends Fragment{
	/**
	 * Created in onViewCreated, so loadData passes whatever it holds at the time it is called.
	 */
	private ProgressDialog progress;
	/**
	 * The host cast to MainActivity in onActivityCreated; BaseClick and onResume use it for
	 * launching and initializing.
	 */
	private MainActivity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate( R.layout.fragment_offers, null );
	}
	public void onViewCreated(View view, Bundle savedInstanceState) {
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading ...");
		progress.setCanceledOnTouchOutside(false);
		
		// One instance of each handler serves all rows; BaseClick tells the rows apart only by
		// v.getId().
		BaseTouch bT = new BaseTouch();
		BaseClick bC = new BaseClick();
		
		
		LinearLayout sponsorpay = (LinearLayout) view.findViewById(R.id.rowSponsorpay);
		sponsorpay.setOnTouchListener(bT);
		sponsorpay.setOnClickListener(bC);
		
		LinearLayout ralbetia = (LinearLayout) view.findViewById(R.id.rowRalbetia);
		ralbetia.setOnTouchListener(bT);
		ralbetia.setOnClickListener(bC);
		
		LinearLayout tokenads = (LinearLayout) view.findViewById(R.id.rowTokenAds);
		tokenads.setOnTouchListener(bT);
		tokenads.setOnClickListener(bC);
		
		LinearLayout everbadge = (LinearLayout) view.findViewById(R.id.rowEverBadge);
		everbadge.setOnTouchListener(bT);
		everbadge.setOnClickListener(bC);
		
		LinearLayout paymentWall = (LinearLayout) view.findViewById(R.id.rowPaymentWall);
		paymentWall.setOnTouchListener(bT);
		paymentWall.setOnClickListener(bC);
		
		LinearLayout superSonicAds = (LinearLayout) view.findViewById(R.id.rowSuperSonicAds);
		superSonicAds.setOnTouchListener(bT);
		superSonicAds.setOnClickListener(bC);
		
		LinearLayout superRewards = (LinearLayout) view.findViewById(R.id.rowSuperRewards);
		superRewards.setOnTouchListener(bT);
		superRewards.setOnClickListener(bC);
		
		LinearLayout flurry = (LinearLayout) view.findViewById(R.id.rowFlurry);
		flurry.setOnTouchListener(bT);
		flurry.setOnClickListener(bC);
		
		LinearLayout metaps = (LinearLayout) view.findViewById(R.id.rowMetaps);
		metaps.setOnTouchListener(bT);
		metaps.setOnClickListener(bC);

		LinearLayout nativeX = (LinearLayout) view.findViewById(R.id.rowNativeX);
		nativeX.setOnTouchListener(bT);
		nativeX.setOnClickListener(bC);
		
		LinearLayout adColony = (LinearLayout) view.findViewById(R.id.rowAdColony);
		adColony.setOnTouchListener(bT);
		adColony.setOnClickListener(bC);
		
		LinearLayout viRool = (LinearLayout) view.findViewById(R.id.rowViRool);
		viRool.setOnTouchListener(bT);
		viRool.setOnClickListener(bC);
		
		LinearLayout trialPay = (LinearLayout) view.findViewById(R.id.rowTrialPay);
		trialPay.setOnTouchListener(bT);
		trialPay.setOnClickListener(bC);
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	public void loadData(){
		Network.loadData(progress);
	}
	
	public class BaseClick implements View.OnClickListener{
		View v;

		@Override
		public void onClick(View v) {
			// Network is keyed by the row's view id; a null entry falls through to the "coming
			// soon" message at the end.
			JSONObject net = Network.getItem(v.getId());
			if(net != null){
				String appId = "";
				String uid = "";
				// A missing "app_key" leaves appId empty, and an empty appId or user id makes the
				// click do nothing.
				try {
					appId = net.getString("app_key");
					uid = Account.getId();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(appId.equals("")||uid.equals(""))
					return;
				// Each row id picks its own launch path; an id not listed here does nothing even
				// when Network has an entry for it.
				switch(v.getId()){
				case R.id.rowSponsorpay:
					Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(activity, uid, true, appId);
					startActivityForResult(offerWallIntent, 0xff); 
					break;
				case R.id.rowSuperSonicAds:
					// The web-based rows read "app_src" as the page URL and open OfferWallActivity
					// with a title, an icon and that URL; a missing "app_src" skips the launch
					// silently.
					try {
						String url = net.getString("app_src");
						Intent intent = new Intent(activity, OfferWallActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("actionBarTitle", "Earn SuperSonicAds").putExtra("actionBarIcon", R.drawable.icon_supersonic).putExtra("offerWallUrl", url);
						startActivity(intent);
					} catch (JSONException e) {}
					break;
				case R.id.rowPaymentWall:
					try {
						String url = net.getString("app_src");
						Intent intent = new Intent(activity, OfferWallActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("actionBarTitle", "Earn PaymentWall").putExtra("actionBarIcon", R.drawable.icon_paymentwall).putExtra("offerWallUrl", url);
						startActivity(intent);
					} catch (JSONException e) {}
					break;
				case R.id.rowSuperRewards:
					SuperRewards sr = new SuperRewards(getResources(), activity.getPackageName());
					sr.showOffers(activity, appId, uid);
					break;
				case R.id.rowEverBadge:
					try {
						String url = net.getString("app_src");
						Intent intent = new Intent(activity, OfferWallActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("actionBarTitle", "Earn EverBadge").putExtra("actionBarIcon", R.drawable.icon_ever_badge).putExtra("offerWallUrl", url);
						startActivity(intent);
					} catch (JSONException e) {}
					break;
				case R.id.rowNativeX:
					MonetizationManager.showWebOfferWall();
					break;
				case R.id.rowAdColony:
					activity.callAdColony(uid);
					break;
				case R.id.rowViRool:
					try {
						String url = net.getString("app_src");
						Intent intent = new Intent(activity, OfferWallActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("actionBarTitle", "Earn ViRool").putExtra("actionBarIcon", R.drawable.icon_virool).putExtra("offerWallUrl", url);
						startActivity(intent);
					} catch (JSONException e) {}
					break;
				case R.id.rowTrialPay:
					// The URL is built from appId and uid plus Util's getVersionName, getDeviceId,
					// getPhoneId and getWifiMac values, joined as query parameters.
					String url = "https://www.trialpay.com/dispatch/" + appId + "?sid=" + uid + "&appver="
							+ Util.getVersionName()
							+ "&androidid=" + Util.getDeviceId()
							+ "&imei=" + Util.getPhoneId() 
							+ "&mac=" + Util.getWifiMac();
					Intent intent = new Intent(activity, OfferWallActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("actionBarTitle", "Earn TrialPay").putExtra("actionBarIcon", R.drawable.icon_tp).putExtra("offerWallUrl", url);
					startActivity(intent);
					break;
				case R.id.rowRalbetia:
					// The app is registered and the user id set before showAds, so the shown ads
					// carry this user's id.
					Ralbetia.registerApp(activity, "YOUR_RALBETIA_APP_KEY");
					Ralbetia.setUserId(uid);
					Ralbetia.showAds(activity, "YOUR_RALBETIA_PLACEMENT_ID", new Ralbetia.RalbetiaListener() {
						@Override
						public void onFinished(Ralbetia.Status adStatus) {}
					});
					break;
				case R.id.rowTokenAds:
					// showOffers is wrapped in a catch-all, so any failure is only printed and the
					// click ends quietly.
					TokenAdsOf tokenAdsOfferWall = new TokenAdsOf(activity, appId, null, "YOUR_TOKENADS_SECRET", uid);
					try{
						tokenAdsOfferWall.showOffers();
					}catch(Exception e){e.printStackTrace();}
					break;
				case R.id.rowFlurry:
					// Fetches into a FrameLayout made for this click, then displays from the same
					// "RewardSpace" space.
					FrameLayout adLayout = new FrameLayout(activity);
					FlurryAds.fetchAd(activity, "RewardSpace", adLayout, FlurryAdSize.FULLSCREEN);
					FlurryAds.displayAd(activity, "RewardSpace", adLayout);
					break;
				case R.id.rowMetaps:
					Factory.launchOfferWall(activity, uid, null);
					break;
				}
			}else{
				// Shown when Network holds no entry for the tapped row.
				AppMsg.makeText(getActivity(), "This Page will comming soon ...", AppMsg.STYLE_CONFIRM).show();
			}
		}
	}

	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; activity is set in onActivityCreated, which comes earlier in the
		// lifecycle, so it is not null here.
		Factory.initialize(activity, null, "YOUR_METAPS_USER_ID", "YOUR_METAPS_APP_ID", "YOUR_METAPS_APP_KEY", 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    public void onStop() {
        super.onStop();
    }
}
