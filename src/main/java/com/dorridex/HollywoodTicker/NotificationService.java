/*
 * Asks DataManager for the notification text when started and gets the reply on the main thread in
 * onTaskCompleted. It posts the text as one notification whose tap opens SplashActivity, then
 * stops.
 */
package com.dorridex.HollywoodTicker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.ViewGroup;

import com.dorridex.datamanager.AsyncTaskListner;

import java.util.Map;

/**
 * Scheduled by Utilities.initNotificationService: fetches the notification text, posts it as a
 * notification that opens the app, and stops.
 */
public class NotificationService extends Service implements AsyncTaskListner {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 16: notification text
		GlobalObject.dataManagerObj.getData(GlobalObject.NOTIFICATION_URL, 16, this);
		// If the system kills the service, it is not recreated until it is started again.
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskCompleted(int rspType, Object data, Object viewObj, ViewGroup parent, Map args) {
		if (data != null) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Android 8 and later post notifications only through a channel; creating a
				// channel that already exists does not add a second one.
				manager.createNotificationChannel(new NotificationChannel("news", GlobalObject.appTitle, NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(this, "news");
			} else
				builder = new Notification.Builder(this);
			PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(GlobalObject.appTitle).setContentText((String) data)
					.setContentIntent(open).setAutoCancel(true);
			// The fixed id 1 makes each new notification replace the previous one instead of
			// stacking.
			manager.notify(1, builder.build());
		}
		// Runs whether or not the text arrived, so a failed request also ends the service.
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
