/*
 * Stand-in for the AWS SDK's SES Content (aws-android-sdk-ses, not served by any registry). Only
 * the members the app and the stand-in client call.
 */
package com.amazonaws.services.simpleemail.model;

public class Content {

	private final String data;

	public Content(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
