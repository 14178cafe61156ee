/*
 * Shows one list of stored messages, chosen by the static type, and for type 9 also a panel for
 * the user's own taxi record. onCreateView binds the layout into static view fields and sets the
 * adapter and filter highlight for the current type. It then restarts loader 0, whose
 * onCreateLoader queries Messages.CONTENT_URI for rows of that type, newest _id first, and
 * onLoadFinished swaps the cursor into the matching adapter or shows an empty-list placeholder.
 * The filter buttons and the taxi panel pass an integer fragment code to
 * DashboardFragment.mListener, or start MainActivity with it when no listener is registered. State
 * lives in static fields shared by every instance, so the last view built owns the widgets, and
 * type must be set before the view is created.
 */
package com.obrilio.net;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Message;
import com.obrilio.data.Taxi;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.io.File;

/**
 * Serves as its own LoaderManager callbacks, so the loader restarted in onCreateView reports back
 * to onCreateLoader and onLoadFinished on this instance. Both callbacks read the static type
 * rather than anything stored in the loader.
 */
public class TaxiFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Badge counts for the four filter buttons. setValuesToDashboard writes each one only when
         * it is above zero, and nothing in this class changes them, so they must be set before the
         * view is created for the badges to show them.
         */
        public static int count_pending = 0;
        public static int count_offer = 0;
        public static int count_agend = 0;
        public static int count_finish = 0;

        /**
         * The hosting activity, taken in onCreateView. The click listeners and onLoadFinished use
         * it long after that call, so it is null until a view has been created.
         */
        Context context;
        protected static boolean change = false;
        /**
         * Shared list selector: it is both the value the query matches in the type column and the
         * switch key that picks the adapter, the buttons shown and the highlighted filter. Because
         * it is static, changing it affects every instance and any load still in flight.
         */
        public static int type;
        /**
         * Each filter button compares this with 7 to choose which of its two fragment codes to
         * send. Nothing here assigns it beyond its starting value of 0.
         */
        public static int main = 0;

        /**
         * These view references come from the most recent onCreateView, and each successful call
         * overwrites them. So after a second view is built, code still holding the first view's
         * listeners updates the second view's widgets.
         */
        public static LinearLayout layoutfilters;
        public static ImageView add;

        /**
         * Only one adapter is used for a given type: adapterTaxi for type 7 and adapterTravel for
         * every other handled type. onLoadFinished uses the same type == 7 test to choose between
         * them.
         */
        public static CursorAdapterTaxi adapterTaxi;
        public static CursorAdapterTravel adapterTravel;

        /**
         * Placeholder image and text shown over the list when a load returns no rows.
         * onLoadFinished sets both the text and the image each time it shows them.
         */
        public static TextView nottaxi;
        public static ImageView nottaxiimage;
        public static ProgressBar listprogress;
        public static LinearLayout layouttaxi;
        public static ImageView imagetaxistatus;
        /**
         * These three are assigned only by showTaxi, so they are bound only when the view was
         * built with type 9. The download and busy handlers change them after showTaxi has
         * returned.
         */
        public static ImageView imagedowntravel;
        public static ProgressBar progressdown;

        /**
         * The loader most recently built by onCreateLoader, kept so onResume can force a reload
         * without going through the LoaderManager.
         */
        public static CursorLoader cursorLoader;

        public static ListView list;

        /**
         * The four filter images. Their click listeners only send a fragment code; the frames
         * declared below carry the orange highlight that marks the current type's filter.
         */
        public static ImageView pending_filter;
        public static ImageView offer_filter;
        public static ImageView agend_filter;
        public static ImageView finish_filter;

        /**
         * Badge texts over the filters, filled from the static counters by setValuesToDashboard
         * and hidden when a count is zero or less.
         */
        public static TextView pending_count;
        public static TextView offer_count;
        public static TextView agend_count;
        public static TextView finish_count;

        public static FrameLayout pending_frame;
        public static FrameLayout offer_frame;
        public static FrameLayout agend_frame;
        public static FrameLayout finish_frame;



        MessageManager mm;

        /**
         * Callback contract with one method that takes an integer fragment code, the same kind of
         * code the click handlers here pass on to navigate.
         */
        public interface OnFragmentInteractionListener {
                public void onFragmentInteraction(int fragment);
        }

        /**
         * Every new instance resets the shared type to 7. A caller that wants another list has to
         * set type after constructing the fragment and before its view is created, or the taxi
         * list is shown.
         */
        public TaxiFragment() {
                type = 7;
        }

        @Override
        public void onResume() {
                // Reloads the current query each time the fragment returns to the foreground, so
                // rows changed while it was hidden appear. Before the first onCreateLoader the
                // field is null and no reload happens.
                if(cursorLoader != null)
                        cursorLoader.forceLoad();

                super.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outstate)
        {
                try {
                        // Saves type only when it is non-zero. This pairs with the restore in
                        // onCreateView, which ignores 0 because getInt returns 0 for a missing
                        // key.
                        if(type != 0) {
                                outstate.putInt("type", type);
                        }
                        super.onSaveInstanceState(outstate);
                }
                catch (Exception e){
                }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Kept in a field because the listeners created below run later and need a context
                // outside this call.
                context = getActivity();
                View view = null;

                try {
                        // Example: a fragment rebuilt after rotation with saved type 15 sets the
                        // shared type back to 15 before the switch below reads it. A bundle
                        // without the key gives 0, which leaves type as it was.
                        if(savedInstanceState != null) {
                                //Restore the fragment's state here
                                int t = savedInstanceState.getInt("type");
                                if (t != 0)
                                        type = t;
                        }

                        // Inflated without attaching to the container, because the framework adds
                        // the returned view itself.
                        view = inflater.inflate(R.layout.fragment_taxi, container, false);
                        listprogress= (ProgressBar)view.findViewById(R.id.taxi_progress_list);
                        nottaxi= (TextView) view.findViewById(R.id.taxi_notfind);
                        nottaxiimage= (ImageView) view.findViewById(R.id.taxi_notfind_image);
                        layouttaxi= (LinearLayout) view.findViewById(R.id.fragment_taxi_layout);
                        // The own-taxi panel starts hidden. Only showTaxi, which runs for type 9
                        // alone, makes it visible.
                        layouttaxi.setVisibility(View.GONE);

                        layoutfilters = (LinearLayout) view.findViewById(R.id.fragment_taxi_filters);

                        pending_filter= (ImageView) view.findViewById(R.id.fragment_taxi_filters_pending);
                        offer_filter= (ImageView) view.findViewById(R.id.fragment_taxi_filters_offer);
                        agend_filter= (ImageView) view.findViewById(R.id.fragment_taxi_filters_agend);
                        finish_filter= (ImageView) view.findViewById(R.id.fragment_taxi_filters_finish);

                        pending_count = (TextView) view.findViewById(R.id.fragment_taxi_filters_pending_count);
                        offer_count = (TextView) view.findViewById(R.id.fragment_taxi_filters_offer_count);
                        agend_count = (TextView) view.findViewById(R.id.fragment_taxi_filters_agend_count);
                        finish_count = (TextView) view.findViewById(R.id.fragment_taxi_filters_finish_count);

                        pending_frame = (FrameLayout) view.findViewById(R.id.fragment_taxi_filters_pending_frame);
                        offer_frame = (FrameLayout) view.findViewById(R.id.fragment_taxi_filters_offer_frame);
                        agend_frame = (FrameLayout) view.findViewById(R.id.fragment_taxi_filters_agend_frame);
                        finish_frame = (FrameLayout) view.findViewById(R.id.fragment_taxi_filters_finish_frame);

                        list = (ListView) view.findViewById(R.id.taxi_list);
                        add = (ImageView) view.findViewById(R.id.fragment_taxi_add);
                        // Opens the screen for registering a taxi. Every launch from a listener in
                        // this class sets the new-task flag.
                        add.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        Intent intent = new Intent(context, AddTaxiActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                }
                        });

                        // Kept local: the switch below sets its visibility, and only type 8 gives
                        // it a click action.
                        final ImageView travel = (ImageView) view.findViewById(R.id.fragment_travel_add);

                        // The add, new-travel and download buttons each share a wrapper with their
                        // word, which shows only while its button does.
                        final View[] buttons = {add, travel, view.findViewById(R.id.message_taxi_download_travel)};
                        // This listener runs after every layout pass. Visibility set later by
                        // onLoadFinished or showTaxi therefore reaches the wrappers on the next
                        // pass rather than at once.
                        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                        for (View button : buttons) {
                                                ((View) button.getParent()).setVisibility(button.getVisibility());
                                        }
                                }
                        });

                        // Pending filter: sends code 41, or 42 when main is 7. It goes to the
                        // dashboard listener if one is registered, otherwise MainActivity is
                        // started with that code. All four filters log failures under the same
                        // tag.
                        pending_filter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        try {
                                                int t = 41;
                                                if(main == 7){
                                                        t = 42;
                                                }

                                                if(DashboardFragment.mListener != null) {
                                                        DashboardFragment.mListener.onFragmentInteraction(t);
                                                }
                                                else {
                                                        initIntentMain(t);
                                                }
                                        }
                                        catch (Exception ex) {
                                                FileServer.saveException("TaxiFragment-click filters", ex.toString(), context);
                                        }
                                }
                        });

                        // Offer filter, built the same way: code 46, or 43 when main is 7.
                        offer_filter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        try {
                                                int t = 46;
                                                if(main == 7){
                                                        t = 43;
                                                }
                                                if(DashboardFragment.mListener != null) {
                                                        DashboardFragment.mListener.onFragmentInteraction(t);
                                                }
                                                else {
                                                        initIntentMain(t);
                                                }
                                        }
                                        catch (Exception ex) {
                                                FileServer.saveException("TaxiFragment-click filters", ex.toString(), context);
                                        }
                                }
                        });

                        // Agend filter: code 47, or 44 when main is 7.
                        agend_filter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        try {
                                                int t = 47;
                                                if (main == 7) {
                                                        t = 44;
                                                }
                                                if(DashboardFragment.mListener != null) {
                                                        DashboardFragment.mListener.onFragmentInteraction(t);
                                                }
                                                else {
                                                        initIntentMain(t);
                                                }
                                        }
                                        catch (Exception ex) {
                                                FileServer.saveException("TaxiFragment-click filters", ex.toString(), context);
                                        }
                                }
                        });

                        // Finish filter: code 48, or 45 when main is 7.
                        finish_filter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        try {
                                                int t = 48;
                                                if(main == 7){
                                                        t = 45;
                                                }
                                                if(DashboardFragment.mListener != null){
                                                        DashboardFragment.mListener.onFragmentInteraction(t);
                                                }
                                                else {
                                                        initIntentMain(t);
                                                }
                                        }
                                        catch (Exception ex) {
                                                FileServer.saveException("TaxiFragment-click filters", ex.toString(), context);
                                        }
                                }
                        });

                        // Types not listed here keep the layout defaults and get no adapter.
                        // onLoadFinished then drops the load unless an earlier list left one.
                        switch (type) {
                                // Taxi list: the travel button, taxi panel and filter row are
                                // hidden. The taxi adapter starts with no cursor until the first
                                // load arrives.
                                case 7:
                                        travel.setVisibility(View.GONE);
                                        layouttaxi.setVisibility(View.GONE);
                                        layoutfilters.setVisibility(View.GONE);
                                        adapterTaxi = new CursorAdapterTaxi(context, null);
                                        list.setAdapter(adapterTaxi);
                                        break;
                                // Type 8 highlights the pending filter, hides the taxi add button
                                // and shows the new-travel button, which opens AddTravelActivity.
                                case 8:
                                        adapterTravel = new CursorAdapterTravel(context, null);
                                        list.setAdapter(adapterTravel);
                                        pending_frame.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                        add.setVisibility(View.GONE);
                                        travel.setVisibility(View.VISIBLE);
                                        travel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        Intent intent = new Intent(context, AddTravelActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                }
                                        });
                                        break;
                                case 9:
                                        // Type 9 also highlights pending but hides both add
                                        // buttons and fills the own-taxi panel through showTaxi.
                                        // If no taxi is stored, showTaxi starts AddTaxiActivity
                                        // during this call.
                                        adapterTravel = new CursorAdapterTravel(context, null);
                                        list.setAdapter(adapterTravel);
                                        pending_frame.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                        add.setVisibility(View.GONE);
                                        travel.setVisibility(View.GONE);
                                        showTaxi(view);
                                        break;
                                //for Offert
                                case 15:
                                        // Types 15 to 20 all build the same travel list with both
                                        // add buttons hidden. Pairs 15/18, 16/19 and 17/20
                                        // highlight the offer, agend and finish frames in turn, so
                                        // within a pair only the type value the query matches
                                        // differs.
                                        adapterTravel = new CursorAdapterTravel(context, null);
                                        list.setAdapter(adapterTravel);
                                        add.setVisibility(View.GONE);
                                        travel.setVisibility(View.GONE);
                                        offer_frame.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                        break;
                                case 16:
                                        // Type 16 highlights the agend frame.
                                        adapterTravel = new CursorAdapterTravel(context, null);
                                        list.setAdapter(adapterTravel);
                                        add.setVisibility(View.GONE);
                                        travel.setVisibility(View.GONE);
                                        agend_frame.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                        break;
                                case 17:
                                        // Type 17 highlights the finish frame.
                                        adapterTravel = new CursorAdapterTravel(context, null);
                                        list.setAdapter(adapterTravel);
                                        add.setVisibility(View.GONE);
                                        travel.setVisibility(View.GONE);
                                        finish_frame.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                        break;
                                //For Taxi
                                case 18:
                                        // Type 18 matches type 15 except for the type the query
                                        // selects.
                                        adapterTravel = new CursorAdapterTravel(context, null);
                                        list.setAdapter(adapterTravel);
                                        add.setVisibility(View.GONE);
                                        travel.setVisibility(View.GONE);
                                        offer_frame.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                        break;
                                case 19:
                                        // Type 19 matches type 16 except for the queried type.
                                        adapterTravel = new CursorAdapterTravel(context, null);
                                        list.setAdapter(adapterTravel);
                                        add.setVisibility(View.GONE);
                                        travel.setVisibility(View.GONE);
                                        agend_frame.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                        break;
                                case 20:
                                        // Type 20 matches type 17 except for the queried type.
                                        adapterTravel = new CursorAdapterTravel(context, null);
                                        list.setAdapter(adapterTravel);
                                        add.setVisibility(View.GONE);
                                        travel.setVisibility(View.GONE);
                                        finish_frame.setBackground(context.getResources().getDrawable(R.drawable.circle_orange));
                                        break;
                        }

                        // restartLoader is used rather than initLoader so that loader 0 is rebuilt
                        // with the current type. Reusing an existing loader would keep the
                        // selection of the list shown before.
                        getLoaderManager().restartLoader(0, null, this);
                        // Fills the badges now that their TextViews have just been bound.
                        setValuesToDashboard();

                        // A comment message left in MainActivity is opened only once. It is handed
                        // over through CommentActivity's static field and cleared here, so a later
                        // onCreateView does not open it again.
                        if(MainActivity.comment != null) {
                                try {
                                        CommentActivity.message = MainActivity.comment;
                                        MainActivity.comment = null;
                                        Intent intent = new Intent(context, CommentActivity.class);
                                        // The contact code, message id and typeselect 10 go as
                                        // extras. Any exception while building this launch is
                                        // logged under its own tag, and the view built above is
                                        // kept.
                                        intent.putExtra("mailcontact", CommentActivity.message.contact.code);
                                        intent.putExtra("idmessage", CommentActivity.message.id);
                                        intent.putExtra("typeselect", 10);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                }
                                catch (Exception ex){
                                        FileServer.saveException("TaxiFragment-Open Ofert Direct", ex.toString(), context);
                                }
                        }

                }
                catch (Exception e){
                        // If building the view fails, the error is logged and a bare TextView
                        // holding the exception message is returned, so the fragment still has a
                        // view to show.
                        FileServer.saveException("TaxiFragmentOnCreateView", e.toString(), context);
                        TextView txt = new TextView(context);
                        txt.setText(e.getMessage());
                        view = txt;
                }

                return view;
        }

        /**
         * Fallback navigation when DashboardFragment has no listener: it starts MainActivity with
         * the chosen code in the fragment extra. Unlike the other launches here it sets no
         * new-task flag, because context is the hosting activity.
         */
        protected void initIntentMain(int fragment){
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("fragment", fragment);
                context.startActivity(intent);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Builds the query for the current type. For example, type 15 gives the selection
                // type=15. The null projection returns every column, and the newest _id comes
                // first.
                Uri uri = Messages.CONTENT_URI;
                String sortOrder =  "_id DESC";
                String where = "type=" + type;

                // Stored in the static field so that onResume can force a refresh of this same
                // query.
                cursorLoader = new CursorLoader(getActivity(), uri, null, where, null, sortOrder);

                return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // The empty branch swaps the empty cursor in too, so the adapter drops the earlier
                // cursor, which the loader closes, and the placeholder shows over an empty list.
                // The type is shared, so the load of a list being left can arrive after it has
                // switched to a list whose adapter is not made yet; that load is dropped.
                if((type == 7 ? adapterTaxi : adapterTravel) == null)
                        return;
                // A null cursor also fails this test. It goes to the placeholder branch and is
                // swapped in there, leaving the adapter with no rows.
                if(cursor != null && cursor.getCount() > 0){
                        nottaxi.setVisibility(View.GONE);
                        nottaxiimage.setVisibility(View.GONE);

                        // For the taxi list the add button is hidden whenever at least one row
                        // exists and is shown again in the empty branch. The layout listener in
                        // onCreateView then mirrors this onto the button's wrapper.
                        if(type == 7)
                        {
                                add.setVisibility(View.GONE);
                                adapterTaxi.swapCursor(cursor);
                        }
                        else
                                adapterTravel.swapCursor(cursor);
                }
                else{
                        // The placeholder text depends on type: 8 and 9 each have their own text,
                        // 15 and 18 share the offer text, and 16 and 19 the agend text. Any other
                        // travel type, such as 17 or 20, falls through to the finish text.
                        nottaxi.setVisibility(View.VISIBLE);
                        nottaxiimage.setVisibility(View.VISIBLE);
                        if(type == 7) {
                                add.setVisibility(View.VISIBLE);
                                adapterTaxi.swapCursor(cursor);
                                nottaxiimage.setImageDrawable(context.getResources().getDrawable(R.drawable.taxi));
                                nottaxi.setText(context.getString(R.string.taxi_empty));
                        }
                        else {
                                // Every travel type shares the add-travel image; only the text
                                // chosen below differs.
                                adapterTravel.swapCursor(cursor);
                                nottaxiimage.setImageDrawable(context.getResources().getDrawable(R.drawable.add_travel_black));
                                if (type == 8) {
                                        nottaxi.setText(context.getString(R.string.travel_new_empty));
                                }
                                else {
                                        if (type == 9) {
                                                nottaxi.setText(context.getString(R.string.travel_newpending_empty));
                                        }
                                        else {
                                                if ((type == 15) || (type == 18)) {
                                                        nottaxi.setText(context.getString(R.string.travel_offer_empty));
                                                } else {
                                                        if ((type == 16) || (type == 19))
                                                                nottaxi.setText(context.getString(R.string.travel_agend_empty));
                                                        else
                                                                nottaxi.setText(context.getString(R.string.travel_finish_empty));
                                                }
                                        }
                                }
                        }

                }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        /**
         * Fills the own-taxi panel from the message LogicManager.getMyTaxi returns, parsing its
         * text into a Taxi. With no such message it shows the add button and opens AddTaxiActivity
         * at once. The listeners made here capture that message and Taxi, so later clicks edit the
         * same objects and save them through MessageManager.
         */
        private void showTaxi(final View view){
                try {
                        final Message message = LogicManager.getMyTaxi(context);

                        if (message == null) {
                                add.setVisibility(View.VISIBLE);
                                layouttaxi.setVisibility(View.GONE);
                                Intent intent = new Intent(context, AddTaxiActivity.class);
                                // Started from the fragment itself, this launch needs no new-task
                                // flag.
                                startActivity(intent);
                        } else {
                                // With a stored taxi, the panel takes the place of the add button.
                                layouttaxi.setVisibility(View.VISIBLE);
                                add.setVisibility(View.GONE);

                                TextView taxifree = (TextView) view.findViewById(R.id.message_taxi_free);
                                final TextView taxibusy = (TextView) view.findViewById(R.id.message_taxi_busy);
                                final TextView taxichapa = (TextView) view.findViewById(R.id.message_taxi_text);
                                final ImageView imagetaxi = (ImageView) view.findViewById(R.id.message_taxi_image);
                                // Kept in static fields because the download and busy handlers
                                // below change them after this method returns.
                                imagedowntravel = (ImageView) view.findViewById(R.id.message_taxi_download_travel);
                                progressdown = (ProgressBar) view.findViewById(R.id.message_taxi_download_travel_progress);
                                imagetaxistatus = (ImageView) view.findViewById(R.id.message_taxi_image_status);

                                // The download progress bar starts hidden and is shown only once a
                                // download is requested.
                                progressdown.setVisibility(View.GONE);

                                // The Taxi is rebuilt from the message text, the same text the
                                // busy handler later overwrites with toJSON.
                                final Taxi taxi = new Taxi(message.text);

                                // The download button is offered only while the taxi is free. The
                                // busy handler hides it again when the taxi is marked busy.
                                if(taxi.free) {
                                        imagedowntravel.setVisibility(View.VISIBLE);
                                        imagedowntravel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        // With a connection, a user not registered by mail
                                                        // starts the travel download straight away. A user
                                                        // registered by mail instead has the taxi message
                                                        // stored as unsynced and starts the update task. In
                                                        // both cases the button is swapped for the progress
                                                        // bar.
                                                        if(LogicSyncronizer.IsConnected(context)) {
                                                                if(!LogicManager.isRegisterByMail(context)) {
                                                                        progressdown.setVisibility(View.VISIBLE);
                                                                        imagedowntravel.setVisibility(View.GONE);
                                                                        Toast.makeText(getActivity(), "Buscando nuevos viajes...", Toast.LENGTH_SHORT).show();
                                                                        LogicManager.startDownloadTravel(context);
                                                                }
                                                                else{
                                                                        Toast.makeText(getActivity(), "Buscando nuevos viajes. Espere respuesta por correo del servidor...", Toast.LENGTH_SHORT).show();
                                                                        progressdown.setVisibility(View.VISIBLE);
                                                                        imagedowntravel.setVisibility(View.GONE);

                                                                        // The sync flag is cleared before updateMessage, so
                                                                        // the stored copy is saved as unsynced before
                                                                        // startUpdateTask runs.
                                                                        message.sync = false;
                                                                        MessageManager mm = new MessageManager(context);

                                                                        mm.updateMessage(message);

                                                                        LogicManager.startUpdateTask(context, true);
                                                                }
                                                        }
                                                        else{
                                                                // Without a connection only a toast appears, and
                                                                // neither the views nor the message change.
                                                                Toast.makeText(getActivity(), "No tienes conexión", Toast.LENGTH_SHORT).show();
                                                        }
                                                }
                                        });
                                }
                                else{
                                        imagedowntravel.setVisibility(View.GONE);
                                }

                                if (taxi != null) {
                                        // Each vehicle code from 0 to 10 gets its own circle
                                        // background and image. Any other code keeps whatever the
                                        // layout sets.
                                        switch (taxi.type) {
                                                case 6:
                                                        imagetaxi.setBackground(getResources().getDrawable(R.drawable.circle_grey));
                                                        imagetaxi.setImageDrawable(getResources().getDrawable(R.drawable.bici));
                                                        break;
                                                case 8:
                                                        imagetaxi.setBackground(getResources().getDrawable(R.drawable.circle_green_lite));
                                                        imagetaxi.setImageDrawable(getResources().getDrawable(R.drawable.camioneta));
                                                        break;
                                                case 2:
                                                        imagetaxi.setBackground(getResources().getDrawable(R.drawable.circle_pink));
                                                        imagetaxi.setImageDrawable(getResources().getDrawable(R.drawable.classic));
                                                        break;
                                                case 7:
                                                        imagetaxi.setBackground(getResources().getDrawable(R.drawable.circle_black));
                                                        imagetaxi.setImageDrawable(getResources().getDrawable(R.drawable.coche));
                                                        break;
                                                case 0:
                                                        imagetaxi.setBackground(getResources().getDrawable(R.drawable.circle_orange));
                                                        imagetaxi.setImageDrawable(getResources().getDrawable(R.drawable.taxi_select));
                                                        break;
                                                case 1:
                                                        imagetaxi.setBackground(getResources().getDrawable(R.drawable.circle_orange_lite));
                                                        imagetaxi.setImageDrawable(getResources().getDrawable(R.drawable.large));
                                                        break;
                                                case 3:
                                                        imagetaxi.setBackground(getResources().getDrawable(R.drawable.circle_indigo));
                                                        imagetaxi.setImageDrawable(getResources().getDrawable(R.drawable.microbus));
                                                        break;
                                                case 4:
                                                        imagetaxi.setBackground(getResources().getDrawable(R.drawable.circle_cyan));
                                                        imagetaxi.setImageDrawable(getResources().getDrawable(R.drawable.moto));
                                                        break;
                                                case 9:
                                                        imagetaxi.setBackground(getResources().getDrawable(R.drawable.circle_green));
                                                        imagetaxi.setImageDrawable(getResources().getDrawable(R.drawable.mudanza));
                                                        break;
                                                case 10:
                                                        imagetaxi.setBackground(getResources().getDrawable(R.drawable.circle_gray));
                                                        imagetaxi.setImageDrawable(getResources().getDrawable(R.drawable.remolque));
                                                        break;
                                                case 5:
                                                        imagetaxi.setBackground(getResources().getDrawable(R.drawable.circle_purple));
                                                        imagetaxi.setImageDrawable(getResources().getDrawable(R.drawable.triciclo));
                                                        break;
                                        }

                                        // Example: marca A with chapa B12 gives the label A-B12,
                                        // and an empty chapa leaves just A.
                                        String textTxt = taxi.marca;
                                        if (!taxi.chapa.isEmpty())
                                                textTxt += "-" + taxi.chapa;

                                        taxichapa.setText(textTxt);
                                        // Both the label and the image send fragment code 40.
                                        taxichapa.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        // As the filter buttons do, this falls back on
                                                        // MainActivity when no listener is registered.
                                                        if (DashboardFragment.mListener != null)
                                                                DashboardFragment.mListener.onFragmentInteraction(40);
                                                        else
                                                                initIntentMain(40);
                                                }
                                        });
                                        imagetaxi.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        if (DashboardFragment.mListener != null)
                                                                DashboardFragment.mListener.onFragmentInteraction(40);
                                                        else
                                                                initIntentMain(40);
                                                }
                                        });

                                        // The status dot shows free as it was when the panel was
                                        // built. The busy handler below updates the dot when the
                                        // state changes.
                                        if(taxi.free)
                                                imagetaxistatus.setImageDrawable(getResources().getDrawable(android.R.drawable.presence_online));
                                        else
                                                imagetaxistatus.setImageDrawable(getResources().getDrawable(android.R.drawable.presence_busy));

                                        // Marking busy only goes one way here. A free taxi becomes
                                        // busy, its JSON is written back into message.text, the
                                        // message is saved as unsynced and not favorite, and the
                                        // dot and download button are updated. A taxi that is
                                        // already busy only gets a toast.
                                        taxibusy.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        if (taxi.free) {
                                                                taxi.free = false;
                                                                // Sent busy (25), the server only saves the taxi and
                                                                // looks for no more requests for it.
                                                                if (message.sync || message.action == 24)
                                                                        message.action = 25;
                                                                // Example: sync true with action 3 becomes action
                                                                // 25; sync false with action 24 also becomes 25;
                                                                // sync false with action 7 keeps 7. In every case
                                                                // sync is then cleared.
                                                                message.sync = false;

                                                                MessageManager mm = new MessageManager(context);
                                                                // Serialised after free is set to false, so the
                                                                // saved text carries the busy state.
                                                                message.text = taxi.toJSON().toString();
                                                                message.favorite = false;

                                                                mm.updateMessage(message);

                                                                imagetaxistatus.setImageDrawable(getResources().getDrawable(android.R.drawable.presence_busy));

                                                                imagedowntravel.setVisibility(View.GONE);

                                                                // The update task starts only with a connection.
                                                                // Offline, the change stays saved locally with sync
                                                                // cleared, and a different toast is shown.
                                                                if(LogicSyncronizer.IsConnected(context)) {
                                                                        Toast.makeText(context, context.getString(R.string.taxi_fragment_message_send_ocupado), Toast.LENGTH_LONG).show();
                                                                        LogicManager.startUpdateTask(context, true);
                                                                }
                                                                else
                                                                        Toast.makeText(context, context.getString(R.string.message_toast_send_not_connect), Toast.LENGTH_LONG).show();
                                                        } else
                                                                Toast.makeText(context, context.getString(R.string.taxi_fragment_message_ocupado), Toast.LENGTH_LONG).show();
                                                }
                                        });

                                        taxifree.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        // Free is not set here. The message is handed to
                                                        // PositionActivity through its static field, and
                                                        // that screen opens.
                                                        PositionActivity.message = message;
                                                        Intent intent = new Intent(context, PositionActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                        context.startActivity(intent);
                                                }
                                        });

                                        //...............................IMAGE.......................................
                                        if (!TextUtils.isEmpty(message.attachs)) {
                                                // A stored photo path that names an existing file
                                                // replaces the vehicle icon with a circular crop.
                                                // This runs after the switch, so the photo wins. If
                                                // the decode returns null, the icon stays.
                                                File f = new File(message.attachs);
                                                if (f.exists()) {
                                                        Bitmap b = ImageCompression.getCircleBitmap(message.attachs);
                                                        if (b != null)
                                                                imagetaxi.setImageBitmap(b);
                                                }
                                        }
                                }
                        }
                }
                catch (Exception ex){
                        // Any failure while filling the panel is logged, and the panel stays as
                        // far as it got.
                        FileServer.saveException("TaxiFragment-ShowTaxi", ex.toString(), context);
                }

        }

        /**
         * Copies the four static counters into their badges. A count above zero is written and
         * shown, and zero or less hides the badge. Example: count_offer 3 shows 3, and
         * count_finish 0 hides that badge. The null checks skip badges whose views were never
         * bound.
         */
        private void setValuesToDashboard(){
                try {
                        if(pending_count != null) {
                                if(count_pending > 0) {
                                        pending_count.setText(String.valueOf(count_pending));
                                        pending_count.setVisibility(View.VISIBLE);
                                }
                                else
                                        pending_count.setVisibility(View.GONE);
                        }

                        if(offer_count != null) {
                                if(count_offer > 0) {
                                        offer_count.setText(String.valueOf(count_offer));
                                        offer_count.setVisibility(View.VISIBLE);
                                }
                                else
                                        offer_count.setVisibility(View.GONE);
                        }
                        if(agend_count != null) {
                                if(count_agend > 0) {
                                        agend_count.setText(String.valueOf(count_agend));
                                        agend_count.setVisibility(View.VISIBLE);
                                }
                                else
                                        agend_count.setVisibility(View.GONE);
                        }
                        if(finish_count != null) {
                                if(count_finish > 0){
                                        finish_count.setText(String.valueOf(count_finish));
                                        finish_count.setVisibility(View.VISIBLE);
                                }
                                else
                                        finish_count.setVisibility(View.GONE);
                        }
                }
                catch (Exception ex){
                        FileServer.saveException("TaxiFragment-SetDashboard", ex.toString(), context);
                }
        }

}
