package com.obrilio.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.data.Position;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.util.Date;

import org.json.JSONObject;

/**
 * Requests a ride: origin and destination (PositionActivity from 2 and 3), vehicle type
 * (TypeTaxiActivity), passengers, air conditioning, a note, and now or a date
 * (TravelProgramarActivity). It stores a type 8, action 23 message whose text is the travel JSON
 * that Travel and TravelDO read; the update task sends it to the travel table and the drivers.
 */
public class AddTravelActivity extends Activity {

	/** Written by TypeTaxiActivity (extra "tax" other than 1). */
	public static int taxitype = 0;
	/** Written by TravelProgramarActivity, as "d/M/yyyy - H:m". */
	public static String dateprogramado = "";
	/** Written by PositionActivity with its views, so they are set before it opens. */
	public static Position origen;
	public static Position destino;
	public static EditText origenText;
	public static EditText destinoText;

	TextView typetext, cantidad;
	CheckBox aire;
	RadioButton now, programado;
	EditText note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_travel);

		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.deeporange500));

			// A new request starts empty.
			origen = destino = null;
			dateprogramado = "";

			origenText = (EditText) findViewById(R.id.travel_origen);
			destinoText = (EditText) findViewById(R.id.travel_destino);
			origenText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), PositionActivity.class);
					intent.putExtra("from", 2);
					startActivity(intent);
				}
			});
			destinoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), PositionActivity.class);
					intent.putExtra("from", 3);
					startActivity(intent);
				}
			});

			typetext = (TextView) findViewById(R.id.taxi_economico);
			findViewById(R.id.path_item_fab_action).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), TypeTaxiActivity.class);
					intent.putExtra("tax", 2);
					startActivity(intent);
				}
			});

			cantidad = (TextView) findViewById(R.id.travel_cantidad);
			AddTaxiActivity.setCounter(this, cantidad, R.id.travel_cantidad_minus, R.id.travel_cantidad_plus);

			aire = (CheckBox) findViewById(R.id.travel_aire);
			note = (EditText) findViewById(R.id.travel_note);
			now = (RadioButton) findViewById(R.id.travel_now);
			programado = (RadioButton) findViewById(R.id.travel_programado);
			programado.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), TravelProgramarActivity.class);
					startActivity(intent);
				}
			});

		} catch (Exception e) {
			FileServer.saveException("AddTravelActivity-onCreate", e.toString(), this);
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The type and date picked in the helper screens show when this screen comes back.
			typetext.setText(getResources().getStringArray(R.array.taxi_tipo)[taxitype]);
			if (!TextUtils.isEmpty(dateprogramado))
				programado.setText(getString(R.string.add_travel_time_program) + " " + dateprogramado);
			else
				now.setChecked(true);
		} catch (Exception e) {
			FileServer.saveException("AddTravelActivity-onResume", e.toString(), this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_travel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_public:
			publicTravel();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void publicTravel() {
		if (origen == null) {
			origenText.setError(getString(R.string.add_travel_origen_error));
			origenText.requestFocus();
			return;
		}
		if (destino == null) {
			destinoText.setError(getString(R.string.add_travel_destino_error));
			destinoText.requestFocus();
			return;
		}
		try {
			Context context = getApplicationContext();

			Contact myprofile = MainActivity.myprofile;
			if (myprofile == null)
				myprofile = LogicManager.GetMyProfileDatabase(context);

			boolean ahora = now.isChecked() || TextUtils.isEmpty(dateprogramado);
			JSONObject json = new JSONObject();
			json.put("client", myprofile.toJson().toString());
			json.put("now", ahora);
			json.put("pasajeros", cantidad.getText().toString());
			json.put("program", ahora ? "" : dateprogramado);
			json.put("origen", origen.getStringPosition());
			json.put("destino", destino.getStringPosition());
			json.put("type", taxitype);
			json.put("aire", aire.isChecked());
			json.put("datecreate", String.valueOf(new Date().getTime()));
			json.put("body", note.getText().toString().trim());

			Message message = new Message();
			message.from = LogicManager.GetMyCode(context);
			message.to = "service@messaging.example";
			message.text = json.toString();
			message.read = true;
			message.sync = false;
			message.type = 8;
			message.action = 23;
			new MessageManager(context).addMessage(message);

			if (TaxiFragment.cursorLoader != null)
				TaxiFragment.cursorLoader.forceLoad();

			if (LogicSyncronizer.IsConnected(context)) {
				Toast.makeText(context, "Enviando la solicitud de viaje", Toast.LENGTH_LONG).show();
				LogicManager.startUpdateTask(context, true);
			} else
				Toast.makeText(context, getString(R.string.message_toast_send_not_connect), Toast.LENGTH_LONG).show();
			finish();
		} catch (Exception e) {
			FileServer.saveException("AddTravelActivity-public", e.toString(), this);
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
