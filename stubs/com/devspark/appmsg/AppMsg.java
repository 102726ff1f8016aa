/*
 * Stand-in for the AppMsg library (not served by any registry): a small working message bar.
 * show() lays a coloured text bar over the activity's content, at the top unless another gravity
 * is set, and takes it away after its duration or on cancel().
 */
package com.devspark.appmsg;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AppMsg {
	public static final int LENGTH_SHORT = 3000;
	public static final int LENGTH_LONG = 5000;

	public static final Style STYLE_ALERT = new Style(LENGTH_LONG, Color.parseColor("#BE2D16"));
	public static final Style STYLE_CONFIRM = new Style(LENGTH_SHORT, Color.parseColor("#E68A00"));
	public static final Style STYLE_INFO = new Style(LENGTH_SHORT, Color.parseColor("#369831"));

	private static final List<AppMsg> showing = new ArrayList<AppMsg>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final Activity activity;
	private final TextView view;
	private int duration;
	private int gravity = Gravity.TOP;
	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	public static class Style {
		final int duration;
		final int background;

		public Style(int duration, int background) {
			this.duration = duration;
			this.background = background;
		}
	}

	private AppMsg(Activity activity, CharSequence text, Style style) {
		this.activity = activity;
		this.duration = style.duration;
		view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(style.background);
		view.setGravity(Gravity.CENTER);
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
	}

	public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
		return new AppMsg(activity, text, style);
	}

	public AppMsg setLayoutGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void show() {
		if (view.getParent() != null) return;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		showing.add(this);
		handler.postDelayed(hide, duration);
	}

	public void cancel() {
		handler.removeCallbacks(hide);
		if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
		showing.remove(this);
	}

	public static void cancelAll() {
		for (AppMsg msg : new ArrayList<AppMsg>(showing)) msg.cancel();
	}
}
