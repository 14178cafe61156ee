package com.obrilio.net;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Starts GreenMail (SMTP, IMAP, POP3 on free loopback ports) once and points the app at it
 * through the settings obrilio.mail.host, obrilio.mail.smtpport, obrilio.mail.imapport,
 * obrilio.mail.pop3port, and the SES stand-in through obrilio.aws.ses.
 */
public final class LocalMail {

	private static GreenMail greenMail;

	private LocalMail() {
	}

	public static GreenMail start() {
		synchronized (System.class) {
			if (greenMail == null) {
				greenMail = new GreenMail(new ServerSetup[] {new ServerSetup(0, "127.0.0.1", "smtp"),
						new ServerSetup(0, "127.0.0.1", "imap"), new ServerSetup(0, "127.0.0.1", "pop3")});
				greenMail.start();
				Runtime.getRuntime().addShutdownHook(new Thread(greenMail::stop));
				String smtp = String.valueOf(greenMail.getSmtp().getPort());
				System.setProperty("obrilio.mail.host", "127.0.0.1");
				System.setProperty("obrilio.mail.smtpport", smtp);
				System.setProperty("obrilio.mail.imapport", String.valueOf(greenMail.getImap().getPort()));
				System.setProperty("obrilio.mail.pop3port", String.valueOf(greenMail.getPop3().getPort()));
				System.setProperty("obrilio.aws.ses", "smtp://127.0.0.1:" + smtp);
			}
			return greenMail;
		}
	}
}
