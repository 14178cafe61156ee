/*
 * Stand-in for the AWS SDK's SES Body (aws-android-sdk-ses, not served by any registry). Only the
 * members the app and the stand-in client call.
 */
package com.amazonaws.services.simpleemail.model;

public class Body {

	private final Content text;

	public Body(Content text) {
		this.text = text;
	}

	public Content getText() {
		return text;
	}
}
