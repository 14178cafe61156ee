package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Message;
import com.obrilio.data.Taxi;
import com.obrilio.data.TaxiDO;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;

import java.io.ByteArrayInputStream;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
		app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Offline, the screens only queue their rows; upload() sends them as the sync engine does.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends the queued rows of the current account the way the sync engine's upload does. */
	private void upload() {
		MessageManager mm = new MessageManager(app);
		for (Message m : mm.getAllMessageToSync(LogicManager.GetMyCode(app), 0)) {
			assertTrue(LogicAWS.SendMessageByInternet(m, m.text, m.action + "&" + new Date(), app, true, true));
			m.sync = true;
			mm.updateMessage(m);
		}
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
		assertTrue(add.isFinishing());
		return LogicManager.getMyTaxi(app);
	}

	@Test
	public void registerATaxiSendsItToTheServerAndShowsTheOwnTaxiCard() throws Exception {
		TestAccounts.registerInternet(app, "+34622100001", "Pedro", "taxi");
		Message message = registerTaxi("Lada", "P123456", true);
		assertEquals(22, message.action);
		Taxi taxi = new Taxi(message, app);
		assertEquals(message.id, taxi.id);
		assertEquals(3, taxi.type);
		assertEquals(5, taxi.capacidad);
		assertTrue(taxi.aire);
		assertEquals("Pedro", taxi.driver.name);

		upload();
		DynamoDBMapper mapper = new DynamoDBMapper(LogicAWS.getClientDB(app));
		TaxiDO server = mapper.load(TaxiDO.class, "+34622100001-" + message.id);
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
	}
}
