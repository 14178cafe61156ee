/*
 * Defines the local contacts table schema as string constants: column names, the CREATE and DROP
 * statements built from them, and the remote table name. The column constants feed directly into
 * SQL_CREATE_ENTRIES, so the schema and any code that reads or writes columns by these names stay
 * in step. The private constructor keeps the class a pure constant holder.
 */
package com.obrilio.contract;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings in the inherited _ID ("_id") constant, which SQL_CREATE_ENTRIES
 * uses as the INTEGER PRIMARY KEY, so each row gets an integer row id.
 */
public class ContactContract implements BaseColumns {
    // prevent instantiation
    private ContactContract(){};

    // nullable column hack
    public static final String COLUMN_NAME_NULLABLE = null;
    /**
     * This is also null, so any call that passes it as a column name passes null rather than an
     * actual column.
     */
    public static final String COLUMN_NAME_UPDATED = null;

    // table related
    public static final String TABLE_NAME = "contacts";
    /**
     * SQL_CREATE_ENTRIES is concatenated from these strings, so renaming a constant's value
     * renames the created column, and existing tables keep the old name until they are recreated.
     */
    public static final String NAME_COLUMN = "name";
    public static final String NUMBER_COLUMN = "number";
    public static final String MAIL_COLUMN = "mail";
    public static final String POSITION_COLUMN = "position";
    public static final String TYPE_COLUMN = "type";
    public static final String DATECREATE_COLUMN = "datecreate";
    public static final String DATEUPDATE_COLUMN = "dateupdate";
    public static final String SYNC_COLUMN = "sync";
    public static final String PHOTO_COLUMN = "photo";
    public static final String ACTION_COLUMN = "action";
    public static final String SENDPUBLIC_COLUMN = "sendpublic";
    public static final String CONTACTSEND_COLUMN = "contactsend";
    public static final String SEX_COLUMN = "sex";
    public static final String STATE_COLUMN = "state";
    public static final String BIRTHDAY_COLUMN = "birthday";
    public static final String LIKES_COLUMN = "likes";
    public static final String ACCOUNT_COLUMN = "account";
    public static final String USERPWD_COLUMN = "userpwd";
    public static final String CODE_COLUMN = "code";
    public static final String IDSERVER_COLUMN = "idserver";
    public static final String IMEI_COLUMN = "imei";
    public static final String MYCONTACTS_COLUMN = "mycontacts";

    /**
     * These names and the ones from USERPWD through MYCONTACTS are not part of
     * SQL_CREATE_ENTRIES, so no local column exists for them.
     */
    public static final String MYCONTACTSONLINE_COLUMN = "onlinecontacts";
    public static final String MYCONTACTSOFFLINE_COLUMN = "offlinecontacts";

    /**
     * Column order follows the concatenation. The BOOLEAN columns get numeric affinity in SQLite
     * and hold 0 or 1. The statement has no IF NOT EXISTS, so it fails if the table is already
     * there.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY," +
                    NAME_COLUMN + " TEXT," +
                    NUMBER_COLUMN + " TEXT," +
                    MAIL_COLUMN + " TEXT," +
                    POSITION_COLUMN + " TEXT," +
                    TYPE_COLUMN + " INTEGER," +
                    DATECREATE_COLUMN + " TEXT," +
                    DATEUPDATE_COLUMN + " TEXT," +
                    SYNC_COLUMN + " BOOLEAN," +
                    PHOTO_COLUMN + " TEXT," +
                    ACTION_COLUMN + " INTEGER," +
                    SENDPUBLIC_COLUMN + " BOOLEAN," +
                    CONTACTSEND_COLUMN + " TEXT," +
                    SEX_COLUMN + " TEXT," +
                    STATE_COLUMN + " TEXT," +
                    BIRTHDAY_COLUMN + " TEXT," +
                    LIKES_COLUMN + " TEXT," +
                    ACCOUNT_COLUMN + " TEXT," +
                    CODE_COLUMN + " TEXT )";

    /**
     * IF EXISTS makes this a no-op when the table is absent. Running it before SQL_CREATE_ENTRIES
     * rebuilds an empty table and discards every stored row.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    //cloud data base table
    public static final String TABLE_NAME_AWS = "obrilio-mobilehub-1672780627-contact-clients";
}
