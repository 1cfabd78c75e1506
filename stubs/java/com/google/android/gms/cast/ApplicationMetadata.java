// Stand-in for Play services cast's ApplicationMetadata (no reachable registry serves Play
// services).
package com.google.android.gms.cast;

public class ApplicationMetadata {
	private final String name;

	ApplicationMetadata(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
