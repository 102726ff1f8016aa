/*
 * Stand-in for part of the Ralbetia ad SDK (not served by any registry): keeps the registered
 * and tracked events here, as no ad server can be reached, and reports each to the callback.
 */
package com.ralbetia;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class EventTracker extends Thread {
	static final List<String> events = new ArrayList<String>();
	private Ralbetia.EventCallbackListener callback;

	EventTracker(Context context) {
		super("RalbetiaEventTracker");
	}

	void init() {}

	void register(String name) {
		register(name, false);
	}

	void register(String name, boolean paid) {
		track(paid ? name + ":paid" : name);
	}

	synchronized void track(String event) {
		events.add(event);
		if (callback != null) callback.onFinished(Ralbetia.Status.OK);
	}

	synchronized void setCallback(Ralbetia.EventCallbackListener listener) {
		callback = listener;
	}

	static void appendDeviceParams(List<NameValuePair> params) {
		params.add(new BasicNameValuePair("device_model", Build.MODEL));
		params.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
	}
}
