/*
 * Stand-in for the AWS SDK's Amazon SES client (aws-android-sdk-ses, not served by any registry).
 * Only the members the app calls. sendRawEmail sends the raw mail (its headers name sender and
 * recipients) for real, through JavaMail over SMTP, to the host:port that the endpoint names
 * (e.g. smtp://127.0.0.1:3025; port 25 when none).
 */
package com.amazonaws.services.simpleemail;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.simpleemail.model.SendRawEmailRequest;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

public class AmazonSimpleEmailServiceClient {

	private String endpoint = "https://email.us-east-1.amazonaws.com";

	public AmazonSimpleEmailServiceClient(AWSCredentialsProvider credentials, ClientConfiguration configuration) {
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void sendRawEmail(SendRawEmailRequest request) {
		URI uri = URI.create(endpoint);
		Properties props = new Properties();
		props.put("mail.smtp.host", uri.getHost());
		props.put("mail.smtp.port", String.valueOf(uri.getPort() > 0 ? uri.getPort() : 25));
		try {
			MimeMessage mail = new MimeMessage(Session.getInstance(props), new ByteArrayInputStream(request.getRawMessage().getData().array()));
			Transport.send(mail);
		} catch (MessagingException e) {
			throw new AmazonClientException("Unable to send the mail: " + e.getMessage(), e);
		}
	}
}
