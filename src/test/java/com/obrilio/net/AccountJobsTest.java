/*
 * Drives the account screens end to end under Robolectric, clicking real activities and checking
 * the views, started intents, preferences, databases and the records LogicAWS reads. setUp starts
 * LocalAws, resets WellcomeActivity's static wizard fields and makes AsyncTasks run inline, so the
 * background work of a click has ended when performClick returns. The helpers open the wizard at a
 * chosen step, fill fields and press next, idling the main looper after each step so fragment
 * changes and posted work have run before the assertions. One test also runs a local GreenMail
 * server to receive and check the registration mail.
 */
package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Contact;
import com.obrilio.data.ContactsDO;
import com.obrilio.db.ContactManager;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;

import jakarta.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The account jobs as a user runs them from MainActivity: start, welcome, register by internet,
 * log in on a new device, unlock a local account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		LocalAws.start();
		app = RuntimeEnvironment.getApplication();
		// Static fields survive from one test to the next in the same JVM; zeroing them keeps an
		// earlier test's step, country and entries out of the wizard.
		WellcomeActivity.positionFragment = WellcomeActivity.countryPosition = 0;
		WellcomeActivity.name = WellcomeActivity.phone = WellcomeActivity.userMail = WellcomeActivity.pwdMail = "";
		// A direct executor runs AsyncTask work on the calling thread, so server and database
		// results exist right after a click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The activity MainActivity's onCreate sends the user to (it finishes itself then). */
	private Intent startedByMain() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	private WellcomeActivity wizard(int fragment) {
		// The "fragment" extra selects where the wizard opens; the tests below use 0 for the
		// slides, 1 for registration and 10 for login on a new device.
		Intent intent = new Intent(app, WellcomeActivity.class).putExtra("fragment", fragment);
		WellcomeActivity activity = Robolectric.buildActivity(WellcomeActivity.class, intent).setup().get();
		// Idling runs the fragment transaction and the work that onCreate posted before the test
		// reads any view.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void next(WellcomeActivity activity) {
		activity.findViewById(R.id.wellcome_nextbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(WellcomeActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void startSendsANewUserToWelcomeAndALoggedOutOneToLogin() throws Exception {
		// With no account yet, start leads to the welcome wizard; after a registration saved as
		// logged out, it leads to login instead.
		Intent fresh = startedByMain();
		assertEquals(WellcomeActivity.class.getName(), fresh.getComponent().getClassName());

		TestAccounts.registerInternet(app, "+34600100001", "Eva", "secreta");
		LogicManager.saveLogin(app, false);
		Intent loggedOut = startedByMain();
		assertEquals(LoginActivity.class.getName(), loggedOut.getComponent().getClassName());
	}

	@Test
	public void welcomeShowsTheSlidesAndCreatesTheDatabase() {
		WellcomeActivity activity = wizard(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wellcome_button_register).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.wellcome_button_login).getVisibility());
		assertEquals(app.getString(R.string.app_slogan), ((TextView) activity.findViewById(R.id.wellcome_showtext_head)).getText().toString());

		activity.findViewById(R.id.wellcome_button_register).performClick();
		// The register button starts the wizard anew at step 1 rather than switching fragments in
		// place.
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("fragment", 0));

		// rawQuery throws on a missing table, so non-null results show that both tables exist
		// after the welcome screen opened.
		SQLiteDatabase db = new ContactManager(app).getReadableDatabase();
		assertNotNull(db.rawQuery("SELECT * FROM contacts", null));
		assertNotNull(db.rawQuery("SELECT * FROM messages", null));
	}

	@Test
	public void registerByInternetStoresTheAccountAndOpensTheMainScreen() throws Exception {
		WellcomeActivity activity = wizard(1);
		next(activity);
		// Next with an empty name stays on the step and puts the error on the field.
		assertEquals("Por favor escriba su nombre es necesario.", ((EditText) activity.findViewById(R.id.fragment_register_name_edit)).getError().toString());
		type(activity, R.id.fragment_register_name_edit, "Luis");
		next(activity);

		// The country's prefix, chosen and left with back, is there on the way in again.
		((Spinner) activity.findViewById(R.id.fragment_register_country)).setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		next(activity);
		// Position 4 of the country spinner gives this prefix after going back and forward again.
		assertEquals("+49", ((EditText) activity.findViewById(R.id.fragment_register_phone_edit)).getText().toString());
		// A number that is too short is refused with a field error and the step does not advance.
		type(activity, R.id.fragment_register_phone_edit, "+3460");
		next(activity);
		assertNotNull(((EditText) activity.findViewById(R.id.fragment_register_phone_edit)).getError());
		type(activity, R.id.fragment_register_phone_edit, "+34600100002");
		next(activity);

		// A number outside +53 goes straight to the internet password.
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_register_layout_mail).getVisibility());
		type(activity, R.id.fragment_register_internet_pwd, "clave1");
		type(activity, R.id.fragment_register_internet_pwd_repeat, "clave2");
		next(activity);
		// Mismatched passwords are caught before anything is sent, with the error on the repeat
		// field.
		assertEquals("Las contraseñas no coinciden.", ((EditText) activity.findViewById(R.id.fragment_register_internet_pwd_repeat)).getError().toString());
		type(activity, R.id.fragment_register_internet_pwd_repeat, "clave1");
		next(activity);
		// The finish step repeats the name entered first; its next button performs the
		// registration.
		assertEquals("Luis", ((TextView) activity.findViewById(R.id.fragment_register_finish_name)).getText().toString());
		next(activity);

		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Three results are checked: the server record, the own contact stored locally with type
		// 0, and exactly one message from the team address.
		ContactsDO server = LogicAWS.isRegisterContact(app, "+34600100002");
		assertEquals("Luis", server.getName());
		Contact own = new ContactManager(app).getContactbyCode("+34600100002");
		assertEquals(0, own.type);
		assertEquals(1, new MessageManager(app).getCountMessagesFrom("team@mailapp.example"));
		// Registering also logs in, so the main screen opens without the login step.
		assertTrue(LogicManager.isRegister(app));
		assertTrue(LogicManager.isLogin(app));
	}

	@Test
	public void registerByMailSendsFromTheOwnMailboxAndChecksItsPassword() throws Exception {
		GreenMail mail = LocalMail.start();
		// Only this mailbox and password exist on the local mail server, so any other password
		// fails the mail login.
		mail.setUser("rosa1@nauta.cu", "rosa1@nauta.cu", "buzon");
		WellcomeActivity activity = wizard(1);
		type(activity, R.id.fragment_register_name_edit, "Rosa");
		next(activity);
		type(activity, R.id.fragment_register_phone_edit, "+5355520001");
		next(activity);
		// A +53 number chooses between mail and internet, mail first.
		assertTrue(((RadioButton) activity.findViewById(R.id.fragment_register_type_mail)).isChecked());
		next(activity);
		type(activity, R.id.fragment_register_mail_user, "rosa1@yahoo.com");
		next(activity);
		// The first address is refused with a field error and the step stays; the next address is
		// accepted.
		assertNotNull(((EditText) activity.findViewById(R.id.fragment_register_mail_user)).getError());
		type(activity, R.id.fragment_register_mail_user, "rosa1@nauta.cu");
		type(activity, R.id.fragment_register_mail_pwd, "otra");
		next(activity);
		// The second next runs the registration, which fails on the wrong mailbox password, shows
		// the error and stores no account.
		next(activity);
		assertEquals("Su usuario o contraseña son incorrectos. Por favor verifique e intente de nuevo",
				((TextView) activity.findViewById(R.id.wellcome_error)).getText().toString());
		assertFalse(LogicManager.isRegister(app));

		// Going back keeps the address entered, so only the password is typed again.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		type(activity, R.id.fragment_register_mail_pwd, "buzon");
		next(activity);
		next(activity);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The newest mail for the registration address must come from the user's own mailbox with
		// a subject LogicManager.isSubjectNet accepts, and the own code becomes that mailbox
		// address rather than the phone number.
		MimeMessage[] sent = mail.getReceivedMessagesForDomain("register@mailapp.example");
		assertEquals("rosa1@nauta.cu", sent[sent.length - 1].getFrom()[0].toString());
		assertTrue(LogicManager.isSubjectNet(sent[sent.length - 1].getSubject()));
		assertEquals("rosa1@nauta.cu", LogicManager.GetMyCode(app));
	}

	@Test
	public void loginOnANewDeviceChecksThePasswordOnTheServer() throws Exception {
		// The account exists only on the server, with the password passed through
		// Encrypted.getPasswordEncryt, so the device has to check it remotely.
		assertTrue(LogicAWS.Register(app, "+34600100003", "imei", "Rosa", "+34600100003",
				com.obrilio.logic.Encrypted.getPasswordEncryt("buena")));
		// The phone reports its line number with "+", which the field shows once.
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+34600100003");
		WellcomeActivity activity = wizard(10);
		// With the line number prefilled, only the password is typed; a wrong one shows the error
		// and leaves the user logged out.
		type(activity, R.id.fragment_register_pwd_edit, "mala");
		next(activity);
		TextView error = (TextView) activity.findViewById(R.id.wellcome_error);
		assertEquals("La contraseña es incorrecta", error.getText().toString());
		assertFalse(LogicManager.isLogin(app));

		type(activity, R.id.fragment_register_pwd_edit, "buena");
		next(activity);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// After the right password, the server profile is copied into the local contacts and its
		// number becomes the own code.
		assertEquals("+34600100003", LogicManager.GetMyCode(app));
		assertEquals("Rosa", new ContactManager(app).getContactbyCode("+34600100003").name);
	}

	@Test
	public void unlockChecksTheLocalPasswordAndRegisterOpensTheWizard() throws Exception {
		TestAccounts.registerInternet(app, "+34600100004", "Juan", "local");
		LogicManager.saveLogin(app, false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The user spinner lists the local accounts, and the only one is selected.
		assertEquals("+34600100004", ((Spinner) login.findViewById(R.id.login_user)).getSelectedItem());
		EditText pwd = (EditText) login.findViewById(R.id.login_pwd);
		pwd.setText("otra");
		login.findViewById(R.id.login_sign).performClick();
		// Unlock compares with the local password; a wrong one sets the field error and keeps the
		// user logged out.
		assertEquals("La contraseña del usuario es incorrecta.", pwd.getError().toString());
		assertFalse(LogicManager.isLogin(app));
		pwd.setText("local");
		login.findViewById(R.id.login_sign).performClick();
		assertTrue(LogicManager.isLogin(app));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// "Registrar" opens the wizard at the name step, though an account exists.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		// The intent LoginActivity started is fed to a new wizard, which must stay open although
		// an account already exists.
		WellcomeActivity wizard = Robolectric.buildActivity(WellcomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wizard.isFinishing());
		type(wizard, R.id.fragment_register_name_edit, "Sara");
		next(wizard);
		type(wizard, R.id.fragment_register_phone_edit, "+34600100005");
		next(wizard);
		type(wizard, R.id.fragment_register_internet_pwd, "nueva");
		type(wizard, R.id.fragment_register_internet_pwd_repeat, "nueva");
		next(wizard);
		// The second next, on the finish step, completes the new registration.
		next(wizard);
		// the new account is the current one, also for the code MainActivity keeps
		assertEquals("+34600100005", MainActivity.getMyCode(app));
		// Account codes are kept joined by "|" in the order they were registered, so the new code
		// follows the existing one.
		assertEquals("+34600100004|+34600100005", app.getSharedPreferences("pref", 0).getString("accountspref", ""));
	}
}
