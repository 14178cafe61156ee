/*
 * Drives the drawer's share, premium, about, help, settings, password, export and update entries
 * of a started main screen under Robolectric, and checks each one by the intent it starts next or
 * the state it leaves. setUp resets the statics that MainScreenTest's helpers share. next() takes
 * the next recorded activity start, so taps and reads must alternate in order. open() checks that
 * intent's target before building the screen. The update test seeds the version file in S3 through
 * putObject before each drawer tap, then waits for the update task to clear.
 */
package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.obrilio.aws.LogicAWS;
import com.obrilio.logic.LogicManager;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The drawer's small screens and actions, and a notification's tap. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

	/**
	 * Set fresh by setUp from MainScreenTest.resetStatics, then used for resources, system
	 * services and the queue of started activities.
	 */
	Application app;

	@Before
	public void setUp() {
		app = MainScreenTest.resetStatics();
	}

	/**
	 * Removes and returns the oldest activity start recorded on the application's shadow, or null
	 * when none is left; each call consumes one, so an extra or missing start shifts every later
	 * check in the test.
	 */
	Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Fails unless the intent targets the given class, then builds the screen with that intent and
	 * runs it through its full setup lifecycle so the extras reach onCreate.
	 */
	static <T extends android.app.Activity> T open(Class<T> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void shareLogOutPremiumAboutHelpAndANotificationTap() throws Exception {
		MainActivity main = MainScreenTest.startMain(app, "+15550124001", "Eva Ruiz");

		// The tapped entry must start a system chooser whose wrapped intent carries the app's
		// share text as EXTRA_TEXT.
		MainScreenTest.tapDrawer(main, 56);
		Intent share = next();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(app.getString(R.string.app_share_text), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// premium only opens its page
		MainScreenTest.tapDrawer(main, 57);
		// The recharge button is expected to start a view intent on the premium page address from
		// resources, read back through getDataString.
		RechargeActivity recharge = open(RechargeActivity.class, next());
		recharge.findViewById(R.id.recharge_button_now).performClick();
		assertEquals(app.getString(R.string.url_site_premium), next().getDataString());

		MainScreenTest.tapDrawer(main, 61);
		AboutActivity about = open(AboutActivity.class, next());
		about.findViewById(R.id.about_url_facebook).performClick();
		assertEquals(app.getString(R.string.url_facebook), next().getDataString());
		// opened from the drawer, up goes back to the main screen
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

		MainScreenTest.tapDrawer(main, 53);
		HelpActivity help = open(HelpActivity.class, next());
		// The help list needs one group per entry of the question array, and its second group must
		// hold three answers.
		ExpandableListView questions = (ExpandableListView) help.findViewById(R.id.help_list);
		assertEquals(app.getResources().getStringArray(R.array.help_array_question).length, questions.getExpandableListAdapter().getGroupCount());
		assertEquals(3, questions.getExpandableListAdapter().getChildrenCount(1));

		// a notification's tap opens its screen and clears the notification
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A real notification is posted under 4242 so the tap below has one to clear;
		// idnotification carries the same id, and fragment 2 selects the history screen asserted
		// after the looper runs.
		nm.notify(4242, new Notification.Builder(app).setSmallIcon(R.drawable.qbolapplogo).setContentTitle("x").build());
		Intent tap = new Intent(app, MainActivity.class).putExtra("fragment", 2).putExtra("idnotification", 4242);
		MainActivity fromNotification = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		// Runs the posted work so the fragment transaction has completed before the content layout
		// is read.
		ShadowLooper.idleMainLooper();
		assertTrue(fromNotification.getFragmentManager().findFragmentById(R.id.content_layout) instanceof HistoryFragment);
		assertEquals(0, shadowOf(nm).size());

		// log out: back to the login screen, logged out
		MainScreenTest.tapDrawer(main, 54);
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		// Logging out also finishes the main screen, and LogicManager no longer reports a login
		// afterwards.
		assertTrue(main.isFinishing());
		assertFalse(LogicManager.isLogin(app));
	}

	@Test
	public void settingsChangePasswordAndExport() throws Exception {
		MainActivity main = MainScreenTest.startMain(app, "+15550124002", "Fede Sol");

		MainScreenTest.tapDrawer(main, 64);
		ConfigActivity config = open(ConfigActivity.class, next());
		CheckBox internet = (CheckBox) config.findViewById(R.id.config_public_internet);
		// The public-internet box starts checked; one click stores configinternet as false, and a
		// click on the secure box sets the secure-time flag.
		assertTrue(internet.isChecked());
		internet.performClick();
		assertFalse(LogicManager.getConfigValue(app, "configinternet"));
		config.findViewById(R.id.config_secure).performClick();
		assertTrue(LogicManager.getSecureTime(app));

		MainScreenTest.tapDrawer(main, 52);
		ChangePwdActivity change = open(ChangePwdActivity.class, next());
		EditText actual = (EditText) change.findViewById(R.id.changepwd_editpwd_actual);
		EditText pwd = (EditText) change.findViewById(R.id.changepwd_editpwd);
		EditText repeat = (EditText) change.findViewById(R.id.changepwd_editpwd_repeat);
		// Three saves trace the order of the checks: mismatched new passwords fail on the repeat
		// field even while the current password is wrong; once they match, the wrong current
		// password fails and the screen stays open; with clave1 as the current password the screen
		// finishes and the new password validates for the number.
		actual.setText("otra");
		pwd.setText("nueva2");
		repeat.setText("nueva3");
		change.findViewById(R.id.changepwd_btnsave).performClick();
		assertEquals(app.getString(R.string.change_pwd_requerid_noequals), repeat.getError().toString());
		repeat.setText("nueva2");
		change.findViewById(R.id.changepwd_btnsave).performClick();
		assertEquals(app.getString(R.string.change_pwd_requerid_noactual), actual.getError().toString());
		assertFalse(change.isFinishing());
		actual.setText("clave1");
		change.findViewById(R.id.changepwd_btnsave).performClick();
		assertTrue(change.isFinishing());
		assertTrue(LogicManager.isValidPwd(app, "nueva2", "+15550124002"));

		// the export carries the own profile and the contacts
		MainScreenTest.tapDrawer(main, 51);
		ExportActivity export = open(ExportActivity.class, next());
		export.findViewById(R.id.export_button_export).performClick();
		String text = ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The chooser's wrapped text must hold both the own profile's name and a contact's
		// address, so the export covers both sources.
		assertTrue(text, text.contains("Fede Sol") && text.contains("team@mailapp.example"));
	}

	@Test
	public void updateTheAppChecksTheVersionFileOnTheServer() throws Exception {
		MainActivity main = MainScreenTest.startMain(app, "+15550124003", "Gala Paz");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// The server's version file names the installed version string, so the check must report
		// that the app is up to date and post nothing under 9999.
		putObject("obrilio-version.txt", "version: " + app.getString(R.string.version) + "\nfile: obrilio.apk\n");
		MainScreenTest.tapDrawer(main, 62);
		// Polls until the static that holds the update task is null again, so the toast is read
		// only after the task has ended.
		MainScreenTest.waitFor(() -> MainActivity.tasksyncUpdateLastVersion == null);
		assertEquals("Ya tienes la \u00faltima versi\u00f3n de obrilio", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(nm).getNotification(9999));

		// A higher version with its file present makes the same tap download the file, show the
		// install hint and post the notification.
		putObject("obrilio-version.txt", "version: 9.9\nfile: obrilio.apk\n");
		putObject("obrilio.apk", "apk");
		MainScreenTest.tapDrawer(main, 62);
		MainScreenTest.waitFor(() -> MainActivity.tasksyncUpdateLastVersion == null);
		assertEquals("Nueva versi\u00f3n de obrilio descargada: toca la notificaci\u00f3n para instalarla", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(nm).getNotification(9999) != null);
	}

	/**
	 * Uploads the string's bytes under the given key in the app's bucket through the S3 client
	 * that LogicAWS builds; the content length is set so the stream's size is known before the
	 * upload.
	 */
	void putObject(String key, String content) {
		byte[] bytes = content.getBytes();
		ObjectMetadata meta = new ObjectMetadata();
		meta.setContentLength(bytes.length);
		LogicAWS.getClientS3(app).putObject("obrilio-app", key, new ByteArrayInputStream(bytes), meta);
	}
}
