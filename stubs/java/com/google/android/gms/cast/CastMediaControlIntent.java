// Stand-in for Play services cast's CastMediaControlIntent (no reachable registry serves Play
// services).
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
	public static String categoryForCast(String applicationId) {
		return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
	}
}
