/*
 * Stand-in for the AWS SDK's SES Destination (aws-android-sdk-ses, not served by any registry).
 * Only the members the app and the stand-in client call.
 */
package com.amazonaws.services.simpleemail.model;

import java.util.List;

public class Destination {

	private final List<String> toAddresses;

	public Destination(List<String> toAddresses) {
		this.toAddresses = toAddresses;
	}

	public List<String> getToAddresses() {
		return toAddresses;
	}
}
