// Stand-in for Play services common's Status (no reachable registry serves Play services): part
// of the simulated Chromecast.
package com.google.android.gms.common.api;

public class Status implements Result {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode == 0;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Status getStatus() {
		return this;
	}
}
