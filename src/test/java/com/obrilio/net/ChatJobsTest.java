/*
 * Drives the messaging screens of a logged-in user under Robolectric and checks the rows they
 * write to the local store through MessageManager. register creates the account, takes the device
 * offline and adds one contact, Pablo, so every send from a screen is queued with sync false. The
 * message helper inserts rows already marked as synced, as if they had been received. host
 * attaches a fragment to a bare Activity, and the tests then read the fragments' static adapters
 * and lists directly. AsyncTasks run inline on the calling thread, and idle() drains the paused
 * main looper after actions that post work.
 */
package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.db.ContactManager;
import com.obrilio.db.MessageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The chats, conversation, new message, wall, comments, favourites and channel jobs of a
 * logged-in user, offline: every send leaves its queued row for the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * The code of the one contact that register adds to every account; most received messages come
	 * from it.
	 */
	private static final String PABLO = "+34600300099";
	/** A 1x1 PNG picture. */
	private static final byte[] PNG = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, -112, 119, 83, -34, 0, 0, 0, 12, 73, 68, 65, 84, 120, -100, 99, -8, -49, -64, 0, 0, 3, 1, 1, 0, -55, -2, -110, -17, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	/**
	 * Set by each test; the tests below read and write through this application's store.
	 */
	private Application app;
	/**
	 * Set by register; it stays null in a test that never registers.
	 */
	private String me;
	private MessageManager mm;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Background work runs inside execute, so the screens' tasks finish within the call that
		// started them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Logged out until register runs, so a test without it sees no stored profile.
		MainActivity.mycode = null;
		// The wall rows' like and delete start GetMenu (the drawer's and dashboard's counters)
		// only while no GetMenu is held: a held one keeps these tests from starting it.
		MainActivity.taskMenu = new GetMenu();
		// Cleared so that each test starts without a chats or favourites task left by an earlier
		// one.
		MainActivity.taskChats = null;
		FavoriteActivity.taskfavoritecount = null;
		// The wall's picked attachments are static, so a picture from one test would otherwise be
		// posted in another.
		PublicWallActivity.listattachitems.clear();
		mm = new MessageManager(app);
	}

	/** The user's code and the GetMenu guard are static: leave them as the next test class expects. */
	@After
	public void tearDown() {
		MainActivity.mycode = null;
		MainActivity.taskMenu = null;
	}

	private void register(String number, String name) throws Exception {
		TestAccounts.registerInternet(app, number, name, "clave");
		me = number;
		// The network goes off only after registration, so the account is created online and every
		// later send is queued.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Contact pablo = new Contact();
		pablo.type = 1;
		pablo.code = pablo.number = PABLO;
		pablo.name = "Pablo";
		// Tying the contact to the registered account makes it appear in that account's lists.
		pablo.account = me;
		new ContactManager(app).addContact(pablo);
	}

	private Message message(String from, String to, int type, String text, long parent, boolean favorite) {
		Message m = new Message();
		m.from = from;
		m.to = to;
		m.type = type;
		m.text = text;
		m.parent = parent;
		m.favorite = favorite;
		// Marked as synced so the row counts as already on the server, unlike the screens' own
		// sends, which the tests expect with sync false.
		m.sync = true;
		// Returns the stored row, whose id the tests use to read it back.
		return mm.addMessage(m);
	}

	private Activity host(Fragment fragment) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The commit is asynchronous; idle() below runs it, so the fragment's view and lists exist
		// before any assertion.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		idle();
		return host;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private File picture() throws Exception {
		// Written into the cache directory, so the file URI handed back as a pick result points at
		// a readable image. Each call overwrites the same file.
		File file = new File(app.getCacheDir(), "foto.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(PNG);
		}
		return file;
	}

	/**
	 * The tests take the list's last entry as the message just sent.
	 */
	private Message last(List<Message> messages) {
		return messages.get(messages.size() - 1);
	}

	@Test
	public void chatsListFillsThroughItsLoaderAndOpensTheConversation() throws Exception {
		register("+34600300001", "Marta");
		message(PABLO, me, 0, "Hola Marta", 0, false);
		host(new MessagesFragment());

		// One row per contact who wrote: Pablo, then the channel's welcome.
		assertEquals(2, MessagesFragment.adapter.getCursor().getCount());
		View row = MessagesFragment.adapter.getView(0, null, MessagesFragment.listmessage);
		assertEquals("Pablo", text(row, R.id.message_contactitem_name));
		assertEquals("Hola Marta", text(row, R.id.message_contactitem_text));
		// The count badge shows Pablo's one unread message.
		assertEquals("1", text(row, R.id.contact_child_count));
		row.performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		// The conversation is opened by the contact's code passed as an extra.
		assertEquals(PABLO, chat.getStringExtra("mailcontact"));
	}

	@Test
	public void conversationShowsTheMessagesAndAnswersWithAPhotoAndAnAudio() throws Exception {
		register("+34600300002", "Marta");
		Message received = message(PABLO, me, 0, "¿Vienes?", 0, false);
		Intent intent = new Intent(app, MessageActivity.class).putExtra("mailcontact", PABLO);
		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		assertEquals("Pablo", chat.getTitle().toString());
		ListView list = (ListView) chat.findViewById(R.id.message_list_chats);
		assertEquals(1, list.getAdapter().getCount());
		// Opening the conversation marks the received message as read.
		assertTrue(mm.getMessage(received.id).read);
		list.getAdapter().getView(0, null, list).findViewById(R.id.message_contactitem_text).performLongClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The long-press popup's favourite item flags the message as a favourite in the store.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.message_contextual_action_favorite));
		assertTrue(mm.getMessage(received.id).favorite);

		chat.findViewById(R.id.message_send).performClick();
		// Sending with an empty text sets an error on the field, and no row is written.
		assertEquals(chat.getString(R.string.message_text_required), ((EditText) chat.findViewById(R.id.message_textprivatecontentsend)).getError().toString());

		chat.findViewById(R.id.message_attach_galery).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		assertEquals(1, MessageActivity.listattachitems.size());
		((EditText) chat.findViewById(R.id.message_textprivatecontentsend)).setText("Sí, voy");
		chat.findViewById(R.id.message_send).performClick();
		Message sent = last(mm.getAllMessagesFromTo(PABLO));
		assertEquals("Sí, voy", sent.text);
		assertEquals(me, sent.from);
		assertEquals(0, sent.type);
		assertEquals(4, sent.action);
		// The picked picture is copied to a file of its own that the queued row points at; sync
		// false leaves it for the upload.
		assertTrue(!sent.sync && sent.attachs.endsWith(".png") && new File(sent.attachs).exists());
		assertEquals(2, list.getAdapter().getCount());
		// With no network the screen says the message could not be sent now, although it is
		// queued.
		assertEquals(chat.getString(R.string.message_toast_send_not_connect), ShadowToast.getTextOfLatestToast());

		// An audio: recorded with two taps, then played in the panel of the conversation.
		chat.findViewById(R.id.message_attach_audio).performClick();
		chat.findViewById(R.id.message_attach_audio).performClick();
		String audio = MessageActivity.listattachitems.get(0).filepath;
		assertTrue(audio.endsWith(".3gp"));
		// Declares the recording as 3000 ms long, so the duration read from it becomes 3 seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Its row reads the length with a player that it lets go of at once.
		AdapterAttach attachs = (AdapterAttach) MessageActivity.listattach.getAdapter();
		attachs.getView(0, null, MessageActivity.listattach);
		// END is the state a released player reaches, so the row has released its player after
		// reading the length.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(attachs.mediaplayer).getState());
		// Back to the default executor before playing, so the playback task does not run inline
		// within playAudio's call.
		ShadowPausedAsyncTask.overrideExecutor(null);
		MessageActivity.playAudio(MessageActivity.listattachitems.get(0), chat);
		// 3000 ms read from the player become 3 whole seconds, shown as "3s".
		assertEquals(3, MessageActivity.secondmax);
		assertEquals("3s", text(chat, R.id.attach_item_audio_time));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.attach_item_audio_layout).getVisibility());
		assertTrue(MessageActivity.mediaplayer.isPlaying() && MessageActivity.taskaudio != null);
		chat.findViewById(R.id.attach_item_audio_close).performClick();
		// Closing the player panel hides it again.
		assertEquals(View.GONE, chat.findViewById(R.id.attach_item_audio_layout).getVisibility());
	}

	@Test
	public void newMessageGoesToEachChosenContact() throws Exception {
		register("+34600300003", "Marta");
		NewMessageActivity write = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
		ListView contacts = (ListView) write.findViewById(R.id.message_list_contacts);
		// Pablo is the only contact the registered account has.
		assertEquals(1, contacts.getCount());
		write.findViewById(R.id.message_send).performClick();
		// Sending with no contact chosen shows a toast, and nothing is queued.
		assertEquals(write.getString(R.string.new_message_to_requerid), ShadowToast.getTextOfLatestToast());

		contacts.setItemChecked(0, true);
		((EditText) write.findViewById(R.id.message_textprivatecontentsend)).setText("Nos vemos");
		write.findViewById(R.id.message_send).performClick();
		Message sent = last(mm.getAllMessagesFromTo(PABLO));
		assertEquals("Nos vemos", sent.text);
		assertEquals(4, sent.action);
		// The screen closes once the message has been queued.
		assertTrue(write.isFinishing());
	}

	@Test
	public void wallShowsPostsToLikeShareForwardAndDelete() throws Exception {
		register("+34600300004", "Marta");
		Message post = message(PABLO, me, 1, "Mi primera publicación", 0, false);
		File note = new File(app.getCacheDir(), "nota.txt");
		// An empty file is enough to give the post an attachment that forwarding must carry over.
		new FileOutputStream(note).close();
		post.attachs = note.getPath();
		mm.updateMessage(post);
		Activity host = host(new WallFragment());
		assertEquals(1, WallFragment.listmessage.getAdapter().getCount());
		View row = WallFragment.adapter.getView(0, null, WallFragment.listmessage);
		assertEquals("Pablo", text(row, R.id.message_wall_name));
		assertEquals("Mi primera publicación", text(row, R.id.message_wall_text_public));

		row.findViewById(R.id.message_wall_like).performClick();
		// A like is a type 2 row whose parent is the post, with action 31, addressed to the post's
		// author.
		Message like = mm.getAllMessagesByType(2, post.id, true).get(0);
		assertEquals(31, like.action);
		assertEquals(PABLO, like.to);
		// The post's own like counter goes up together with the queued like.
		assertEquals(1, mm.getMessage(post.id).countLikes);

		row.findViewById(R.id.message_wall_share).performClick();
		Intent share = shadowOf(host).getNextStartedActivity();
		assertEquals(PublicWallActivity.class.getName(), share.getComponent().getClassName());
		// The internal share hands the post to the wall editor as HTML, with the author's name in
		// bold.
		assertTrue(share.getStringExtra("textmessage").contains("<b>Pablo</b>"));
		row.findViewById(R.id.message_wall_share_internet).performClick();
		assertTrue(shadowOf(host).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("Mi primera publicación"));

		// Forward from the long-press popup: the new message comes with the text and the photo.
		row.findViewById(R.id.message_wall_text_public).performLongClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.message_contextual_action_forward));
		NewMessageActivity forward = Robolectric.buildActivity(NewMessageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertTrue(text(forward, R.id.message_textprivatecontentsend).contains("Mi primera publicación"));
		// The forwarded message starts with the post's attachment already listed and shown.
		assertEquals(1, NewMessageActivity.listattach.getAdapter().getCount());
		assertEquals(View.VISIBLE, NewMessageActivity.listattach.getVisibility());

		row.findViewById(R.id.message_wall_close).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(mm.getMessage(post.id));
		// The wall takes the reload that finds no post, not the closed cursor of the earlier one.
		assertEquals(0, WallFragment.adapter.getCursor().getCount());
	}

	@Test
	public void wallShareOfAPostFromAContactKnownOnlyByItsCode() throws Exception {
		register("+34600300009", "Marta");
		// Stored as a contact that came as JSON with its code alone: no name, no mail.
		new ContactManager(app).addContact(new Contact(new JSONObject().put("code", "+34600300098").put("type", 1).put("account", me)));
		message("+34600300098", me, 1, "Hola a todos", 0, false);
		Activity host = host(new WallFragment());
		View row = WallFragment.adapter.getView(0, null, WallFragment.listmessage);
		row.findViewById(R.id.message_wall_share_internet).performClick();
		String shared = shadowOf(host).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// With no name the share text uses the contact's code where the name would go, and builds
		// the contact address from that code.
		assertTrue(shared.startsWith("Esta publicación es del Muro de +34600300098 "));
		assertTrue(shared.endsWith("@Contactar a: +34600300098@mensajeria.example"));
	}

	@Test
	public void aRecycledWallRowLikesOnlyItsOwnPost() throws Exception {
		register("+34600300010", "Nora");
		Message post = message(PABLO, me, 1, "Sin me gusta", 0, false);
		message(PABLO, me, 1, "Ya me gusta", 0, true);
		host(new WallFragment());
		// newest first: the liked post, then the other
		View row = WallFragment.adapter.getView(1, null, WallFragment.listmessage);
		TextView like = (TextView) row.findViewById(R.id.message_wall_like);
		// The colour of the like for an unliked post, to compare against after rebinding.
		int plain = like.getCurrentTextColor();
		// Rebinding the same view to position 0 must move its click to the liked post; the click
		// below must not like the other post.
		WallFragment.adapter.getView(0, row, WallFragment.listmessage);
		like.performClick();
		// The unliked post still has no likes, so the click reached only the post now bound to the
		// row.
		assertEquals(0, mm.getMessage(post.id).countLikes);
		WallFragment.adapter.getView(1, row, WallFragment.listmessage);
		// Bound back to the unliked post, the row drops the liked colour left from the rebind.
		assertEquals(plain, like.getCurrentTextColor());
	}

	@Test
	public void wallPostWithAPhotoIsQueuedForTheFriends() throws Exception {
		register("+34600300005", "Marta");
		PublicWallActivity write = Robolectric.buildActivity(PublicWallActivity.class).setup().get();
		write.findViewById(R.id.fragment_wall_name).performClick();
		Intent profile = shadowOf(write).getNextStartedActivity();
		// Tapping the name opens the profile of the account's own contact, which register created
		// with the typed name.
		assertEquals("Marta", new ContactManager(app).getContactbyCode(profile.getStringExtra("mailcontact")).name);

		write.findViewById(R.id.fragment_wall_gallery).performClick();
		Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		((EditText) write.findViewById(R.id.fragment_wall_text_public)).setText("En la playa");
		// Robolectric decodes no picture file on SDK 35: the screen is not drawn again with it.
		shadowOf(write).clickMenuItem(R.id.action_wall_public);
		// The post is the first type 1 row without a parent.
		Message post = mm.getAllMessagesByType(1, 0, true).get(0);
		assertEquals("En la playa", post.text);
		assertEquals("message@wall.example", post.to);
		assertEquals(5, post.action);
		// Action 5 and sync false leave the post queued; its picture was copied to a file of its
		// own.
		assertTrue(!post.sync && new File(post.attachs).exists());
	}

	@Test
	public void wallPostPreviewWithoutAStoredProfile() throws Exception {
		// No register call here: there is no stored profile, and the screen must still open and
		// preview.
		PublicWallActivity write = Robolectric.buildActivity(PublicWallActivity.class).setup().get();
		((EditText) write.findViewById(R.id.fragment_wall_text_public)).setText("Hola");
		write.findViewById(R.id.fragment_wall_preview).performClick();
		// Without a profile the preview body is the typed text followed by two line breaks.
		assertEquals("Hola\n\n", shadowOf(write).getNextStartedActivity().getStringExtra("body"));
	}

	@Test
	public void commentsOnAPost() throws Exception {
		register("+34600300006", "Marta");
		Message post = message(PABLO, me, 1, "Foto del viaje", 0, false);
		// The comment screen reads its parent post from this static as well as from the extras.
		CommentActivity.message = mm.getMessage(post.id);
		Intent intent = new Intent(app, CommentActivity.class).putExtra("mailcontact", PABLO).putExtra("idmessage", post.id).putExtra("typeselect", 2);
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		assertEquals("Pablo", text(comments, R.id.comment_from_parent_title));
		assertEquals("Foto del viaje", text(comments, R.id.comment_from_parent));
		((EditText) comments.findViewById(R.id.comment_text)).setText("¡Qué bonita!");
		comments.findViewById(R.id.comment_send).performClick();
		Message comment = mm.getAllMessagesByType(2, post.id, true).get(0);
		assertEquals("¡Qué bonita!", comment.text);
		// A comment is a type 2 row whose parent is the post, with action 6, addressed to the
		// post's author.
		assertEquals(6, comment.action);
		assertEquals(PABLO, comment.to);
		ListView list = CommentActivity.commentlist;
		// The new comment appears in the list under the logged-in user's name.
		assertEquals("Marta", text(list.getAdapter().getView(0, null, list), R.id.comment_wall_name));

		// Long comments fill more than one cursor window: the list still reads every one.
		for (int i = 0; i < 40; i++)
			message(PABLO, me, 2, new String(new char[60000]).replace('\0', 'a'), post.id, false);
		assertEquals(41, mm.getAllMessagesByType(2, post.id, true).size());
	}

	@Test
	public void favouritesCountEachKindAndListIt() throws Exception {
		register("+34600300007", "Marta");
		message(PABLO, me, 0, "Guarda esto", 0, true);
		message(PABLO, me, 1, "Publicación favorita", 0, true);
		// Type 12 holds an ad as JSON text; it is counted under ads.
		message(PABLO, me, 12, "{\"title\":\"Bici\"}", 0, true);
		Intent intent = new Intent(app, FavoriteActivity.class).putExtra("menu", 1);
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
		// The counters are filled by posted work, which idle runs before they are read.
		idle();
		assertEquals("1", FavoriteActivity.privatecount.getText().toString());
		assertEquals("1", FavoriteActivity.wallcount.getText().toString());
		assertEquals("1", FavoriteActivity.adscount.getText().toString());
		// With favourites present the empty-state view is hidden.
		assertEquals(View.GONE, FavoriteActivity.notmessages.getVisibility());

		ListView list = (ListView) favorites.findViewById(R.id.favorite_list_messages);
		FavoriteActivity.privatemessages.performClick();
		assertEquals("Guarda esto", text(list.getAdapter().getView(0, null, list), R.id.message_contactitem_text));
		FavoriteActivity.wallmessages.performClick();
		// Switching to the wall favourites posts a reload, which idle runs before the list is
		// read.
		idle();
		assertEquals("Publicación favorita", text(list.getAdapter().getView(0, null, list), R.id.message_wall_text_public));
	}

	@Test
	public void channelShowsThePostsOfTheChannelContact() throws Exception {
		register("+34600300008", "Marta");
		CanalActivity canal = Robolectric.buildActivity(CanalActivity.class).setup().get();
		// The channel page is loaded as HTML data into the WebView; the last load is checked for
		// the channel's name and message.
		String page = shadowOf((WebView) canal.findViewById(R.id.canal_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains(app.getString(R.string.app_channel_name)));
		assertTrue(page.contains(app.getString(R.string.app_channel_message)));
		// Showing the channel marks the channel contact's messages as read.
		assertTrue(mm.getAllMessagesFromTo("team@mailapp.example").get(0).read);
	}
}
