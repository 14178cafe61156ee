package com.obrilio.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;

import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Ads;
import com.obrilio.data.ConfigMail;
import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.data.Taxi;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.net.MainActivity;
import com.obrilio.net.R;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connectivity, sync notifications and progress, the mail settings of the account, and the
 * upload and download of the queued messages.
 */
public class LogicSyncronizer {

	public static boolean IsConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean IsConnectedByWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Switches mobile data on or off through the hidden ConnectivityManager call that devices
	 * below API 20 have; the callers only use it there.
	 */
	public static void turnOnMobileData(boolean on, Context context) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
		method.setAccessible(true);
		method.invoke(cm, on);
	}

	/**
	 * The mail settings of an address of a supported domain (AppContants), or null. With "" it is
	 * the logged-in account, whose mail password is stored encoded under its code.
	 */
	public static ConfigMail getMyMailConfig(Context context, String email) {
		String code = TextUtils.isEmpty(email) ? LogicManager.GetMyCode(context) : email;
		if (code == null || !LogicManager.isValidMail(code))
			return null;
		String[] values = LogicManager.hasConfigMail(code);
		if (values == null)
			return null;
		ConfigMail config = new ConfigMail();
		config.user = code;
		config.pwd = Encrypted.getPasswordDecryt(context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(code, ""));
		config.smtphost = values[0];
		config.smtpport = values[1];
		config.readhost = values[2];
		config.readport = values[3];
		config.security = Boolean.parseBoolean(values[4]);
		config.readprotocol = values[5];
		return config;
	}

	/**
	 * Sends the mail that mailsender holds through the account's SMTP server, with subject and
	 * body encrypted as LogicAWS.SendMessageByInternet does. The stored message, when given,
	 * gives the mail its date; attach is a file sent along. A wrong mail password throws
	 * AuthenticationFailedException.
	 */
	public static boolean SendMessageByMail(MailSender mailsender, boolean subjectencryt, boolean bodyencryt, Message message, String attach) throws Exception {
		int pass = new Random().nextInt(9);
		if (pass == 0) {
			pass = 7;
		}
		if (subjectencryt) {
			mailsender.subject = Encrypted.getTextSubjectEncrypted(mailsender.subject + "&" + pass);
		}
		if (bodyencryt) {
			mailsender.body = Encrypted.getTextBodyEncrypted(mailsender.body, pass);
		}
		Date date = message != null ? new Date(Long.parseLong(message.dateSend)) : new Date();
		return mailsender.send(date, attach);
	}

	/**
	 * One pass over the pending messages of the account: sent by internet, or by mail when a
	 * MailSender is given; each sent row is marked synced. Returns how many were sent. The
	 * subject carries the action, the row's id and the id its parent has on the receiver's side.
	 */
	public static int UploadMessages(Context context, MailSender mailsender) throws Exception {
		String mycode = LogicManager.GetMyCode(context);
		MessageManager mm = new MessageManager(context);
		List<Message> messages = mm.getAllMessageToSync(mycode, 0);
		int count = 0;
		if (messages != null) {
			for (int i = 0; i < messages.size(); i++) {
				Message m = messages.get(i);
				showProgressSync(context, 10002, "enviando " + (i + 1) + "/" + messages.size() + " mensajes", 1);
				String to = m.to;
				long parent = m.parent;
				// A parent that came from someone else holds in its own parent that sender's id
				if (parent != 0) {
					Message p = mm.getMessage(parent);
					if (p != null && !mycode.equals(p.from)) {
						parent = p.parent;
					}
				}
				String subject = m.action + "#" + m.id + "#" + parent + "&" + new Date().toString();
				boolean sent;
				if (mailsender == null) {
					sent = LogicAWS.SendMessageByInternet(m, m.text, subject, context, true, true);
				} else {
					mailsender.to = getMailTo(m.action == 5 ? LogicManager.getToPublicMessage(context) : Collections.singletonList(m.to));
					mailsender.from = mycode;
					mailsender.subject = subject;
					mailsender.body = m.text;
					sent = mailsender.to.length > 0 && SendMessageByMail(mailsender, true, true, m, m.attachs);
				}
				if (sent) {
					m.to = to;
					m.sync = true;
					mm.updateMessage(m);
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Mail addresses of codes: a phone code has the address code@mailapp.example.
	 */
	public static String[] getMailTo(List<String> codes) {
		if (codes == null) {
			return new String[0];
		}
		String[] to = new String[codes.size()];
		for (int i = 0; i < to.length; i++) {
			to[i] = LogicManager.isValidMail(codes.get(i)) ? codes.get(i) : codes.get(i) + "@mailapp.example";
		}
		return to;
	}

	/**
	 * Stores what others sent. Each message holds from (the sender's code), text
	 * ("subject|body"), dateSend and attachs (the local file). Invitations, acceptances and
	 * profiles go to the contacts, everything else becomes a message row of the type its screen
	 * lists; each stored row is notified.
	 */
	public static void ProcessDownloadMessages(Context context, List<Message> messages) throws Exception {
		String mycode = LogicManager.GetMyCode(context);
		ContactManager cm = new ContactManager(context);
		MessageManager mm = new MessageManager(context);
		for (Message message : messages) {
			try {
				// The subject is Base64; a clear body may hold '|' itself
				int cut = message.text.indexOf('|');
				String body = message.text.substring(cut + 1).trim();
				List<String> values = LogicManager.splitText(Encrypted.getTextSubjectDecrypt(message.text.substring(0, cut)), '&');
				List<String> keys = LogicManager.splitText(values.get(0), '#');
				if (values.size() > 2) {
					body = Encrypted.getTextBodyDecrypt(body, Integer.parseInt(values.get(2)));
				}
				long id = keys.size() > 2 ? Long.parseLong(keys.get(1)) : 0;
				long parent = keys.size() > 2 ? Long.parseLong(keys.get(2)) : 0;
				message.action = Integer.parseInt(keys.get(0));
				message.text = body;
				message.to = mycode;
				message.sync = true;
				Contact contact = cm.getContactbyCode(message.from);
				String name = message.from;
				switch (message.action) {
				case 1:
				case 2:
				case 3:
				case 9:
					contact = saveContact(context, cm, contact, message, mycode);
					message.type = 4;
					message.text = contact.getProfileToCanal();
					break;
				case 5:
					message.type = 1;
					message.parent = id;
					break;
				case 6:
				case 21:
				case 30:
				case 31:
					message.type = 2;
					message.parent = parent;
					Message liked = mm.getMessage(parent);
					if (liked != null && message.action != 6 && message.action != 21) {
						liked.countLikes++;
						mm.updateMessage(liked);
					}
					break;
				case 20:
					Ads ads = new Ads(new JSONObject(body));
					message.type = LogicManager.getTypeAdsByCategory(ads.category);
					message.parent = ads.parent;
					break;
				case 23: {
					// Travel requests come from the server: the client is in the travel
					JSONObject travel = new JSONObject(body);
					Contact client = new Contact(new JSONObject(travel.getString("client")));
					message.from = client.code;
					message.type = 9;
					message.parent = travel.getLong("idtravel");
					contact = cm.getContactbyCode(client.code);
					if (contact == null) {
						client.type = 3;
						client.sync = true;
						client.account = mycode;
						client.photo = TextUtils.isEmpty(client.photo) ? "" : LogicAWS.DownloadFileFromS3(client.photo, context, "obrilio-userfiles-mobilehub-1672780627", true, true);
						contact = cm.addContact(client);
					}
					break;
				}
				case 26: {
					// An offer: the client's travel goes to its offers (drawer 46); its taxi names the driver
					message.type = 10;
					name = new Taxi(new JSONObject(body).getString("tx")).driver.name;
					message.parent = new JSONObject(body).getLong("idtravel");
					Message travel = mm.getMessage(message.parent);
					if (travel != null && travel.type == 8) {
						travel.type = 18;
						mm.updateMessage(travel);
					}
					break;
				}
				case 27: {
					// The accepted offer (JSON with the travel id): the driver's offered travel goes to its agenda
					message.type = 10;
					List<Message> travels = mm.getAllMessagesByType(15, new JSONObject(body).getLong("idtravel"), true);
					if (travels != null && travels.size() > 0) {
						Message travel = travels.get(0);
						travel.type = 16;
						mm.updateMessage(travel);
						message.parent = travel.id;
						// The driver's own offer under it is the accepted one
						for (Message offer : mm.getAllMessagesByType(10, travel.id, true)) {
							offer.favorite = true;
							mm.updateMessage(offer);
						}
					}
					break;
				}
				case 35:
					message.type = 21;
					break;
				default:
					message.type = 0;
					break;
				}
				if (contact == null) {
					contact = new Contact();
					contact.code = message.from;
					contact.name = name;
					contact.mail = LogicManager.isValidMail(message.from) ? message.from : "";
					contact.type = 3;
					contact.sync = true;
					contact.account = mycode;
					contact = cm.addContact(contact);
				}
				message = mm.addMessage(message);
				message.contact = contact;
				setNotificacion(context, message);
			} catch (Exception e) {
				FileServer.saveException("LogicSyncronizer-ProcessDownloadMessages", e.toString(), context);
			}
		}
		cm.close();
		mm.close();
	}

	/**
	 * The sender of an invitation (1, 3), an acceptance (2) or a profile (9) with the profile in
	 * the body: an invitation makes a received invitation (type 2), an acceptance a friend.
	 */
	private static Contact saveContact(Context context, ContactManager cm, Contact contact, Message message, String mycode) throws JSONException {
		Contact sender = new Contact(new JSONObject(message.text));
		boolean exist = contact != null;
		if (!exist) {
			contact = new Contact();
			contact.type = 3;
			contact.sync = true;
			contact.account = mycode;
		}
		contact.update(sender);
		contact.code = message.from;
		if (message.action == 2) {
			contact.type = 1;
		} else if (message.action != 9 && contact.type != 1) {
			contact.type = 2;
		}
		if (!TextUtils.isEmpty(message.attachs)) {
			contact.photo = message.attachs;
		} else if (!TextUtils.isEmpty(sender.photo)) {
			String photo = LogicAWS.DownloadFileFromS3(sender.photo, context, "obrilio-userfiles-mobilehub-1672780627", true, true);
			if (!photo.isEmpty()) {
				contact.photo = photo;
			}
		}
		if (exist) {
			cm.updateContact(contact);
		} else {
			contact = cm.addContact(contact);
		}
		return contact;
	}

	/**
	 * Posts the notification of a stored message (id: the message id) that opens the screen of
	 * its kind, and tells a visible MainActivity to reload it.
	 */
	public static void setNotificacion(Context context, Message message) throws Exception {
		int title;
		int content;
		int fragment;
		switch (message.action) {
		case 1:
		case 3:
			title = R.string.app_notification_title_sendinvitation;
			content = R.string.app_notification_content_sendinvitation;
			fragment = 12;
			break;
		case 2:
			title = R.string.app_notification_title_acceptinvitation;
			content = R.string.app_notification_content_acceptinvitation;
			fragment = 10;
			break;
		case 9:
			title = R.string.app_notification_title_updateprofile;
			content = R.string.app_notification_content_updateprofile;
			fragment = 10;
			break;
		case 5:
			title = R.string.app_notification_title_wall;
			content = R.string.app_notification_content_wall;
			fragment = 21;
			break;
		case 6:
		case 21:
		case 30:
			title = R.string.app_notification_title_comment;
			content = R.string.app_notification_content_comment;
			fragment = 21;
			break;
		case 31:
			title = R.string.app_notification_title_like;
			content = R.string.app_notification_content_like;
			fragment = 21;
			break;
		case 20:
			title = R.string.app_notification_title_ads;
			content = R.string.app_notification_content_ads;
			fragment = message.type == 11 ? 32 : message.type + 21;
			break;
		case 35:
			title = R.string.app_notification_title_destacado;
			content = R.string.app_notification_title_destacado_description;
			fragment = 1;
			break;
		case 23:
			title = R.string.app_notification_travel_new;
			content = R.string.app_notification_travel_new_content;
			fragment = 42;
			break;
		case 26:
			title = R.string.app_notification_travel_offer;
			content = R.string.app_notification_travel_offer_content;
			fragment = 46;
			break;
		case 27:
			title = R.string.app_notification_travel_offer_accept;
			content = R.string.app_notification_travel_offeraccept_content;
			fragment = 44;
			break;
		default:
			title = R.string.app_notification_title_private;
			content = R.string.app_notification_content_private;
			fragment = 20;
			break;
		}
		int id = (int) message.id;
		String name = message.contact != null ? message.contact.getShowName() : message.from;
		CharSequence text = (fragment == 20 || fragment == 21) && !TextUtils.isEmpty(message.text) ? Html.fromHtml(message.getShowText()) : context.getString(content);

		Context applicationContext = context.getApplicationContext();
		Intent intent = new Intent(applicationContext, MainActivity.class);
		intent.putExtra("fragment", fragment);
		intent.putExtra("idnotification", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingintent = PendingIntent.getActivity(applicationContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(applicationContext)
				.setContentTitle(context.getString(title))
				.setContentText(TextUtils.concat(name, ": ", text))
				.setSmallIcon(R.drawable.qbolapplogo)
				.setContentIntent(pendingintent)
				.setAutoCancel(true)
				.build();
		notification.defaults = Notification.DEFAULT_SOUND;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);

		Intent resultintent = new Intent();
		resultintent.setAction("com.obrilio.service.syncronize");
		resultintent.addCategory(Intent.CATEGORY_DEFAULT);
		resultintent.putExtra("serviceresult", true);
		resultintent.putExtra("destiny", fragment);
		resultintent.putExtra("idnotification", id);
		context.sendBroadcast(resultintent);
	}

	/**
	 * Shows text in the ongoing sync notification id (10001 download, 10002 upload and contacts,
	 * 10004 file upload) with a running progress bar.
	 */
	public static void showProgressSync(Context context, int id, String text, int type) {
		Notification notification = new Notification.Builder(context.getApplicationContext())
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setSmallIcon(R.drawable.qbolapplogo)
				.setOngoing(true)
				.setProgress(0, 0, type == 1)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
	}

	public static void cancelShowProgress(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/**
	 * Sends my profile (action 9) to my friends, by mail when a MailSender is given, else by
	 * internet; the photo goes along.
	 */
	public static void SendToCanalMyProfile(Context context, Contact contact, MailSender mailsender) throws Exception {
		List<String> friends = LogicManager.getToPublicMessage(context);
		if (friends == null || friends.isEmpty()) {
			return;
		}
		String subject = "9&" + new Date().toString();
		String text = contact.toJson().toString();
		if (mailsender != null) {
			mailsender.to = getMailTo(friends);
			mailsender.from = contact.code;
			mailsender.subject = subject;
			mailsender.body = text;
			SendMessageByMail(mailsender, true, true, null, contact.photo);
		} else {
			for (String friend : friends) {
				Message m = new Message();
				m.from = contact.code;
				m.to = friend;
				m.type = 4;
				m.action = 9;
				m.attachs = contact.photo;
				LogicAWS.SendMessageByInternet(m, text, subject, context, true, true);
			}
		}
	}

	public static void updatedLastSync(Context context) {
		Editor editor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
		editor.putLong("lastsync", new Date().getTime());
		editor.apply();
	}

	/**
	 * The time of the last sync, or the "never" text before the first one.
	 */
	public static String getLastUpdated(Context context) {
		long last = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getLong("lastsync", 0);
		if (last == 0) {
			return context.getString(R.string.sync_activity_last_update_never);
		}
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(last));
	}
}
