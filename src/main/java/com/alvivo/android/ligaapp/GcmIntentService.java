/*
 * Turns incoming push messages into one status-bar notification. onHandleIntent runs on the
 * IntentService worker thread. It posts only for non-empty extras of type "gcm" and then releases
 * the wake lock held by GcmBroadcastReceiver. sendNotification throttles by comparing the current
 * time with the time stored in UserPreferences, decodes the message, saves it with the new time,
 * and picks a bundled sound from the "sound" extra. All notifications share one id.
 */
package com.alvivo.android.ligaapp;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alvivo.android.ligaapp.utils.UserPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

public class GcmIntentService extends IntentService {
	
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Minimum gap in milliseconds between shown notifications; 60000 is one minute.
	 */
	public static final long NOTIF_TIMEOUT = 60000;
	       
	NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			/**
			 * Post notification of received message.
			 */
			if ("gcm".equals (messageType)) {
					sendNotification(extras);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void sendNotification (Bundle extras) {
		String msg = "";
    long time = new Date ().getTime ();
    long current = UserPreferences.getNotifTime (getApplicationContext ());
    // Messages arriving within a minute of the stored time are dropped: stored 100000 and now
    // 150000 gives 50000, below 60000, so nothing is shown or saved.
    if ((time - current) >= NOTIF_TIMEOUT) {
	    try {
				msg = URLDecoder.decode (extras.getString("message"), "UTF-8");
				// Storing the current time here makes it the reference for the next throttle
				// check.
				UserPreferences.saveNotifMsg(getApplicationContext (), msg, time);
			} catch (UnsupportedEncodingException e1) { e1.printStackTrace(); }
	    
			String mTitle;
			if (extras.containsKey("title"))
				mTitle = extras.getString("title");
			else
				mTitle = "Liga Liga";
			
			Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
			// Only the four known sound names map to raw resources; any other value, or no "sound"
			// key, keeps the system default notification sound.
			if (extras.containsKey("sound") && extras.getString("sound").equals ("ligaliga"))
				soundUri = Uri.parse("android.resource://" 
						+ getPackageName() + "/" + R.raw.ligaliga);
			else if (extras.containsKey("sound") && extras.getString("sound").equals ("rugido"))
				soundUri = Uri.parse("android.resource://" 
						+ getPackageName() + "/" + R.raw.rugido);
			else if (extras.containsKey("sound") && extras.getString("sound").equals ("gol"))
				soundUri = Uri.parse("android.resource://" 
						+ getPackageName() + "/" + R.raw.gol);
			else if (extras.containsKey("sound") && extras.getString("sound").equals ("inicio"))
				soundUri = Uri.parse("android.resource://" 
						+ getPackageName() + "/" + R.raw.inicio);
			  
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
	
			// Tapping the notification opens HomeActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, HomeActivity.class), 0);
	
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(mTitle).setTicker("Notificación LigaLiga")
					.setSound(soundUri)
					.setStyle (new NotificationCompat.BigTextStyle().bigText (msg))
					.setContentText(msg);
			mBuilder.setContentIntent(contentIntent);
      // Because NOTIFICATION_ID is fixed, each post replaces the previous notification.
      mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
	}
}
