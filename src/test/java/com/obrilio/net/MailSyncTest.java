/*
 * These tests check mail accounts against the local GreenMail servers that LocalMail starts once
 * and returns on every later call. The read helper syncs the current account and then runs the
 * ReadService alarm that the sync sets, so each read both sends and fetches. The first test passes
 * a chat with a photo from an IMAP user to a POP3 user and back, then adds an internet user whose
 * mail reaches the IMAP user through SES. The other tests check that outside mail creates a
 * contact and messages only once across repeated reads, and that a body with an unclosed comment
 * is kept.
 */
package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.obrilio.data.Attach;
import com.obrilio.data.Message;
import com.obrilio.db.AppContants;
import com.obrilio.db.ContactManager;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.ReadService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailSyncTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void chatsBetweenMailUsersByImapAndPop3AndFromAnInternetUserThroughSes() throws Exception {
		String ana = "ana2@nauta.cu", beto = "beto2@nauta.cu", carlos = "+5355520003";
		TestAccounts.registerMail(context, ana, "+5355520002", "Ana", "buzonA");
		Attach photo = new Attach();
		photo.filepath = new File(context.getCacheDir(), "correo-2.png").getPath();
		Files.write(new File(photo.filepath).toPath(), "foto del correo".getBytes("UTF-8"));
		LogicManager.SendMessage(context, beto, "Hola Beto", 0, 0, 4, Collections.singletonList(photo));
		TestAccounts.sync(context);

		// Beto's account reads by POP3
		String protocol = AppContants.MAIL_CONFIGS_NAUTA[5];
		// Index 5 of this shared static array is switched to pop3 for Beto only, and the finally
		// block restores it so later steps and tests read by the old protocol.
		AppContants.MAIL_CONFIGS_NAUTA[5] = "pop3";
		try {
			TestAccounts.use(context, beto);
			TestAccounts.registerMail(context, beto, "+5355520012", "Beto", "buzonB");
			read();
			Message chat = new MessageManager(context).getListChats().get(0);
			assertEquals(ana, chat.from);
			assertEquals("Hola Beto", chat.text);
			assertEquals("foto del correo", new String(Files.readAllBytes(new File(chat.attachs).toPath()), "UTF-8"));
			LogicManager.SendMessage(context, ana, "Hola Ana", 0, 0, 4, null);
			TestAccounts.sync(context);
		} finally {
			AppContants.MAIL_CONFIGS_NAUTA[5] = protocol;
		}

		TestAccounts.use(context, carlos);
		TestAccounts.registerInternet(context, carlos, "Carlos", "claveC");
		// Overwriting the same file with new text lets the last assertion tell the SES copy from
		// Ana's first photo.
		Files.write(new File(photo.filepath).toPath(), "foto por SES".getBytes("UTF-8"));
		LogicManager.SendMessage(context, ana, "Hola desde internet", 0, 0, 4, Collections.singletonList(photo));
		TestAccounts.sync(context);

		TestAccounts.use(context, ana);
		read();
		// SES sends from the internet user's code at mailapp.example
		List<String> senders = new ArrayList<String>();
		// Lists every mail GreenMail delivered to Ana's address, so the sender check also sees the
		// SES mail.
		for (MimeMessage mail : LocalMail.start().getReceivedMessagesForDomain(ana)) {
			senders.add(mail.getFrom()[0].toString());
		}
		assertTrue(senders.contains(carlos + "@mailapp.example"));
		// chatFrom returns null when no chat has that sender, which ends the test with a
		// NullPointerException rather than a failed assertion.
		assertEquals("Hola Ana", chatFrom(beto).text);
		assertEquals("Hola desde internet", chatFrom(carlos).text);
		assertEquals("foto por SES", new String(Files.readAllBytes(new File(chatFrom(carlos).attachs).toPath()), "UTF-8"));
	}

	@Test
	public void outsideMailBecomesANewContactAndMessageOnce() throws Exception {
		String eva = "eva3@nauta.cu";
		TestAccounts.registerMail(context, eva, "+5355520004", "Eva", "buzonE");
		GreenMail mail = LocalMail.start();
		for (int i = 1; i <= 3; i++) {
			// Three mails from one outside sender, each with a display name, give separate message
			// rows that must each be stored once.
			GreenMailUtil.sendTextEmail(eva, "Pedro P\u00e9rez <pedro3@example.org>", "Hola " + i, "Texto " + i, mail.getSmtp().getServerSetup());
		}
		read();
		// A second read of the same mailbox must add no rows, so the count of 3 below proves no
		// mail was stored twice.
		read();
		assertEquals(8, new ContactManager(context).getContactbyCode("pedro3@example.org").type);
		assertEquals("Pedro P\u00e9rez", new ContactManager(context).getContactbyCode("pedro3@example.org").name);
		assertEquals(3, new MessageManager(context).getCursor(null, "source=? AND action=14", new String[] {"pedro3@example.org"}, null).getCount());
	}

	/** A mail whose text opens a comment and never closes it keeps its text, and the mail after it is read too. */
	@Test
	public void outsideMailWithAnUnclosedCommentIsKeptWithTheMailsAfterIt() throws Exception {
		String fede = "fede5@nauta.cu";
		TestAccounts.registerMail(context, fede, "+5355520005", "Fede", "buzonF");
		GreenMail mail = LocalMail.start();
		GreenMailUtil.sendTextEmail(fede, "rosa5@example.org", "Flechas", "Mira la flecha <!-- de aqui", mail.getSmtp().getServerSetup());
		GreenMailUtil.sendTextEmail(fede, "rosa5@example.org", "Otra", "Texto 2", mail.getSmtp().getServerSetup());
		read();
		// The body is stored exactly as sent, including the unclosed <!--.
		assertEquals(1, new MessageManager(context).getCursor(null, "source=? AND action=14 AND body=?", new String[] {"rosa5@example.org", "Mira la flecha <!-- de aqui"}, null).getCount());
		// Two rows show that the mail after the unclosed comment was read as well.
		assertEquals(2, new MessageManager(context).getCursor(null, "source=? AND action=14", new String[] {"rosa5@example.org"}, null).getCount());
	}

	/** A sync reads the mailbox of a mail user through the read alarm it sets. */
	private void read() throws Exception {
		TestAccounts.sync(context);
		// The assertion fails unless TestAccounts.runAlarm found and ran an alarm for ReadService.
		assertTrue(TestAccounts.runAlarm(context, ReadService.class));
	}

	private Message chatFrom(String code) {
		for (Message m : new MessageManager(context).getListChats()) {
			if (m.from.equals(code)) {
				return m;
			}
		}
		return null;
	}
}
