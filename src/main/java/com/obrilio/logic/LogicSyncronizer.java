package com.obrilio.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrilio.data.ConfigMail;
import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.net.R;

import java.util.List;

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

	public static void turnOnMobileData(boolean on, Context context) throws Exception {
		throw new UnsupportedOperationException("turnOnMobileData waits for the sync engine issue");
	}

	public static ConfigMail getMyMailConfig(Context context, String email) {
		throw new UnsupportedOperationException("getMyMailConfig waits for the account jobs issue");
	}

	public static boolean SendMessageByMail(MailSender mailsender, boolean subjectencryt, boolean bodyencryt, Message message, String attach) throws Exception {
		throw new UnsupportedOperationException("SendMessageByMail waits for the account jobs issue");
	}

	public static int UploadMessages(Context context, MailSender mailsender) throws Exception {
		throw new UnsupportedOperationException("UploadMessages waits for the sync engine issue");
	}

	public static void ProcessDownloadMessages(Context context, List<Message> messages) throws Exception {
		throw new UnsupportedOperationException("ProcessDownloadMessages waits for the sync engine issue");
	}

	public static void setNotificacion(Context context, Message message) throws Exception {
		throw new UnsupportedOperationException("setNotificacion waits for the sync engine issue");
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

	public static void SendToCanalMyProfile(Context context, Contact contact, MailSender mailsender) throws Exception {
		throw new UnsupportedOperationException("SendToCanalMyProfile waits for the sync engine issue");
	}

	public static void updatedLastSync(Context context) {
		throw new UnsupportedOperationException("updatedLastSync waits for the sync engine issue");
	}

	public static String getLastUpdated(Context context) {
		throw new UnsupportedOperationException("getLastUpdated waits for the sync engine issue");
	}
}
