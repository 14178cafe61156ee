package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.db.ContactManager;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The friends and profile jobs as a logged-in user runs them: contact lists, add a contact, find
 * people, phone contacts, view and edit a profile.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		LocalAws.start();
		app = RuntimeEnvironment.getApplication();
		MainActivity.mycode = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** A local contact of the logged-in account. */
	private Contact contact(String code, String name, int type) {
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

	/** The list of FriendsFragment for a contact type, shown in a plain activity. */
	private ListAdapter friends(int type) {
		FriendsFragment.type = type;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new FriendsFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return FriendsFragment.explist.getAdapter();
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(text(adapter.getView(i, null, FriendsFragment.explist), R.id.contact_child_name));
		return names;
	}

	private static String text(View view, int id) {
		TextView text = (TextView) view.findViewById(id);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
	}

	@Test
	public void contactListsShowEachCategoryAndTheRowsAct() throws Exception {
		TestAccounts.registerInternet(app, "+34600200001", "Ana", "clave");
		offline();
		Contact beto = contact("+34600200002", "Beto", 1);
		contact("carla@gmail.com", "Carla", 8);
		contact("+34600200003", "Dani", 8);
		contact("+34600200004", "Eva", 2);
		contact("+34600200005", "Fede", 3);
		Message unread = new Message();
		unread.from = beto.code;
		unread.to = beto.account;
		new MessageManager(app).addMessage(unread);

		// Friends: type 1 and the mail contacts of type 8.
		ListAdapter list = friends(1);
		assertEquals(Arrays.asList("Beto", "Carla"), names(list));
		View row = list.getView(0, null, FriendsFragment.explist);
		assertEquals("+34600200002", text(row, R.id.contact_child_code));
		assertEquals("1", text(row, R.id.contact_child_count));
		assertEquals("Enviar mensaje", text(row, R.id.contact_child_send));
		row.findViewById(R.id.contact_child_view_content).performClick();
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(beto.id, profile.getLongExtra("idcontact", 0));
		row.findViewById(R.id.contact_child_send).performClick();
		assertEquals(beto.code, shadowOf(app).getNextStartedActivity().getStringExtra("mailcontact"));

		assertEquals(Arrays.asList("Carla", "Dani"), names(friends(8)));

		// Received invitation: the row accepts it (type 1, action 2, to sync).
		row = friends(2).getView(0, null, FriendsFragment.explist);
		assertEquals("Aceptar invitación", text(row, R.id.contact_child_send));
		row.findViewById(R.id.contact_child_send).performClick();
		Contact eva = new ContactManager(app).getContactbyCode("+34600200004");
		assertEquals(Arrays.asList(1, 2, false), Arrays.asList(eva.type, eva.action, eva.sync));

		// Suggestion: no number shown; the row invites it, and it moves to the sent invitations.
		row = friends(3).getView(0, null, FriendsFragment.explist);
		assertNull(text(row, R.id.contact_child_code));
		assertEquals("Invitar", text(row, R.id.contact_child_send));
		row.findViewById(R.id.contact_child_send).performClick();
		assertEquals(Arrays.asList("Fede"), names(friends(5)));
		assertEquals(3, new ContactManager(app).getContactbyCode("+34600200005").action);
	}
}
