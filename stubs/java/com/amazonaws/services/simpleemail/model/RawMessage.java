/*
 * Stand-in for the AWS SDK's SES RawMessage (aws-android-sdk-ses, not served by any registry). Only
 * the members the app and the stand-in client call.
 */
package com.amazonaws.services.simpleemail.model;

import java.nio.ByteBuffer;

public class RawMessage {

	private final ByteBuffer data;

	public RawMessage(ByteBuffer data) {
		this.data = data;
	}

	public ByteBuffer getData() {
		return data;
	}
}
