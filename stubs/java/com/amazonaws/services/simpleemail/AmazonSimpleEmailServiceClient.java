/*
 * Stand-in for the AWS SDK's Amazon SES client (aws-android-sdk-ses, not served by any registry).
 * Only the members the app calls.
 */
package com.amazonaws.services.simpleemail;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;

public class AmazonSimpleEmailServiceClient {

	private final AWSCredentialsProvider credentials;
	private final ClientConfiguration configuration;
	private String endpoint = "https://email.us-east-1.amazonaws.com";

	public AmazonSimpleEmailServiceClient(AWSCredentialsProvider credentials, ClientConfiguration configuration) {
		this.credentials = credentials;
		this.configuration = configuration;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
}
