/*
 * These tests drive internet sync between accounts that share one test application. Each test
 * registers users and switches the current account with TestAccounts.use before each side acts.
 * The sender queues chats, contacts, profile changes or wall posts and calls TestAccounts.sync to
 * upload them. The test then switches to the recipient, syncs or delivers a push, and checks local
 * rows, downloaded attachment bytes and shown notifications. Because all accounts live on the same
 * context, the order of use and sync calls decides whose data each step sees.
 */
package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.google.android.gcm.GCMBaseIntentService;
import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Attach;
import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.data.MessagesDO;
import com.obrilio.db.ContactManager;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InternetSyncTest {

	/**
	 * One application context for every account in a test, so each step reads whichever account
	 * the last TestAccounts.use selected.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void chatWithPhotoReachesAnotherInternetUserWhenAPushArrives() throws Exception {
		anaAndBeto("+5355530001", "+5355530002");
		LogicManager.SendMessage(context, "+5355530002", "Hola Beto", 0, 0, 4, photo("chat-1.png", "foto del chat"));
		TestAccounts.sync(context);
		// Zero messages left to sync for Ana shows the chat and its photo were sent rather than
		// left queued.
		assertEquals(0, new MessageManager(context).getCountMessageToSync(0, "+5355530001"));

		TestAccounts.use(context, "+5355530002");
		// A broadcast with the push action and the package's category reaches the app's receiver
		// once the main looper idles. Robolectric only records the service that receiver starts,
		// so the test checks that intent and runs GCMIntentService on it by hand.
		context.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_RECEIVE).addCategory(context.getPackageName()));
		ShadowLooper.idleMainLooper();
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), push.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent().destroy();
		TestAccounts.waitForTasks();

		Message chat = new MessageManager(context).getListChats().get(0);
		assertEquals("+5355530001", chat.from);
		assertEquals("Hola Beto", chat.text);
		// Comparing the file's bytes with what Ana wrote shows the attachment itself was fetched,
		// not only its name.
		assertEquals("foto del chat", new String(Files.readAllBytes(new File(chat.attachs).toPath()), "UTF-8"));
		assertTrue(notified("Hola Beto"));
	}

	@Test
	public void aQueuedMessageWithoutATypeIsStillReadAndThenLeavesTheServer() throws Exception {
		anaAndBeto("+5355560001", "+5355560002");
		LogicManager.SendMessage(context, "+5355560002", "Sin tipo", 0, 0, 4, photo("chat-2.png", "foto sin tipo"));
		TestAccounts.sync(context);
		// a queued message written without its type, as another install may leave it
		DynamoDBMapper mapper = new DynamoDBMapper(LogicAWS.getClientDB(context));
		MessagesDO key = new MessagesDO();
		key.setFrom("+5355560002");
		// Queries by hash key, with from set to Beto's number, and edits the first row returned.
		MessagesDO queued = mapper.query(MessagesDO.class, new DynamoDBQueryExpression<MessagesDO>().withHashKeyValues(key)).get(0);
		queued.setType(null);
		mapper.save(queued);

		TestAccounts.use(context, "+5355560002");
		TestAccounts.sync(context);
		assertEquals("Sin tipo", new MessageManager(context).getListChats().get(0).text);
		// The same query now finds nothing, so reading the row also deleted it from the table.
		assertEquals(0, mapper.query(MessagesDO.class, new DynamoDBQueryExpression<MessagesDO>().withHashKeyValues(key)).size());
	}

	@Test
	public void awsClientsUseHttpsUnlessTheEndpointSettingNamesHttp() throws Exception {
		// LocalAws.start sets the endpoint properties, so clearProperty returns the local
		// endpoints for the finally block to restore.
		LocalAws.start();
		String db = System.clearProperty("obrilio.aws.dynamodb"), s3 = System.clearProperty("obrilio.aws.s3");
		// LogicAWS keeps its clients in static fields, and clearing them makes the next getter
		// build a client from the current settings.
		LogicAWS.clientdb = null;
		LogicAWS.clients3 = null;
		try {
			LogicAWS.getClientDB(context);
			assertEquals("https://dynamodb.us-east-1.amazonaws.com", LogicAWS.clientdb.getEndpoint());
			assertTrue(LogicAWS.getClientS3(context).getEndpoint().startsWith("https://"));
		} finally {
			System.setProperty("obrilio.aws.dynamodb", db);
			System.setProperty("obrilio.aws.s3", s3);
			LogicAWS.clientdb = null;
			LogicAWS.clients3 = null;
		}
		LogicAWS.getClientDB(context);
		// Rebuilt after the restore, the client uses exactly the configured value, which here is
		// an http endpoint.
		assertEquals(db, LogicAWS.clientdb.getEndpoint());
	}

	@Test
	public void invitationAcceptanceAndProfileUpdateBetweenTwoUsers() throws Exception {
		String ana = "+5355540001", beto = "+5355540002";
		anaAndBeto(ana, beto);
		// Ana finds Beto among the suggestions and invites him from his profile
		Contact suggested = new Contact();
		suggested.code = beto;
		suggested.name = "Beto";
		suggested.type = 3;
		suggested.sync = true;
		suggested.account = ana;
		// addContact returns the stored contact, whose id the update and the assertion below use.
		suggested = new ContactManager(context).addContact(suggested);
		LogicManager.UpdateContact(context, suggested.id, 5, 3);
		// a chat to him whose row id is his contact row's, queued on the server beside the invitation
		LogicManager.SendMessage(context, beto, "Hola", 0, 0, 4, null);
		// The first send exists so that this one's returned id equals the contact's row id, and
		// the assertion confirms that setup before syncing.
		assertEquals(suggested.id, LogicManager.SendMessage(context, beto, "Soy Ana", 0, 0, 4, null));
		TestAccounts.sync(context);

		TestAccounts.use(context, beto);
		TestAccounts.sync(context);
		Contact inviter = new ContactManager(context).getContactbyCode(ana);
		// On Beto's side the inviter arrives with type 2 and the name Ana registered with.
		assertEquals(2, inviter.type);
		assertEquals("Ana", inviter.name);
		assertEquals("Soy Ana", new MessageManager(context).getListChats().get(0).text);
		LogicManager.UpdateContact(context, inviter.id, 1, 2);
		TestAccounts.sync(context);

		TestAccounts.use(context, ana);
		TestAccounts.sync(context);
		assertEquals(1, new ContactManager(context).getContactbyCode(beto).type);
		// Ana saves her public profile, as the profile editor does
		Contact me = LogicManager.GetMyProfileDatabase(context);
		me.likes = "Salsa";
		me.sendpublic = true;
		// sync=false leaves the edited profile for the next sync to upload, which Beto's later
		// sync relies on.
		me.action = 9;
		me.sync = false;
		new ContactManager(context).updateContact(me);
		TestAccounts.sync(context);
		// After the profile upload, a login with a password other than claveA must still be
		// refused.
		assertNotEquals("ok", LogicManager.LoginInternet(context, ana, "otra"));

		TestAccounts.use(context, beto);
		TestAccounts.sync(context);
		Contact friend = new ContactManager(context).getContactbyCode(ana);
		assertEquals(1, friend.type);
		assertEquals("Salsa", friend.likes);
		assertTrue(notified("Actualiz\u00f3 su perfil"));
	}

	@Test
	public void wallPostReachesEachFriendAndTheirLikeComesBack() throws Exception {
		String ana = "+5355550001", beto = "+5355550002", carla = "+5355550003";
		TestAccounts.registerInternet(context, ana, "Ana", "claveA");
		// Adds Beto and Carla as Ana's contacts, and each of them adds Ana, so the post has a
		// friend on both sides.
		friends(ana, beto, carla);
		TestAccounts.use(context, beto);
		TestAccounts.registerInternet(context, beto, "Beto", "claveB");
		friends(beto, ana);
		TestAccounts.use(context, carla);
		TestAccounts.registerInternet(context, carla, "Carla", "claveC");
		friends(carla, ana);
		TestAccounts.use(context, ana);
		// a re-share, as the wall row's share button words it
		long post = LogicManager.SendMessage(context, "message@wall.example", "Compartió publicación de <b>Eva</b> -> Mi foto", 1, 1, 5, photo("muro-1.png", "foto del muro"));
		TestAccounts.sync(context);

		TestAccounts.use(context, carla);
		TestAccounts.sync(context);
		// The notification shows the post text without its <b> tags.
		assertTrue(notified("Compartió publicación de Eva -> Mi foto"));
		TestAccounts.use(context, beto);
		TestAccounts.sync(context);
		Message onwall = wall().get(0);
		assertEquals(ana, onwall.from);
		assertEquals("foto del muro", new String(Files.readAllBytes(new File(onwall.attachs).toPath()), "UTF-8"));
		// Beto likes it, as the wall's like button does
		Message like = new Message();
		like.text = "Me gusta";
		like.from = beto;
		like.to = ana;
		like.type = 2;
		like.action = 31;
		// The like points at Beto's local row id for the post, yet Ana's own row for it is what
		// must count the like.
		like.parent = onwall.id;
		new MessageManager(context).addMessage(like);
		TestAccounts.sync(context);

		TestAccounts.use(context, ana);
		TestAccounts.sync(context);
		assertEquals(1, new MessageManager(context).getMessage(post).countLikes);
		assertTrue(notified("Me gusta"));
	}

	/** Registers Ana and Beto by internet, each on their own phone, and goes on as Ana. */
	private void anaAndBeto(String ana, String beto) throws Exception {
		// Each account is registered while it is the current one, and the helper ends with Ana
		// current for the caller.
		TestAccounts.registerInternet(context, ana, "Ana", "claveA");
		TestAccounts.use(context, beto);
		TestAccounts.registerInternet(context, beto, "Beto", "claveB");
		TestAccounts.use(context, ana);
	}

	private List<Message> wall() {
		return new MessageManager(context).getAllMessagesByType(1, 0, false);
	}

	/** Friends of the current user, as accepted invitations leave them. */
	private void friends(String me, String... codes) {
		// Each code becomes a contact of account me with type 1, named by its own code.
		ContactManager cm = new ContactManager(context);
		for (String code : codes) {
			Contact c = new Contact();
			c.code = code;
			c.name = code;
			c.type = 1;
			c.sync = true;
			c.account = me;
			cm.addContact(c);
		}
	}

	/**
	 * Writes the content as UTF-8 into the cache directory, replacing any file of that name, and
	 * returns it as the only attachment.
	 */
	private List<Attach> photo(String name, String content) throws Exception {
		Attach attach = new Attach();
		attach.filepath = new File(context.getCacheDir(), name).getPath();
		Files.write(new File(attach.filepath).toPath(), content.getBytes("UTF-8"));
		return Collections.singletonList(attach);
	}

	private boolean notified(String text) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// String.valueOf turns a missing content text into "null" instead of throwing, and
			// contains accepts the text anywhere within it.
			if (String.valueOf(shadowOf(n).getContentText()).contains(text)) {
				return true;
			}
		}
		return false;
	}
}
