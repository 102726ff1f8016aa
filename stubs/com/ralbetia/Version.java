/*
 * Stand-in for part of the Ralbetia ad SDK (not served by any registry): its log tag.
 */
package com.ralbetia;

final class Version {
	static final String TAG = "Ralbetia";
}
