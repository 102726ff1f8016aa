/*
 * Stand-in for part of the Ralbetia ad SDK (not served by any registry): reads the error code of
 * an ad server reply; a reply without "error" is OK.
 */
package com.ralbetia;

import org.json.JSONObject;

final class RalbetiaError {
	static final int OK = 0;

	static int parse(JSONObject json) {
		return json.optInt("error", OK);
	}
}
