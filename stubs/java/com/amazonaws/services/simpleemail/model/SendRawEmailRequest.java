/*
 * Stand-in for the AWS SDK's SES SendRawEmailRequest (aws-android-sdk-ses, not served by any
 * registry). Only the members the app and the stand-in client call.
 */
package com.amazonaws.services.simpleemail.model;

public class SendRawEmailRequest {

	private final RawMessage rawMessage;

	public SendRawEmailRequest(RawMessage rawMessage) {
		this.rawMessage = rawMessage;
	}

	public RawMessage getRawMessage() {
		return rawMessage;
	}
}
