/* Stand-in for the legacy Facebook Android SDK (the served one lacks a member the app calls): an
   error of the sign-in dialog. */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
