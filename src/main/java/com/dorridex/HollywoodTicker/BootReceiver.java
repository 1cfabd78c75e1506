package com.dorridex.HollywoodTicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// class to handle the boot event of the device
public class BootReceiver extends BroadcastReceiver{
	/**
     * This method starts the notification service when the
     * device boot event occurs
     */
	@Override
	public void onReceive(Context context, Intent intent) {
	  // The intent is never inspected, so any broadcast delivered here starts the notification
	  // service.
	  Utilities.initNotificationService(context);
	}

}
