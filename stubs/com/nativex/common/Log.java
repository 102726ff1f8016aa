/*
 * Stand-in for the NativeX SDK's logger (the SDK is not served by any registry): writes to
 * Android's log under the tag "NativeX".
 */
package com.nativex.common;

public class Log {
	public static void e(String message) {
		android.util.Log.e("NativeX", message);
	}
}
