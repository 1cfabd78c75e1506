// Stand-in for Play services common's Result (no reachable registry serves Play services).
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
