/*
 * Defines the local SQLite messages table: column-name constants, CREATE and DROP statements built
 * from them, and the remote table name, with _ID taken from BaseColumns. Several constant names
 * differ from their stored values, so queries and ContentValues must go through the constants
 * rather than the names.
 */
package com.obrilio.contract;

import android.provider.BaseColumns;

public class MessageContract implements BaseColumns {
    // prevent instantiation
    private MessageContract(){};

    // nullable column hack
    public static final String COLUMN_NAME_NULLABLE = null;
    public static final String COLUMN_NAME_UPDATED = null;

    // table related
    public static final String TABLE_NAME = "messages";
    public static final String TABLE_NAME_AWS = "obrilio-mobilehub-1672780627-messages";
    /**
     * Not a column: SQL_CREATE_ENTRIES has no suggest column.
     */
    public static final String SUGGEST = "suggest";
    /**
     * Stored as source, destination and body rather than from, to and text; the constants carry
     * that mapping.
     */
    public static final String FROM_COLUMN = "source";
    public static final String TO_COLUMN = "destination";
    public static final String TEXT_COLUMN = "body";
    public static final String ATTACHS_COLUMN = "attachs";
    public static final String DATECREATE_COLUMN = "datecreate";
    public static final String DATEUPDATE_COLUMN = "dateupdate";
    public static final String READ_COLUMN = "read";
    public static final String SYNC_COLUMN = "sync";
    public static final String TYPE_COLUMN = "type";
    public static final String PARENT_COLUMN = "parent";
    public static final String ACTION_COLUMN = "action";
    public static final String SECURETIME_COLUMN = "securetime";
    public static final String FAVORITE_COLUMN = "favorite";
    public static final String COUNTLIKES_COLUMN = "countlikes";
    public static final String POSITION_COLUMN = "position";

    /**
     * _ID aliases the SQLite rowid, so an insert without it gets the next id; the BOOLEAN columns
     * read back as integers 0 or 1.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY," +
                    FROM_COLUMN + " TEXT," +
                    TO_COLUMN + " TEXT," +
                    TEXT_COLUMN + " TEXT," +
                    ATTACHS_COLUMN + " TEXT," +
                    DATECREATE_COLUMN + " TEXT," +
                    DATEUPDATE_COLUMN + " TEXT," +
                    READ_COLUMN + " BOOLEAN," +
                    SYNC_COLUMN + " BOOLEAN," +
                    TYPE_COLUMN + " INTEGER," +
                    PARENT_COLUMN + " INTEGER," +
                    ACTION_COLUMN + " INTEGER," +
                    SECURETIME_COLUMN + " INTEGER," +
                    FAVORITE_COLUMN + " BOOLEAN," +
                    COUNTLIKES_COLUMN + " INTEGER," +
                    POSITION_COLUMN + " TEXT )";

    /**
     * IF EXISTS makes the drop a no-op when the table is missing.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
}
