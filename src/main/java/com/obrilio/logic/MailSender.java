package com.obrilio.logic;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.amazonaws.services.simpleemail.model.RawMessage;
import com.amazonaws.services.simpleemail.model.SendRawEmailRequest;
import com.obrilio.aws.LogicAWS;
import com.obrilio.data.ConfigMail;
import com.obrilio.data.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends and reads the mail of the account through its own mail servers (JavaMail), and sends
 * server-side mail through Amazon SES. The setting obrilio.mail.host (and obrilio.mail.smtpport,
 * obrilio.mail.imapport, obrilio.mail.pop3port) replaces the configured servers when set.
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

	/**
	 * Sends from, to, subject and body (and the file attach, if any) by SMTP with the account's
	 * login; a wrong password throws AuthenticationFailedException.
	 */
	public boolean send(Date date, String attach) throws Exception {
		String protocol = config.security ? "smtps" : "smtp";
		Properties props = new Properties();
		props.put("mail." + protocol + ".auth", "true");
		Session session = Session.getInstance(props);
		MimeMessage message = compose(session, from, to, subject, body, date, attach);
		Transport transport = session.getTransport(protocol);
		try {
			transport.connect(System.getProperty("obrilio.mail.host", config.smtphost),
					Integer.parseInt(System.getProperty("obrilio.mail.smtpport", config.smtpport)), config.user, config.pwd);
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			transport.close();
		}
		return true;
	}

	/** The mail from, to, subject and body (and the file attach, if any) of send and sendToAmazonSES. */
	private static MimeMessage compose(Session session, String from, String[] to, String subject, String body, Date date, String attach) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		for (String address : to) {
			message.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(address));
		}
		message.setSubject(subject, "UTF-8");
		message.setSentDate(date);
		if (!TextUtils.isEmpty(attach) && new File(attach).exists()) {
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body, "UTF-8");
			MimeBodyPart file = new MimeBodyPart();
			file.attachFile(attach);
			message.setContent(new MimeMultipart(text, file));
		} else {
			message.setText(body, "UTF-8");
		}
		message.saveChanges();
		return message;
	}

	/**
	 * Reads the inbox by IMAP or POP3 (ConfigMail.getReadProtocolFinal). Mails not read before:
	 * app messages go to LogicSyncronizer.ProcessDownloadMessages, other mail to
	 * LogicManager.saveNewContacts. Returns how many were new.
	 */
	public int startReadMail() throws Exception {
		String protocol = config.getReadProtocolFinal();
		String port = System.getProperty(protocol.startsWith("pop3") ? "obrilio.mail.pop3port" : "obrilio.mail.imapport", config.readport);
		Store store = Session.getInstance(new Properties()).getStore(protocol);
		store.connect(System.getProperty("obrilio.mail.host", config.readhost), Integer.parseInt(port), config.user, config.pwd);
		List<Message> netmessages = new ArrayList<Message>();
		List<Message> clearmessages = new ArrayList<Message>();
		Folder inbox = store.getFolder("INBOX");
		inbox.open(Folder.READ_ONLY);
		try {
			for (javax.mail.Message mail : inbox.getMessages()) {
				String id = ((MimeMessage) mail).getMessageID();
				if (id == null) {
					id = mail.getSubject() + mail.getSentDate();
				}
				if (!LogicManager.isNewNetMessage(context, id)) {
					continue;
				}
				Message m = new Message();
				if (mail.getSentDate() != null) {
					m.dateSend = String.valueOf(mail.getSentDate().getTime());
				}
				String text = readContent(mail, m);
				InternetAddress sender = (InternetAddress) mail.getFrom()[0];
				if (LogicManager.isSubjectNet(mail.getSubject())) {
					// An internet user's address is its code at mailapp.example
					m.from = sender.getAddress().endsWith("@mailapp.example") ? LogicManager.splitText(sender.getAddress(), '@').get(0) : sender.getAddress();
					m.text = mail.getSubject() + "|" + text.trim();
					netmessages.add(m);
				} else {
					m.from = sender.toUnicodeString();
					m.text = text;
					clearmessages.add(m);
				}
			}
		} finally {
			inbox.close(false);
			store.close();
		}
		if (netmessages.size() > 0) {
			LogicSyncronizer.ProcessDownloadMessages(context, netmessages);
		}
		LogicManager.saveNewContacts(context, clearmessages);
		return netmessages.size() + clearmessages.size();
	}

	/**
	 * The text of a mail part; an attached file is saved in Pictures/obrilio and becomes the
	 * message's attachs.
	 */
	private String readContent(Part part, Message m) throws Exception {
		Object content = part.getContent();
		if (content instanceof Multipart) {
			Multipart multipart = (Multipart) content;
			if (part.isMimeType("multipart/alternative")) {
				return readContent(multipart.getBodyPart(0), m);
			}
			String text = "";
			for (int i = 0; i < multipart.getCount(); i++) {
				BodyPart bodypart = multipart.getBodyPart(i);
				if (bodypart.getFileName() != null) {
					File pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "obrilio");
					pictureDir.mkdirs();
					File file = new File(pictureDir, new File(bodypart.getFileName()).getName());
					((MimeBodyPart) bodypart).saveFile(file);
					m.attachs = file.getPath();
				} else {
					text += readContent(bodypart, m);
				}
			}
			return text;
		}
		return content instanceof String ? (String) content : "";
	}

	/**
	 * Sends one mail, with the message's attachs if any, through Amazon SES from message.from (a
	 * phone code sends as code@mailapp.example) to message.to; LogicAWS builds the client.
	 */
	public static boolean sendToAmazonSES(String subject, String text, Message message) throws Exception {
		String source = LogicSyncronizer.getMailTo(Arrays.asList(message.from))[0];
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		compose(Session.getInstance(new Properties()), source, new String[] {message.to}, subject, text, new Date(), message.attachs).writeTo(raw);
		LogicAWS.clientses.sendRawEmail(new SendRawEmailRequest(new RawMessage(ByteBuffer.wrap(raw.toByteArray()))));
		return true;
	}
}
