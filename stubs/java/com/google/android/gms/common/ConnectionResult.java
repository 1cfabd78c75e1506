// Stand-in for Play services common's ConnectionResult (no reachable registry serves Play
// services): part of the simulated Chromecast.
package com.google.android.gms.common;

public class ConnectionResult {
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
