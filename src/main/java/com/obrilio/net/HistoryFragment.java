/*
 * Shows a list of messages, newest first, loaded from Messages.CONTENT_URI through a CursorLoader
 * into a CursorAdapterHistory. onCreateView inflates the layout, creates the adapter with no
 * cursor and restarts loader 0. onCreateLoader builds the loader and keeps it in the static
 * cursorloader. onLoadFinished swaps the loaded cursor into the adapter, and onResume forces a
 * reload through that static loader so the list refreshes each time the fragment comes back.
 */
package com.obrilio.net;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrilio.db.MessageManager;

public class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static ListView listmessage;
    public static CursorAdapterHistory adapter;
    Context context;

    public static boolean change = false;

    public static CursorLoader cursorloader;

    MessageManager mm;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        // cursorloader stays null until onCreateLoader has run once, so a resume before the first
        // load skips the forced reload.
        if (cursorloader!=null) {
            cursorloader.forceLoad();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        try {
            context = getActivity().getBaseContext();

            rootView = inflater.inflate(R.layout.fragment_history, container, false);
            listmessage = (ListView)rootView.findViewById(R.id.history_fragment_list);

            // The adapter starts with no cursor, so the list is empty until onLoadFinished swaps
            // one in.
            adapter = new CursorAdapterHistory(context, null);

            // restartLoader drops any existing loader with id 0 and builds a fresh one through
            // onCreateLoader each time the view is created.
            getLoaderManager().restartLoader(0, null, this);

            listmessage.setAdapter(adapter);

        } catch (Exception ex) {
            rootView = null;
        }
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        Uri baseUri = Messages.CONTENT_URI;

        String mycode = MainActivity.getMyCode(context);

        String[] selectArgs = {mycode, mycode};

        // Sorting by descending _id puts the row with the highest id, for example 42 before 41, at
        // the top.
        String sortOrder = "_id DESC";
        cursorloader = new CursorLoader(getActivity(), baseUri, null,
                null, null, sortOrder);

        return cursorloader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader owns the cursor it delivers, so swapCursor hands the old one back without
        // closing it.
        adapter.swapCursor(cursor);
    }
}
