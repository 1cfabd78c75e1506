// Stand-in for the Facebook SDK 3.x's Facebook class. The served SDK needs support-v4, which no
// reachable registry serves, and its service is a sign-in service: this stand-in signs in at
// once (onComplete arrives later on the main looper, and the session is valid from then on),
// and request, off the main thread as a network call must be, keeps each post that it is given
// and answers with the new post's id.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.util.ArrayList;
import java.util.List;

public class Facebook {
	private final String appId;
	private String accessToken = null;
	private final List<Bundle> posts = new ArrayList<Bundle>();

	public Facebook(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				accessToken = "token-" + appId;
				listener.onComplete(new Bundle());
			}
		});
	}

	/**
	 * httpMethod is ignored and every call is kept as a new post, unlike the SDK.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		// the SDK's request is a blocking network call, which Android refuses on the main thread
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new NetworkOnMainThreadException();
		posts.add(parameters);
		return "{\"id\":\"" + graphPath + "/" + posts.size() + "\"}";
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
