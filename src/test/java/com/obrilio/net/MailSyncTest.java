package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.icegreen.greenmail.util.GreenMail;
import com.obrilio.logic.LogicManager;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MailSyncTest {

	@Test
	public void mailRegistrationSendsFromTheOwnMailboxAndChecksItsPassword() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GreenMail mail = LocalMail.start();
		mail.setUser("rosa1@nauta.cu", "rosa1@nauta.cu", "buzon");
		LogicManager.CreateDataBase(context);

		assertEquals("Su usuario o contrase\u00f1a son incorrectos. Por favor verifique e intente de nuevo",
				LogicManager.Register(context, "Rosa", "rosa1@nauta.cu", "+5355520001", "otra", true));
		assertEquals("ok", LogicManager.Register(context, "Rosa", "rosa1@nauta.cu", "+5355520001", "buzon", true));
		assertTrue(LogicManager.isLogin(context));
		MimeMessage[] sent = mail.getReceivedMessagesForDomain("register@mailapp.example");
		assertEquals("rosa1@nauta.cu", sent[sent.length - 1].getFrom()[0].toString());
		assertTrue(LogicManager.isSubjectNet(sent[sent.length - 1].getSubject()));
	}
}
