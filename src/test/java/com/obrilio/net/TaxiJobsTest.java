package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.data.MessagesDO;
import com.obrilio.data.Position;
import com.obrilio.data.Taxi;
import com.obrilio.data.TaxiDO;
import com.obrilio.data.TravelDO;
import com.obrilio.db.ContactManager;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.Encrypted;
import com.obrilio.logic.LogicManager;

import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The taxi and travel jobs as a driver and a client run them: register a taxi, free with
 * position, request a ride, offer, accept, scheduled and finished rides.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxiJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		LocalAws.start();
		LocalMail.start();
		app = MainScreenTest.resetStatics();
		// The sync the screens start runs at once; idle() then runs its end.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * The next test class finds no user code or guard of these tests, nor the registration that
	 * MainActivity keeps once it has seen one (a fresh install must reach the welcome screen).
	 */
	@After
	public void tearDown() throws Exception {
		MainScreenTest.resetStatics();
		MainActivity.taskMenu = null;
		Field register = MainActivity.class.getDeclaredField("register");
		register.setAccessible(true);
		register.setBoolean(null, false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A ride request of another user, uploaded as that user's device does (action 23). */
	private void serverTravel(String client, long id, int provid, int muid) throws Exception {
		JSONObject origen = new JSONObject().put("countid", 0).put("provid", provid).put("provname", "Cienfuegos").put("muid", muid).put("muname", "Lajas");
		Contact ana = new Contact();
		ana.code = client;
		ana.name = "Ana";
		Message m = new Message();
		m.id = id;
		m.from = client;
		m.action = 23;
		m.text = new JSONObject().put("client", ana.toJson().toString())
				.put("now", true).put("pasajeros", "2").put("type", 3)
				.put("origen", origen.toString()).put("destino", origen.toString()).toString();
		assertTrue(LogicAWS.SendMessageByInternet(m, m.text, "23&" + new Date(), app, true, true));
	}

	/** What the server holds for a user: each queued row's action and its decrypted body. */
	private List<String[]> serverQueue(String code) {
		DynamoDBQueryExpression<MessagesDO> query = new DynamoDBQueryExpression<MessagesDO>();
		MessagesDO key = new MessagesDO();
		key.setFrom(code);
		query.setHashKeyValues(key);
		List<String[]> rows = new ArrayList<String[]>();
		for (MessagesDO row : new DynamoDBMapper(LogicAWS.getClientDB(app)).query(MessagesDO.class, query)) {
			List<String> subject = LogicManager.splitText(Encrypted.getTextSubjectDecrypt(row.getSubject()), '&');
			rows.add(new String[] {subject.get(0), Encrypted.getTextBodyDecrypt(row.getBody(), Integer.parseInt(subject.get(2)))});
		}
		return rows;
	}

	/** The text of a ride request as AddTravelActivity writes it. */
	private static String travelText(int type) throws Exception {
		String place = new JSONObject().put("countid", 0).put("provid", 11).put("provname", "Holguín").put("muid", 5).put("lat", "20.88").put("lon", "-76.25").toString();
		return new JSONObject().put("now", true).put("pasajeros", "1").put("type", type).put("origen", place).put("destino", place).toString();
	}

	/** A ride request as it reaches a driver (GetTravelToMyTaxi): type 9, 15 once offered. */
	private Message receivedTravel(String client, long idtravel, int type) throws Exception {
		Contact ana = new Contact();
		ana.code = client;
		ana.name = "Ana";
		ana.number = client;
		ana.account = LogicManager.GetMyCode(app);
		new ContactManager(app).addContact(ana);
		JSONObject place = new JSONObject().put("countid", 0).put("provid", 11).put("provname", "Holguín").put("muid", 5).put("muname", "Holguín").put("lat", "20.88").put("lon", "-76.25");
		Message m = new Message();
		m.from = client;
		m.to = LogicManager.GetMyCode(app);
		m.type = type;
		m.action = 23;
		m.read = m.sync = true;
		m.parent = idtravel;
		m.text = new JSONObject().put("client", ana.toJson().toString()).put("now", true).put("pasajeros", "3").put("type", 3)
				.put("idtravel", idtravel).put("origen", place.toString()).put("destino", place.toString()).toString();
		return new MessageManager(app).addMessage(m);
	}

	/** An offer as it reaches the client (the JSON of TravelOfferActivity), from a known driver. */
	private Message receivedOffer(String driver, long idtaxi, long travel, String price) throws Exception {
		Contact chofer = new Contact();
		chofer.code = driver;
		chofer.name = "Mario";
		chofer.number = driver;
		chofer.account = LogicManager.GetMyCode(app);
		new ContactManager(app).addContact(chofer);
		Taxi taxi = new Taxi();
		taxi.id = idtaxi;
		taxi.marca = "Lada";
		taxi.chapa = "P" + idtaxi;
		taxi.chofer = chofer.toJson().toString();
		taxi.position = new Position(new JSONObject().put("provid", 11).put("provname", "Holguín"));
		Message m = new Message();
		m.from = driver;
		m.to = LogicManager.GetMyCode(app);
		m.type = 10;
		m.action = 26;
		m.sync = true;
		m.parent = travel;
		m.text = new JSONObject().put("idtravel", travel).put("tx", taxi.toJSON().toString()).put("comm", "Llego ya").put("price", price).toString();
		return new MessageManager(app).addMessage(m);
	}

	/** Picks up the phone of a user; the list provider then reads that phone's database. */
	private void use(String code) throws Exception {
		TestAccounts.use(app, code);
		Robolectric.setupContentProvider(Messages.class, Messages.PROVIDER_NAME);
	}

	/** The client's offers of a travel (drawer 46) open CommentActivity, which lists them. */
	private CommentActivity showOffers() {
		showTaxiFragment(18, 8);
		View row = TaxiFragment.list.getChildAt(0);
		assertEquals("VER OFERTAS", ((TextView) row.findViewById(R.id.message_taxi_state)).getText().toString());
		row.findViewById(R.id.message_taxi_state).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(10, intent.getIntExtra("typeselect", 0));
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		CommentActivity.commentlist.measure(0, 0);
		CommentActivity.commentlist.layout(0, 0, 1000, 4000);
		return comments;
	}

	/** TaxiFragment of the given type inside an activity, its list loaded. */
	private TaxiFragment showTaxiFragment(int type, int main) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TaxiFragment fragment = new TaxiFragment();
		TaxiFragment.type = type;
		TaxiFragment.main = main;
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		idle();
		TaxiFragment.list.measure(0, 0);
		TaxiFragment.list.layout(0, 0, 1000, 4000);
		return fragment;
	}

	private Message registerTaxi(String marca, String chapa, boolean withPhoto) {
		// The vehicle type comes from TypeTaxiActivity, opened by the type row.
		ActivityController<AddTaxiActivity> screen = Robolectric.buildActivity(AddTaxiActivity.class).setup();
		AddTaxiActivity add = screen.get();
		add.findViewById(R.id.taxi_economico_type).performClick();
		TypeTaxiActivity types = Robolectric.buildActivity(TypeTaxiActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		types.findViewById(R.id.typetaxi_microbus).performClick();
		assertTrue(types.isFinishing());
		screen.pause().resume();
		assertEquals("Microbús", ((TextView) add.findViewById(R.id.taxi_economico)).getText().toString());

		((EditText) add.findViewById(R.id.taxi_marca)).setText(marca);
		((EditText) add.findViewById(R.id.taxi_chapa)).setText(chapa);
		// From 4 seats, the fourth minus would leave none: the screen says so and keeps one.
		for (int i = 0; i < 4; i++)
			add.findViewById(R.id.taxi_cantidad_minus).performClick();
		assertEquals(app.getString(R.string.add_cantidad_error), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.taxi_cantidad_plus).performClick();
		add.findViewById(R.id.taxi_aire).performClick();
		if (withPhoto) {
			add.findViewById(R.id.taxi_gallery).performClick();
			Intent pick = shadowOf(add).getNextStartedActivity();
			Uri picture = Uri.parse("content://media/internal/images/media/7");
			shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream("foto".getBytes()));
			shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
			assertEquals(View.VISIBLE, add.findViewById(R.id.taxi_attachs).getVisibility());
		}
		shadowOf(add).clickMenuItem(R.id.action_public);
		idle();
		assertTrue(add.isFinishing());
		return LogicManager.getMyTaxi(app);
	}

	@Test
	public void registerATaxiSendsItToTheServerAndShowsTheOwnTaxiCard() throws Exception {
		TestAccounts.registerInternet(app, "+34622100001", "Pedro", "taxi");
		Message message = registerTaxi("Lada", "P123456", true);
		assertEquals(22, message.action);
		assertTrue(message.sync);
		Taxi taxi = new Taxi(message, app);
		assertEquals(message.id, taxi.id);
		assertEquals(3, taxi.type);
		assertEquals(2, taxi.capacidad);
		assertTrue(taxi.aire);
		assertEquals("Pedro", taxi.driver.name);

		TaxiDO server = new DynamoDBMapper(LogicAWS.getClientDB(app)).load(TaxiDO.class, "+34622100001-" + message.id);
		assertEquals("Lada", server.getMarca());
		assertEquals("3", server.getType());
		assertTrue(LogicAWS.getClientS3(app).doesObjectExist("obrilio-deployments-mobilehub-1672780627", server.getPhoto()));

		// The list of taxis (drawer 40) shows it, without the add button.
		showTaxiFragment(7, 7);
		ListView list = TaxiFragment.list;
		assertEquals(1, list.getChildCount());
		assertEquals("Lada", ((TextView) list.getChildAt(0).findViewById(R.id.message_contactitem_marca)).getText().toString());
		assertEquals("Microbús\nAire acondicionado", ((TextView) list.getChildAt(0).findViewById(R.id.message_contactitem_tipo)).getText().toString());
		assertEquals(View.GONE, TaxiFragment.add.getVisibility());

		// The pending travels (drawer 42) carry the own taxi card.
		showTaxiFragment(9, 7);
		assertEquals(View.VISIBLE, TaxiFragment.layouttaxi.getVisibility());
		assertEquals("Lada-P123456", ((TextView) TaxiFragment.layouttaxi.findViewById(R.id.message_taxi_text)).getText().toString());
		// Without a dashboard listener, the plate and the image open the list of taxis (40).
		DashboardFragment.mListener = null;
		TaxiFragment.layouttaxi.findViewById(R.id.message_taxi_text).performClick();
		assertEquals(40, shadowOf(app).getNextStartedActivity().getIntExtra("fragment", 0));
		TaxiFragment.layouttaxi.findViewById(R.id.message_taxi_image).performClick();
		assertEquals(40, shadowOf(app).getNextStartedActivity().getIntExtra("fragment", 0));
	}

	@Test
	public void theTaxiProfileShowsATaxiWithoutItsDriverOrWithTheDriverAsAPlainName() throws Exception {
		String place = new JSONObject().put("provid", 11).put("provname", "Holguín").toString();
		// No chofer key (a null value leaves it out), then a chofer that is a plain name.
		for (String chofer : new String[] {null, "Mario"}) {
			String body = new JSONObject().put("marca", "Lada").put("position", place).put("chofer", chofer).put("free", true).toString();
			for (boolean offer : new boolean[] {false, true}) {
				// From a sender with no contact here: a taxi record, or an offer carrying it.
				TaxiProfileActivity.message = new Message();
				TaxiProfileActivity.message.from = "+34622100009";
				TaxiProfileActivity.message.text = offer ? new JSONObject().put("tx", body).toString() : body;
				TaxiProfileActivity.offer = offer;
				TaxiProfileActivity profile = Robolectric.buildActivity(TaxiProfileActivity.class).setup().get();
				assertEquals(app.getString(R.string.taxi_free), ((TextView) profile.findViewById(R.id.taxi_state)).getText().toString());
			}
		}
		TaxiProfileActivity.offer = false;
	}

	@Test
	public void aFreeTaxiWithItsPositionReceivesTheMatchingRideRequests() throws Exception {
		serverTravel("+34622100022", 1, 5, 3);
		TestAccounts.registerInternet(app, "+34622100021", "Raul", "taxi");
		registerTaxi("Moskvich", "P222", false);

		// Free, from the own taxi card: the position comes from the GPS and the chosen place.
		showTaxiFragment(9, 7);
		TaxiFragment.layouttaxi.findViewById(R.id.message_taxi_free).performClick();
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.16);
		fix.setLongitude(-80.43);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// A copied link without the zoom part is no map point: the fix keeps both coordinates.
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "lat=21.5&lon=-77.9"));
		PositionActivity position = Robolectric.buildActivity(PositionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		idle();
		((Spinner) position.findViewById(R.id.taxiposition_provincia)).setSelection(5);
		idle();
		((Spinner) position.findViewById(R.id.taxiposition_municipio)).setSelection(3);
		idle();
		position.findViewById(R.id.taxiposition_send).performClick();
		idle();
		assertTrue(position.isFinishing());
		Message taxi = LogicManager.getMyTaxi(app);
		assertEquals(24, taxi.action);
		Taxi free = new Taxi(taxi, app);
		assertTrue(free.free);
		assertEquals("22.16", free.position.lat);
		assertEquals("-80.43", free.position.lon);
		assertEquals(3, free.position.municipio);

		// Sent free, the server hands back the request of the same place.
		showTaxiFragment(9, 7);
		assertEquals(1, TaxiFragment.list.getChildCount());
		assertEquals("ENVIA UNA OFERTA", ((TextView) TaxiFragment.list.getChildAt(0).findViewById(R.id.message_taxi_state)).getText().toString());

		// "Download new travels" brings the requests made since.
		serverTravel("+34622100023", 2, 5, 3);
		serverTravel("+34622100024", 3, 6, 3);
		TaxiFragment.imagedowntravel.performClick();
		idle();
		assertNull(MainActivity.tasksyncTravelsDownload);
		assertEquals(View.VISIBLE, TaxiFragment.imagedowntravel.getVisibility());
		showTaxiFragment(9, 7);
		assertEquals(2, TaxiFragment.list.getChildCount());

		// Busy, from the card: the server's taxi is no longer free, and gets no more requests.
		serverTravel("+34622100025", 4, 5, 3);
		TaxiFragment.layouttaxi.findViewById(R.id.message_taxi_busy).performClick();
		idle();
		assertFalse(new Taxi(LogicManager.getMyTaxi(app), app).free);
		assertEquals(View.GONE, TaxiFragment.imagedowntravel.getVisibility());
		assertFalse(new DynamoDBMapper(LogicAWS.getClientDB(app)).load(TaxiDO.class, "+34622100021-" + taxi.id).getLib());
		assertEquals(2, new MessageManager(app).getAllMessagesByType(9, 0, false).size());
	}

	@Test
	public void requestARideStoresTheTravelAndMailsEachFreeDriver() throws Exception {
		// Two free drivers registered by mail whose vans fit the request.
		DynamoDBMapper mapper = new DynamoDBMapper(LogicAWS.getClientDB(app));
		for (String driver : new String[] {"chofer1@camagueytaxi.example", "chofer2@camagueytaxi.example"}) {
			Contact chofer = new Contact();
			chofer.code = driver;
			Message van = new Message();
			van.from = driver;
			van.text = new JSONObject().put("idtaxi", 1).put("type", 8).put("capacidad", 6).put("aire", true).put("free", true)
					.put("chofer", chofer.toJson().toString()).put("position", new JSONObject().put("countid", 0).put("provid", 9).put("muid", 0).toString()).toString();
			mapper.save(new TaxiDO(van));
		}
		TestAccounts.registerInternet(app, "+34622100031", "Lucia", "viaje");
		ActivityController<AddTravelActivity> screen = Robolectric.buildActivity(AddTravelActivity.class).setup();
		AddTravelActivity add = screen.get();
		shadowOf(add).clickMenuItem(R.id.action_public);
		assertEquals(app.getString(R.string.add_travel_origen_error), AddTravelActivity.origenText.getError().toString());

		// Origin and destination through PositionActivity; without a GPS fix the province gives
		// the coordinates, and the GPS listener goes with the screen.
		AddTravelActivity.origenText.performClick();
		ActivityController<PositionActivity> place = Robolectric.buildActivity(PositionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		idle();
		((Spinner) place.get().findViewById(R.id.taxiposition_provincia)).setSelection(9);
		idle();
		place.get().findViewById(R.id.taxiposition_send).performClick();
		place.destroy();
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(0, shadowOf(gps).getLocationUpdateListeners().size());
		// The destination starts from the manual position, which follows the chosen province.
		AddTravelActivity.destinoText.performClick();
		place = Robolectric.buildActivity(PositionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		idle();
		((Spinner) place.get().findViewById(R.id.taxiposition_provincia)).setSelection(12);
		idle();
		place.get().findViewById(R.id.taxiposition_send).performClick();
		assertEquals("Camagüey", AddTravelActivity.origen.provincianame);
		assertEquals("Granma", AddTravelActivity.destino.provincianame);
		assertEquals("21.38274", AddTravelActivity.origen.lat);
		assertEquals("20.36173", AddTravelActivity.destino.lat);

		add.findViewById(R.id.path_item_fab_action).performClick();
		Robolectric.buildActivity(TypeTaxiActivity.class, shadowOf(add).getNextStartedActivity()).setup().get()
				.findViewById(R.id.typetaxi_camioneta).performClick();
		add.findViewById(R.id.travel_programado).performClick();
		Robolectric.buildActivity(TravelProgramarActivity.class, shadowOf(add).getNextStartedActivity()).setup().get()
				.findViewById(R.id.travel_program_set).performClick();
		screen.pause().resume();
		assertEquals("Camioneta", ((TextView) add.findViewById(R.id.taxi_economico)).getText().toString());
		add.findViewById(R.id.travel_cantidad_minus).performClick();
		assertEquals(app.getString(R.string.add_cantidad_error), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.travel_cantidad_plus).performClick();
		add.findViewById(R.id.travel_aire).performClick();
		((EditText) add.findViewById(R.id.travel_note)).setText("Con maletas");
		shadowOf(add).clickMenuItem(R.id.action_public);
		idle();
		assertTrue(add.isFinishing());

		// On the server, and in the client's own list (drawer 41) waiting for offers.
		Message travel = new MessageManager(app).getAllMessagesByType(8, 0, false).get(0);
		TravelDO server = LogicAWS.GetTravelByCode(app, "+34622100031-" + travel.id);
		assertEquals("8", server.getTypetaxi());
		assertEquals("2", server.getPasajeros());
		assertTrue(server.getAire());
		assertEquals(AddTravelActivity.dateprogramado, server.getProgram());
		assertEquals("Con maletas", server.getBody());
		assertEquals("Lucia", new Contact(new JSONObject(server.getClient())).name);
		showTaxiFragment(8, 8);
		View row = TaxiFragment.list.getChildAt(0);
		assertEquals("ESPERANDO OFERTAS", ((TextView) row.findViewById(R.id.message_taxi_state)).getText().toString());
		assertEquals("2 pasajeros", ((TextView) row.findViewById(R.id.message_contactitem_description)).getText().toString());

		// Each free driver gets the request by mail, readable with the key its subject names.
		for (String driver : new String[] {"chofer1@camagueytaxi.example", "chofer2@camagueytaxi.example"}) {
			MimeMessage[] mails = LocalMail.start().getReceivedMessagesForDomain(driver);
			assertEquals(1, mails.length);
			List<String> subject = LogicManager.splitText(Encrypted.getTextSubjectDecrypt(mails[0].getSubject()), '&');
			assertEquals("23", subject.get(0));
			String body = Encrypted.getTextBodyDecrypt(mails[0].getContent().toString().trim(), Integer.parseInt(subject.get(2)));
			assertEquals(travel.id, new JSONObject(body).getLong("idtravel"));
		}
	}

	@Test
	public void aDriversOfferReachesTheClient() throws Exception {
		String client = "+34622100042", driver = "+34622100041";
		use(client);
		TestAccounts.registerInternet(app, client, "Ana", "viaje");
		long travel = LogicManager.SendMessage(app, "service@messaging.example", travelText(3), 0, 8, 23, null);
		TestAccounts.sync(app);

		use(driver);
		TestAccounts.registerInternet(app, driver, "Mario", "taxi");
		Message mytaxi = registerTaxi("Lada", "P4141", false);
		Message request = receivedTravel(client, travel, 9);

		// The pending requests (drawer 42) lead to the offer screen.
		showTaxiFragment(9, 7);
		TaxiFragment.list.getChildAt(0).findViewById(R.id.message_taxi_state).performClick();
		TravelOfferActivity offer = Robolectric.buildActivity(TravelOfferActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		offer.findViewById(R.id.offer_send).performClick();
		assertNotNull(((EditText) offer.findViewById(R.id.offer_price)).getError());
		((EditText) offer.findViewById(R.id.offer_price)).setText("15");
		((EditText) offer.findViewById(R.id.offer_comment)).setText("Llego en 10 minutos");
		offer.findViewById(R.id.offer_send).performClick();
		idle();
		assertTrue(offer.isFinishing());
		assertEquals(15, new MessageManager(app).getMessage(request.id).type);
		showTaxiFragment(15, 7);
		assertEquals("VER OFERTAS", ((TextView) TaxiFragment.list.getChildAt(0).findViewById(R.id.message_taxi_state)).getText().toString());

		// The client's phone gets it under the travel, which goes to its offers.
		use(client);
		TestAccounts.sync(app);
		List<Message> offers = new MessageManager(app).getAllMessagesByType(10, travel, true);
		assertEquals(1, offers.size());
		assertEquals(mytaxi.id, new Taxi(new JSONObject(offers.get(0).text).getString("tx")).id);
		showOffers();
		View row = CommentActivity.commentlist.getChildAt(0);
		assertEquals("15 CUC  - Llego en 10 minutos", ((TextView) row.findViewById(R.id.comment_wall_text)).getText().toString());
		assertEquals("Mario", ((TextView) row.findViewById(R.id.comment_wall_name)).getText().toString());
	}

	@Test
	public void theClientAcceptsOneOfferAndBothSidesSeeTheRideScheduled() throws Exception {
		String client = "+34622100051", driver = "+34622100052";
		DynamoDBMapper mapper = new DynamoDBMapper(LogicAWS.getClientDB(app));
		Message driverTaxi = new Message();
		driverTaxi.from = driver;
		driverTaxi.text = "{\"idtaxi\":5,\"marca\":\"Lada\",\"free\":true}";
		mapper.save(new TaxiDO(driverTaxi));
		use(client);
		TestAccounts.registerInternet(app, client, "Sara", "viaje");
		long travel = LogicManager.SendMessage(app, "service@messaging.example", travelText(0), 0, 8, 23, null);
		TestAccounts.sync(app);
		receivedOffer(driver, 5, travel, "15");
		receivedOffer("+34622100053", 6, travel, "20");
		// As their arrival leaves it, the travel is among the client's offers.
		Message withOffers = new MessageManager(app).getMessage(travel);
		withOffers.type = 18;
		new MessageManager(app).updateMessage(withOffers);

		CommentActivity comments = showOffers();
		View first = CommentActivity.commentlist.getChildAt(0);
		first.findViewById(R.id.comment_wall_taxi).performClick();
		TaxiProfileActivity profile = Robolectric.buildActivity(TaxiProfileActivity.class, shadowOf(comments).getNextStartedActivity()).setup().get();
		assertEquals("P5", ((TextView) profile.findViewById(R.id.taxi_chapa)).getText().toString());
		first.findViewById(R.id.comment_wall_accept).performClick();
		// One offer per travel: the other can no longer be accepted, on this screen or later; the
		// travel is in the agenda.
		CommentActivity.commentlist.measure(0, 0);
		CommentActivity.commentlist.layout(0, 0, 1000, 4000);
		assertFalse(CommentActivity.commentlist.getChildAt(1).findViewById(R.id.comment_wall_accept).isEnabled());
		idle();

		showTaxiFragment(19, 8);
		assertEquals("AGENDADO", ((TextView) TaxiFragment.list.getChildAt(0).findViewById(R.id.message_taxi_state)).getText().toString());
		TaxiFragment.list.getChildAt(0).findViewById(R.id.message_taxi_state).performClick();
		Robolectric.buildActivity(CommentActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		CommentActivity.commentlist.measure(0, 0);
		CommentActivity.commentlist.layout(0, 0, 1000, 4000);
		assertEquals("OFERTA ACEPTADA", ((Button) CommentActivity.commentlist.getChildAt(0).findViewById(R.id.comment_wall_accept)).getText().toString());
		assertFalse(CommentActivity.commentlist.getChildAt(1).findViewById(R.id.comment_wall_accept).isEnabled());

		// The server marks the travel accepted and counts it for the taxi.
		TravelDO server = LogicAWS.GetTravelByCode(app, client + "-" + travel);
		assertTrue(server.getAccept());
		assertEquals(15.0, server.getPrice(), 0);
		assertEquals(driver, server.getDriver());
		assertEquals("1", mapper.load(TaxiDO.class, driver + "-5").getCounttravel());

		// The driver's offered travel goes to the agenda (drawer 44, type 16).
		use(driver);
		TestAccounts.registerInternet(app, driver, "Mario", "taxi");
		Message offered = receivedTravel(client, travel, 15);
		receivedOffer(driver, 5, offered.id, "15");
		TestAccounts.sync(app);
		assertEquals(16, new MessageManager(app).getMessage(offered.id).type);
		// Its row shows the agreed taxi and price, as the client's does.
		showTaxiFragment(16, 7);
		View row = TaxiFragment.list.getChildAt(0);
		assertEquals("Lada-P5", ((TextView) row.findViewById(R.id.message_contactitem_description_taxi_acceptfinal)).getText().toString());
		assertEquals("15 CUC", ((TextView) row.findViewById(R.id.message_contactitem_description_taxi_price)).getText().toString());
	}

	@Test
	public void offersOfATravelGoneFromThePhoneListAndOneCanStillBeAccepted() throws Exception {
		TestAccounts.registerInternet(app, "+34622100081", "Rita", "viaje");
		receivedOffer("+34622100082", 5, 999, "15");
		// An offer from a driver who is no contact of this phone gets an empty row.
		Message stranger = new Message();
		stranger.from = "+34622100083";
		stranger.to = "+34622100081";
		stranger.type = 10;
		stranger.parent = 999;
		stranger.text = "{\"idtravel\":999,\"price\":\"20\"}";
		new MessageManager(app).addMessage(stranger);
		CommentActivity.message = new Message();
		CommentActivity.message.text = travelText(0);
		Intent intent = new Intent(app, CommentActivity.class).putExtra("typeselect", 10).putExtra("idmessage", 999L);
		Robolectric.buildActivity(CommentActivity.class, intent).setup();
		CommentActivity.commentlist.measure(0, 0);
		CommentActivity.commentlist.layout(0, 0, 1000, 4000);
		assertEquals(2, CommentActivity.commentlist.getChildCount());
		assertNull(CommentActivity.commentlist.getChildAt(1).findViewById(R.id.comment_wall_accept));

		// Accepted, it is queued for the driver with the travel it answers.
		CommentActivity.commentlist.getChildAt(0).findViewById(R.id.comment_wall_accept).performClick();
		idle();
		Message accept = null;
		for (Message m : new MessageManager(app).getAllMessagesByType(10, 0, true))
			if (m.action == 27)
				accept = m;
		assertEquals("+34622100082", accept.to);
		assertEquals(999, new JSONObject(accept.text).getLong("idtravel"));
	}

	@Test
	public void aScheduledRideCallsChatsShowsTheMapsAndFinishesAndTheFiltersSwitchLists() throws Exception {
		TestAccounts.registerInternet(app, "+34622100061", "Eva", "viaje");
		JSONObject place = new JSONObject().put("provid", 0).put("provname", "La Habana").put("lat", "23.13").put("lon", "-82.36");
		Message travel = new Message();
		travel.from = "+34622100061";
		travel.type = 19;
		travel.action = 23;
		travel.read = travel.sync = travel.favorite = true;
		travel.text = new JSONObject().put("now", true).put("pasajeros", "1").put("type", 0)
				.put("origen", place.toString()).put("destino", place.toString()).toString();
		travel = new MessageManager(app).addMessage(travel);
		Message accepted = receivedOffer("+34622100062", 5, travel.id, "15");
		accepted.favorite = accepted.read = true;
		new MessageManager(app).updateMessage(accepted);
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+34622100062"));
		Intent map = new Intent(Intent.ACTION_VIEW, new Position(place).getUri());
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(call, new ResolveInfo());
		ResolveInfo maps = new ResolveInfo();
		maps.activityInfo = new ActivityInfo();
		maps.activityInfo.packageName = maps.activityInfo.name = "maps";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(map, maps);

		// The client's agenda (drawer 47) shows the accepted taxi, its driver and price.
		showTaxiFragment(19, 8);
		View row = TaxiFragment.list.getChildAt(0);
		assertEquals("AGENDADO", ((TextView) row.findViewById(R.id.message_taxi_state)).getText().toString());
		assertEquals("Lada-P5", ((TextView) row.findViewById(R.id.message_contactitem_description_taxi_acceptfinal)).getText().toString());
		assertEquals("Mario", ((TextView) row.findViewById(R.id.message_contactitem_description_taxi_chofer)).getText().toString());
		assertEquals("15 CUC", ((TextView) row.findViewById(R.id.message_contactitem_description_taxi_price)).getText().toString());
		row.findViewById(R.id.message_taxi_call).performClick();
		assertEquals(call.getData(), shadowOf(app).getNextStartedActivity().getData());
		row.findViewById(R.id.message_taxi_message).performClick();
		assertEquals("+34622100062", shadowOf(app).getNextStartedActivity().getStringExtra("mailcontact"));
		row.findViewById(R.id.message_contactitem_text_origen).performClick();
		assertEquals(map.getData(), shadowOf(app).getNextStartedActivity().getData());
		row.findViewById(R.id.message_contactitem_text_destino).performClick();
		assertEquals(map.getData(), shadowOf(app).getNextStartedActivity().getData());
		row.findViewById(R.id.message_taxi_finish).performClick();
		assertEquals(20, new MessageManager(app).getMessage(travel.id).type);

		// The filter buttons go to the other lists of the client (41, 46-48) or the driver (42-45).
		DashboardFragment.mListener = null;
		showTaxiFragment(20, 8);
		assertEquals("FINALIZADO", ((TextView) TaxiFragment.list.getChildAt(0).findViewById(R.id.message_taxi_state)).getText().toString());
		TaxiFragment.offer_filter.performClick();
		assertEquals(46, shadowOf(app).getNextStartedActivity().getIntExtra("fragment", 0));
		TaxiFragment.main = 7;
		TaxiFragment.agend_filter.performClick();
		assertEquals(44, shadowOf(app).getNextStartedActivity().getIntExtra("fragment", 0));

		// Delete, after the dialog.
		TaxiFragment.list.getChildAt(0).findViewById(R.id.message_contactitem_close).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(new MessageManager(app).getMessage(travel.id));
		// The list takes the reload that finds no row, not the closed cursor of the earlier one.
		assertEquals(0, TaxiFragment.adapterTravel.getCursor().getCount());
	}
	/** A scheduled travel of the client (type 19) and its accepted offer at this price. */
	private Message scheduledTravel(String from, String driver, String price) throws Exception {
		Message travel = new Message();
		travel.from = from;
		travel.type = 19;
		travel.action = 23;
		travel.read = travel.sync = travel.favorite = true;
		travel.text = travelText(0);
		travel = new MessageManager(app).addMessage(travel);
		Message accepted = receivedOffer(driver, 5, travel.id, price);
		accepted.favorite = accepted.read = true;
		new MessageManager(app).updateMessage(accepted);
		return travel;
	}

	@Test
	public void recycledTaxiAndTravelRowsShowOnlyTheirOwnData() throws Exception {
		TestAccounts.registerInternet(app, "+34622100081", "Rita", "viaje");
		scheduledTravel("+34622100081", "+34622100082", "");
		scheduledTravel("+34622100081", "+34622100083", "20");
		Message unknown = scheduledTravel("+34622100089", "+34622100084", "30");
		showTaxiFragment(19, 8);
		// newest first: the travel of a sender who is no contact, then the one with a price
		View row = TaxiFragment.adapterTravel.getView(2, null, TaxiFragment.list);
		View price = row.findViewById(R.id.message_contactitem_description_taxi_price);
		assertEquals(View.GONE, price.getVisibility());
		TaxiFragment.adapterTravel.getView(1, row, TaxiFragment.list);
		assertEquals(View.VISIBLE, price.getVisibility());
		assertEquals("20 CUC", ((TextView) price).getText().toString());
		// the travel of a sender who is no contact is deleted, and its row shows nothing
		assertEquals(View.GONE, TaxiFragment.adapterTravel.getView(0, row, TaxiFragment.list).getVisibility());
		assertNull(new MessageManager(app).getMessage(unknown.id));

		// A taxi without a photo, in the row of one with a photo, opens no photo.
		File photo = new File(app.getCacheDir(), "taxi.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (String attachs : new String[] {photo.getPath(), ""}) {
			Message taxi = new Message();
			taxi.from = "+34622100081";
			taxi.type = 7;
			taxi.action = 22;
			taxi.read = taxi.sync = true;
			taxi.attachs = attachs;
			taxi.text = "{\"idtaxi\":1,\"marca\":\"Lada\",\"chapa\":\"P1\",\"chofer\":\"{}\"}";
			new MessageManager(app).addMessage(taxi);
		}
		showTaxiFragment(7, 7);
		row = TaxiFragment.adapterTaxi.getView(1, null, TaxiFragment.list);
		assertTrue(row.findViewById(R.id.message_taxi_image).hasOnClickListeners());
		TaxiFragment.adapterTaxi.getView(0, row, TaxiFragment.list);
		assertFalse(row.findViewById(R.id.message_taxi_image).hasOnClickListeners());
	}

	@Test
	public void aTaxiListLoadArrivingAfterTheDrawerOpensATravelListIsDropped() throws Exception {
		MainActivity main = MainScreenTest.startMain(app, "+34622100091", "Olga");
		// A fresh start has no travel adapter, but an earlier test may have left one.
		TaxiFragment.adapterTravel = null;
		MainScreenTest.tapDrawer(main, 40);
		// The taxi list reloads, as the sync receiver makes it, and arrives after the next tap.
		TaxiFragment.cursorLoader.forceLoad();
		MainScreenTest.tapDrawer(main, 41);
		assertEquals(8, TaxiFragment.type);
		assertEquals(main.getString(R.string.menu_travel_new), main.getActionBar().getSubtitle());
		assertEquals(main.getString(R.string.travel_new_empty), TaxiFragment.nottaxi.getText().toString());
		assertEquals(0, TaxiFragment.adapterTravel.getCursor().getCount());
	}

	@Test
	public void theDrawerTheNotificationsAndTheTimelineOpenTheTaxiLists() throws Exception {
		MainActivity main = MainScreenTest.startMain(app, "+34622100071", "Ines");
		MainScreenTest.tapDrawer(main, 40);
		assertEquals(7, TaxiFragment.type);
		MainScreenTest.tapDrawer(main, 42);
		assertEquals(9, TaxiFragment.type);
		// Where a filter button or a notification sends the client: its offers (46).
		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("fragment", 46)).setup();
		idle();
		assertEquals(18, TaxiFragment.type);

		// Each travel row of the timeline opens the list of its own state, whichever row was
		// bound last.
		long waiting = LogicManager.SendMessage(app, "service@messaging.example", travelText(0), 0, 8, 23, null);
		long scheduled = LogicManager.SendMessage(app, "service@messaging.example", travelText(0), 0, 19, 23, null);
		MainScreenTest.tapDrawer(main, 2);
		MainScreenTest.waitFor(() -> HistoryFragment.adapter != null && HistoryFragment.adapter.getCount() == 3);
		View first = HistoryFragment.adapter.getView(0, null, HistoryFragment.listmessage);
		HistoryFragment.adapter.getView(1, null, HistoryFragment.listmessage);
		assertEquals(scheduled, HistoryFragment.adapter.getItemId(0));
		assertEquals(waiting, HistoryFragment.adapter.getItemId(1));
		first.performClick();
		idle();
		assertEquals(19, TaxiFragment.type);
	}
}
