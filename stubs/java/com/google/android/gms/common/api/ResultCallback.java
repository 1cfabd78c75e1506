// Stand-in for Play services common's ResultCallback (no reachable registry serves Play services).
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
