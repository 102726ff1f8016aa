package com.belrarix.myrewards;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: android-async-http 1.4.4 posts callbacks through a handler that holds the
 * response handler weakly, which a device's main looper runs at once; a test's looper runs only
 * when the test lets it, so the response handlers are kept reachable until the test ends.
 */
@Implements(AsyncHttpResponseHandler.class)
public class ShadowResponseHandler {
	static final List<Object> pinned = Collections.synchronizedList(new ArrayList<Object>());

	@RealObject
	private AsyncHttpResponseHandler real;

	@Implementation
	protected void sendMessage(Message msg) {
		pinned.add(real);
		reflector(HandlerReflector.class, real).sendMessage(msg);
	}

	@ForType(AsyncHttpResponseHandler.class)
	interface HandlerReflector {
		@Direct
		void sendMessage(Message msg);
	}
}
