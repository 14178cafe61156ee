package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilio.data.MenuItem;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen of a logged-in user: the drawer, the dashboard, the history and sync. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	Application app;

	@Before
	public void resetStatics() {
		app = RuntimeEnvironment.getApplication();
		MainActivity.mycode = null;
		MainActivity.myprofile = null;
		MainActivity.taskStart = null;
		MainActivity.taskgetDestacados = null;
		MainActivity.tasksyncUpdateLastVersion = null;
	}

	/** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** A registered, logged-in user's main screen once GetMenu has filled the drawer. */
	static MainActivity startMain(Application app, String number, String name) throws Exception {
		TestAccounts.registerInternet(app, number, name, "clave1");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MainActivity.taskMenu == null);
		return activity;
	}

	static int positionOf(ListAdapter adapter, int id) {
		for (int i = 0; i < adapter.getCount(); i++) {
			MenuItem item = (MenuItem) adapter.getItem(i);
			if (item.type == 1 && item.icon.equals(String.valueOf(id)))
				return i;
		}
		throw new AssertionError("no drawer entry " + id);
	}

	/** Taps the drawer entry with this id, as the drawer's list does. */
	static void tapDrawer(MainActivity activity, int id) {
		ListView list = (ListView) activity.findViewById(R.id.menu_lateral);
		int pos = positionOf(list.getAdapter(), id);
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, 0);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void drawerListsTheEntriesWithTheirBadgesAndOpensTheirScreens() throws Exception {
		MainActivity activity = startMain(app, "+15550123001", "Ana Lima");
		ListView list = (ListView) activity.findViewById(R.id.menu_lateral);
		ListAdapter adapter = list.getAdapter();
		assertNotNull("GetMenu set no adapter", adapter);

		// header: the own profile
		MenuItem header = (MenuItem) adapter.getItem(0);
		assertEquals(0, header.type);
		assertEquals("Ana Lima", header.name);
		assertEquals("+15550123001", header.value);
		// the welcome message of the channel is an unread chat: a badge on the chats entry and
		// on the dashboard
		View chats = adapter.getView(positionOf(adapter, 20), null, list);
		TextView badge = (TextView) chats.findViewById(R.id.menu_item_tag_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		assertEquals(1, DashboardFragment.count_chat);
		assertEquals(View.VISIBLE, DashboardFragment.chatscount.getVisibility());
		assertEquals(View.GONE, DashboardFragment.friendscount.getVisibility());

		// the home button opens the drawer; an entry shows its screen and closes the drawer
		assertEquals(View.GONE, list.getVisibility());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, list.getVisibility());
		tapDrawer(activity, 2);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_layout) instanceof HistoryFragment);
		assertEquals(View.GONE, list.getVisibility());
		tapDrawer(activity, 50);
		assertEquals(SyncActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the header opens the own profile
		adapter.getView(0, null, list).performClick();
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("+15550123001", profile.getStringExtra("mailcontact"));
	}
}
