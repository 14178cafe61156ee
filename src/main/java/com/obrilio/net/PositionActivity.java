/*
 * An Android screen that lets the user pick a place and returns it as a position to the screen
 * that opened it. The place is a country, a province and municipality from fixed lists or typed
 * text, an address, and coordinates. The coordinates come from GPS, from a map link on the
 * clipboard, or from a manual lookup by province and municipality. On send, the values are packed
 * into a JSONObject. The integer "from" extra decides where it goes: static fields of a profile,
 * travel or market screen, or, for 0, an update to the stored taxi message that is then queued for
 * sync.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Message;
import com.obrilio.data.Position;
import com.obrilio.data.Taxi;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionActivity extends Activity{

	/**
	 * Public and static, so the opening screen sets it before starting this one; only the "from" 0
	 * branch of send reads it.
	 */
	public static Message message = null;
	
	Spinner provincia, municipio, country;
	EditText direccion, provinciaedit, municipioedit;
	TextView taxiposition, positionCountryText;
	/**
	 * Stay empty until GPS, the clipboard or the manual lookup fills them. Whichever writes last
	 * wins, and they are sent as strings.
	 */
	String lat = "", lon = "";
	LocationManager locManager = null;
	LocationListener locListener = null;
	/**
	 * 1 fills the profile, 2 the travel origin, 3 the travel destination and 4 the market
	 * position. Any other value, including the default 0 when the extra is missing, updates the
	 * taxi message.
	 */
	int from = 0;
	/**
	 * True while country index 0 is selected; on send it chooses between the spinners and the
	 * free-text fields.
	 */
	boolean countrycuba = true;
	/**
	 * Once set, every province change recomputes lat/lon from the manual lookup. Nothing here sets
	 * it back to false.
	 */
	private boolean showmanual = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_position);
		
		from = getIntent().getIntExtra("from", 0);
		
		positionCountryText = (TextView) findViewById(R.id.taxiposition_country_text);
		taxiposition = (TextView) findViewById(R.id.taxiposition_location);
		country = (Spinner) findViewById(R.id.taxiposition_country);
		provincia = (Spinner) findViewById(R.id.taxiposition_provincia);
		municipio = (Spinner) findViewById(R.id.taxiposition_municipio);
		direccion = (EditText) findViewById(R.id.taxiposition_direccion);
		provinciaedit = (EditText) findViewById(R.id.taxiposition_provincia_edit);
		municipioedit = (EditText) findViewById(R.id.taxiposition_municipio_edit);

		ArrayAdapter<CharSequence> adaptercountry = ArrayAdapter
				.createFromResource(this, R.array.profile_countries_array,
						android.R.layout.simple_spinner_item);
		adaptercountry
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country.setAdapter(adaptercountry);
		// The spinner reports its initial selection once laid out, so the index 0 branch below
		// runs and installs the province lists. Only the profile caller (from 1) may move away
		// from index 0.
		country.setSelection(0);
		if(from != 1)
			country.setEnabled(false);
		country.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// Only index 0 has fixed province and municipality lists; every other country
				// swaps the spinners for text fields.
				if(PositionActivity.this.country.getSelectedItemPosition() != 0)
				{
					provinciaedit.setVisibility(View.VISIBLE);
					municipioedit.setVisibility(View.VISIBLE);
					provincia.setVisibility(View.GONE);
					municipio.setVisibility(View.GONE);
					countrycuba = false;
				}
				else
				{
					countrycuba = true;
					PositionActivity.this.country.setVisibility(View.VISIBLE);
					positionCountryText.setVisibility(View.GONE);
					provinciaedit.setVisibility(View.GONE);
					municipioedit.setVisibility(View.GONE);
					provincia.setVisibility(View.VISIBLE);
					municipio.setVisibility(View.VISIBLE);
					
					// The province adapter and its listener are rebuilt each time index 0 is
					// chosen again.
					ArrayAdapter<CharSequence> adapterprovince = ArrayAdapter
							.createFromResource(getBaseContext(),
									R.array.profile_province_array,
									android.R.layout.simple_spinner_item);
					adapterprovince
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					provincia.setAdapter(adapterprovince);
					provincia.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Once GPS gave no fix, or for a destination, the manual coordinates
							// follow each province change so lat/lon match the chosen place.
							if(showmanual)
								showPositionManual(from == 3);
							// The municipality list depends on the province index. Replacing the
							// adapter drops the previous municipality choice.
							ArrayAdapter<CharSequence> adaptermunicipio = LogicManager
									.getMunicipioAdapter(
											getBaseContext(),
											PositionActivity.this.provincia
													.getSelectedItemPosition());
							municipio.setAdapter(adaptermunicipio);
						}
		
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
		
						}
					});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Button cancel = (Button) findViewById(R.id.taxiposition_cancel_boton);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button send = (Button) findViewById(R.id.taxiposition_send);
		send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Country id and name go in first, whichever branch follows; JSONException is only
				// printed, so a failed put leaves that key out.
				JSONObject position = new JSONObject();
				try {
					position.put("countid", country.getSelectedItemPosition());
					position.put("coutname", country.getSelectedItem().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// List countries send spinner indexes and names. Typed places send -1 as both ids,
				// with the typed text as the names.
				if(countrycuba)
				{
					// The limit applies to the trimmed text: 99 characters pass, 100 are rejected.
					// Returning here keeps the screen open with the error on the field.
					if (direccion.getText().toString().trim().length() >= 100) {
						direccion.setError("La direcci\u00f3n no puede tener mas de 100 caracteres");
						direccion.requestFocus();
						return;
					}
					
					try {
						position.put("provid", provincia.getSelectedItemPosition());
						position.put("provname", provincia.getSelectedItem().toString());
						position.put("muid", municipio.getSelectedItemPosition());
						position.put("muname", municipio.getSelectedItem().toString());
						position.put("add", direccion.getText().toString().trim());
						position.put("lat", lat);
						position.put("lon", lon);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					// Address 80, province 50, municipality 50, checked in this order. The first
					// field over its limit gets the error and focus.
					if (direccion.getText().toString().trim().length() >= 80) {
						direccion.setError("La direcci\u00f3n no puede tener mas de 80 caracteres");
						direccion.requestFocus();
						return;
					}
					if (provinciaedit.getText().toString().trim().length() >= 50) {
						provinciaedit.setError("La provincia no puede tener mas de 50 caracteres");
						provinciaedit.requestFocus();
						return;
					}
					if (municipioedit.getText().toString().trim().length() >= 50) {
						municipioedit.setError("El municipio no puede tener mas de 50 caracteres");
						municipioedit.requestFocus();
						return;
					}
					
					try {
						position.put("provid", -1);
						position.put("provname", provinciaedit.getText().toString().trim());
						position.put("muid", -1);
						position.put("muname", municipioedit.getText().toString().trim());
						position.put("add", direccion.getText().toString().trim());
						position.put("lat", lat);
						position.put("lon", lon);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The result goes back by writing the caller's static fields and finishing, so
				// those fields must already be set up by the caller.
				if(from == 1)
				{
					EditProfileActivity.location.setText(new Position(position)
							.toString());
					EditProfileActivity.contact.position = position.toString();
					finish();
				}
				else if(from == 2)
				{
					AddTravelActivity.origen = new Position(position);
					AddTravelActivity.origenText.setText(AddTravelActivity.origen.toString());
					AddTravelActivity.origenText.setError("", getResources().getDrawable(android.R.drawable.presence_audio_online));
					finish();
				}
				else if(from == 3)
				{
					AddTravelActivity.destino = new Position(position);
					AddTravelActivity.destinoText.setText(AddTravelActivity.destino.toString());
					AddTravelActivity.destinoText.setError("", getResources().getDrawable(android.R.drawable.presence_audio_online));
					finish();
				}
				else if(from == 4)
				{
					AddMarketActivity.position = new Position(position);
					AddMarketActivity.positionText.setText(AddMarketActivity.position.toString());
					AddMarketActivity.positionText.setError("", getResources().getDrawable(android.R.drawable.presence_audio_online));
					finish();
				}
				else 
				{
					// Rewrites the stored message in place: the taxi is marked free, gets the new
					// position, and its JSON replaces the message text.
					if (message != null && from == 0) {
						Context context = getBaseContext();
						Taxi taxi = new Taxi(message, context);

						MessageManager mm = new MessageManager(context);

						taxi.free = true;
						// Action becomes 24 if the message was already synced or its action was
						// 25; otherwise the action is kept. In every case sync is cleared so the
						// change is picked up for upload.
						if (message.sync) 
							message.action = 24;
						else if (message.action == 25) 
							message.action = 24;
						message.sync = false;
						// Send time is the current epoch time in milliseconds.
						message.dateSend = String.valueOf(new Date().getTime());
						taxi.position = new Position(position);
						message.text = taxi.toJSON().toString();
						message.favorite = true;
						mm.updateMessage(message);
						// These fragment statics are only touched when the fragment has set them,
						// so this works without that fragment alive.
						if (TaxiFragment.cursorLoader != null)
							TaxiFragment.cursorLoader.forceLoad();
						if(TaxiFragment.imagetaxistatus != null)
							TaxiFragment.imagetaxistatus.setImageDrawable(getResources().getDrawable(
									android.R.drawable.presence_online));
						// Uploads right away only when connected; otherwise the message just stays
						// saved with sync false.
						if (LogicSyncronizer.IsConnected(context)) {
							Toast.makeText(context, "Enviando posici\u00f3n actual del taxi", Toast.LENGTH_SHORT)
									.show();
							LogicManager.startUpdateTask(getApplicationContext(), true);
						}
						finish();
					}
				}
			}
		});
		
		// The destination (from 3) never asks for GPS and starts from the manual position, which then
		// follows the chosen province.
		if(from != 3)
			startLocation();
		else
		{
			showmanual = true;
			showPositionManual(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Reads a map link from the clipboard. Both substrings assume a "lat=...&lon=...&z"
			// layout: lat ends at the first "&", lon ends at "&z". For "lat=23.1&lon=-82.3&z=15"
			// this gives lat "23.1" and lon "-82.3". Any other layout, or an empty clipboard,
			// throws before either coordinate is replaced and is swallowed by the outer catch.
			String text = (String) clipboard.getText();
	        // onResume runs on every return to this screen, so copying a point in a map app and
	        // coming back replaces the GPS or manual coordinates. A later GPS update can overwrite
	        // them again.
	        if(!text.isEmpty() && text.contains("lat="))
	        {
				String cliplat = text.substring(text.indexOf("lat=") + 4, text.indexOf("&"));
				lon = text.substring(text.indexOf("lon=") + 4, text.indexOf("&z"));
				lat = cliplat;
				
				taxiposition.setText("Lat: "+lat+"\nLon: "+lon);
				taxiposition.setVisibility(View.VISIBLE);
				taxiposition.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						try
						{
					        Intent intent = new Intent(Intent.ACTION_VIEW);
					        // Builds a geo URI from the current lat/lon with zoom 23. The map app
					        // is opened only if some activity resolves the intent.
					        String s = "geo:"+lat+","+lon+"?z=23";
					        Uri uri = Uri.parse(s);
					        intent.setData(uri);
					        if (intent.resolveActivity(getPackageManager()) != null) 
					        {
					        	startActivity(intent);
					        }
							else
								Toast.makeText(getApplicationContext(), "No tienes una app de mapas para ver la posici\u00f3n", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {}

					}});
	        }
		} catch (Exception e) {}
	}
	
	/**
	 * Shows the last known GPS fix at once, then listens with zero time and distance thresholds,
	 * so every update rewrites lat/lon and the label.
	 */
	private void startLocation() {
		try {
			// Obtenemos una referencia al LocationManager
			locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Obtenemos la última posición conocida
			Location loc = locManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			// Mostramos la última posición conocida
			showPosicion(loc);

			// Nos registramos para recibir actualizaciones de la posición
			locListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					// Null updates are ignored, so they never switch to the manual position.
					if (location != null)
						showPosicion(location);
				}

				public void onProviderDisabled(String provider) {}

				public void onProviderEnabled(String provider) {}

				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}
			};

			// Needs location permission; on any failure, such as a denied permission, the screen
			// keeps the position it already shows, or falls back to the manual one.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
		} catch (Exception e) {
			// If a last known fix was already shown before registration failed, those coordinates
			// are kept; only an empty lat falls back to manual.
			if(lat.isEmpty())
				showPosicion(null);
		}
	}
	
	/**
	 * Coordinates come from a lookup on the current province and municipality indexes; the flag
	 * only changes the hint text shown to the user.
	 */
	private void showPositionManual(boolean destino)
	{
		String manual = (destino) ? "Copie un punto del mapa para el portapapeles" : "Encienda el GPS o Copie un punto del mapa para el portapapeles";
		// Overwrites any GPS or clipboard coordinates each time it is called.
		lat = LogicManager.getLatManual(provincia.getSelectedItemPosition(), municipio.getSelectedItemPosition());
		lon = LogicManager.getLonManual(provincia.getSelectedItemPosition(), municipio.getSelectedItemPosition());
		taxiposition.setText(getString(R.string.positiongpsmanual)+"\n"+manual+"\n"+"Ver mapa");
		taxiposition.setVisibility(View.VISIBLE);
		taxiposition.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				try
				{
			        Intent intent = new Intent(Intent.ACTION_VIEW);
			        String s = "geo:"+lat+","+lon+"?z=23";
			        Uri uri = Uri.parse(s);
			        intent.setData(uri);
			        if (intent.resolveActivity(getPackageManager()) != null) 
			        {
			        	startActivity(intent);
			        }
					else
						Toast.makeText(getApplicationContext(), "No tienes una app de mapas para ver la posici\u00f3n", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {}

			}});
	}
	
	/**
	 * A null location means no usable fix. It switches to the manual position and turns on
	 * showmanual, so province changes keep updating it.
	 */
	private void showPosicion(Location loc) {
		if(loc != null)
		{
			// Stored as decimal strings, for example 23.1 becomes "23.1", and sent as they are.
			lat = String.valueOf(loc.getLatitude());
			lon = String.valueOf(loc.getLongitude());
			taxiposition.setText(getString(R.string.positiongps)+"\n"+"Ver mapa");
			taxiposition.setVisibility(View.VISIBLE);
			taxiposition.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					try
					{
				        Intent intent = new Intent(Intent.ACTION_VIEW);
				        String s = "geo:"+lat+","+lon+"?z=23";
				        Uri uri = Uri.parse(s);
				        intent.setData(uri);
				        if (intent.resolveActivity(getPackageManager()) != null) 
				        {
				        	startActivity(intent);
				        }
						else
							Toast.makeText(getApplicationContext(), "No tienes una app de mapas para ver la posici\u00f3n", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {}

				}});
		}
		else
		{
			showmanual = true;
			showPositionManual(false);
		}
	}

	/**
	 * GPS updates stop when the screen goes, whichever caller opened it.
	 */
	@Override
	protected void onDestroy() {
		// Both can be null when GPS was never started (from 3) or startLocation failed before
		// registering.
		if(locManager != null && locListener != null)
			locManager.removeUpdates(locListener);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.taxi_position, menu);
		// Returning true makes the inflated menu show.
		return true;
	}
}
