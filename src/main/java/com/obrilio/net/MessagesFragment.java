/*
 * Shows the chat list together with category shortcuts and unread counters. onCreateView inflates
 * the layout and sets up the click handlers. The chats and wall icons pass the codes 20 and 21 to
 * DashboardFragment.mListener, the channel icon starts CanalActivity, and the new-message button
 * starts NewMessageActivity. The counters are filled from DashboardFragment.count_chat and
 * count_wall, and CursorAdapterChats is fed by loader 0. That loader queries
 * Messages.CONTENT_URI_CHATS with the user's code, and onLoadFinished swaps its cursor in.
 * onResume starts a background GetChats task when MainActivity has none stored.
 */
package com.obrilio.net;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilio.db.MessageManager;

public class MessagesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static ProgressBar listprogress;
    public static ListView listmessage;
    public static CursorAdapterChats adapter;
    public static TextView notmessages;
    public static TextView chatscount;
    public static TextView wallcount;
    public static CursorLoader cursorloader;
    public EditText		search;
    Context context;

    public static boolean change = false;

    MessageManager mm;

    public MessagesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // A GetChats task is created only while the shared MainActivity.taskChats is null, so
            // a resume while a task is stored does not start a second one. THREAD_POOL_EXECUTOR
            // runs it in parallel rather than on the default serial AsyncTask executor. The
            // context passed in was set in onCreateView, which runs before onResume.
            if (MainActivity.taskChats == null) {
                MainActivity.taskChats = new GetChats();
                MainActivity.taskChats.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
            }
        }catch(Exception ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        try{
            context = getActivity().getBaseContext();
            rootView = inflater.inflate(R.layout.fragment_message, container, false);
            listprogress	= (ProgressBar)rootView.findViewById(R.id.message_progress_list);
            listmessage = (ListView)rootView.findViewById(R.id.message_fragment_list);
            notmessages = (TextView)rootView.findViewById(R.id.message_fragment_list_not_message);

            // restartLoader returns before the query finishes, so the bar is hidden again later in
            // this same method, before any rows arrive.
            listprogress.setVisibility(View.VISIBLE);

            ImageView chatscat = (ImageView)rootView.findViewById(R.id.message_category_chats);
            chatscat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DashboardFragment.mListener.onFragmentInteraction(20);
                }
            });

            ImageView wallcat = (ImageView)rootView.findViewById(R.id.message_category_wall);
            wallcat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DashboardFragment.mListener.onFragmentInteraction(21);
                }
            });

            ImageView canalcat = (ImageView)rootView.findViewById(R.id.message_category_canal);
            canalcat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CanalActivity.class);
                    // context is the base context, not an Activity, and starting an activity from
                    // a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            chatscount = (TextView)rootView.findViewById(R.id.message_textview_count_chats);
            wallcount = (TextView)rootView.findViewById(R.id.message_textview_count_wall);

            // A badge is shown only for a positive count, so count_chat of 3 shows "3", while 0
            // hides the view and frees its space.
            if (DashboardFragment.count_chat>0) {
                chatscount.setText(String.valueOf(DashboardFragment.count_chat));
                chatscount.setVisibility(View.VISIBLE);
            } else chatscount.setVisibility(View.GONE);

            if (DashboardFragment.count_wall>0) {
                wallcount.setText(String.valueOf(DashboardFragment.count_wall));
                wallcount.setVisibility(View.VISIBLE);
            } else wallcount.setVisibility(View.GONE);

            // The adapter starts without a cursor, and rows appear only after onLoadFinished
            // delivers one.
            adapter = new CursorAdapterChats(context, null);
            getLoaderManager().restartLoader(0, null, this);

            listmessage.setAdapter(adapter);

            listprogress.setVisibility(View.GONE);

            rootView.findViewById(R.id.message_fragment_new).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, NewMessageActivity.class);
                            // Here the fragment's own startActivity is used, so no new-task flag
                            // is needed, unlike the channel icon above.
                            startActivity(intent);
                        }
                    });

        }catch(Exception ex) {
            rootView = null;
        }

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

        Uri uri = Messages.CONTENT_URI_CHATS;

        String mycode = MainActivity.getMyCode(context);

        String[] selectArgs = {mycode};

        // Passing null for the projection and the sort order leaves columns and ordering to the
        // provider's defaults. The user's code goes in as the only selection argument, with no
        // selection string.
        cursorloader = new CursorLoader(getActivity(), uri, null, null, selectArgs, null);

        return cursorloader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open for the loader to close, which it manages itself.
        adapter.swapCursor(cursor);
    }
}
