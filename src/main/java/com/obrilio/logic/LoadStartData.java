/*
 * Creates the local SQLite database "obrilio.db" at version 1, with a contacts table and a
 * messages table. SQLiteOpenHelper runs onCreate the first time the database is opened, and
 * LoadAllStartData forces that open.
 */
package com.obrilio.logic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LoadStartData extends SQLiteOpenHelper {
	
	Context context;
	public LoadStartData(Context context){
		super(context,"obrilio.db",null,1);
		this.context = context;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		CreateDataBaseSchema(db);
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// Reruns the same CREATE statements without dropping any table. It runs only when the
		// version passed to super rises above the stored version.
		onCreate(db);
	}
	
	private void CreateDataBaseSchema(SQLiteDatabase db){
		
		Log.d("logapp","Creating database schema...");
		String CREATE_CONTACTS_TABLE = 
				"CREATE TABLE contacts (" +
				"_id INTEGER PRIMARY KEY," +
				"name TEXT," +
				"number TEXT," +
				"mail TEXT," +
				"position TEXT," +
				"type INTEGER," +
				"datecreate TEXT," +
				"dateupdate TEXT," +
				"sync BOOLEAN," +
				"photo TEXT," +
				"action INTEGER," +
				"sendpublic BOOLEAN," +
				"contactsend TEXT," +
				"sex TEXT," +
				"state TEXT," +
				"birthday TEXT," +
				"likes TEXT," +
				"account TEXT," +
				"code TEXT )";
		
		// The ALTER below needs this table to exist, so the CREATE must run first; the added
		// column ends up after code.
		db.execSQL(CREATE_CONTACTS_TABLE);
		// The account's server friends list (Contact.mycontactsonline) is kept too.
		db.execSQL("ALTER TABLE contacts ADD COLUMN mycontactsonline TEXT");
		Log.d("logapp","Created table: contacts");
		
		String CREATE_MESSAGES_TABLE = "CREATE TABLE messages (" +
				"_id INTEGER PRIMARY KEY," +
				"source TEXT," +
				"destination TEXT," +
				"body TEXT," +
				"attachs TEXT," +
				"datecreate TEXT," +
				"dateupdate TEXT," +
				"read BOOLEAN," +
				"sync BOOLEAN," +
				"type INTEGER," +
				"parent INTEGER," +
				"action INTEGER," +
				"securetime INTEGER," +
				"favorite BOOLEAN," +
				"countlikes INTEGER," +
				"position TEXT )";
		
		db.execSQL(CREATE_MESSAGES_TABLE);
		Log.d("logapp","Created table: messages");
		
		Log.d("logapp","Finish succesfull create database schema");

	}
	
	public void LoadAllStartData(){
		// The returned database is discarded; the call is made for its side effect of creating the
		// file and schema on first run.
		this.getWritableDatabase();
	}
	
}
