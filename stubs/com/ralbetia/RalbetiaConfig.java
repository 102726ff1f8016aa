/*
 * Stand-in for part of the Ralbetia ad SDK (not served by any registry): the app's registration
 * (api key), the user id and the client type.
 */
package com.ralbetia;

import android.content.Context;

final class RalbetiaConfig {
	private static RalbetiaConfig instance;
	private static String userId;
	private static String clientType;
	private final String apiKey;

	private RalbetiaConfig(String apiKey) {
		this.apiKey = apiKey;
	}

	static synchronized void register(Context context, String apiKey) {
		instance = new RalbetiaConfig(apiKey);
	}

	static synchronized RalbetiaConfig getInstance() {
		return instance;
	}

	static synchronized String getApiKey() {
		return instance == null ? null : instance.apiKey;
	}

	static synchronized void setUserId(String id) {
		userId = id;
	}

	static synchronized void setClientType(String type) {
		clientType = type;
	}

	String getUserId() {
		return userId;
	}

	static String getDevicePlatform() {
		return clientType == null ? "android" : clientType;
	}
}
