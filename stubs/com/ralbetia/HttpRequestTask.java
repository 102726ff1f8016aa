/*
 * Stand-in for part of the Ralbetia ad SDK (not served by any registry): its ad server can't be
 * reached, so every request ends with no response.
 */
package com.ralbetia;

import android.net.Uri;

import java.util.List;

import org.apache.http.NameValuePair;

final class HttpRequestTask {
	interface Listener {
		String onResult(byte[] result);
	}

	private final String logMessage;

	HttpRequestTask(String logMessage) {
		this.logMessage = logMessage;
	}

	static String buildUrl(String url, List<NameValuePair> params) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (NameValuePair p : params) builder.appendQueryParameter(p.getName(), p.getValue());
		return builder.build().toString();
	}

	void execute(String url, List<NameValuePair> headers, Listener listener) {
		android.util.Log.d(Version.TAG, logMessage + " -> " + url);
		listener.onResult(null);
	}
}
