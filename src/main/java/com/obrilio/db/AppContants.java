package com.obrilio.db;

/**
 * Mail settings of the supported mail domains. Each configuration holds, in order:
 * smtp host, smtp port, read host, read port, security ("true" for SSL) and read protocol.
 */
public class AppContants {

	public static final String[] MAIL_CONFIGS = {"nauta.cu", "gmail.com", "yahoo.com", "outlook.com"};

	public static final String[] MAIL_CONFIGS_NAUTA = {"smtp.nauta.cu", "25", "imap.nauta.cu", "143", "false", "imap"};

	public static final String[] MAIL_CONFIGS_GMAIL = {"smtp.gmail.com", "465", "imap.gmail.com", "993", "true", "imap"};

	public static final String[] MAIL_CONFIGS_YAHOO = {"smtp.mail.yahoo.com", "465", "imap.mail.yahoo.com", "993", "true", "imap"};

	public static final String[] MAIL_CONFIGS_OUTLOOK = {"smtp-mail.outlook.com", "465", "outlook.office365.com", "993", "true", "imap"};
}
