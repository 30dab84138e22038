/* Stand-in for the legacy Facebook Android SDK (the served one lacks a member the app calls): an
   error answered by the Graph API. */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
