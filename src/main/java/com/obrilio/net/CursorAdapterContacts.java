package com.obrilio.net;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

public class CursorAdapterContacts extends CursorAdapter {

	public CursorAdapterContacts(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		throw new UnsupportedOperationException("CursorAdapterContacts waits for the friends and profiles issue");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		throw new UnsupportedOperationException("CursorAdapterContacts waits for the friends and profiles issue");
	}
}
