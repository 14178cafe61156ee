package com.obrilio.net;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obrilio.data.Message;
import com.obrilio.db.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats list over the provider's chats path: one message_recent row per contact who wrote,
 * drawn by its list twin AdapterChats.
 */
public class CursorAdapterChats extends CursorAdapter {

	public CursorAdapterChats(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = getRow(context, cursor).getView(0, null, parent);
		// A sender with no contact gets no row from AdapterChats.
		return (view != null) ? view : View.inflate(context, R.layout.message_recent, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		getRow(context, cursor).getView(0, view, null);
	}

	private AdapterChats getRow(Context context, Cursor cursor) {
		List<Message> row = new ArrayList<Message>();
		row.add(MessageManager.getFillMessage(cursor, false, context));
		return new AdapterChats(context, row);
	}
}
