// Stand-in for the Facebook SDK 3.x's FacebookError (see Facebook.java for why).
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
