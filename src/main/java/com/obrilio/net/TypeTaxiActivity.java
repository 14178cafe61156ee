/*
 * Picker for eleven vehicle types. Each labelled view writes its index, 0 to 10, into a static
 * taxitype field and then closes the screen. The intent extra "tax" chooses the target: 1, the
 * default when the extra is missing, writes AddTaxiActivity.taxitype; any other value writes
 * AddTravelActivity.taxitype. The same indices select the icons in TaxiProfileActivity's type
 * switch.
 */
package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.obrilio.db.FileServer;

public class TypeTaxiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate is inside the try as well; any failure is only saved through FileServer,
		// with no toast, and leaves the views without listeners.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_type_taxi);

			TextView economic = (TextView) findViewById(R.id.typetaxi_economic);
			TextView large = (TextView) findViewById(R.id.typetaxi_large);
			TextView classic = (TextView) findViewById(R.id.typetaxi_classic);
			TextView microbus = (TextView) findViewById(R.id.typetaxi_microbus);
			TextView moto = (TextView) findViewById(R.id.typetaxi_moto);
			TextView triciclo = (TextView) findViewById(R.id.typetaxi_triciclo);

			TextView bici = (TextView) findViewById(R.id.typetaxi_bici);
			TextView coche = (TextView) findViewById(R.id.typetaxi_coche);
			TextView camioneta = (TextView) findViewById(R.id.typetaxi_camioneta);
			TextView mudanza = (TextView) findViewById(R.id.typetaxi_mudanza);
			TextView remolque = (TextView) findViewById(R.id.typetaxi_remolque);

			// Read once and captured by every listener below; for example, an extra of 0 or 2
			// sends the choice to AddTravelActivity.
			final int tax = this.getIntent().getIntExtra("tax", 1);

			economic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Economic
					if (tax == 1) {
						// No result intent is set; the selection is visible only through this
						// static field.
						AddTaxiActivity.taxitype = 0;
					} else {
						AddTravelActivity.taxitype = 0;
					}

					finish();
				}
			});

			large.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tax == 1) {
						// Index 1 matches the "large" icon case in TaxiProfileActivity.
						AddTaxiActivity.taxitype = 1;
					} else {
						AddTravelActivity.taxitype = 1;
					}

					finish();
				}
			});

			classic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tax == 1) {
						AddTaxiActivity.taxitype = 2;
					} else {
						AddTravelActivity.taxitype = 2;
					}
					finish();
				}
			});

			microbus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tax == 1) {
						AddTaxiActivity.taxitype = 3;
					} else {
						AddTravelActivity.taxitype = 3;
					}

					finish();
				}
			});

			moto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Moto
					if (tax == 1) {
						AddTaxiActivity.taxitype = 4;
					} else {
						AddTravelActivity.taxitype = 4;
					}

					finish();
				}
			});

			triciclo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Index 5; the pattern is the same as for the other views, with only the
					// number changing.
					if (tax == 1) {
						AddTaxiActivity.taxitype = 5;
					} else {
						AddTravelActivity.taxitype = 5;
					}

					finish();
				}
			});

			bici.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tax == 1) {
						AddTaxiActivity.taxitype = 6;
					} else {
						AddTravelActivity.taxitype = 6;
					}

					finish();
				}
			});

			coche.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tax == 1) {
						AddTaxiActivity.taxitype = 7;
					} else {
						AddTravelActivity.taxitype = 7;
					}

					finish();
				}
			});

			camioneta.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tax == 1) {
						AddTaxiActivity.taxitype = 8;
					} else {
						AddTravelActivity.taxitype = 8;
					}

					finish();
				}
			});

			mudanza.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Index 9, the "mudanza" case in TaxiProfileActivity's switch.
					if (tax == 1) {
						AddTaxiActivity.taxitype = 9;
					} else {
						AddTravelActivity.taxitype = 9;
					}

					finish();
				}
			});

			remolque.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Index 10 is the highest value written here, matching the last case of
					// TaxiProfileActivity's switch.
					if (tax == 1) {
						AddTaxiActivity.taxitype = 10;
					} else {
						AddTravelActivity.taxitype = 10;
					}

					finish();
				}
			});

		} catch (Exception e) {
			FileServer.saveException("TypeTaxi", e.toString(), this);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}
}
