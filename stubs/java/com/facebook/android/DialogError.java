// Stand-in for the Facebook SDK 3.x's DialogError (see Facebook.java for why).
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
