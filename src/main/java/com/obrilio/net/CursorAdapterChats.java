package com.obrilio.net;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

public class CursorAdapterChats extends CursorAdapter {

	public CursorAdapterChats(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		throw new UnsupportedOperationException("CursorAdapterChats waits for the chats and messages issue");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		throw new UnsupportedOperationException("CursorAdapterChats waits for the chats and messages issue");
	}
}
