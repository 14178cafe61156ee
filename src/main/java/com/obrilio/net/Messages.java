/*
 * Exposes message data for reading only through a content provider. query routes the messages URI
 * to MessageManager.getCursor with every query argument. It routes the chats URI to getCursorChats
 * with only the selection arguments. Any other URI yields null. insert, update, delete and getType
 * change nothing and return null or zero.
 */
package com.obrilio.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.obrilio.db.MessageManager;

public class Messages extends ContentProvider{
    public static final String PROVIDER_NAME = "com.obrilio.net.messages";
    public static final Uri CONTENT_URI = Uri.parse("content://"+ PROVIDER_NAME + "/messages");
    public static final Uri CONTENT_URI_CHATS = Uri.parse("content://"+ PROVIDER_NAME + "/chats");

    MessageManager messageDB;

    private static final int MESSAGES = 1;
    private static final int CHATS = 2;

    private static final UriMatcher uriMatcher;
    static{
        // NO_MATCH is the root code, so unregistered paths match -1 and fall through to null in
        // query.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "messages", MESSAGES);
        uriMatcher.addURI(PROVIDER_NAME, "chats", CHATS);
    }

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
        // One MessageManager is opened per provider instance. Returning true tells the system the
        // provider loaded.
        messageDB  = new MessageManager(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
         return uriMatcher.match(uri)==MESSAGES ? messageDB.getCursor(projection, selection, selectionArgs, sortOrder) : (uriMatcher.match(uri)==CHATS ? messageDB.getCursorChats(selectionArgs) : null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
