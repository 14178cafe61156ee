package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrilio.logic.LogicManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Accounts for the tests, made through the app's own register path (LogicManager.Register, as the
 * register wizard calls it) against the stand-in servers; each user on a device of its own.
 */
public final class TestAccounts {

	private static final Map<String, Map<String, ?>> PREFS = new HashMap<>();

	private TestAccounts() {
	}

	/** Registers and logs in an internet (phone number) user on this device. */
	public static void registerInternet(Context context, String number, String name, String password) throws Exception {
		LocalAws.start();
		LogicManager.CreateDataBase(context);
		assertEquals("ok", LogicManager.Register(context, name, "", number, password, false));
	}

	/** Registers and logs in a mail user on this device, with a GreenMail mailbox. */
	public static void registerMail(Context context, String email, String number, String name, String password) throws Exception {
		LocalAws.start();
		LocalMail.start().setUser(email, email, password);
		LogicManager.CreateDataBase(context);
		assertEquals("ok", LogicManager.Register(context, name, email, number, password, true));
	}

	/**
	 * Picks up the phone of user code: the app's database and prefs of the current user are put
	 * away and those of code brought back (none the first time, ready to register).
	 */
	@SuppressWarnings("unchecked")
	public static void use(Context context, String code) throws Exception {
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		File db = context.getDatabasePath("obrilio.db");
		String current = pref.getString("mail", null);
		if (current != null) {
			PREFS.put(current, new HashMap<>(pref.getAll()));
			Files.copy(db.toPath(), new File(db.getPath() + "." + current).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		context.deleteDatabase("obrilio.db");
		SharedPreferences.Editor editor = pref.edit().clear();
		Map<String, ?> saved = PREFS.get(code);
		if (saved != null) {
			for (Map.Entry<String, ?> e : saved.entrySet()) {
				Object v = e.getValue();
				if (v instanceof String) {
					editor.putString(e.getKey(), (String) v);
				} else if (v instanceof Boolean) {
					editor.putBoolean(e.getKey(), (Boolean) v);
				} else if (v instanceof Integer) {
					editor.putInt(e.getKey(), (Integer) v);
				} else if (v instanceof Long) {
					editor.putLong(e.getKey(), (Long) v);
				} else if (v instanceof Set) {
					editor.putStringSet(e.getKey(), (Set<String>) v);
				}
			}
			Files.copy(new File(db.getPath() + "." + code).toPath(), db.toPath());
		}
		editor.commit();
		MainActivity.mycode = null;
		MainActivity.myprofile = null;
	}

	/** A sync as the sync screens start it, waited for. */
	public static void sync(Context context) throws Exception {
		LogicManager.startUpdateTask(context, true);
		waitForTasks();
	}

	/** Waits for the sync tasks that run on background threads, running their onPostExecute. */
	public static void waitForTasks() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		do {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		} while ((MainActivity.tasksyncUploadsMails != null || MainActivity.tasksyncInternetContacts != null
				|| MainActivity.tasksyncInternetUploadMessages != null || MainActivity.tasksyncInternetDownloadMessages != null
				|| MainActivity.tasksyncDownloadMails != null) && System.currentTimeMillis() < end);
	}

	/** Runs the service of a scheduled alarm with the alarm's intent, as the alarm going off does. */
	public static <T extends IntentService> boolean runAlarm(Context context, Class<T> service) throws InterruptedException {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent().getClassName().equals(service.getName())) {
				Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
				waitForTasks();
				return true;
			}
		}
		return false;
	}
}
