/*
 * Shows the profile of one taxi taken from the static message field, which the caller must set
 * (along with offer) before starting this activity. Each time the activity comes to the
 * foreground, onResume builds a Taxi either straight from the Message or, when offer is true, from
 * the message text parsed as JSON. It then fills the text views, picks a background and icon by
 * vehicle type, and swaps in a round photo when a local image file exists. Any failure is logged
 * through FileServer and shown in a toast instead of closing the screen.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Message;
import com.obrilio.data.Taxi;
import com.obrilio.db.FileServer;
import com.obrilio.logic.ImageCompression;

import java.io.File;

import org.json.JSONObject;

public class TaxiProfileActivity extends Activity {

	/**
	 * Shared with the launching screen; it is read on every onResume, so reassigning it before
	 * returning here changes what is shown. Null makes onResume toast and finish.
	 */
	public static Message message;
	/**
	 * When true, message.text is treated as a travel offer in JSON form rather than a taxi record.
	 * Being static, it keeps its last value across launches until some code assigns it again.
	 */
	public static boolean offer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_profile);
	}

	/**
	 * Filled in onResume rather than onCreate so the views are rebuilt from the current static
	 * fields whenever the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (message != null) {
				ImageView image = (ImageView) findViewById(R.id.taxi_image);
				TextView state = (TextView) findViewById(R.id.taxi_state);
				TextView location = (TextView) findViewById(R.id.taxi_location);
				TextView marca = (TextView) findViewById(R.id.taxi_marca);
				TextView chapa = (TextView) findViewById(R.id.taxi_chapa);
				TextView capacidad = (TextView) findViewById(R.id.taxi_capacidad);
				TextView aire = (TextView) findViewById(R.id.taxi_aire);
				TextView moderno = (TextView) findViewById(R.id.taxi_moderno);
				TextView color = (TextView) findViewById(R.id.taxi_color);
				TextView tipo = (TextView) findViewById(R.id.taxi_tipo);

				final TextView like = (TextView) findViewById(R.id.message_wall_count_like);
				final TextView unlike = (TextView) findViewById(R.id.message_wall_count_unlike);

				Taxi taxi = null;

				if (!offer) {
					taxi = new Taxi(message, this);
				} else {
					// Throws JSONException if the text is not a JSON object; that lands in the
					// catch at the end of this method.
					JSONObject json = new JSONObject(message.text);
					if (json.has("tx")) {
						String taxitext = json.getString("tx");
						// The "tx" value is itself a taxi text, which is what TravelOfferActivity
						// stores under that key when it builds an offer.
						taxi = new Taxi(taxitext);
					} else {
						// Offer text without a "tx" key is handed whole to the Taxi text
						// constructor.
						taxi = new Taxi(
								message.text);
					}
				}

				if (taxi != null) {

					location.setText(taxi.position.toString());

					if (taxi.free) {
						state.setText(getString(R.string.taxi_free));
						state.setTextColor(getResources().getColor(
								R.color.green500));
					} else {
						state.setText(getString(R.string.taxi_busy));
						state.setTextColor(getResources().getColor(
								R.color.yellow900));
					}

					marca.setText(taxi.marca);
					chapa.setText(taxi.chapa);
					capacidad.setText(String.valueOf(taxi.capacidad));
					// Uses the stored colour text when there is one; otherwise it looks up the
					// name in the taxi_color array by index, so color 2 gives the third entry. An
					// index outside the array throws into the catch.
					if(taxi.colortext==null || taxi.colortext.isEmpty()){
						ArrayAdapter<CharSequence> adaptercolor = ArrayAdapter
								.createFromResource(this, R.array.taxi_color,
										android.R.layout.simple_spinner_item);
						// The looked-up name is written back into the Taxi object, not only into
						// the view.
						taxi.colortext = (String) adaptercolor.getItem(taxi.color);
					}
					
					color.setText(taxi.colortext);
					// The taxi_tipo label is chosen by taxi.type, so type 3 shows the fourth
					// entry; a type beyond the array length throws.
					String[] typ = getResources().getStringArray(
							R.array.taxi_tipo);
					moderno.setText(typ[taxi.type]);

					if (taxi.aire) {
						aire.setText(getString(R.string.taxi_withaire));
					} else {
						aire.setText(getString(R.string.taxi_notaire));
					}

					String photo = null;

					// The taxi's own photo path wins; the message attachment is only the fallback.
					if (taxi.photo != null
							&& !TextUtils.isEmpty(taxi.photo)) {
						photo = taxi.photo;
					} else {
						photo = message.attachs;
					}

					// Cases 0 to 10 are the same numbers TypeTaxiActivity writes into taxitype.
					// Any other value leaves the ImageView as the layout defined it.
					switch (taxi.type) {
					case 0:
						image.setBackground(getResources().getDrawable(
								R.drawable.circle_orange));
						image.setImageDrawable(getResources().getDrawable(
								R.drawable.taxi_select));
						break;
					case 1:
						image.setBackground(getResources().getDrawable(
								R.drawable.circle_orange_lite));
						image.setImageDrawable(getResources().getDrawable(
								R.drawable.large));
						break;
					case 2:
						image.setBackground(getResources().getDrawable(
								R.drawable.circle_pink));
						image.setImageDrawable(getResources().getDrawable(
								R.drawable.classic));
						break;
					case 3:
						image.setBackground(getResources().getDrawable(
								R.drawable.circle_indigo));
						image.setImageDrawable(getResources().getDrawable(
								R.drawable.microbus));
						break;
					case 4:
						image.setBackground(getResources().getDrawable(
								R.drawable.circle_cyan));
						image.setImageDrawable(getResources().getDrawable(
								R.drawable.moto));
						break;
					case 5:
						image.setBackground(getResources().getDrawable(
								R.drawable.circle_purple));
						image.setImageDrawable(getResources().getDrawable(
								R.drawable.triciclo));

						break;
					case 6:
						image.setBackground(getResources().getDrawable(
								R.drawable.circle_grey));
						image.setImageDrawable(getResources().getDrawable(
								R.drawable.bici));
						break;
					case 7:
						image.setBackground(getResources().getDrawable(
								R.drawable.circle_black));
						image.setImageDrawable(getResources().getDrawable(
								R.drawable.coche));
						break;
					case 8:
						image.setBackground(getResources().getDrawable(
								R.drawable.circle_green_lite));
						image.setImageDrawable(getResources().getDrawable(
								R.drawable.camioneta));
						break;
					case 9:
						image.setBackground(getResources().getDrawable(
								R.drawable.circle_green));
						image.setImageDrawable(getResources().getDrawable(
								R.drawable.mudanza));
						break;
					case 10:
						image.setBackground(getResources().getDrawable(
								R.drawable.circle_gray));
						image.setImageDrawable(getResources().getDrawable(
								R.drawable.remolque));
						break;
					default:

						break;
					}

					// A readable photo replaces only the icon set above; the coloured circle
					// background from the switch stays behind it.
					if (!TextUtils.isEmpty(photo)) {
						// load the image from path in photo
						File file = new File(photo);
						if (file.exists()) {

							Bitmap bitmap = ImageCompression
									.getCircleBitmap(photo);
							if (bitmap != null) {
								image.setImageBitmap(bitmap);
								final Uri uri = Uri.fromFile(file);

								// The tap-to-enlarge listener is attached only when the bitmap
								// loaded, so icon-only profiles do nothing on tap.
								image.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setDataAndType(uri, "image/*");
										intent.setAction(
												android.content.Intent.ACTION_VIEW);
										// Verify that the intent will resolve
										// to an activity
										if (intent.resolveActivity(getPackageManager()) != null) {
											// Without the resolve check above, startActivity would
											// throw ActivityNotFoundException on a device with no
											// image viewer.
											startActivity(intent);
										}

									}
								});

							}
						}

					}
				}
			} else {
				// Reached only when no message was set before launch.
				Toast.makeText(this, "El taxi no existe", Toast.LENGTH_LONG)
						.show();
				finish();
			}

		} catch (Exception e) {
			// The first argument is the tag string passed to the log; the screen stays open with
			// whatever views were already filled.
			FileServer.saveException("TaxiProfileAtivity", e.toString(), this);
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.taxi_profile, menu);
		return true;
	}
	
	

}
