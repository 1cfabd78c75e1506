// Stand-in for the YuMe ad SDK wrapper, whose SDK no reachable registry serves: it shows no ad;
// sdkShowAd reports the ad as finished to the callback with code 7, later on the main looper.
package com.dorridex.HollywoodTicker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorridex.datamanager.AsyncTaskListner;

public class YumeInterface {
	private static YumeInterface instance = null;
	private AsyncTaskListner callback = null;

	public static YumeInterface getYuMeInterface() {
		if (instance == null) {
			instance = new YumeInterface();
		}
		return instance;
	}

	public void setPlayView(Activity activity) {
	}

	public void sdkInit() {
	}

	public void sdkInitAd() {
	}

	public void sdkSetParentView(ViewGroup parent) {
	}

	public void setCallback(AsyncTaskListner listener) {
		callback = listener;
	}

	public void sdkShowAd() {
		final AsyncTaskListner listener = callback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onTaskCompleted(7, null, null, null, null);
				}
			}
		});
	}

	public void sdkDeInit() {
	}

	public void onActivityPause() {
	}

	public void onBackKeyPress() {
	}
}
