/*
 * Lets a driver answer a travel request held in the static message with a price and an optional
 * comment. On send it builds a new Message whose text is JSON carrying the travel id, the driver's
 * own taxi text, the comment and the price. That message is stored through MessageManager, and the
 * original request is updated. It then starts the update task if a connection exists. The caller
 * must set message before starting this activity.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obrilio.data.Message;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelOfferActivity extends Activity {

	/**
	 * The travel request being answered; its parent, from and id feed the new offer, and its type
	 * is changed after sending.
	 */
	public static Message message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_offer);

		try {

			Button sendoffer = (Button) findViewById(R.id.offer_send);
			Button cancel = (Button) findViewById(R.id.offer_cancel);

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			final EditText price = (EditText) findViewById(R.id.offer_price);
			final EditText comment = (EditText) findViewById(R.id.offer_comment);

			sendoffer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The price must be non-empty and the comment at most 100 characters; each
					// error is shown on its field, and nothing is stored until both checks pass.
					if (TextUtils.isEmpty(price.getText().toString())) {
						price.setError("El precio de la oferta es necesario");
						price.requestFocus();
					} else {
						price.setError(null);
						if (comment.getText().toString().length() > 100) {
							comment.setError("El comentario no puede tener mas de 100 caracteres");
							comment.requestFocus();
						} else {
							comment.setError(null);

							// With no request set, the send button passes validation but does
							// nothing.
							if (message != null) {
								Context context = getApplicationContext();

								Message newmessage = new Message();
								JSONObject json = new JSONObject();
								Message mytaxi = LogicManager
										.getMyTaxi(context);

								try {
									json.put("idtravel", message.parent);
									// Embeds the driver's full taxi text so the receiver can
									// rebuild the Taxi from the "tx" key, as TaxiProfileActivity
									// does when offer is true.
									json.put("tx", mytaxi.text);
									json.put("comm", comment.getText()
											.toString());
									json.put("price", price.getText()
											.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}

								newmessage.text = json.toString();
								String mymail = LogicManager
										.GetMyCode(context);
								newmessage.from = mymail;
								// The offer goes back to whoever sent the request, and its parent
								// points at the request message's id, while idtravel in the JSON
								// carries the request's own parent.
								newmessage.to = message.from;
								newmessage.sync = false;
								// The taxi's attachment travels with the offer, which
								// TaxiProfileActivity uses as the photo fallback.
								newmessage.attachs = mytaxi.attachs;
								newmessage.type = 10;
								newmessage.action = 26;
								newmessage.parent = message.id;

								MessageManager messagemanager = new MessageManager(
										context);

								messagemanager.addMessage(newmessage);
								
								// update de message status viaje to offer Sended
								message.type = 15;
								// TravelProfileActivity shows the offer button only for type 9, so
								// after this update the request no longer offers that button.
								messagemanager.updateMessage(message);
								
								// Closed only after both the insert and the update have run on the
								// same manager.
								messagemanager.close();

								// The offer is stored either way; only a connected device starts
								// the update task now, and both paths end with finish.
								if (LogicSyncronizer.IsConnected(context)) {
									Toast.makeText(context,
											"Enviando oferta de viaje",
											Toast.LENGTH_LONG).show();
									LogicManager.startUpdateTask(context, true);
								} else {
									Toast.makeText(
											context,
											"No tienes conexión. Se enviará cuando te conectes.",
											Toast.LENGTH_LONG).show();
									finish();
								}
								
								finish();

							}

						}
					}

				}
			});
		} catch (Exception e) {

			// Only errors while wiring the screen arrive here; exceptions thrown later inside the
			// click handlers are outside this try.
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.travel_offer, menu);
		return true;
	}

}
