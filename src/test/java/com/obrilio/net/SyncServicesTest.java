/*
 * Fires the alarm-driven services directly through TestAccounts.runAlarm and checks what they
 * leave on the device and the server. Each test first registers an internet user, then calls
 * LogicManager.beginActivity to schedule the alarms, and only then runs them. The sync test checks
 * that a run uploads the queued messages, sets the last-updated text, and cancels the alarm after
 * repeated runs with no network. The heartbeat test checks that the online service stamps the
 * user's server record so another user's app sees them online.
 */
package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Contact;
import com.obrilio.data.ContactsDO;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.InternetReadService;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;
import com.obrilio.logic.SynchronizerService;
import com.obrilio.logic.UpdateContactOnlineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncServicesTest {

	/**
	 * The Robolectric application, which all LogicManager and LogicAWS calls here use as their
	 * context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void syncAlarmSyncsAndFailuresInARowStopIt() throws Exception {
		TestAccounts.registerInternet(context, "+5355560001", "Ana", "claveA");
		// Queues one unsynced message, so the first alarm run has something to upload; the count
		// of 0 afterwards shows it was sent.
		LogicManager.SendMessage(context, "+5355560002", "Hola", 0, 0, 4, null);
		String never = context.getString(R.string.sync_activity_last_update_never);
		assertEquals(never, LogicSyncronizer.getLastUpdated(context));
		LogicManager.beginActivity(context);

		assertTrue(TestAccounts.runAlarm(context, SynchronizerService.class));
		assertEquals(0, new MessageManager(context).getCountMessageToSync(0, "+5355560001"));
		assertNotEquals(never, LogicSyncronizer.getLastUpdated(context));

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network each run counts as a failure; the original NetworkInfo is kept so
		// it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Four failures stay below the limit, so the alarm is still scheduled when the next
		// successful run resets the count.
		for (int i = 0; i < 4; i++) {
			TestAccounts.runAlarm(context, SynchronizerService.class);
		}
		// a sync that works starts the count again
		shadowOf(cm).setActiveNetworkInfo(network);
		TestAccounts.runAlarm(context, SynchronizerService.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		// After the reset, runs one to four fail and return true, the fifth also returns true, and
		// the sixth returns false: five failures in a row stop the alarm.
		for (int i = 0; i < 4; i++) {
			assertTrue(TestAccounts.runAlarm(context, SynchronizerService.class));
		}
		assertTrue(TestAccounts.runAlarm(context, SynchronizerService.class));
		assertFalse(TestAccounts.runAlarm(context, SynchronizerService.class));
	}

	@Test
	public void heartbeatMarksTheUserOnlineForTheOthers() throws Exception {
		TestAccounts.registerInternet(context, "+5355570001", "Ana", "claveA");
		// Before the heartbeat runs, the server record has no update date.
		assertNull(LogicAWS.isRegisterContact(context, "+5355570001").getDateupdate());
		// the app's start (MainActivity, a network change) starts the internet user's services
		LogicManager.beginActivity(context);
		assertTrue(TestAccounts.runAlarm(context, InternetReadService.class));
		assertTrue(TestAccounts.runAlarm(context, UpdateContactOnlineService.class));
		// the contact as another user's app fills it from the server
		ContactsDO online = LogicAWS.isRegisterContact(context, "+5355570001");
		assertNotNull(online.getDateupdate());
		// A contact filled from the stamped record reads as online.
		assertTrue(LogicAWS.FillContactProfileFrom(new Contact(), online, context, false).isOnline());
	}
}
