package com.belrarix.myrewards.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;

import com.belrarix.myrewards.MyApplication;
import com.belrarix.myrewards.R;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;

/**
 * Device and package facts sent with sign-up and offer requests, the push registration, and the
 * pages a recreated activity's pager gets back.
 */
public class Util {
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Looks up this app's own package, so NameNotFoundException is rethrown unchecked instead of
	 * being handled.
	 */
	private static PackageInfo getPackageInfo() {
		// Needs MyApplication.onCreate to have run first.
		Context context = MyApplication.getMyContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	public static String getVersionName() {
		return getPackageInfo().versionName;
	}

	/**
	 * Returns the stored push registration id; when there is none yet it asks the push service
	 * for one, which arrives later through GCMIntentService, and returns "".
	 */
	public static String GCMRegister(Context context) {
		String regId = GCMRegistrar.getRegistrationId(context);
		if (regId.equals("")) {
			GCMRegistrar.register(context, GCM_SENDER_ID);
		}
		return regId;
	}

	public static String getDeviceId() {
		String id = Settings.Secure.getString(MyApplication.getMyContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be missing. Returning "" keeps callers free of null.
		return id == null ? "" : id;
	}

	public static String getPhoneId() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getMyContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the id needs the phone-state permission. Without it, or when the id is null, the
		// result is "".
		try {
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getSystemInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
	}

	/**
	 * "1" for a device without a su binary, "0" for a rooted one.
	 */
	public static String getIsGood() {
		String[] suPaths = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
		// A device counts as rooted as soon as any one of these paths exists.
		for (String path : suPaths) {
			if (new File(path).exists()) return "0";
		}
		return "1";
	}

	public static String getWifiMac() {
		WifiManager wm = (WifiManager) MyApplication.getMyContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		// No connection info and no MAC address both give "".
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}

	/**
	 * The page a FragmentPagerAdapter on R.id.pager shows at this position: once the activity is
	 * recreated, the fragment that the fragment manager restored under the adapter's tag, else the
	 * given new one.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T pagerPage(FragmentManager fm, int position, T page) {
		// This is FragmentPagerAdapter's own tag format, so it must match for restored pages to be
		// found. For example, position 1 gives "android:switcher:" + R.id.pager + ":1".
		Fragment restored = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		// Unchecked cast: the caller must pass the type the pager holds at this position.
		return restored == null ? page : (T) restored;
	}
}
