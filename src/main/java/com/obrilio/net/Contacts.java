/*
 * Exposes the contact lists through a ContentProvider whose only working operation is query.
 * Delete and update report zero rows, while insert and getType return null.
 */
package com.obrilio.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obrilio.db.ContactManager;

/**
 * Read-only provider of the contact lists: query takes the selection args {account, type}.
 */
public class Contacts extends ContentProvider{
    public static final String PROVIDER_NAME = "com.obrilio.net.contacts";
    public static final Uri CONTENT_URI = Uri.parse("content://"+ PROVIDER_NAME + "/contacts");

    /**
     * Built in onCreate; query relies on it.
     */
    ContactManager contactDB;

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        contactDB = new ContactManager(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri, projection, selection and sort order are ignored; only selectionArgs reaches
        // getCursorAllContacts.
        return contactDB.getCursorAllContacts(selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
