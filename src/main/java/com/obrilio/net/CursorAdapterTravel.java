/*
 * Binds each cursor row into one travel list item. The row becomes a Message through
 * MessageManager and is wrapped in a Travel. Its origin, destination, passengers, vehicle type,
 * timing, state badge, sender and date then go into the inflated layout. The message type decides
 * which state controls appear and where taps on the badge and on the finish, call and chat actions
 * lead; for several types the accepted offer is loaded by message id, and its JSON supplies the
 * vehicle, driver, price and comment. Click handlers capture the bound message and either reach
 * other screens through static fields set just before startActivity, or change or delete the
 * message and force a list loader to reload. Any exception during a bind is logged through
 * FileServer and skips the rest of that row.
 */
package com.obrilio.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Message;
import com.obrilio.data.Taxi;
import com.obrilio.data.Travel;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CursorAdapter recycles item views between rows. bindView therefore sets visibility, text and
 * listeners again for each part it touches, rather than relying on what newView produced.
 */
public class CursorAdapterTravel extends CursorAdapter {
    /**
     * Used in bindView to cancel the system notification whose id matches a message's id, each
     * time that message's row is bound.
     */
    NotificationManager mNotificationManager;
    /**
     * One MessageManager per adapter, opened in the constructor. bindView and the click handlers
     * it installs use it to read accepted offers, to delete contactless messages and to store type
     * and read-state changes. sendVotation does not use this field; it opens and closes its own
     * instance.
     */
    MessageManager mm;

    /**
     * Both helpers are taken from the given context. The cursor goes to CursorAdapter, which calls
     * newView and bindView as rows come on screen.
     */
    public CursorAdapterTravel(Context ctx, Cursor cur) {
        super(ctx, cur);
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mm = new MessageManager(ctx);
    }

    /**
     * CursorAdapter calls this with the cursor already on the row for childview. The view is
     * filled in a fixed order: contact check, common travel fields, state section by message type,
     * sender block, date, close menu, read styling and vehicle icon. Everything runs inside one
     * try, so an exception at any step (a JSON parse, an array index, a substring) is logged under
     * the CursorAdapterTravel tag and every later step for that row is skipped.
     */
    @Override
    public void bindView(View childview, final Context context, Cursor c) {
        try {
            // getFillMessage builds the Message from the current row, with the flag and context
            // passed through unchanged. A null result matches neither branch below, so nothing in
            // childview is changed for that row.
            final Message message = MessageManager.getFillMessage(c, true, context);
            // A message whose contact could not be resolved is removed from storage instead of
            // being shown. That row's view is hidden, so it shows nothing of the row it was
            // recycled from.
            if (message != null && message.contact == null) {
                mm.deleteMessage(message.id);
                childview.setVisibility(View.GONE);
                c.moveToNext();
            } else if (message != null && message.contact != null) {
                // Visibility is restored first, because a recycled view may have been hidden for a
                // contactless row bound into it earlier.
                childview.setVisibility(View.VISIBLE);
                // The notification id is the message id cast to int. For example, a message with
                // id 42 cancels notification 42. Ids past the int range wrap when cast.
                mNotificationManager.cancel((int) message.id);
                // Travel is built from the message and context. Every later section reads origen,
                // destino, pasajeros, typetaxi, aire, ahora, program and body from this one
                // object.
                final Travel travel = new Travel(message, context);

                // A new holder is made on every bind and is never stored on the view with setTag.
                // It only gathers this call's lookups, and the anonymous listeners below reach the
                // views through this final local.
                final ViewHolder holderview;
                holderview = new ViewHolder();

                // Every lookup is made in childview, the layout that newView inflated. An id
                // absent from that layout yields null, and the first call on it throws, which ends
                // the bind through the outer catch.
                holderview.messagename = (TextView) childview.findViewById(R.id.message_contactitem_namecontact);
                holderview.messagedate = (TextView) childview.findViewById(R.id.message_contactitem_date_receive);

                holderview.imagecontact = (ImageView) childview.findViewById(R.id.message_contactitem_image);
                holderview.imagetaxi = (ImageView) childview.findViewById(R.id.message_taxi_image);
                holderview.commenttaxi = (TextView) childview.findViewById(R.id.message_contactitem_description_taxi_note);
                holderview.pricetaxi = (TextView) childview.findViewById(R.id.message_contactitem_description_taxi_price);
                holderview.texttaxi = (TextView) childview.findViewById(R.id.message_contactitem_description_taxi_acceptfinal);
                holderview.textchofer = (TextView) childview.findViewById(R.id.message_contactitem_description_taxi_chofer);
                holderview.noteTravel= (TextView) childview.findViewById(R.id.message_contactitem_description_note_travel);
                holderview.taxiLayout = (LinearLayout) childview.findViewById(R.id.message_contactitem_layout_taxifinal);


                holderview.initial = (TextView) childview.findViewById(R.id.message_contactitem_initial);
                holderview.menuClose = (ImageView) childview.findViewById(R.id.message_contactitem_close);
                holderview.likecount = (ImageView) childview.findViewById(R.id.message_wall_count_like);

                holderview.finish = (TextView) childview.findViewById(R.id.message_taxi_finish);
                holderview.call = (TextView) childview.findViewById(R.id.message_taxi_call);
                holderview.chat = (TextView) childview.findViewById(R.id.message_taxi_message);

                holderview.travelunlike = (TextView) childview.findViewById(R.id.message_taxi_busy);
                holderview.travellike = (TextView) childview.findViewById(R.id.message_taxi_free);
                holderview.travelstate = (TextView) childview.findViewById(R.id.message_taxi_state);

                holderview.travelnow = (TextView) childview.findViewById(R.id.message_contactitem_category);
                holderview.traveladdressorigen = (TextView) childview.findViewById(R.id.message_contactitem_text_origen);
                holderview.traveladdressdestino = (TextView) childview.findViewById(R.id.message_contactitem_text_destino);
                holderview.travelcapacity = (TextView) childview.findViewById(R.id.message_contactitem_description);
                holderview.traveltaxi = (TextView) childview.findViewById(R.id.message_contactitem_description_taxi);
                holderview.taxiicon = (ImageView) childview.findViewById(R.id.taxi_icon);
                holderview.taxiFrame = (FrameLayout) childview.findViewById(R.id.taxi_icon_frame);
                holderview.taxiiconselect = (ImageView) childview.findViewById(R.id.path_item_fab_action_imagetaxi);
                holderview.taxiFrameselect = (FrameLayout) childview.findViewById(R.id.path_item_fab_action_frametaxi);
                // The two addresses are shown through toString on the location objects Travel
                // holds. They are set before the tap listeners, so the text is present even when
                // no tap is wired.
                holderview.traveladdressorigen.setText(travel.origen.toString());
                holderview.traveladdressdestino.setText(travel.destino.toString());

                //show note

                if (travel.body != null && !travel.body.isEmpty()) {
                    // A note appears only when body is non-null and non-empty; the text is set
                    // only in that branch.
                    holderview.noteTravel.setVisibility(View.VISIBLE);
                    holderview.noteTravel.setText(travel.body);
                }
                else
                {
                    // GONE rather than empty text also removes the note's space, and it hides a
                    // note left over from a row that was bound into this view before.
                    holderview.noteTravel.setVisibility(View.GONE);
                }

                // A map tap is wired only when the point has valid GPS. Otherwise the point opens
                // nothing, whatever a recycled view had from an earlier row.
                holderview.traveladdressorigen.setOnClickListener(null);
                holderview.traveladdressdestino.setOnClickListener(null);
                // isValidGPS decides whether a tap is wired. When it is, getUri supplies the
                // location URI that the VIEW intent opens.
                if (travel.origen.isValidGPS()) {
                    holderview.traveladdressorigen.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {
                                // An implicit ACTION_VIEW intent lets whatever installed app
                                // handles the location URI display it.
                                Intent showMap = new Intent(Intent.ACTION_VIEW);
                                showMap.setData(travel.origen.getUri());
                                // resolveActivity returns null when no installed app handles the
                                // URI. Checking first avoids ActivityNotFoundException from
                                // startActivity and shows the toast instead.
                                if (showMap.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(showMap);
                                } else {
                                    Toast.makeText(context, "No tienes una app de mapas para ver la posición", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                // The failure is recorded under the ShowRoute tag; the user sees
                                // nothing.
                                FileServer.saveException("CursorAdapterTravel- ShowRoute", ex.toString(), context);
                            }
                        }
                    });
                }

                // Same wiring as the origin, using the destination's URI.
                if (travel.destino.isValidGPS()) {
                    holderview.traveladdressdestino.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                Intent showMap = new Intent(Intent.ACTION_VIEW);
                                showMap.setData(travel.destino.getUri());
                                if (showMap.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(showMap);
                                } else {
                                    Toast.makeText(context, "No tienes una app de mapas para ver la posición", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }

                // Example: 3 passengers gives "3", a space, then the add_travel_pax string.
                holderview.travelcapacity.setText(String.valueOf(travel.pasajeros) + " " + context.getString(R.string.add_travel_pax));

                // typetaxi indexes the taxi_tipo string array directly. An index past the array's
                // end throws ArrayIndexOutOfBoundsException, and the outer catch ends the bind.
                String[] typ = context.getResources().getStringArray(R.array.taxi_tipo);
                String tax = typ[travel.typetaxi];
                // The air-conditioning label is appended on its own line. Example: a type label
                // Sedan with aire true gives Sedan, a newline, then the add_travel_aire string. An
                // empty label with aire true gives only that string, with no leading newline.
                if (travel.aire) {
                    if (tax.isEmpty()) {
                        tax = context.getString(R.string.add_travel_aire);
                    } else {
                        tax = tax + "\n" + context.getString(R.string.add_travel_aire);
                    }
                }

                // TextUtils.isEmpty treats null and empty alike, so the vehicle line is hidden
                // when the type label is empty and aire is false.
                if (!TextUtils.isEmpty(tax)) {
                    holderview.traveltaxi.setText(tax);
                    holderview.traveltaxi.setVisibility(View.VISIBLE);
                } else {
                    holderview.traveltaxi.setVisibility(View.GONE);
                }

                // ahora picks the single now label. Otherwise the scheduled label is followed by
                // travel.program on a new line.
                if (travel.ahora) {
                    holderview.travelnow.setText(context.getString(R.string.add_travel_time_now));
                } else {
                    holderview.travelnow.setText(context.getString(R.string.add_travel_time_program) + "\n" + travel.program);
                }

                // message.type selects the badge text and colour and which taxi and action views
                // appear. Each listed case either sets its own badge listener or clears it,
                // because the badge in a recycled view may still hold one from another row's type.
                // The numbers are compared as they stand; only finish taps in types 16 and 19 move
                // a message to another type here.
                switch (message.type) {
                    case 8:
                        // sync picks between two badges. True shows ESPERANDO OFERTAS on the light
                        // orange rectangle; false shows PENDIENTE POR ENVIAR on the red one.
                        if (message.sync) {
                            holderview.travelstate.setText("ESPERANDO OFERTAS");
                            holderview.travelstate.setBackground(context.getResources().getDrawable(R.drawable.rectangle_orange_lite));
                        } else {
                            holderview.travelstate.setText("PENDIENTE POR ENVIAR");
                            holderview.travelstate.setBackground(context.getResources().getDrawable(R.drawable.rectangle_red));
                        }
                        // The badge opens nothing in this state.
                        holderview.travelstate.setOnClickListener(null);
                        // In this type every taxi detail, like view and action button is hidden.
                        holderview.taxiLayout.setVisibility(View.GONE);
                        holderview.imagetaxi.setVisibility(View.GONE);
                        holderview.texttaxi.setVisibility(View.GONE);
                        holderview.likecount.setVisibility(View.GONE);
                        holderview.travellike.setVisibility(View.GONE);
                        holderview.travelunlike.setVisibility(View.GONE);

                        holderview.finish.setVisibility(View.GONE);
                        holderview.call.setVisibility(View.GONE);
                        holderview.chat.setVisibility(View.GONE);

                        break;
                    // Hides the same set of views as type 8, but the badge always reads ENVIA UNA
                    // OFERTA on light orange and is tappable.
                    case 9:
                        holderview.travelstate.setText("ENVIA UNA OFERTA");
                        holderview.travelstate.setBackground(context.getResources().getDrawable(R.drawable.rectangle_orange_lite));
                        holderview.taxiLayout.setVisibility(View.GONE);
                        holderview.imagetaxi.setVisibility(View.GONE);
                        holderview.likecount.setVisibility(View.GONE);
                        holderview.travellike.setVisibility(View.GONE);
                        holderview.travelunlike.setVisibility(View.GONE);
                        holderview.texttaxi.setVisibility(View.GONE);
                        holderview.finish.setVisibility(View.GONE);
                        holderview.call.setVisibility(View.GONE);
                        holderview.chat.setVisibility(View.GONE);

                        holderview.travelstate.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The message reaches TravelOfferActivity through a static field
                                // assigned just before startActivity; the intent carries no
                                // extras. FLAG_ACTIVITY_NEW_TASK lets startActivity work when
                                // context is not an Activity.
                                TravelOfferActivity.message = message;
                                Intent i = new Intent(context, TravelOfferActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);

                            }
                        });
                        break;
                    // The badge opens CommentActivity. The message goes through
                    // CommentActivity.message, while the contact code, the message id and
                    // typeselect 10 travel as extras. Types 16 to 20 install this same handler on
                    // the badge.
                    case 15:
                        holderview.travelstate.setText("VER OFERTAS");
                        holderview.taxiLayout.setVisibility(View.GONE);
                        holderview.imagetaxi.setVisibility(View.GONE);
                        holderview.likecount.setVisibility(View.GONE);
                        holderview.travellike.setVisibility(View.GONE);
                        holderview.travelunlike.setVisibility(View.GONE);

                        holderview.finish.setVisibility(View.GONE);
                        holderview.call.setVisibility(View.GONE);
                        holderview.chat.setVisibility(View.GONE);
                        holderview.texttaxi.setVisibility(View.GONE);
                        holderview.travelstate.setBackground(context.getResources().getDrawable(R.drawable.rectangle_orange));
                        holderview.travelstate.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CommentActivity.message = message;
                                Intent i = new Intent(context, CommentActivity.class);
                                i.putExtra("mailcontact", message.contact.code);
                                i.putExtra("idmessage", message.id);
                                i.putExtra("typeselect", 10);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        });
                        break;

                    // Shows the scheduled state with the accepted offer's details and with live
                    // finish, call and chat actions. The taxi block and vehicle text are made
                    // visible here.
                    case 16:
                        holderview.travelstate.setText("AGENDADO");
                        holderview.travelstate.setBackground(context.getResources().getDrawable(R.drawable.rectangle_back_grey));
                        holderview.imagetaxi.setVisibility(View.VISIBLE);
                        holderview.likecount.setVisibility(View.GONE);
                        holderview.travellike.setVisibility(View.GONE);
                        holderview.travelunlike.setVisibility(View.GONE);
                        holderview.imagetaxi.setVisibility(View.GONE);
                        holderview.finish.setVisibility(View.VISIBLE);
                        holderview.call.setVisibility(View.VISIBLE);
                        holderview.chat.setVisibility(View.VISIBLE);

                        holderview.taxiLayout.setVisibility(View.VISIBLE);
                        holderview.texttaxi.setVisibility(View.VISIBLE);
                        // Finish sets the type from 16 to 17, stores the message and forces
                        // TaxiFragment's loader to reload. The row is then bound again and drawn
                        // by the type 17 case.
                        holderview.finish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                message.type = 17;
                                mm.updateMessage(message);
                                TaxiFragment.cursorLoader.forceLoad();
                            }
                        });

                        // This call targets the message's own contact. A null or empty number
                        // makes the tap do nothing.
                        holderview.call.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(message.contact.number)) {
                                    Uri call_number = Uri.parse("tel:" + message.contact.number);
                                    Intent intent_call = new Intent(Intent.ACTION_CALL, call_number);
                                    intent_call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    final PackageManager packageManager = context.getPackageManager();
                                    // queryIntentActivities lists the handlers for the tel:
                                    // ACTION_CALL intent. With none, the tap does nothing instead
                                    // of throwing from startActivity.
                                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent_call, 0);
                                    boolean isIntentSafe = list.size() > 0;
                                    if (isIntentSafe) {
                                        context.startActivity(intent_call);
                                    }

                                }

                            }
                        });

                        // Opens MessageActivity with the message contact's code and name as
                        // extras.
                        holderview.chat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(context, MessageActivity.class);
                                i.putExtra("mailcontact", message.contact.code);
                                i.putExtra("namecontact", message.contact.name);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        });

                        // getOfferAcceptMessage returns a Message for this message id, or null.
                        // When present, its text is read as JSON whose keys tx, price and comm
                        // feed the taxi, price and comment views.
                        final Message offertaxi = mm.getOfferAcceptMessage(message.id);
                        if (offertaxi != null) {
                            // Text that is not valid JSON makes the constructor throw
                            // JSONException, which ends the bind through the outer catch.
                            JSONObject json = new JSONObject(offertaxi.text);
                            if (json.has("tx")) {
                                String taxi = json.getString("tx");
                                // The tx value is itself a string, and Taxi is built from it. The
                                // resulting chofer string is later parsed as a second JSON object.
                                final Taxi taxioffer = new Taxi(taxi);
                                if (taxioffer != null) {
                                    // Example: marca Lada with chapa P123 shows Lada-P123. An
                                    // empty chapa shows just Lada, with no dash.
                                    String t = taxioffer.marca;
                                    if (!taxioffer.chapa.isEmpty())
                                        t += "-" + taxioffer.chapa;
                                    holderview.texttaxi.setText(t);
                                    // The badge inside the taxi block uses the same eleven colour
                                    // and icon pairs, keyed by travel.typetaxi, as the list icon
                                    // at the end of bindView. A value outside 0 to 10 matches no
                                    // case.
                                    switch (travel.typetaxi) {
                                        case 0:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.taxi_select));
                                            break;
                                        case 1:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_orange_lite));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.large));
                                            break;
                                        case 2:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_pink));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.classic));
                                            break;
                                        case 3:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_indigo));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.microbus));
                                            break;
                                        case 4:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_cyan));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.moto));
                                            break;
                                        case 5:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_purple));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.triciclo));
                                            break;
                                        case 6:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_grey));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.bici));
                                            break;
                                        case 7:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_black));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.coche));
                                            break;
                                        case 8:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.camioneta));
                                            break;
                                        case 9:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.mudanza));
                                            break;
                                        case 10:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_gray));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.remolque));
                                            break;
                                    }

                                    // Tapping the vehicle text opens TaxiProfileActivity. The
                                    // accepted offer message and offer set to true are both passed
                                    // through static fields, not extras.
                                    holderview.texttaxi.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(context, TaxiProfileActivity.class);
                                            TaxiProfileActivity.message = offertaxi;
                                            TaxiProfileActivity.offer = true;
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(i);
                                        }
                                    });
                                    // chofer is parsed as its own JSON object, and only its name
                                    // key is read. When name is absent, the driver label's text is
                                    // not set.
                                    JSONObject choferJson = new JSONObject(taxioffer.chofer);
                                    if (choferJson.has("name")) {
                                        holderview.textchofer.setText(choferJson.getString("name"));
                                    }

                                    // The driver label opens ProfileActivity for offertaxi.from,
                                    // the sender of the offer, not for the request's contact.
                                    holderview.textchofer.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(context, ProfileActivity.class);
                                            i.putExtra("mailcontact", offertaxi.from);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(i);
                                        }
                                    });
                                }
                            }

                            // price starts empty, so a missing key hides the view. Example: price
                            // 25 shows "25 CUC"; an absent or empty price hides it. The view is
                            // made visible before the test, which undoes an earlier row's GONE
                            // whenever a price is shown.
                            String price = "";
                            if (json.has("price")) {
                                price = json.getString("price");
                            }
                            holderview.pricetaxi.setVisibility(View.VISIBLE);
                            if (!price.isEmpty())
                                holderview.pricetaxi.setText(price + " CUC");
                            else
                                holderview.pricetaxi.setVisibility(View.GONE);

                            // The comment follows the same rule with the comm key: shown as is
                            // when present and non-empty, hidden otherwise.
                            String comment = "";
                            if (json.has("comm")) {
                                comment = json.getString("comm");
                            }
                            holderview.commenttaxi.setVisibility(View.VISIBLE);
                            if (!comment.isEmpty())
                                holderview.commenttaxi.setText(comment);
                            else
                                holderview.commenttaxi.setVisibility(View.GONE);
                        }

                        // The badge handler is set after the offer block, so it is installed
                        // whether or not an accepted offer was found.
                        holderview.travelstate.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CommentActivity.message = message;
                                Intent i = new Intent(context, CommentActivity.class);
                                i.putExtra("mailcontact", message.contact.code);
                                i.putExtra("idmessage", message.id);
                                i.putExtra("typeselect", 10);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        });
                        break;

                    // Drawn the same as type 15: VER OFERTAS on the orange rectangle, all taxi and
                    // action views hidden, and the badge opening CommentActivity.
                    case 18:
                        holderview.travelstate.setText("VER OFERTAS");
                        holderview.taxiLayout.setVisibility(View.GONE);
                        holderview.imagetaxi.setVisibility(View.GONE);
                        holderview.likecount.setVisibility(View.GONE);
                        holderview.travellike.setVisibility(View.GONE);
                        holderview.travelunlike.setVisibility(View.GONE);
                        holderview.finish.setVisibility(View.GONE);
                        holderview.call.setVisibility(View.GONE);
                        holderview.chat.setVisibility(View.GONE);
                        holderview.texttaxi.setVisibility(View.GONE);
                        holderview.travelstate.setBackground(context.getResources().getDrawable(R.drawable.rectangle_orange));
                        holderview.travelstate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommentActivity.message = message;
                                Intent i = new Intent(context, CommentActivity.class);
                                i.putExtra("mailcontact", message.contact.code);
                                i.putExtra("idmessage", message.id);
                                i.putExtra("typeselect", 10);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        });
                        break;

                    // Drawn like type 16, with two differences: finish moves the message to type
                    // 20, and call and chat target the offer's driver instead of the message
                    // contact. Because of that, call and chat get listeners only inside the offer
                    // block, once an offer with a tx key is found.
                    case 19:
                        holderview.travelstate.setText("AGENDADO");
                        holderview.travelstate.setBackground(context.getResources().getDrawable(R.drawable.rectangle_back_grey));
                        holderview.imagetaxi.setVisibility(View.VISIBLE);
                        holderview.likecount.setVisibility(View.GONE);
                        holderview.travellike.setVisibility(View.GONE);
                        holderview.travelunlike.setVisibility(View.GONE);
                        holderview.imagetaxi.setVisibility(View.GONE);
                        holderview.finish.setVisibility(View.VISIBLE);
                        holderview.call.setVisibility(View.VISIBLE);
                        holderview.chat.setVisibility(View.VISIBLE);

                        holderview.taxiLayout.setVisibility(View.VISIBLE);
                        holderview.texttaxi.setVisibility(View.VISIBLE);
                        holderview.finish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Finish sets the type from 19 to 20, stores the message and
                                // reloads TaxiFragment's list, so the row comes back drawn by the
                                // type 20 case.
                                message.type = 20;
                                mm.updateMessage(message);
                                TaxiFragment.cursorLoader.forceLoad();
                            }
                        });

                        // Same lookup and JSON keys as in type 16: tx, price and comm.
                        final Message offertaxireceive = mm.getOfferAcceptMessage(message.id);
                        if (offertaxireceive != null) {
                            JSONObject json = new JSONObject(offertaxireceive.text);
                            if (json.has("tx")) {
                                String taxi = json.getString("tx");
                                final Taxi taxioffer = new Taxi(taxi);
                                if (taxioffer != null) {
                                    // Calls the driver from the offer's Taxi. A null driver or an
                                    // empty number makes the tap do nothing, and a tel: intent
                                    // with no handler is not started.
                                    holderview.call.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (taxioffer.driver!=null && !TextUtils.isEmpty(taxioffer.driver.number)) {
                                                Uri call_number = Uri.parse("tel:" + taxioffer.driver.number);
                                                Intent intent_call = new Intent(Intent.ACTION_CALL, call_number);
                                                intent_call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                final PackageManager packageManager = context.getPackageManager();
                                                List<ResolveInfo> list = packageManager.queryIntentActivities(intent_call, 0);
                                                boolean isIntentSafe = list.size() > 0;
                                                if (isIntentSafe) {
                                                    context.startActivity(intent_call);
                                                }

                                            }

                                        }
                                    });

                                    // Opens MessageActivity with the driver's code and name.
                                    // Without a driver the tap does nothing.
                                    holderview.chat.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (taxioffer.driver!=null) {
                                                Intent i = new Intent(context, MessageActivity.class);
                                                i.putExtra("mailcontact", taxioffer.driver.code);
                                                i.putExtra("namecontact", taxioffer.driver.name);
                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(i);
                                            }
                                        }
                                    });

                                    // Same vehicle text as type 16: marca, then a dash and chapa
                                    // only when chapa is non-empty.
                                    String t = taxioffer.marca;
                                    if (!taxioffer.chapa.isEmpty())
                                        t += "-" + taxioffer.chapa;
                                    holderview.texttaxi.setText(t);
                                    switch (travel.typetaxi) {
                                        case 0:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.taxi_select));
                                            break;
                                        case 1:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_orange_lite));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.large));
                                            break;
                                        case 2:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_pink));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.classic));
                                            break;
                                        case 3:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_indigo));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.microbus));
                                            break;
                                        case 4:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_cyan));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.moto));
                                            break;
                                        case 5:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_purple));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.triciclo));
                                            break;
                                        case 6:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_grey));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.bici));
                                            break;
                                        case 7:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_black));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.coche));
                                            break;
                                        case 8:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.camioneta));
                                            break;
                                        case 9:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.mudanza));
                                            break;
                                        case 10:
                                            holderview.taxiFrameselect.setBackground(context.getResources().getDrawable(R.drawable.circle_gray));
                                            holderview.taxiiconselect.setImageDrawable(context.getResources().getDrawable(R.drawable.remolque));
                                            break;
                                    }

                                    holderview.texttaxi.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(context, TaxiProfileActivity.class);
                                            TaxiProfileActivity.message = offertaxireceive;
                                            TaxiProfileActivity.offer = true;
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(i);
                                        }
                                    });
                                    // As in type 16, only the name key of chofer is read, and the
                                    // label opens the profile of the offer's sender.
                                    JSONObject choferJson = new JSONObject(taxioffer.chofer);
                                    if (choferJson.has("name")) {
                                        holderview.textchofer.setText(choferJson.getString("name"));
                                    }

                                    holderview.textchofer.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(context, ProfileActivity.class);
                                            i.putExtra("mailcontact", offertaxireceive.from);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(i);
                                        }
                                    });
                                }
                            }

                            // Price and comment use the same show-or-hide rules as in type 16.
                            String price = "";
                            if (json.has("price")) {
                                price = json.getString("price");
                            }
                            holderview.pricetaxi.setVisibility(View.VISIBLE);
                            if (!price.isEmpty())
                                holderview.pricetaxi.setText(price + " CUC");
                            else
                                holderview.pricetaxi.setVisibility(View.GONE);

                            String comment = "";
                            if (json.has("comm")) {
                                comment = json.getString("comm");
                            }
                            holderview.commenttaxi.setVisibility(View.VISIBLE);
                            if (!comment.isEmpty())
                                holderview.commenttaxi.setText(comment);
                            else
                                holderview.commenttaxi.setVisibility(View.GONE);
                        }

                        holderview.travelstate.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CommentActivity.message = message;
                                Intent i = new Intent(context, CommentActivity.class);
                                i.putExtra("mailcontact", message.contact.code);
                                i.putExtra("idmessage", message.id);
                                i.putExtra("typeselect", 10);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        });
                        break;

                    // Finished state: a grey FINALIZADO badge, the taxi block shown read-only, the
                    // like views hidden, and no finish, call or chat actions.
                    case 17:

                        holderview.travelstate.setText("FINALIZADO");
                        holderview.travelstate.setBackground(context.getResources().getDrawable(R.drawable.rectangle_back_grey));
                        holderview.imagetaxi.setVisibility(View.GONE);
                        holderview.taxiLayout.setVisibility(View.VISIBLE);
                        holderview.texttaxi.setVisibility(View.VISIBLE);
                        holderview.travellike.setVisibility(View.GONE);
                        holderview.travelunlike.setVisibility(View.GONE);

                        // The accepted offer is read by message id as in the earlier types, so a
                        // finished row still shows the vehicle, driver, price and comment.
                        final Message offertaxifinish = mm.getOfferAcceptMessage(message.id);
                        if (offertaxifinish != null) {
                            JSONObject json = new JSONObject(offertaxifinish.text);
                            if (json.has("tx")) {
                                String taxi = json.getString("tx");
                                final Taxi taxioffer = new Taxi(taxi);
                                if (taxioffer != null) {

                                    // The order here is chapa, dash, marca, with the dash always
                                    // present. Example: chapa P123 and marca Lada show P123-Lada;
                                    // an empty chapa shows -Lada.
                                    holderview.texttaxi.setText(taxioffer.chapa + "-" + taxioffer.marca);

                                    // The vehicle text and the driver label stay tappable in the
                                    // finished state and open the same two profile screens as
                                    // before.
                                    holderview.texttaxi.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(context, TaxiProfileActivity.class);
                                            TaxiProfileActivity.message = offertaxifinish;
                                            TaxiProfileActivity.offer = true;
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(i);
                                        }
                                    });
                                    JSONObject choferJson = new JSONObject(taxioffer.chofer);
                                    if (choferJson.has("name")) {
                                        holderview.textchofer.setText(choferJson.getString("name"));
                                    }

                                    holderview.textchofer.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(context, ProfileActivity.class);
                                            i.putExtra("mailcontact", offertaxifinish.from);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(i);
                                        }
                                    });
                                }
                            }

                            String price = "";
                            if (json.has("price")) {
                                price = json.getString("price");
                            }
                            holderview.pricetaxi.setVisibility(View.VISIBLE);
                            if (!price.isEmpty())
                                holderview.pricetaxi.setText(price + " CUC");
                            else
                                holderview.pricetaxi.setVisibility(View.GONE);

                            String comment = "";
                            if (json.has("comm")) {
                                comment = json.getString("comm");
                            }
                            holderview.commenttaxi.setVisibility(View.VISIBLE);
                            if (!comment.isEmpty())
                                holderview.commenttaxi.setText(comment);
                            else
                                holderview.commenttaxi.setVisibility(View.GONE);
                        }

                        // No actions are offered in a finished row. These views are hidden after
                        // the offer block has run.
                        holderview.finish.setVisibility(View.GONE);
                        holderview.call.setVisibility(View.GONE);
                        holderview.chat.setVisibility(View.GONE);

                        holderview.travelstate.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CommentActivity.message = message;
                                Intent i = new Intent(context, CommentActivity.class);
                                i.putExtra("mailcontact", message.contact.code);
                                i.putExtra("idmessage", message.id);
                                i.putExtra("typeselect", 10);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        });
                        break;

                    // Drawn exactly as type 17, with its own lookup of the accepted offer by
                    // message id.
                    case 20:

                        holderview.travelstate.setText("FINALIZADO");
                        holderview.travelstate.setBackground(context.getResources().getDrawable(R.drawable.rectangle_back_grey));
                        holderview.imagetaxi.setVisibility(View.GONE);
                        holderview.taxiLayout.setVisibility(View.VISIBLE);
                        holderview.texttaxi.setVisibility(View.VISIBLE);
                        holderview.travellike.setVisibility(View.GONE);
                        holderview.travelunlike.setVisibility(View.GONE);

                        final Message offertaxifinishreceive = mm.getOfferAcceptMessage(message.id);
                        if (offertaxifinishreceive != null) {
                            JSONObject json = new JSONObject(offertaxifinishreceive.text);
                            if (json.has("tx")) {
                                String taxi = json.getString("tx");
                                final Taxi taxioffer = new Taxi(taxi);
                                if (taxioffer != null) {

                                    // Same chapa, dash, marca order as in type 17.
                                    holderview.texttaxi.setText(taxioffer.chapa + "-" + taxioffer.marca);

                                    holderview.texttaxi.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(context, TaxiProfileActivity.class);
                                            TaxiProfileActivity.message = offertaxifinishreceive;
                                            TaxiProfileActivity.offer = true;
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(i);
                                        }
                                    });
                                    JSONObject choferJson = new JSONObject(taxioffer.chofer);
                                    if (choferJson.has("name")) {
                                        holderview.textchofer.setText(choferJson.getString("name"));
                                    }

                                    holderview.textchofer.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(context, ProfileActivity.class);
                                            i.putExtra("mailcontact", offertaxifinishreceive.from);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(i);
                                        }
                                    });
                                }
                            }

                            String price = "";
                            if (json.has("price")) {
                                price = json.getString("price");
                            }
                            holderview.pricetaxi.setVisibility(View.VISIBLE);
                            if (!price.isEmpty())
                                holderview.pricetaxi.setText(price + " CUC");
                            else
                                holderview.pricetaxi.setVisibility(View.GONE);

                            String comment = "";
                            if (json.has("comm")) {
                                comment = json.getString("comm");
                            }
                            holderview.commenttaxi.setVisibility(View.VISIBLE);
                            if (!comment.isEmpty())
                                holderview.commenttaxi.setText(comment);
                            else
                                holderview.commenttaxi.setVisibility(View.GONE);
                        }

                        // As in type 17, finish, call and chat are hidden in this state.
                        holderview.finish.setVisibility(View.GONE);
                        holderview.call.setVisibility(View.GONE);
                        holderview.chat.setVisibility(View.GONE);

                        holderview.travelstate.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CommentActivity.message = message;
                                Intent i = new Intent(context, CommentActivity.class);
                                i.putExtra("mailcontact", message.contact.code);
                                i.putExtra("idmessage", message.id);
                                i.putExtra("typeselect", 10);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        });
                        break;

                    // Any other type changes nothing in the state section.
                    default:
                        break;
                }

                // Past the contact check above, contact is never null here, so this block always
                // runs.
                if (message.contact != null) {
                    // getShowName gives the sender label. When no photo is shown, the first
                    // character of the same value becomes the initial.
                    holderview.messagename.setText(message.contact.getShowName());
                    holderview.messagename.setVisibility(View.VISIBLE);
                    // contact.photo is used as a file path. When the file exists,
                    // ImageCompression.getCircleBitmap supplies a round bitmap; a null bitmap
                    // falls back to the initial just as a missing file does.
                    if (new File(message.contact.photo).exists()) {
                        Bitmap b = ImageCompression.getCircleBitmap(message.contact.photo);
                        if (b != null) {
                            holderview.imagecontact.setImageBitmap(b);
                            holderview.imagecontact.setVisibility(View.VISIBLE);
                            holderview.initial.setVisibility(View.GONE);
                        } else {
                            holderview.imagecontact.setVisibility(View.GONE);
                            holderview.initial.setVisibility(View.VISIBLE);
                            // substring(0, 1) takes the first character, so a name starting with M
                            // shows M. An empty display name makes substring throw, and the outer
                            // catch ends the bind.
                            holderview.initial.setText(message.contact.getShowName().substring(0, 1));
                        }
                    } else {
                        holderview.imagecontact.setVisibility(View.GONE);
                        holderview.initial.setVisibility(View.VISIBLE);
                        holderview.initial.setText(message.contact.getShowName().substring(0, 1));
                    }

                }

                // The date first shows the short send date after the public_message label.
                holderview.messagedate.setText(context.getString(R.string.public_message) + " " + message.getShortDateSend());
                // A tap swaps in the long form on this view only. The next bind of the row writes
                // the short form again.
                holderview.messagedate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        holderview.messagedate.setText(context.getString(R.string.public_message) + " " + message.getLongDate());
                    }
                });


                // Both the photo and the initial open ProfileActivity for message.from, so the tap
                // works on whichever of the two is visible.
                holderview.imagecontact.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, ProfileActivity.class);
                        i.putExtra("mailcontact", message.from);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                });
                holderview.initial.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, ProfileActivity.class);
                        i.putExtra("mailcontact", message.from);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                });

                // The close icon asks for confirmation before deleting the travel. Nothing is
                // removed until the positive button is pressed.
                holderview.menuClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The builder gets context cast to Activity. When context is not an
                            // Activity, the cast throws and is logged under the showdelete tag, so
                            // no dialog appears.
                            AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
                            builder.setTitle(context.getString(R.string.dialog_close_travel_title));
                            builder.setIcon(android.R.drawable.ic_menu_delete);
                            builder.setMessage(context.getString(R.string.dialog_close_travel_description));
                            builder.setPositiveButton(R.string.message_dialog_delte_button_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // DeleteMessage receives the message with true passed
                                        // through. Afterwards at most one loader reloads:
                                        // TaxiFragment's if it is set, otherwise
                                        // FavoriteActivity's, and none when both are null.
                                        LogicManager.DeleteMessage(context, message, true);
                                        if (TaxiFragment.cursorLoader != null) {
                                            TaxiFragment.cursorLoader.forceLoad();
                                        } else if (FavoriteActivity.cursorLoader != null) {
                                            FavoriteActivity.cursorLoader.forceLoad();

                                        }
                                        Toast.makeText(context, context.getString(R.string.dialog_close_travel_ok), Toast.LENGTH_SHORT).show();
                                        // A GetMenu task starts only when MainActivity.taskMenu is
                                        // null. The new task is stored there before it runs, so a
                                        // second delete while the field is still set starts none.
                                        if (MainActivity.taskMenu == null) {
                                            MainActivity.taskMenu = new GetMenu();
                                            MainActivity.taskMenu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);

                                        }

                                    } catch (Exception ex) {
                                        // Any failure during the delete or the reload is logged
                                        // under the delete tag, and the steps after it, including
                                        // the toast, are skipped.
                                        FileServer.saveException("CursorAdapterTravel-delete", ex.toString(), context);
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.message_dialog_secure_button_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // User cancelled the dialog
                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } catch (Exception ex) {
                            FileServer.saveException("CursorAdapterTravel-showdelete", ex.toString(), context);
                        }
                    }
                });

                // Unread rows are drawn in bold once. The message is marked read and stored in the
                // same bind, so the next bind of that row draws it in the normal face. The same
                // null check on MainActivity.taskMenu as in the delete path decides whether a
                // GetMenu task starts.
                if (!message.read) {
                    Typeface ty = Typeface.create("", Typeface.BOLD);
                    holderview.travelnow.setTypeface(ty);
                    holderview.traveladdressorigen.setTypeface(ty);
                    holderview.traveladdressdestino.setTypeface(ty);
                    message.read = true;
                    mm.updateMessage(message);
                    if (MainActivity.taskMenu == null) {
                        MainActivity.taskMenu = new GetMenu();
                        MainActivity.taskMenu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                    }

                } else {
                    // Read rows get the normal face set explicitly, which undoes bold left on a
                    // recycled view.
                    Typeface ty = Typeface.create("", Typeface.NORMAL);
                    holderview.travelnow.setTypeface(ty);
                    holderview.traveladdressorigen.setTypeface(ty);
                    holderview.traveladdressdestino.setTypeface(ty);
                }

                // The list icon's circle colour and image follow travel.typetaxi. For example, 4
                // pairs circle_cyan with the moto drawable. A value outside 0 to 10 leaves the
                // frame and icon unchanged.
                switch (travel.typetaxi) {
                    case 0:
                        holderview.taxiFrame.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                        holderview.taxiicon.setImageDrawable(context.getResources().getDrawable(R.drawable.taxi_select));
                        break;
                    case 1:
                        holderview.taxiFrame.setBackground(context.getResources().getDrawable(R.drawable.circle_orange_lite));
                        holderview.taxiicon.setImageDrawable(context.getResources().getDrawable(R.drawable.large));
                        break;
                    case 2:
                        holderview.taxiFrame.setBackground(context.getResources().getDrawable(R.drawable.circle_pink));
                        holderview.taxiicon.setImageDrawable(context.getResources().getDrawable(R.drawable.classic));
                        break;
                    case 3:
                        holderview.taxiFrame.setBackground(context.getResources().getDrawable(R.drawable.circle_indigo));
                        holderview.taxiicon.setImageDrawable(context.getResources().getDrawable(R.drawable.microbus));
                        break;
                    case 4:
                        holderview.taxiFrame.setBackground(context.getResources().getDrawable(R.drawable.circle_cyan));
                        holderview.taxiicon.setImageDrawable(context.getResources().getDrawable(R.drawable.moto));
                        break;
                    case 5:
                        holderview.taxiFrame.setBackground(context.getResources().getDrawable(R.drawable.circle_purple));
                        holderview.taxiicon.setImageDrawable(context.getResources().getDrawable(R.drawable.triciclo));
                        break;
                    case 6:
                        holderview.taxiFrame.setBackground(context.getResources().getDrawable(R.drawable.circle_grey));
                        holderview.taxiicon.setImageDrawable(context.getResources().getDrawable(R.drawable.bici));
                        break;
                    case 7:
                        holderview.taxiFrame.setBackground(context.getResources().getDrawable(R.drawable.circle_black));
                        holderview.taxiicon.setImageDrawable(context.getResources().getDrawable(R.drawable.coche));
                        break;
                    case 8:
                        holderview.taxiFrame.setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));
                        holderview.taxiicon.setImageDrawable(context.getResources().getDrawable(R.drawable.camioneta));
                        break;
                    case 9:
                        holderview.taxiFrame.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                        holderview.taxiicon.setImageDrawable(context.getResources().getDrawable(R.drawable.mudanza));
                        break;
                    case 10:
                        holderview.taxiFrame.setBackground(context.getResources().getDrawable(R.drawable.circle_gray));
                        holderview.taxiicon.setImageDrawable(context.getResources().getDrawable(R.drawable.remolque));
                        break;
                }
            }
        } catch (Exception ex) {
            // Every failure in the bind lands here and is logged with its toString under the
            // CursorAdapterTravel tag. The row keeps whatever was set before the failure.
            FileServer.saveException("CursorAdapterTravel", ex.toString(), context);

        }
    }

    /**
     * Queues a vote message about a travel and starts a sync when a connection is present. The
     * message goes from the local user's code to `to`, has type 2, carries parent as the travel id
     * and holds JSON text naming the travel and driver. action 33 is used when like is true and 34
     * otherwise.
     */
    protected void sendVotation(Context context, String to, boolean like, long parent, String drivercode) {
        Message m = new Message();

        // Example: parent 7 and drivercode d1 give the text {"idtravel":7,"driver":"d1"}. A
        // JSONException is only printed, and the message is still stored with whatever keys were
        // already put.
        JSONObject json = new JSONObject();
        try {
            json.put("idtravel", parent);
            json.put("driver", drivercode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        m.text = json.toString();
        // GetMyCode supplies the sender code. sync is false on the new message, so it is stored as
        // not yet synced.
        String mymail = LogicManager.GetMyCode(context);
        m.from = mymail;
        m.to = to;
        m.sync = false;
        m.type = 2;
        if (like)
            m.action = 33;
        else
            m.action = 34;
        m.parent = parent;
        // A separate MessageManager is opened and closed here, leaving the adapter's own mm open
        // and untouched.
        MessageManager mm = new MessageManager(context);
        mm.addMessage(m);
        mm.close();
        // The sending toast always shows. startUpdateTask runs only when IsConnected is true;
        // otherwise a second, longer toast reports that there is no connection.
        Toast.makeText(context, "Enviando evaluación del viaje", Toast.LENGTH_SHORT).show();
        if (LogicSyncronizer.IsConnected(context))
            LogicManager.startUpdateTask(context, true);
        else
            Toast.makeText(context, context.getResources().getString(R.string.message_toast_send_not_connect), Toast.LENGTH_LONG).show();
    }


    /**
     * Inflates message_travel with no parent. All content and listeners come from bindView, which
     * CursorAdapter calls right after newView for each newly made view.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.message_travel, null);
    }

    /**
     * A plain holder for the views bindView looks up, with no logic. A new one is made on every
     * bind and lives only for that call and the listeners it captures.
     */
    static class ViewHolder {
        TextView messagename, messagedate;
        /**
         * taxiicon and taxiFrame form the list icon set at the end of bindView. taxiiconselect and
         * taxiFrameselect form the badge inside the taxi block, set only when an accepted offer
         * has a tx key.
         */
        ImageView imagecontact, imagetaxi, likecount, taxiicon, taxiiconselect;
        TextView commenttaxi, pricetaxi;
        LinearLayout taxiLayout;
        TextView initial, texttaxi, textchofer;
        /**
         * travellike and travelunlike are hidden in every listed state. travelstate is the badge
         * whose text, background and listener depend on the message type.
         */
        TextView traveladdressorigen, traveladdressdestino, travelnow, travelcapacity, traveltaxi, travellike, travelunlike, travelstate;
        TextView finish, call, chat,noteTravel;
        ImageView menuClose;
        FrameLayout taxiFrame, taxiFrameselect;
    }
}
