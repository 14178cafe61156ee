package com.obrilio.logic;

import android.content.Context;

import com.obrilio.data.ConfigMail;
import com.obrilio.data.Message;

/**
 * Sends and reads the mail of the account through its own mail servers (JavaMail), and sends
 * server-side mail through Amazon SES.
 */
public class MailSender {

	public String[] to;
	public String from;
	public String subject;
	public String body;

	private ConfigMail config;
	private Context context;

	public MailSender(ConfigMail config, Context context) {
		this.config = config;
		this.context = context;
	}

	public int startReadMail() throws Exception {
		throw new UnsupportedOperationException("startReadMail waits for the sync engine issue");
	}

	public static boolean sendToAmazonSES(String subject, String text, Message message) throws Exception {
		throw new UnsupportedOperationException("sendToAmazonSES waits for the sync engine issue");
	}
}
