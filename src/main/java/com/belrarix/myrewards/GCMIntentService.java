/*
 * Turns each incoming GCM push into a balance-reload broadcast and a tappable status-bar
 * notification. The constructor hands the sender id to the base service, and onRegistered passes
 * each new registration id to Account. onMessage reads title, message, target activity and page
 * from the push extras, picks the activity class, and hands them to generateNotification. The
 * notification carries an intent that opens that activity with the chosen page.
 */
package com.belrarix.myrewards;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.belrarix.myrewards.activities.HistoryActivity;
import com.belrarix.myrewards.activities.MainActivity;
import com.belrarix.myrewards.fragments.MainFragmentAdapter;
import com.belrarix.myrewards.models.Account;
import com.belrarix.myrewards.util.Util;

public class GCMIntentService extends GCMBaseIntentService {
	
	@SuppressWarnings("hiding")
	private static final String TAG  = "GCMIntentService";
	
	public GCMIntentService() {
		super(Util.GCM_SENDER_ID);
	}

	@Override 
	protected void onRegistered(Context context, String registrationId) {
		// The id is stored on Account as soon as the base service reports a registration;
		// unregistering does nothing here.
		Account.updateGCMRegId(registrationId);
	}
	
	
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		// broadcast handler to reload the balance value
		Intent in = new Intent("RG-RELOAD-BALANCE");
		in.putExtra("message", "RELOAD-BALANCE");
		LocalBroadcastManager.getInstance(this).sendBroadcast(in);
		String msg   = intent.getExtras().getString("msg");
		String title = intent.getExtras().getString("title");
		// A missing or empty title falls back to the app name plus " Notification".
		if(title == null || title.equals("")) title = context.getResources().getString(R.string.app_name)+" Notification";
		
		Class<?> cls;
		
		String activity = intent.getExtras().getString("activity");
		// getInt returns 0 when the push carries no "page" extra, so 0 stands for "not given".
		int activityPage = intent.getExtras().getInt("page");
		
		if("main".equals(activity)) {
			cls = MainActivity.class;
			// Only the main screen gets a default page: a "main" push without a page opens the
			// games center tab. A "history" push keeps whatever page value was sent.
			if(activityPage == 0) activityPage = MainFragmentAdapter.PAGE_GAMES_CENTER;
		}
		else if("history".equals(activity)) {
			cls = HistoryActivity.class;
		}
		else
			cls = HistoryActivity.class;
		
		
		generateNotification(context, msg, title, cls, activityPage);
		

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
	}

	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message, String title, Class<?> cls, int selectedPage) {
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.icon_logo_notification)
		        .setContentTitle(title)
		        .setContentText(message);
		
		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(context, cls);
		
		// These two extras tell the opened activity it came from a notification and which page to
		// select.
		notifyIntent.putExtra("isFromNotification", 1);
		notifyIntent.putExtra("selectedPage", selectedPage);
		// Creates the PendingIntent
		PendingIntent notifyPendingIntent =
		    PendingIntent.getActivity(
		        context,
		        0,
		        notifyIntent,
		        PendingIntent.FLAG_UPDATE_CURRENT
		);

		// Puts the PendingIntent into the notification builder
		mBuilder.setContentIntent(notifyPendingIntent);
		
		// set custom sound
		mBuilder.setSound(Uri.parse("android.resource://com.belrarix.myrewards/"+R.raw.meters_sign_in_tone_message_envelope));
		
		
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notify = mBuilder.build();
		// Auto-cancel removes the notification once the user taps it.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		// vibration requires the VIBRATE permission
		notify.defaults |= Notification.DEFAULT_VIBRATE;
		
		// The fixed id 0 means each new push replaces the notification already shown instead of
		// stacking.
		mNotificationManager.notify(0, notify);
	}
}
