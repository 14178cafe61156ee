/*
 * Shows the details of one travel request, which is read from the static message field that the
 * caller must set before starting this activity. The request's text is split on '&' into
 * positional fields, and those fields fill the schedule, the origin and destination places and
 * addresses, and optional vehicle extras. Province and municipality names are looked up by index
 * in adapters, so the fields hold positions rather than names. Type 9 requests also show an offer
 * button, which passes the same message on to TravelOfferActivity.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Message;
import com.obrilio.logic.LogicManager;

import java.util.List;

public class TravelProfileActivity extends Activity {

	/**
	 * Shared by every instance and read on each onCreate; null makes the activity report a missing
	 * trip and close.
	 */
	public static Message message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_profile);

		try {

			if (message != null) {

				final TextView offer = (TextView) findViewById(R.id.travel_offer);
				TextView state = (TextView) findViewById(R.id.travel_state);
				TextView origen = (TextView) findViewById(R.id.travel_location_origen);
				TextView destino = (TextView) findViewById(R.id.travel_location_destino);
				TextView dirorigen = (TextView) findViewById(R.id.travel_direccion_origen);
				TextView dirdestino = (TextView) findViewById(R.id.travel_direccion_destino);
				TextView cantidad = (TextView) findViewById(R.id.travel_cantidad);
				TextView moderno = (TextView) findViewById(R.id.travel_moderno);
				TextView aire = (TextView) findViewById(R.id.travel_aire);
				ListView offerList = (ListView) findViewById(R.id.travel_offerslist);

				// The offers list is only given an adapter when the message has at least one
				// comment.
				if (message != null && message.comments.size() > 0) {
					// Show the received offers
					AdapterOffer adapteroffer = new AdapterOffer(this,
							message.comments);
					offerList.setAdapter(adapteroffer);
				}

				// Only type 9 messages make the offer button visible and clickable; favorite
				// selects the already-offered label and green colour.
				if (message.type == 9) {

					if (message.favorite) {
						offer.setText("OFERTADO");
						offer.setTextColor(getResources().getColor(
								android.R.color.holo_green_dark));
					} else {
						offer.setText("OFERTAR");
					}

					offer.setVisibility(View.VISIBLE);
					offer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Send a taxi Offer

							TravelOfferActivity.message = message;
							// The message has just been handed over through TravelOfferActivity's
							// static field, because the intent carries no extras.
							Intent intent = new Intent(getBaseContext(),
									TravelOfferActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

						}
					});
				}

				// Expected layout: schedule, origin province index, origin municipality index,
				// origin address, destination province index, destination municipality index,
				// destination address. For example, "1&3&5&Calle A&2&0&Calle B" gives an immediate
				// trip from province 3, municipality 5.
				List<String> values = LogicManager.splitText(
						message.text, '&');
				String progra = values.get(0);
				int prvorigen = Integer.parseInt(values.get(1));
				int muorigen = Integer.parseInt(values.get(2));
				int prvdest = Integer.parseInt(values.get(4));
				int mundest = Integer.parseInt(values.get(5));

				dirorigen.setText("Desde - " + values.get(3));
				dirdestino.setText("Para - " + values.get(6));

				// Passengers, vehicle style and air conditioning are read only when there are more
				// than seven fields, and then fields 8 and 9 must also exist.
				if (values.size() > 7) {
				cantidad.setText("Pasajeros - " + values.get(7));

				String modernotext = values.get(8);
				// "0" hides the style, "1" shows Moderno, and any other value shows Clásico.
				if (modernotext.equalsIgnoreCase("0")) {
					moderno.setVisibility(View.GONE);
				} else if (modernotext.equalsIgnoreCase("1")) {
					moderno.setText("Moderno");
				} else {
					moderno.setText("Clásico");
				}

				String airetext = values.get(9);
				if (airetext.equalsIgnoreCase("1")) {
					aire.setText("Con aire acondicionado");
				} else {
					aire.setVisibility(View.GONE);
				}
				
				}
				
				// set provincias
				ArrayAdapter<CharSequence> adapterprovincia = ArrayAdapter
						.createFromResource(this,
								R.array.profile_province_array,
								android.R.layout.simple_spinner_item);
				CharSequence provinciaorigentext = adapterprovincia
						.getItem(prvorigen);
				CharSequence provinciadestinontext = adapterprovincia
						.getItem(prvdest);

				// Municipality indices only make sense within their province's list, so a separate
				// adapter is built for each province.
				ArrayAdapter<CharSequence> adaptermunicipioorigen = LogicManager
						.getMunicipioAdapter(this, prvorigen);
				CharSequence muniOrigenText = adaptermunicipioorigen
						.getItem(muorigen);

				ArrayAdapter<CharSequence> adaptermunicipiodestino = LogicManager
						.getMunicipioAdapter(this, prvdest);
				CharSequence muniDestinoText = adaptermunicipiodestino
						.getItem(mundest);

				origen.setText(provinciaorigentext + "-" + muniOrigenText);
				destino.setText(provinciadestinontext + "-" + muniDestinoText);

				// "1" means the trip is now; any other value is appended as the schedule, as in
				// "PROGRAMADO-2".
				if (progra.equalsIgnoreCase("1")) {
					state.setText("AHORA");
					state.setTextColor(getResources().getColor(R.color.red_dark));
				} else {
					state.setText("PROGRAMADO-" + progra);
					state.setTextColor(getResources().getColor(R.color.blue_dark));
				}
			} else {
				Toast.makeText(this, "El viaje no existe", Toast.LENGTH_LONG)
						.show();
				finish();
			}

		} catch (Exception e) {

			// Parse or index failures land here; the activity stays open with whatever views were
			// already filled.
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.travel_profile, menu);
		return true;
	}

}
