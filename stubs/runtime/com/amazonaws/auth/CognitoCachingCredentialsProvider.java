/*
 * Stand-in for the AWS SDK's Cognito credentials provider, under its class name: the sign-in
 * service is not rebuilt. It hands the SDK fixed local session credentials, which the DynamoDB and
 * S3 stand-ins accept (s3rver knows only the access key S3RVER). A test source root, so it serves
 * the tests and the start and shadows the SDK's class there; it never ships in the app.
 */
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider implements AWSCredentialsProvider {

	public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
	}

	@Override
	public AWSSessionCredentials getCredentials() {
		return new BasicSessionCredentials("S3RVER", "S3RVER", "local-session");
	}

	@Override
	public void refresh() {
	}
}
