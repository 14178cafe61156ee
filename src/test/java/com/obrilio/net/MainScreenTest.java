package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilio.data.MenuItem;
import com.obrilio.data.Message;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;
import com.obrilio.logic.SynchronizerService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The main screen of a logged-in user: the drawer, the dashboard, the history and sync. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	Application app;

	@Before
	public void setUp() {
		app = resetStatics();
	}

	/** Clears what an earlier test's main screen left in MainActivity's statics. */
	static Application resetStatics() {
		MainActivity.mycode = null;
		MainActivity.myprofile = null;
		MainActivity.taskStart = null;
		MainActivity.taskgetDestacados = null;
		MainActivity.tasksyncUpdateLastVersion = null;
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		ShadowLooper.idleMainLooper();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** A registered, logged-in user's main screen once GetMenu has filled the drawer. */
	static MainActivity startMain(Application app, String number, String name) throws Exception {
		TestAccounts.registerInternet(app, number, name, "clave1");
		return showMain();
	}

	static MainActivity showMain() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MainActivity.taskMenu == null && MainActivity.taskgetDestacados == null);
		return activity;
	}

	/** The view of the row of this adapter whose message has this action. */
	static View rowWithAction(CursorAdapter adapter, ListView list, int action) {
		return rowWithAction(adapter, list, action, null);
	}

	/** The same, bound into a view that the list recycles (or a new one for null). */
	static View rowWithAction(CursorAdapter adapter, ListView list, int action, View recycled) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			if (c.getInt(c.getColumnIndexOrThrow("action")) == action)
				return adapter.getView(i, recycled, list);
		}
		throw new AssertionError("no row with action " + action);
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

	@Test
	public void dashboardShowsCountersSyncAreaFeaturedAdsAndTimeline() throws Exception {
		TestAccounts.registerInternet(app, "+15550123002", "Beto Cruz", "clave1");
		Message featured = new Message();
		featured.from = "team@mailapp.example";
		featured.to = "+15550123002";
		featured.type = 21;
		featured.action = 35;
		featured.sync = true;
		featured.text = "{\"title\":\"Bici en venta\",\"description\":\"Como nueva|https://tienda.example/bici\"}";
		new MessageManager(app).addMessage(featured);
		MainActivity activity = showMain();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_layout) instanceof DashboardFragment);

		// the featured-ads carousel shows the card, which shares and opens its link
		assertEquals(View.VISIBLE, DashboardFragment.viewswitcher.getVisibility());
		assertEquals(1, DashboardFragment.viewswitcher.getAdapter().getCount());
		View card = DashboardFragment.viewswitcher.getAdapter().getView(0, null, DashboardFragment.viewswitcher);
		assertEquals("Bici en venta", ((TextView) card.findViewById(R.id.dashboard_destacado_textview_title)).getText().toString());
		card.findViewById(R.id.dashboard_destacado_textview_share).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
		card.findViewById(R.id.dashboard_destacado_layout).performClick();
		assertEquals("https://tienda.example/bici", shadowOf(app).getNextStartedActivity().getDataString());

		// counters and their shortcuts
		assertEquals("1", DashboardFragment.chatscount.getText().toString());
		assertEquals(View.VISIBLE, DashboardFragment.chatscount.getVisibility());
		assertEquals("0 pendientes", DashboardFragment.syncpending.getText().toString());
		assertEquals("Manual", DashboardFragment.syncconfig.getText().toString());
		DashboardFragment.OnFragmentInteractionListener main = DashboardFragment.mListener;
		int[] asked = {0};
		DashboardFragment.mListener = id -> asked[0] = id;
		activity.findViewById(R.id.dashboard_fab_chats).performClick();
		assertEquals(20, asked[0]);
		DashboardFragment.mListener = main;

		// the timeline lists the messages, newest first
		waitFor(() -> DashboardFragment.adapter.getCount() == 2);
		assertEquals(35, ((Cursor) DashboardFragment.adapter.getItem(0)).getInt(((Cursor) DashboardFragment.adapter.getItem(0)).getColumnIndexOrThrow("action")));

		// "update now" and a pull down start a sync, each with a Context
		syncedBy(() -> DashboardFragment.syncupdatenow.performClick());
		View root = activity.getFragmentManager().findFragmentById(R.id.content_layout).getView();
		View.OnTouchListener pull = shadowOf(root).getOnTouchListener();
		syncedBy(() -> {
			pull.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
			pull.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 160, 0));
		});

		// without internet the banner shows and "update now" starts nothing
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// the periodic check of MainActivity (every 20 s) shows the banner
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, DashboardFragment.notinternet.getVisibility());
		DashboardFragment.syncupdatenow.performClick();
		assertEquals(null, MainActivity.taskStart);
		assertEquals(View.GONE, DashboardFragment.updateProgress.getVisibility());

		// the history link and the pending count open their screens
		activity.findViewById(R.id.dashboard_text_view_history).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_layout) instanceof HistoryFragment);
		DashboardFragment.syncpending.performClick();
		assertEquals(SyncActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPauseKeepsOneSyncReceiverAndOneCheckAndStopEndsBoth() throws Exception {
		TestAccounts.registerInternet(app, "+15550123005", "Eli Paz", "clave1");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> MainActivity.taskMenu == null && MainActivity.taskgetDestacados == null);
		// a chooser over the screen pauses it without stopping it
		screen.pause().resume();
		assertEquals(1, syncReceivers());
		screen.pause().stop();
		assertEquals(0, syncReceivers());
		// offline, a periodic check still running would show the banner
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DashboardFragment.notinternet.setVisibility(View.GONE);
		ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
		assertEquals(View.GONE, DashboardFragment.notinternet.getVisibility());
	}

	private long syncReceivers() {
		return shadowOf(app).getReceiversForIntent(new Intent("com.obrilio.service.syncronize")).stream()
				.filter(r -> r instanceof MainActivity.ReceiverService).count();
	}

	@Test
	public void historyListsTheRowsAndARowOpensItsTarget() throws Exception {
		MainActivity activity = startMain(app, "+15550123003", "Carla Diaz");
		tapDrawer(activity, 2);
		waitFor(() -> HistoryFragment.adapter != null && HistoryFragment.adapter.getCount() == 1);
		View row = rowWithAction(HistoryFragment.adapter, HistoryFragment.listmessage, 4);
		assertEquals("Mensaje", ((TextView) row.findViewById(R.id.path_item_textview_actionname)).getText().toString());
		assertEquals("Canal", ((TextView) row.findViewById(R.id.path_item_textview_nameuser)).getText().toString());

		// the welcome message of the channel opens the chat with the channel
		row.performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("team@mailapp.example", chat.getStringExtra("mailcontact"));
		// the avatar opens the sender's profile
		row.findViewById(R.id.contact_head_textview_initial).performClick();
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("team@mailapp.example", profile.getStringExtra("mailcontact"));
	}

	@Test
	public void aRecycledHistoryRowKeepsNothingOfTheEntryItShowedBefore() throws Exception {
		MainActivity activity = startMain(app, "+15550123005", "Elsa Mora");
		MessageManager mm = new MessageManager(app);
		Message search = historyEntry(mm, "team@mailapp.example", 17, 0);
		historyEntry(mm, "team@mailapp.example", 19, 0);
		historyEntry(mm, "team@mailapp.example", 31, 987654);
		Message unknown = historyEntry(mm, "+15550123998", 9, 0);
		tapDrawer(activity, 2);
		waitFor(() -> HistoryFragment.adapter != null && HistoryFragment.adapter.getCount() == 5);
		CursorAdapter adapter = HistoryFragment.adapter;
		ListView list = HistoryFragment.listmessage;

		// the friend search's icon deletes it; reused for the ad search, the icon deletes nothing
		View row = rowWithAction(adapter, list, 17);
		rowWithAction(adapter, list, 19, row).findViewById(R.id.path_item_fab_action_image).performClick();
		assertNotNull(mm.getMessage(search.id));
		// the channel's message opens its chat; reused for the ad search, the row opens nothing
		rowWithAction(adapter, list, 4, row);
		while (shadowOf(app).getNextStartedActivity() != null);
		rowWithAction(adapter, list, 19, row).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		// a like of a message that is not on the device: the tap does nothing
		rowWithAction(adapter, list, 31, row).performClick();
		// a message of an unknown sender is deleted, and its row shows nothing of the like
		assertEquals(View.GONE, rowWithAction(adapter, list, 9, row).getVisibility());
		assertNull(mm.getMessage(unknown.id));
		assertEquals(View.VISIBLE, rowWithAction(adapter, list, 4, row).getVisibility());
	}

	static Message historyEntry(MessageManager mm, String from, int action, long parent) {
		Message m = new Message();
		m.from = from;
		m.to = MainActivity.getMyCode(RuntimeEnvironment.getApplication());
		m.action = action;
		m.parent = parent;
		m.text = "entrada";
		m.read = m.sync = true;
		return mm.addMessage(m);
	}

	@Test
	public void syncScreenAndTheMenuSyncItem() throws Exception {
		TestAccounts.registerInternet(app, "+15550123004", "Dora Gil", "clave1");
		LogicManager.SendMessage(app, "+15550123099", "hola", 0, 0, 4, null);
		// Turned while it counts, the screen shows the counts all the same.
		List<Runnable> counts = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(counts::add);
		ActivityController<SyncActivity> screen = Robolectric.buildActivity(SyncActivity.class, new Intent(app, SyncActivity.class).putExtra("menu", 1)).setup();
		screen.recreate();
		ShadowPausedAsyncTask.overrideExecutor(null);
		counts.forEach(Runnable::run);
		SyncActivity sync = screen.get();
		waitFor(() -> SyncActivity.tasksyncdata == null);
		assertEquals(View.GONE, sync.findViewById(R.id.sync_loading).getVisibility());
		assertEquals("Última sincronización: Nunca", text(sync, R.id.sync_last_update));
		assertEquals("1 mensajes privados", text(sync, R.id.sync_messages_private));
		assertEquals(View.GONE, sync.findViewById(R.id.sync_contacts).getVisibility());
		assertEquals(View.VISIBLE, sync.findViewById(R.id.sync_countpending).getVisibility());
		assertEquals("Sincronización: Manual", text(sync, R.id.sync_text_config));

		// every minute: the sync service's alarm repeats each 60 s; manual: it is stopped
		AlarmManager alarms = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
		chooseInterval(sync, 3);
		assertEquals(3, LogicManager.getConfigSyncValue(app));
		assertEquals("Sincronización: Cada minuto", text(sync, R.id.sync_text_config));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(60000, alarm.getIntervalMs());
		assertEquals(SynchronizerService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		chooseInterval(sync, 0);
		assertEquals(0, LogicManager.getConfigSyncValue(app));
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

		// sync now: the screen closes when done (not before, so a failure would show), and the
		// time of the sync is kept
		sync.findViewById(R.id.sync_button_now).performClick();
		assertFalse(sync.isFinishing());
		waitFor(() -> SyncActivity.tasksyncmessages == null);
		assertTrue(sync.isFinishing());
		assertNotEquals("Nunca", LogicSyncronizer.getLastUpdated(app));

		// the options menu's sync item, online and offline
		MainActivity main = showMain();
		syncedBy(() -> shadowOf(main).clickMenuItem(R.id.main_sync));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(main).clickMenuItem(R.id.main_sync);
		assertEquals("Enciende los datos moviles o conectate a una Wifi", ShadowToast.getTextOfLatestToast());
		assertEquals(null, MainActivity.taskStart);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The sync that the gesture starts runs to its end without an error. */
	static void syncedBy(Runnable gesture) throws Exception {
		waitFor(() -> MainActivity.taskStart == null);
		gesture.run();
		SyncStart task = MainActivity.taskStart;
		assertNotNull("no sync started", task);
		assertTrue(task.get(60, TimeUnit.SECONDS));
		waitFor(() -> MainActivity.taskStart == null);
	}

	static void chooseInterval(SyncActivity sync, int which) {
		shadowOf(sync).clickMenuItem(R.id.action_sync_config);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, which, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
