/*
 * Stand-in for the Flurry SDK's ad sizes (an ad service, not served by any registry).
 */
package com.flurry.android;

public enum FlurryAdSize {
	FULLSCREEN
}
