// Stand-in for Play services cast's CastDevice (no reachable registry serves Play services): a
// simulated Chromecast that the MediaRouter stand-in puts in its routes' extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {
	private final String name;

	private CastDevice(String name) {
		this.name = name;
	}

	public static CastDevice getFromBundle(Bundle extras) {
		if (extras == null || extras.getString("cast.device.name") == null) {
			return null;
		}
		return new CastDevice(extras.getString("cast.device.name"));
	}
}
