/*
 * Drives the contact lists, add contact, find people, phone-contact import and profile view and
 * edit screens of a logged-in account under Robolectric, with AWS calls going to what
 * LocalAws.start sets up. setUp makes AsyncTasks run inline, and tearDown resets the statics that
 * would leak into later tests. Small helpers seed local contacts, switch the reported network,
 * read a view's text only when it is visible and build each screen through its lifecycle. Tests
 * idle the main looper or wait on TestAccounts so that broadcasts, fragment loads and sync tasks
 * finish before the asserts. DeviceContacts serves the device's contacts from an in-memory SQLite
 * table for the import test.
 */
package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.obrilio.aws.DynamoMessageManager;
import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Contact;
import com.obrilio.data.ContactsDO;
import com.obrilio.data.ContactsOffDO;
import com.obrilio.data.Message;
import com.obrilio.db.ContactManager;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.Encrypted;
import com.obrilio.logic.LogicManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The friends and profile jobs as a logged-in user runs them: contact lists, add a contact, find
 * people, phone contacts, view and edit a profile.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

	/**
	 * The application of the running test, set in setUp and used for system services, the content
	 * resolver and the started-activity queue.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		LocalAws.start();
		app = RuntimeEnvironment.getApplication();
		// Clears the cached user code so that no account code from an earlier test carries over
		// into this one.
		MainActivity.mycode = null;
		// Any AsyncTask executed through the paused shadow now runs its background part on the
		// calling thread before the call returns; results posted back to the main thread still
		// need the looper idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Statics that later tests read: the cached user code, the "registered" flag that the main
	 * screen keeps, and the reload that adding a contact asks of the next contact list.
	 */
	@After
	public void tearDown() {
		MainActivity.mycode = null;
		ReflectionHelpers.setStaticField(MainActivity.class, "register", false);
		FriendsFragment.change = false;
	}

	/**
	 * Reports a connected mobile network when on, or no active network at all when off; the
	 * add-contact test shows that adds made offline stay unsynced until a connected add triggers
	 * the sync.
	 */
	private void online(boolean on) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** A local contact of the logged-in account. */
	private Contact contact(String code, String name, int type) {
		// A code containing @ is stored as the mail, any other code as the number; the contact is
		// marked synced and owned by the current account, and the object returned by addContact is
		// handed back with the id the tests read later.
		Contact c = new Contact();
		c.code = code;
		if (code.contains("@"))
			c.mail = code;
		else
			c.number = code;
		c.name = name;
		c.type = type;
		c.sync = true;
		c.account = LogicManager.GetMyCode(app);
		return new ContactManager(app).addContact(c);
	}

	/** The contact list that the main screen shows after a tap on the drawer entry with this id. */
	private static ListAdapter friends(MainActivity main, int id) {
		// Idling the main looper lets the fragment finish loading its list; the adapter is then
		// read from the static list view that FriendsFragment exposes.
		MainScreenTest.tapDrawer(main, id);
		shadowOf(Looper.getMainLooper()).idle();
		return FriendsFragment.explist.getAdapter();
	}

	/**
	 * Renders each row without a recycled view and collects its name text, which is null for a row
	 * whose name view is hidden.
	 */
	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(text(adapter.getView(i, null, FriendsFragment.explist), R.id.contact_child_name));
		return names;
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Returns null rather than the text when the view is not visible, so a test can assert that a
	 * field is hidden.
	 */
	private static String text(View view, int id) {
		TextView text = (TextView) view.findViewById(id);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	@Test
	public void contactListsShowEachCategoryWithTheirCountsAndTheRowsAct() throws Exception {
		// Resets MainScreenTest's statics first, because this test shows the main screen through
		// those helpers.
		MainScreenTest.resetStatics();
		TestAccounts.registerInternet(app, "+34611100001", "Ana", "clave");
		online(false);
		Contact beto = contact("+34611100002", "Beto", 1);
		contact("carla.amigos@gmail.com", "Carla", 8);
		contact("+34611100003", "Dani", 8);
		contact("+34611100004", "Eva", 2);
		contact("+34611100005", "Fede", 3);
		// One unread message from the first friend to the account, expected later as the count of
		// 1 on that friend's row.
		Message unread = new Message();
		unread.from = beto.code;
		unread.to = beto.account;
		new MessageManager(app).addMessage(unread);
		MainActivity main = MainScreenTest.showMain();

		// Drawer 10, friends: type 1 and the mail contacts of type 8; the categories' counts.
		ListAdapter list = friends(main, 10);
		// Type 1 and the mail-coded type-8 contact are listed, while the number-coded type-8
		// contact is not.
		assertEquals(Arrays.asList("Beto", "Carla"), names(list));
		// A sync notice for this screen reloads the list, with the same friends.
		app.sendBroadcast(new Intent("com.obrilio.service.syncronize").putExtra("destiny", 10));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Beto", "Carla"), names(FriendsFragment.explist.getAdapter()));
		// Counts in the order online, offline, invited, suggested: 1 for the one type-1 contact, 2
		// for the two type-8 contacts, 1 for the type-2 contact and 1 for the type-3 contact.
		assertEquals(Arrays.asList("1", "2", "1", "1"), Arrays.asList(text(main, R.id.friend_textview_count_online),
				text(main, R.id.friend_textview_count_offline), text(main, R.id.friend_textview_count_invitate), text(main, R.id.friend_textview_count_suggest)));
		View row = list.getView(0, null, FriendsFragment.explist);
		assertEquals("+34611100002", text(row, R.id.contact_child_code));
		assertEquals("1", text(row, R.id.contact_child_count));
		assertEquals("Enviar mensaje", text(row, R.id.contact_child_send));
		// The row's content opens the profile with the contact's row id as idcontact; its send
		// button opens messaging with the contact's code as mailcontact.
		row.findViewById(R.id.contact_child_view_content).performClick();
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(beto.id, profile.getLongExtra("idcontact", 0));
		row.findViewById(R.id.contact_child_send).performClick();
		assertEquals(beto.code, shadowOf(app).getNextStartedActivity().getStringExtra("mailcontact"));

		// Entry 11 lists both type-8 contacts, which matches the offline count of 2 above.
		assertEquals(Arrays.asList("Carla", "Dani"), names(friends(main, 11)));

		// Received invitations (the category icon): the row accepts one (type 1, action 2, to sync).
		main.findViewById(R.id.friends_category_invitate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row = FriendsFragment.explist.getAdapter().getView(0, null, FriendsFragment.explist);
		assertEquals("Aceptar invitación", text(row, R.id.contact_child_send));
		row.findViewById(R.id.contact_child_send).performClick();
		// After the accept, the contact read back from the database has type 1 and action 2 and is
		// not yet synced.
		Contact eva = new ContactManager(app).getContactbyCode("+34611100004");
		assertEquals(Arrays.asList(1, 2, false), Arrays.asList(eva.type, eva.action, eva.sync));
		// The list takes the reload that finds no invitation, not the closed cursor of the earlier one.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, FriendsFragment.adapterContact.getCursor().getCount());
		// Without a dashboard listener, a category icon opens the main screen on its list.
		DashboardFragment.mListener = null;
		main.findViewById(R.id.friends_category_suggest).performClick();
		// With no listener, the icon's intent carries the list number 13 under the fragment extra.
		assertEquals(13, shadowOf(app).getNextStartedActivity().getIntExtra("fragment", 0));

		// Suggestion: no number shown; the row invites it, and it moves to the sent invitations.
		row = friends(main, 13).getView(0, null, FriendsFragment.explist);
		assertNull(text(row, R.id.contact_child_code));
		assertEquals("Invitar", text(row, R.id.contact_child_send));
		row.findViewById(R.id.contact_child_send).performClick();
		assertEquals(Arrays.asList("Fede"), names(friends(main, 14)));
		// After the invite, the suggestion appears in list 14 and its stored action is 3.
		assertEquals(3, new ContactManager(app).getContactbyCode("+34611100005").action);
	}

	private AddContactActivity addContact(String name, String phone) {
		// Builds a fresh screen, fills both fields and presses add; the returned activity carries
		// the field errors or its finishing state.
		AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.addcontact_name_contact)).setText(name);
		((EditText) activity.findViewById(R.id.addcontact_phone)).setText(phone);
		activity.findViewById(R.id.addcontact_add).performClick();
		return activity;
	}

	/**
	 * Gives the error text set on the field, or null when the field has none.
	 */
	private static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void addContactChecksItThenTheSyncMakesAFriendOrRecordsItOffline() throws Exception {
		// The friend-to-be is registered on the server first, so the later sync can find that
		// account.
		assertTrue(LogicAWS.Register(app, "+34611200002", "imei", "Beto", "+34611200002", "x"));
		TestAccounts.registerInternet(app, "+34611200001", "Ana", "clave");
		online(false);

		// Order of the asserted checks: an empty name fails on the name field, a number without
		// the leading plus and country code fails on the phone field, and a code already in the
		// list fails on the phone field as well.
		assertEquals("Por favor escriba el nombre de su amigo", error(addContact("", "+34611200002"), R.id.addcontact_name_contact));
		assertTrue(error(addContact("Beto", "600300002"), R.id.addcontact_phone).startsWith("El valor es incorrecto"));
		AddContactActivity added = addContact("Beto", "+34611200002");
		assertTrue(added.isFinishing());
		assertEquals(ActionBar.DISPLAY_HOME_AS_UP, added.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		// A valid add leaves the main screen set to list 11 and stores the contact offline as type
		// 8 with action 29, not synced.
		assertEquals(11, MainActivity.positionFragment);
		Contact beto = new ContactManager(app).getContactbyCode("+34611200002");
		assertEquals(Arrays.asList(8, 29, false), Arrays.asList(beto.type, beto.action, beto.sync));
		assertEquals("Ya existe un contacto en su lista con este identificador.", error(addContact("Otro", "+34611200002"), R.id.addcontact_phone));

		// Added while connected, the sync runs at once for both.
		online(true);
		addContact("Ceci", "ceci.amigos@nauta.cu");
		// Waits for the sync tasks so that the local rows and the server items are final before
		// they are read.
		TestAccounts.waitForTasks();
		beto = new ContactManager(app).getContactbyCode("+34611200002");
		// The registered number became a synced friend and brought one message; the unregistered
		// mail was recorded on its offline server item with the own code followed by & and stays
		// type 8 locally.
		assertEquals(Arrays.asList(1, true), Arrays.asList(beto.type, beto.sync));
		assertEquals(1, new MessageManager(app).getCountMessagesFrom("+34611200002"));
		ContactsOffDO off = new DynamoDBMapper(LogicAWS.getClientDB(app)).load(ContactsOffDO.class, "ceci.amigos@nauta.cu");
		assertEquals("+34611200001&", off.getFriends());
		Contact ceci = new ContactManager(app).getContactbyCode("ceci.amigos@nauta.cu");
		assertEquals(Arrays.asList(8, true), Arrays.asList(ceci.type, ceci.sync));
	}

	/** The device's contacts for Robolectric: one table of data rows, read as LogicManager reads them. */
	public static class DeviceContacts extends ContentProvider {
		/**
		 * One in-memory database per provider instance; its single data table holds phone and mail
		 * rows together, told apart by mimetype.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE data (contact_id TEXT, display_name TEXT, mimetype TEXT, data1 TEXT, data2 INTEGER, account_type TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Paths are told apart by their segments: data/phones and data/emails filter by
			// mimetype and add the caller's selection; a single segment returns the distinct
			// contact ids renamed to the first projected column; two segments return the display
			// name of that contact id; any other path gives null.
			List<String> path = uri.getPathSegments();
			if (path.get(0).equals("data"))
				return db.query("data", projection, "mimetype = '" + (path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE) + "' AND " + selection, args, null, null, null);
			if (path.size() == 1)
				return db.query(true, "data", new String[] {"contact_id AS " + projection[0]}, selection, args, null, null, null, null);
			return path.size() == 2 ? db.rawQuery("SELECT display_name FROM data WHERE contact_id = ? LIMIT 1", new String[] {path.get(1)}) : null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Every insert goes into the one table whatever the uri, and the uri is returned
			// unchanged.
			db.insert("data", null, values);
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			// No type is reported, and deletes and updates below change nothing and report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Adds one data row per call; kind fills data2, and account fills the account type, which is
	 * null for a plain device contact.
	 */
	private void deviceContact(String id, String name, String mimetype, String data, int kind, String account) {
		ContentValues row = new ContentValues();
		row.put("contact_id", id);
		row.put("display_name", name);
		row.put("mimetype", mimetype);
		row.put("data1", data);
		row.put("data2", kind);
		row.put("account_type", account);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
	}

	@Test
	public void phoneContactsAreImportedAfterLoginAndCheckedOnline() throws Exception {
		// Registers the provider under the contacts authority so that the resolver's contacts
		// queries and the inserts below reach it.
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		// The first device contact has a number in local format and a mail, the second has only a
		// home number, and the third has a mobile under another account type and is also
		// registered on the server.
		deviceContact("1", "Lola", Phone.CONTENT_ITEM_TYPE, "5 351-2345", Phone.TYPE_MOBILE, null);
		deviceContact("1", "Lola", Email.CONTENT_ITEM_TYPE, "lola.amigos@nauta.cu", Email.TYPE_HOME, null);
		deviceContact("2", "Pepe", Phone.CONTENT_ITEM_TYPE, "+34611300009", Phone.TYPE_HOME, null);
		deviceContact("3", "Rita", Phone.CONTENT_ITEM_TYPE, "+34611300010", Phone.TYPE_MOBILE, "com.whatsapp");
		assertTrue(LogicAWS.Register(app, "+34611300010", "imei", "Rita", "+34611300010", "x"));
		assertTrue(LogicAWS.Register(app, "+34611300001", "imei", "Ana", "+34611300001", Encrypted.getPasswordEncryt("clave")));
		// Friends that an earlier device found online are listed on the account's server item.
		assertTrue(LogicAWS.Register(app, "+34611300020", "imei", "Saúl", "+34611300020", "x"));
		DynamoDBMapper mapper = new DynamoDBMapper(LogicAWS.getClientDB(app));
		ContactsDO ana = mapper.load(ContactsDO.class, "+34611300001");
		ana.setMycontactsonline("+34611300020|");
		mapper.save(ana);

		// Log in on this device; the phone's contacts are imported, then checked on the server.
		WellcomeActivity.positionFragment = 0;
		Intent login = new Intent(app, WellcomeActivity.class).putExtra("fragment", 10);
		WellcomeActivity activity = Robolectric.buildActivity(WellcomeActivity.class, login).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.fragment_register_phone_edit)).setText("+34611300001");
		((EditText) activity.findViewById(R.id.fragment_register_pwd_edit)).setText("clave");
		activity.findViewById(R.id.wellcome_nextbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestAccounts.waitForTasks();
		// The static contacts task is expected to be null once the import and its online check are
		// done.
		assertNull(MainActivity.taskGetContacts);
		ContactManager cm = new ContactManager(app);
		// The local-format mobile is stored under the normalized code asserted here, as an offline
		// type-8 contact with action 29 on the logged-in account.
		Contact lola = cm.getContactbyCode("+5353512345");
		assertEquals(Arrays.asList("Lola", 8, 29, "+34611300001"), Arrays.asList(lola.name, lola.type, lola.action, lola.account));
		assertEquals("Lola", cm.getContactbyCode("lola.amigos@nauta.cu").name);
		// The number registered on the server becomes a friend, the home-type number is not
		// imported, the friend listed on the account's server item is added as a friend, and no
		// contact ends up with an empty code.
		assertEquals(Arrays.asList("Rita", 1), Arrays.asList(cm.getContactbyCode("+34611300010").name, cm.getContactbyCode("+34611300010").type));
		assertNull(cm.getContactbyCode("+34611300009"));
		assertEquals(Arrays.asList("Saúl", 1), Arrays.asList(cm.getContactbyCode("+34611300020").name, cm.getContactbyCode("+34611300020").type));
		assertNull(cm.getContactbyCode(""));
	}

	/** Suggestions sent to a contact whose sent list is still unset are recorded by their ids alone. */
	@Test
	public void suggestionsSentToAContactWithNoSentListAreRecorded() throws Exception {
		TestAccounts.registerInternet(app, "+34611600001", "Ana", "clave");
		Contact beto = contact("+34611600002", "Beto", 1);
		beto.contactssend = null;
		new ContactManager(app).updateContact(beto);
		Contact carla = contact("carla.amigos@nauta.cu", "Carla", 1);
		// Worked case: with contactssend null, the sent list becomes only the suggested contact's
		// id followed by a bar, so id 7 would be stored as 7|.
		LogicManager.updateSendSuggestContactList(app, Arrays.asList(carla), beto.code);
		assertEquals(carla.id + "|", new ContactManager(app).getContactbyCode(beto.code).contactssend);
	}

	private ProfileActivity profile(Contact contact) {
		// Opens a profile by local row id and idles so that its load finishes before the screen is
		// read.
		Intent intent = new Intent(app, ProfileActivity.class).putExtra("idcontact", contact.id);
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Selects an item of the profile's menu as built for the shown contact; returns its title. */
	private static String menu(Activity activity, int id) {
		// A new menu is built on every call, so the item reflects the activity's current contact;
		// the title is read after the selection has run.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
		return menu.findItem(id).getTitle().toString();
	}

	@Test
	public void profileShowsRefreshesSharesAndActsByContactType() throws Exception {
		assertTrue(LogicAWS.Register(app, "+34611400002", "imei", "Beto", "+34611400002", "x"));
		DynamoDBMapper mapper = new DynamoDBMapper(LogicAWS.getClientDB(app));
		// The profile fields are set on the server item before the local contact exists, so the
		// profile screen has to fetch them from the server.
		ContactsDO server = mapper.load(ContactsDO.class, "+34611400002");
		server.setLikes("salsa");
		server.setSex("1");
		server.setState("2");
		mapper.save(server);
		TestAccounts.registerInternet(app, "+34611400001", "Ana", "clave");
		Contact beto = contact("+34611400002", "Beto", 1);

		ProfileActivity activity = profile(beto);
		// Once the refresh task has ended its static is null, and the likes it fetched have been
		// copied into the local contact.
		assertNull(ProfileActivity.syncupdate);
		assertEquals("salsa", ((TextView) activity.findViewById(R.id.profile_text_likes)).getText().toString());
		// The server codes 1 for sex and 2 for state must show as the words asserted here.
		assertEquals("Masculino Casado(a)", ((TextView) activity.findViewById(R.id.profile_sex)).getText() + " " + ((TextView) activity.findViewById(R.id.profile_state)).getText());
		assertEquals("salsa", new ContactManager(app).getContactbyCode("+34611400002").likes);
		assertEquals("+34611400002", ((TextView) activity.findViewById(R.id.profile_number)).getText().toString());
		activity.findViewById(R.id.profile_text_share).performClick();
		String shared = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("Nombre: Beto") && shared.contains("Gustos: salsa"));

		// The menu's main action by type: message a friend, accept an invitation, invite a suggestion.
		assertEquals("Enviar mensaje", menu(activity, R.id.action_profile));
		Intent message = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("+34611400002", message.getStringExtra("mailcontact"));
		// Acting by type: accepting the type-2 contact makes it type 1 with action 2, unsynced,
		// and inviting the type-3 contact sets it to type 5.
		Contact eva = contact("+34611400003", "Eva", 2);
		assertEquals("Aceptar invitación", menu(profile(eva), R.id.action_profile));
		eva = new ContactManager(app).getContact(eva.id);
		assertEquals(Arrays.asList(1, 2, false), Arrays.asList(eva.type, eva.action, eva.sync));
		Contact fede = contact("+34611400004", "Fede", 3);
		assertEquals("Invitar", menu(profile(fede), R.id.action_profile));
		assertEquals(5, new ContactManager(app).getContact(fede.id).type);

		// Delete asks first, then removes the contact and goes back to the main screen.
		activity = profile(beto);
		menu(activity, R.id.action_profile_delete);
		// Confirming the dialog removes the contact and starts the main screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(new ContactManager(app).getContactbyCode("+34611400002"));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editProfileSavesLocallyAndUploadsKeepingBirthdayAndPassword() throws Exception {
		TestAccounts.registerInternet(app, "+34611500001", "Ana", "clave");
		ContactManager cm = new ContactManager(app);
		Contact own = cm.getContactbyCode("+34611500001");
		// The own contact gets a birthday and no photo, so the edit form must show the stored
		// birthday and the gallery pick below sets the photo.
		own.birthday = "1/2/1990";
		own.photo = null;
		cm.updateContact(own);
		contact("+34611500002", "Beto", 1);
		// The static is cleared before the screen is built, and the stored birthday is then
		// expected in the form.
		EditProfileActivity.setbirthday = false;

		// The own profile's main action is edit.
		Intent intent = new Intent(app, ProfileActivity.class).putExtra("mailcontact", "+34611500001");
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		assertEquals("Editar perfil", menu(profile, R.id.action_profile));
		EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		assertEquals("1/2/1990", ((TextView) edit.findViewById(R.id.edit_profile_birthday)).getText().toString());
		((EditText) edit.findViewById(R.id.edit_profile_name_edit)).setText("Ana María");
		((EditText) edit.findViewById(R.id.edit_profile_likes)).setText("cine");
		// The box shows the profile's own flag: a new profile is private until made public.
		assertFalse(((CheckBox) edit.findViewById(R.id.edit_profile_public)).isChecked());
		edit.findViewById(R.id.edit_profile_public).performClick();

		// Position (from=1) writes back into the form.
		edit.findViewById(R.id.edit_profile_location).performClick();
		Intent position = shadowOf(edit).getNextStartedActivity();
		assertEquals(1, position.getIntExtra("from", 0));
		// Spinner positions 6 and 8 are expected to yield a place whose text contains Santa Clara,
		// and the send writes it back into the location field.
		PositionActivity picker = Robolectric.buildActivity(PositionActivity.class, position).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) picker.findViewById(R.id.taxiposition_provincia)).setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) picker.findViewById(R.id.taxiposition_municipio)).setSelection(8);
		picker.findViewById(R.id.taxiposition_send).performClick();
		assertTrue(((TextView) edit.findViewById(R.id.edit_profile_location)).getText().toString().contains("Santa Clara"));

		// Help and preview of the channel post.
		edit.findViewById(R.id.edit_profile_help).performClick();
		assertEquals(HelpInternetActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		edit.findViewById(R.id.edit_profile_preview).performClick();
		Intent preview = shadowOf(edit).getNextStartedActivity();
		PreviewPostActivity shown = Robolectric.buildActivity(PreviewPostActivity.class, preview).setup().get();
		String body = ((TextView) shown.findViewById(R.id.preview_body)).getText().toString();
		assertTrue(body, body.contains("Nombre: Ana María") && body.contains("Cumpleaños: 1/2/1990") && body.contains("Gustos: cine"));

		// Photo from the gallery, scaled into Pictures/obrilio/Perfil.
		edit.findViewById(R.id.edit_profile_photo_contact).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.attach_action_galery));
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// A small PNG is served for the picked media uri, so the screen can decode the image,
		// scale it and store it as the new photo.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		// Save: stored here, then uploaded by SyncUploadProfile, and as public sent to the friends.
		shadowOf(edit).clickMenuItem(R.id.edit_profile_save);
		shadowOf(Looper.getMainLooper()).idle();
		// The upload task's static is null again once the upload has finished.
		assertNull(EditProfileActivity.taskUploadProfile);
		own = cm.getContactbyCode("+34611500001");
		// Locally, the name, likes and kept birthday are stored and marked synced; on the server
		// the same fields appear with the photo's file name, and that file exists in the
		// user-files bucket.
		assertEquals(Arrays.asList("Ana María", "cine", "1/2/1990", true), Arrays.asList(own.name, own.likes, own.birthday, own.sync));
		ContactsDO server = LogicAWS.isRegisterContact(app, "+34611500001");
		assertEquals(Arrays.asList("Ana María", "cine", "1/2/1990"), Arrays.asList(server.getName(), server.getLikes(), server.getBirthday()));
		assertEquals(new File(own.photo).getName(), server.getPhoto());
		assertTrue(LogicAWS.getClientS3(app).doesObjectExist("obrilio-userfiles-mobilehub-1672780627", server.getPhoto()));
		// A login with a wrong password is still refused after the upload, and the public profile
		// reached the friend as one message.
		assertEquals("La contraseña es incorrecta", LogicManager.LoginInternet(app, "+34611500001", "otra"));
		assertEquals(1, DynamoMessageManager.getMyMessages(app, new DynamoDBMapper(LogicAWS.getClientDB(app)), "+34611500002").size());

		// A birthday picked again replaces the stored one; a cancelled camera keeps the photo.
		edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		String photo = own.photo;
		// A resolvable camera activity and the camera feature let the camera entry start an intent
		// for result; cancelling that intent leaves the stored photo unchanged.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.applicationInfo = new ApplicationInfo();
		camera.activityInfo.packageName = camera.activityInfo.applicationInfo.packageName = camera.activityInfo.name = "camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		edit.findViewById(R.id.edit_profile_photo_contact).performClick();
		popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.attach_action_camera));
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		edit.findViewById(R.id.edit_profile_birthday).performClick();
		AddBirthdayActivity date = Robolectric.buildActivity(AddBirthdayActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		((DatePicker) ((LinearLayout) date.findViewById(R.id.travel_program_content)).getChildAt(0)).updateDate(2000, 2, 5);
		// DatePicker months are zero-based, so updateDate(2000, 2, 5) is the fifth of March, which
		// is saved as 5/3/2000.
		date.findViewById(R.id.travel_program_set).performClick();
		((CheckBox) edit.findViewById(R.id.edit_profile_public)).setChecked(false);
		// Saved with the public box unchecked; reopening the screen must show the box unchecked.
		shadowOf(edit).clickMenuItem(R.id.edit_profile_save);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("5/3/2000", photo), Arrays.asList(cm.getContactbyCode("+34611500001").birthday, cm.getContactbyCode("+34611500001").photo));
		// Saved as private, the profile reopens private.
		edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		assertFalse(((CheckBox) edit.findViewById(R.id.edit_profile_public)).isChecked());
	}

	/**
	 * Saves a server profile that uses the number as both code and number, with state 2; pub sets
	 * sendpublic, and photo names the stored file.
	 */
	private static void candidate(DynamoDBMapper mapper, String number, String name, String sex, boolean pub, String photo) {
		ContactsDO c = new ContactsDO();
		c.setCode(number);
		c.setNumber(number);
		c.setName(name);
		c.setSex(sex);
		c.setState("2");
		c.setSendpublic(pub);
		c.setPhoto(photo);
		mapper.save(c);
	}

	@Test
	public void findPeopleAsksTheServerAndPublicProfilesArriveAsSuggestions() throws Exception {
		DynamoDBMapper mapper = new DynamoDBMapper(LogicAWS.getClientDB(app));
		// An empty temp file is uploaded under the photo key so that the suggestion's photo
		// download has an object to fetch.
		File photo = File.createTempFile("lia", ".png");
		LogicAWS.getClientS3(app).putObject("obrilio-userfiles-mobilehub-1672780627", "lia-amigos.png", photo);
		candidate(mapper, "+5350700001", "Lía", "1", true, "lia-amigos.png");
		candidate(mapper, "+5350700002", "Mar", "1", false, null);
		candidate(mapper, "+5350700003", "Noa", "0", true, null);
		TestAccounts.registerInternet(app, "+34611600001", "Ana", "clave");

		// Spinner selections 1 and 2 are expected to encode as sex 1 and state 2 in the request
		// text, with cid 0.
		SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.suggest_sex_spinner)).setSelection(1);
		((Spinner) activity.findViewById(R.id.suggest_state_spinner)).setSelection(2);
		activity.findViewById(R.id.suggest_button_send).performClick();
		assertTrue(activity.isFinishing());
		TestAccounts.waitForTasks();
		// The request went up with the sync (sync=1) and the server answered it.
		Message request = new MessageManager(app).getAllMessageToSync("+34611600001", 1).get(0);
		assertEquals(Arrays.asList(4, 17, "register@messaging.example", "{\"cid\":0,\"st\":2,\"sex\":1}"),
				Arrays.asList(request.type, request.action, request.to, request.text));
		ContactManager cm = new ContactManager(app);
		Contact lia = cm.getContactbyCode("+5350700001");
		// Only the public candidate of the matching sex is added, as a type-3 suggestion with a
		// downloaded photo; the private candidate and the one of the other sex are skipped.
		assertEquals(Arrays.asList("Lía", 3), Arrays.asList(lia.name, lia.type));
		assertTrue(lia.photo, new File(lia.photo).exists());
		assertNull(cm.getContactbyCode("+5350700002"));
		assertNull(cm.getContactbyCode("+5350700003"));
		// The answer comes from the app's channel contact, so the timeline shows it and keeps it.
		MainScreenTest.showMain();
		// Every timeline row is rendered, and afterwards exactly one message from the channel
		// contact with the result text must remain.
		for (int i = 0; i < DashboardFragment.adapter.getCount(); i++)
			DashboardFragment.adapter.getView(i, null, DashboardFragment.listmessage);
		assertEquals(1, new MessageManager(app).getCursor(null, "source=? AND body=?",
				new String[] {"team@mailapp.example", "La busqueda de amigos arrojo 1 resultados"}, null).getCount());
		// The found person's server item records the searcher's code in its sent field.
		assertEquals("+34611600001", mapper.load(ContactsDO.class, "+5350700001").getContactssend());
	}
}
