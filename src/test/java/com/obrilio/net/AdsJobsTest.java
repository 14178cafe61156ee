/*
 * Exercises the classified-ads flows through the real screens under Robolectric. Each test
 * registers an account and drives the activities with clicks and typed text. It then reads the
 * rows the screens leave in the local message store, runs the sync's upload, and checks the
 * DynamoDB table and S3 bucket through the LogicAWS clients. Every test follows the same path:
 * fillAndPublish or publishedBy creates an ad, newestAd reads the local row, upload sends it, and
 * serverAds with serverAd find the server item by its hash key and by the advertiser code joined
 * to the row id. setUp resets the screens' statics and takes the device offline, so every send is
 * queued until upload() runs.
 */
package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Ads;
import com.obrilio.data.AdsDO;
import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.data.Position;
import com.obrilio.db.ContactManager;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicSyncronizer;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The classified-ads jobs as a user runs them: publish or edit an ad (AddMarketActivity with
 * PositionActivity from=4), the list of ads of a kind (AdsFragment), search ads (SearchAdsActivity)
 * and featured ads (SyncDestacadosDownload, DestacadoActivity), against the AWS stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

	/**
	 * The S3 bucket in which the test looks for the photo key stored on the uploaded ad item.
	 */
	private static final String DEPLOYMENTS = "obrilio-deployments-mobilehub-1672780627";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Called first in each test, before the application or any LogicAWS client is touched.
		LocalAws.start();
		app = RuntimeEnvironment.getApplication();
		// Each AsyncTask's background work now runs on the calling thread inside execute, so a
		// click's task has already run when the click returns. Results that the task posts back to
		// the main thread still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Offline: the screens queue their rows, and the tests run the sync's upload.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// A non-null message makes the add screen open as an edit of that row, as the first test
		// does on purpose. Clearing it keeps an earlier test's ad from turning a new publish into
		// an edit.
		AddMarketActivity.message = null;
		AddMarketActivity.position = null;
		// The picked attachments live in a static list, so a photo chosen in one test would
		// otherwise be published with the next test's ad.
		AddMarketActivity.listattachitems.clear();
		// Cleared so that each test's registration sets the logged-in code and profile afresh.
		MainActivity.mycode = null;
		MainActivity.myprofile = null;
	}

	/** The screens' statics outlive the test: leave none set for the next test class. */
	@After
	public void tearDown() {
		MainActivity.mycode = null;
		MainActivity.taskMenu = null;
		MainActivity.changemenu = false;
	}

	/**
	 * The main looper is paused, so posted work waits until this drains it. That work includes
	 * AsyncTask results, fragment transactions and what spinner selections post.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the whole text at once. The screens read the field's text when publishing or searching,
	 * so no key events are needed.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills the ad form as a user does, the position through PositionActivity, and publishes. */
	private AddMarketActivity fillAndPublish(Intent start, String title, String price, int province, File photo) {
		// Not laid out: Robolectric's legacy graphics can't draw the compressed photo it wrote.
		AddMarketActivity add = Robolectric.buildActivity(AddMarketActivity.class, start).create().start().resume().get();
		type(add, R.id.addmarket_title, title);
		type(add, R.id.addmarket_price, price);
		type(add, R.id.addmarket_description, "Como nuevo, poco uso");
		// The position button starts PositionActivity rather than showing a picker. The "from"
		// extra of 4 is what ties that screen back to the ad form.
		add.findViewById(R.id.addmarket_position).performClick();
		Intent where = shadowOf(add).getNextStartedActivity();
		assertEquals(4, where.getIntExtra("from", 0));
		// Built from the exact intent the ad screen started, so PositionActivity sees the same
		// extras.
		PositionActivity position = Robolectric.buildActivity(PositionActivity.class, where).setup().get();
		// Lets the setup work posted by the screen finish before the province spinner is touched.
		idle();
		((Spinner) position.findViewById(R.id.taxiposition_provincia)).setSelection(province);
		// Runs the selection's callback before the send click reads the chosen place.
		idle();
		// No activity result goes back to the ad screen. The tests later read the choice from the
		// static AddMarketActivity.position.
		position.findViewById(R.id.taxiposition_send).performClick();
		// A null photo skips the gallery step, as the second ad of the first test does.
		if (photo != null) {
			add.findViewById(R.id.addmarket_photo_gallery).performClick();
			Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
			// Answers the pick the way a gallery would, with a file URI as the result data.
			shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		}
		shadowOf(add).clickMenuItem(R.id.action_public);
		// Drains the work that the publish action posted, so the queued row exists when the method
		// returns.
		idle();
		return add;
	}

	/**
	 * Takes the row with action 18 that has the highest _id, which is the ad just published. The
	 * assertion fails the test when no ad row exists.
	 */
	private Message newestAd() {
		Cursor c = new MessageManager(app).getCursor(null, "action=18", null, "_id DESC");
		assertTrue(c.moveToFirst());
		return MessageManager.getFillMessage(c, false, app);
	}

	/** The upload of the sync: every queued row of the account goes to the server. */
	private void upload() throws Exception {
		// The returned count must be above zero, so calling this with nothing queued fails the
		// test.
		assertTrue(LogicSyncronizer.UploadMessages(app, null) > 0);
	}

	/**
	 * Queries by the hash key codead alone, which is built from category, country and province,
	 * such as "18-0-2". The read is consistent so that items written by the upload just before are
	 * seen.
	 */
	private List<AdsDO> serverAds(String codead) {
		AdsDO hash = new AdsDO();
		hash.setCodead(codead);
		return new DynamoDBMapper(LogicAWS.getClientDB(app)).query(AdsDO.class,
				new DynamoDBQueryExpression<AdsDO>().withHashKeyValues(hash).withConsistentRead(true));
	}

	/**
	 * Picks the item whose anunciante equals the code, a dash and the local row id: a row with id
	 * 7 is looked for as the code followed by "-7". It returns null when the item is absent, which
	 * the delete test relies on.
	 */
	private AdsDO serverAd(List<AdsDO> ads, String code, long id) {
		for (AdsDO ad : ads)
			if (ad.getAnunciante().equals(code + "-" + id))
				return ad;
		return null;
	}

	@Test
	public void publishAndEditAnAdKeepEachAdApartOnTheServerWithItsPhoto() throws Exception {
		// Registering sets the logged-in account whose code becomes the advertiser part of each
		// server item.
		TestAccounts.registerInternet(app, "+34600900001", "Ana", "clave");
		// The type extra of 11 preselects the market category; the same intent is reused for the
		// second ad and the edit.
		Intent start = new Intent(app, AddMarketActivity.class).putExtra("type", 11);
		AddMarketActivity add = fillAndPublish(start, "Bicicleta roja", "80", 2, new File("src/main/res/drawable/bici.png"));
		assertTrue(add.isFinishing());
		// Publishing leaves this static set for the main screen as well as closing the form.
		assertEquals(32, MainActivity.positionFragment);
		Message first = newestAd();
		// type 11 (market) from category 18, preselected by the screen's type
		assertEquals(11, first.type);
		// The ad row is addressed to the ads service account, not to a contact.
		assertEquals("ads@sender.example", first.to);
		assertTrue(first.attachs.endsWith(".png"));

		// A second ad from the same intent, without a photo, must become its own row and server
		// item.
		fillAndPublish(start, "Bicicleta azul", "60", 2, null);
		Message second = newestAd();
		upload();

		// Category 18, country 0 (Cuba), province 2: both ads stand, each under its own id.
		List<AdsDO> ads = serverAds("18-0-2");
		// Two items under one hash key show that the advertiser-and-id value keeps them apart.
		assertEquals(2, ads.size());
		AdsDO ad = serverAd(ads, "+34600900001", first.id);
		assertEquals("Bicicleta roja", ad.getTitle());
		assertEquals(80.0, ad.getPrice(), 0);
		// The item stores the key of the uploaded photo, and that key must exist in the bucket.
		assertTrue(LogicAWS.getClientS3(app).doesObjectExist(DEPLOYMENTS, ad.getPhoto()));
		// The ad's record built from the ad itself goes under the same hash key.
		assertEquals("18-0-2", new AdsDO(new Ads(first, app)).getCodead());

		// The preview shows what the ad will say.
		AddMarketActivity.message = first;
		// Because the static message is set, this start opens the first ad for editing with its
		// fields filled.
		ActivityController<AddMarketActivity> edit = Robolectric.buildActivity(AddMarketActivity.class, start).setup();
		add = edit.get();
		assertEquals("Bicicleta roja", ((EditText) add.findViewById(R.id.addmarket_title)).getText().toString());
		add.findViewById(R.id.addmarket_text_preview).performClick();
		PreviewAdsActivity preview = Robolectric.buildActivity(PreviewAdsActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		assertEquals("Bicicleta roja", ((TextView) preview.findViewById(R.id.preview_title)).getText().toString());
		// The preview body opens with the category tag, then the price formatted as a float with
		// the currency.
		assertTrue(((TextView) preview.findViewById(R.id.preview_body)).getText().toString().startsWith("#Celulares\n$80.0 CUC"));

		// Editing rewrites the same row and, once uploaded, the same server item; the title typed
		// and the place picked meanwhile stay when the screen comes back.
		type(add, R.id.addmarket_title, "Bicicleta roja de paseo");
		add.findViewById(R.id.addmarket_position).performClick();
		PositionActivity where = Robolectric.buildActivity(PositionActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		idle();
		((Spinner) where.findViewById(R.id.taxiposition_provincia)).setSelection(2);
		idle();
		((Spinner) where.findViewById(R.id.taxiposition_municipio)).setSelection(3);
		where.findViewById(R.id.taxiposition_send).performClick();
		// Pausing and resuming stands for coming back from PositionActivity. Neither the typed
		// title nor the picked municipality may be reset by onResume.
		edit.pause().resume();
		assertEquals("Bicicleta roja de paseo", ((EditText) add.findViewById(R.id.addmarket_title)).getText().toString());
		assertEquals(3, AddMarketActivity.position.municipio);
		shadowOf(add).clickMenuItem(R.id.action_public);
		idle();
		upload();
		ads = serverAds("18-0-2");
		// Still two items: the edit overwrote the first ad's item instead of adding a third.
		assertEquals(2, ads.size());
		assertEquals("Bicicleta roja de paseo", serverAd(ads, "+34600900001", first.id).getTitle());
	}

	@Test
	public void adsOfAKindListWithAddSearchAndDeleteThatReachesTheServer() throws Exception {
		TestAccounts.registerInternet(app, "+34600900002", "Beto", "clave");
		// Type 13 goes with category 42, so this ad is looked up under "42-0-4".
		fillAndPublish(new Intent(app, AddMarketActivity.class).putExtra("type", 13), "Concierto de jazz", "5", 4, null);
		Message row = newestAd();
		assertEquals(13, row.type);
		upload();
		assertNotNull(serverAd(serverAds("42-0-4"), "+34600900002", row.id));

		// The drawer's "events" entry shows the events ads.
		MainActivity main = MainScreenTest.showMain();
		MainScreenTest.tapDrawer(main, 34);
		AdsFragment fragment = (AdsFragment) main.getFragmentManager().findFragmentById(R.id.content_layout);
		// The drawer entry opens AdsFragment with the events type, 13, the same type the ad was
		// published with.
		assertEquals(13, fragment.type);
		View root = fragment.getView();
		ListView list = (ListView) root.findViewById(R.id.market_list);
		assertEquals(1, list.getAdapter().getCount());
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("Concierto de jazz", ((TextView) item.findViewById(R.id.message_contactitem_title)).getText().toString());
		assertEquals("#Conciertos", ((TextView) item.findViewById(R.id.message_contactitem_category)).getText().toString());
		// The edit button shows on this row because the listed ad belongs to the logged-in
		// account.
		assertEquals(View.VISIBLE, item.findViewById(R.id.message_contactitem_edit).getVisibility());

		root.findViewById(R.id.market_add).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AddMarketActivity.class.getName(), next.getComponent().getClassName());
		// The add button passes the list's own type on, so a new ad starts in the same kind.
		assertEquals(13, next.getIntExtra("type", 0));
		root.findViewById(R.id.market_search).performClick();
		assertEquals(SearchAdsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Delete: gone here, and the queued delete removes the server item.
		item.findViewById(R.id.message_contactitem_close).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, new MessageManager(app).getCursor(null, "action=18", null, null).getCount());
		// With the last ad gone the list shows its empty-state view.
		assertEquals(View.VISIBLE, root.findViewById(R.id.market_list_not_message).getVisibility());
		upload();
		// The delete row was queued while offline and only reaches the server with this upload.
		assertNull(serverAd(serverAds("42-0-4"), "+34600900002", row.id));

		// The dates icon switches to the dates ads.
		root.findViewById(R.id.market_category_dates).performClick();
		idle();
		// The dates icon replaces the fragment with one whose type is 14.
		assertEquals(14, ((AdsFragment) main.getFragmentManager().findFragmentById(R.id.content_layout)).type);
	}

	/** An ad another user published, stored through the same server call as an upload. */
	private void publishedBy(String code, long id, int category, int province, String title, double price) throws Exception {
		Ads ads = new Ads();
		ads.category = category;
		ads.title = title;
		ads.price = (float) price;
		ads.description = "Buen estado";
		// Country 0 and the given province, together with the category, form the item's hash key,
		// so category 18 and province 6 give "18-0-6".
		ads.position = new Position(new JSONObject().put("countid", 0).put("provid", province));
		ads.anunciante = new Contact();
		ads.anunciante.code = code;
		ads.anunciante.name = "Carla";
		Message row = new Message();
		// The row id becomes part of the advertiser value, so ids 1, 2 and 3 keep the three ads
		// apart under one key.
		row.id = id;
		row.from = code;
		// Action 18 marks the row as a published ad, the same action that newestAd reads.
		row.action = 18;
		row.text = ads.toJson().toString();
		// Goes straight through the server call instead of the local queue, so the ad exists
		// before the searching user registers.
		assertTrue(LogicAWS.SendMessageByInternet(row, row.text, "", app, false, false));
	}

	@Test
	public void searchSendsTheFiltersAndTheFoundAdsArriveAsRowsOfTheirKindWithAReply() throws Exception {
		// Three ads in category 18, province 6. With keyword "Bicicleta" and prices 10 to 100,
		// only the 50 mountain bike matches: the 500 electric bike is over the maximum and "Moto"
		// lacks the keyword.
		publishedBy("+34600900104", 1, 18, 6, "Bicicleta de montaña", 50);
		publishedBy("+34600900104", 2, 18, 6, "Bicicleta eléctrica", 500);
		publishedBy("+34600900104", 3, 18, 6, "Moto", 60);
		TestAccounts.registerInternet(app, "+34600900003", "Dora", "clave");

		SearchAdsActivity search = Robolectric.buildActivity(SearchAdsActivity.class,
				new Intent(app, SearchAdsActivity.class).putExtra("type", 11)).setup().get();
		// The search screen shows the up arrow in its action bar.
		assertTrue((search.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		((Spinner) search.findViewById(R.id.addmarket_province)).setSelection(6);
		search.findViewById(R.id.addmarket_text_filter).performClick();
		// The filter fields stay hidden until the filter text is tapped.
		assertEquals(View.VISIBLE, search.findViewById(R.id.addmarket_layout_filter).getVisibility());
		type(search, R.id.addmarket_keywords, "Bicicleta");
		type(search, R.id.addmarket_price_min, "10");
		type(search, R.id.addmarket_price_max, "100");
		// Submitting queues the search as a row with action 19 and closes the screen.
		search.findViewById(R.id.addmarket_buttonadd).performClick();
		idle();
		assertTrue(search.isFinishing());
		Cursor c = new MessageManager(app).getCursor(null, "action=19", null, null);
		assertTrue(c.moveToFirst());
		Message query = MessageManager.getFillMessage(c, false, app);
		assertEquals("ads@messaging.example", query.to);
		assertEquals(5, query.type);
		// The upload sends the queued search, and the ads found come back into the store as action
		// 20 rows, checked next.
		upload();

		// Category 18 is a market ad (type 11); only the bicycle within the price range is found.
		c = new MessageManager(app).getCursor(null, "action=20", null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		Message found = MessageManager.getFillMessage(c, false, app);
		// The found row takes the ad kind mapped from its category, 11 for category 18, not the
		// category itself.
		assertEquals(11, found.type);
		assertEquals("+34600900104", found.from);
		assertEquals("Bicicleta de montaña", new Ads(found, app).title);
		// The advertiser is stored as a contact with type 3 so that the found ad has a sender.
		assertEquals(3, new ContactManager(app).getContactbyCode("+34600900104").type);
		// The reply comes from the app's channel contact, so the timeline keeps it.
		c = new MessageManager(app).getCursor(null, "action=4 AND destination=?", new String[] { "+34600900003" }, "_id DESC");
		assertTrue(c.moveToFirst());
		assertEquals("team@mailapp.example", MessageManager.getFillMessage(c, false, app).contact.code);
		assertEquals("La busqueda de anuncios arrojo 1 resultados", MessageManager.getFillMessage(c, false, app).text);
	}

	@Test
	public void featuredAdsArriveOnceAndOpenToShareFollowTheLinkAndDelete() throws Exception {
		TestAccounts.registerInternet(app, "+34600900005", "Eli", "clave");
		// A featured item sits under the fixed hash key "premium"; nanoTime makes its advertiser
		// value unique on each run.
		AdsDO premium = new AdsDO();
		premium.setCodead("premium");
		premium.setAnunciante("team-" + System.nanoTime());
		premium.setTitle("Gran rebaja");
		// The text before the bar is shown as the description and the part after it as the link,
		// as the assertions below check.
		premium.setDescription("Todo a mitad de precio|http://shop.example/rebaja");
		premium.setPosition(new JSONObject().put("countid", 0).put("provid", 0).toString());
		premium.setBody(new JSONObject().put("code", "team@mailapp.example").put("name", "obrilio").toString());
		DynamoDBMapper mapper = new DynamoDBMapper(LogicAWS.getClientDB(app));
		mapper.save(premium);

		// They arrive with the download of a manual sync, and a later fetch does not repeat them.
		new SyncMessageDownload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app, true);
		idle();
		// A second fetch of featured ads must not add the same one again: the count below stays 1.
		new SyncDestacadosDownload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app);
		idle();
		Cursor c = new MessageManager(app).getCursor(null, "type=21 AND action=35 AND destination=?", new String[] { "+34600900005" }, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		long id = MessageManager.getFillMessage(c, false, app).id;

		// The dashboard shows it in the carousel and the timeline, which opens it.
		MainScreenTest.showMain();
		assertEquals(1, DashboardFragment.viewswitcher.getAdapter().getCount());
		// Tapping the action 35 row in the timeline starts DestacadoActivity with that row's id.
		MainScreenTest.rowWithAction(DashboardFragment.adapter, DashboardFragment.listmessage, 35).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(id, open.getLongExtra("idmessage", 0));
		DestacadoActivity featured = Robolectric.buildActivity(DestacadoActivity.class, open).setup().get();
		assertEquals("Gran rebaja", ((TextView) featured.findViewById(R.id.dashboard_destacado_textview_title)).getText().toString());
		assertEquals("Todo a mitad de precio", ((TextView) featured.findViewById(R.id.dashboard_destacado_textview_description)).getText().toString());
		assertEquals(View.VISIBLE, featured.findViewById(R.id.dashboard_destacado_textview_link).getVisibility());
		featured.findViewById(R.id.dashboard_destacado_textview_share).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Sharing sends plain text that carries the link.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://shop.example/rebaja"));
		featured.findViewById(R.id.dashboard_destacado_layout).performClick();
		// Tapping the card opens the link as the intent's data.
		assertEquals("http://shop.example/rebaja", shadowOf(app).getNextStartedActivity().getDataString());
		featured.findViewById(R.id.dashboard_destacado_textview_delete).performClick();
		idle();
		// Deleting from the featured screen removes the local row.
		assertNull(new MessageManager(app).getMessage(id));
		// Every user's download would fetch it: the later tests must not.
		mapper.delete(premium);
	}
}
