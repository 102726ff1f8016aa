package com.belrarix.myrewards;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no activity at hand (requests, toasts).
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate, which runs before any activity or service starts, and null until then.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getMyContext() {
		return context;
	}
}
