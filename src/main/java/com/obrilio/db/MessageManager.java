/*
 * Reads and writes rows of one messages table in the obrilio.db SQLite file and maps them to
 * Message objects and back through a single column mapping. Most queries filter on the integer
 * type column and on the account code from LogicManager.GetMyCode. They then build Message
 * objects, count rows, or hand back an open Cursor. Building a full Message also resolves its
 * Contact through ContactManager and loads child rows whose parent column holds its _id, so one
 * read can start nested queries. Most methods close their database in finally and turn an
 * exception into null, 0 or false.
 */
package com.obrilio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrilio.contract.MessageContract;
import com.obrilio.data.Ads;
import com.obrilio.data.Contact;
import com.obrilio.data.Destacado;
import com.obrilio.data.Message;
import com.obrilio.logic.LogicManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls getWritableDatabase or getReadableDatabase again in each method, because most methods
 * close the database before they return.
 */
public class MessageManager extends SQLiteOpenHelper {

	/**
	 * Used for ContactManager lookups, for LogicManager.GetMyCode and to create the extra
	 * MessageManager instances that nested queries run on.
	 */
	Context context;
	public MessageManager(Context context) {
		super(context, "obrilio.db", null, 1);
		this.context = context;
	}

	/**
	 * Creates nothing, so the messages table and its columns must already exist in obrilio.db
	 * before any query here runs; otherwise the queries throw and the catch blocks return null, 0
	 * or false.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * The constructor always passes version 1, so this runs only once that number is raised; it
	 * then leaves the table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


    /**
     * Shared by every method and overwritten on each call; nested reads go through new
     * MessageManager instances, so closing their own database leaves open the one an outer cursor
     * is still reading.
     */
    SQLiteDatabase db;
	public Message addMessage(Message msg){
		// insert reports a failed row as -1 instead of throwing, so msg can come back with id -1;
		// the catch returns null only for other exceptions. On success id holds the new _id, which
		// updateMessage and deleteMessage match on.
		db = this.getWritableDatabase();
		try {
			long id = db.insert("messages", MessageContract.COLUMN_NAME_NULLABLE, putValuesMessage(msg));
			msg.id = id;
		} catch (Exception e) {
			msg = null;
		}finally{
			db.close();
		}
		return msg;
	}

	public Message getMessage(long id){
		db = this.getReadableDatabase();
		try {
			// When no row has this _id, moveToFirst returns false and the first getter in
			// getFillMessage throws, so the catch returns null.
			Cursor cursor = db.query("messages", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				Message message = getFillMessage(cursor);
				return message;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}finally{
			db.close();
		}
	}


	/**
	 * Builds a full Message from the current row, including its Contact looked up by source and
	 * its comment tree. read, sync and favorite go in as ContentValues booleans, which SQLite
	 * keeps as 1 or 0; only the string "1" sets a flag, and null or "0" leave the default from new
	 * Message().
	 */
	private Message getFillMessage(Cursor cursor) {
		Message message = new Message();
		message.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		message.from = cursor.getString(cursor.getColumnIndexOrThrow("source"));
		message.to = cursor.getString(cursor.getColumnIndexOrThrow("destination"));
		message.text = cursor.getString(cursor.getColumnIndexOrThrow("body"));
		message.attachs = cursor.getString(cursor.getColumnIndexOrThrow("attachs"));
		message.dateSend = cursor.getString(cursor.getColumnIndexOrThrow("datecreate"));
		message.dateRecieve = cursor.getString(cursor.getColumnIndexOrThrow("dateupdate"));
		message.position  = cursor.getString(cursor.getColumnIndexOrThrow("position"));
		message.parent = cursor.getLong(cursor.getColumnIndexOrThrow("parent"));
		String read = cursor.getString(cursor.getColumnIndexOrThrow("read"));
		if(read!=null&&read.equals("1"))
			message.read = true;
		String sync = cursor.getString(cursor.getColumnIndexOrThrow("sync"));
		if(sync!=null&&sync.equals("1"))
			message.sync = true;
		String fav = cursor.getString(cursor.getColumnIndexOrThrow("favorite"));
		if(fav!=null&&fav.equals("1"))
			message.favorite = true; 
		message.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		ContactManager contactdb = new ContactManager(context);
		message.contact = contactdb.getContactbyCode(message.from); 
		// Loads the type 2 rows whose parent is this _id, oldest first. Each of them passes
		// through this method too, so every comment level below the row is loaded. An id of 0 or
		// -1 removes the parent filter in getAllMessagesByType.
		message.comments = new MessageManager(context).getAllMessagesByType(2, message.id, true);
		message.action = cursor.getInt(cursor.getColumnIndexOrThrow("action"));
		message.securetime = cursor.getInt(cursor.getColumnIndexOrThrow("securetime"));
		message.countLikes  = cursor.getInt(cursor.getColumnIndexOrThrow("countlikes")); 
		return message;
	}


	/**
	 * Walks type 0 rows newest first and keeps the first row seen per sender, so each entry is
	 * that sender's latest message. Rows from the own code and rows whose contact is null are
	 * skipped; a skipped sender is not recorded, so its older rows are tested again.
	 */
	public List<Message> getAllPrivateMessages() { 
		List<Message> list = null;
		db = this.getWritableDatabase();
		try {
			list = new ArrayList<Message>();
			String table = "messages";
			String[] columns = null;
			String orderBy = "_id DESC";
			String where = "type=0"; 
			String[] whereArgs = null;
			Cursor cursor  = db.query(table, columns, where, whereArgs, null, null, orderBy);
			ArrayList<String> contacts = new ArrayList<String>();
			String mymail = LogicManager.GetMyCode(context);
			ContactManager cm = new ContactManager(context);

			while(cursor.moveToNext()) {
				Message message = getFillMessage(cursor);
				// Example: rows _id 9 from A, 7 from A and 5 from B give [9, 5]; 7 is dropped
				// because A was recorded at 9.
				if(!contacts.contains(message.from)&&!message.from.equals(mymail)&&message.contact!=null){
					contacts.add(message.from);
					list.add(message);
				}
			}
		}catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * Runs the same newest-first walk over rows whose type equals virtualtype, and also takes rows
	 * the own account sent. A count above 0 caps the list; 0 or less returns every match. With
	 * type 0, senders and recipients share one seen list, so each party appears once, through its
	 * newest row.
	 */
	public List<Message> getRecentMessages(int count, int virtualtype) { 
		List<Message> list = null;
        db = this.getWritableDatabase();
		try {
			list = new ArrayList<Message>();
            String table = "messages";
            String[] columns = null;
            String orderBy = "_id DESC";
            String where = "type="+virtualtype; 
            String[] whereArgs = null;
			Cursor cursor  = db.query(table, columns, where, whereArgs, null, null, orderBy);
			ArrayList<String> contacts = new ArrayList<String>();
			String mymail = LogicManager.GetMyCode(context); 
			ContactManager cm = new ContactManager(context);
 
		     
	        //el mensaje mas reciente de cada contacto
			while(cursor.moveToNext()) {
				
				Message message = getFillMessage(cursor);
				// Incoming rows must be addressed to the own code. The sender is recorded only
				// when a contact was found.
				if(!contacts.contains(message.from)&&!message.from.equals(mymail)&&message.to.equals(mymail)){
					if(message.contact!=null){
						contacts.add(message.from); 
						list.add(message); 
					}
					
				}else 
					if(message.from.equals(mymail)){
	 				// Here the contact is resolved from the recipient, because the contact
	 				// getFillMessage set came from the sender, which is the own code.
	 				if(virtualtype==0&&!contacts.contains(message.to)){
	 					contacts.add(message.to); 
	 					message.contact = cm.getContactbyCode(message.to);				 
	 					if(message.contact!=null){
	 						message.text = "Tú: " + message.text;
	 						list.add(message); 
	 					}
	 
	 				}else if(virtualtype==1){
	 					contacts.add(message.to); 
	 					message.contact = cm.getContactbyCode(message.from);				 
	 					if(message.contact!=null){
	 						message.text = "Tú: " + message.text;
	 						list.add(message); 
	 					}
	 
	 				}
				}
				// Checked after each row, so the list never grows past count. With count 3 the
				// walk stops as soon as the third entry is added.
				if(count>0&&list.size()==count) break;
			}
		} catch (Exception e) {
			list = null;
		}finally { 
			db.close();
		}
		return list;
	}
 
	/**
	 * Rewrites every mapped column of the row whose _id is msg.id. Returns the number of rows
	 * changed: 1 on a match, 0 when none matches or an exception is caught.
	 */
	public int updateMessage(Message msg){
		db = this.getWritableDatabase();
		try {
			return db.update("messages", putValuesMessage(msg), "_id=?", new String[]{String.valueOf(msg.id)});  
		} catch (Exception e) {
			return 0;
		}finally{
			db.close();
		}
	}

	/**
	 * Serves both insert and update. _id is left out, so update never changes it, and contact,
	 * comments and countComments are not stored. The booleans are read back as "1" or "0", which
	 * both getFillMessage overloads test for.
	 */
	private ContentValues putValuesMessage(Message msg) {
		ContentValues values = new ContentValues();
		values.put("source", msg.from); 
		values.put("destination", msg.to);
		values.put("body", msg.text);
		values.put("attachs", msg.attachs);
		values.put("datecreate", msg.dateSend);
		values.put("dateupdate", msg.dateRecieve);
		values.put("position", msg.position);
		values.put("read", msg.read);
		values.put("sync", msg.sync);
		values.put("type", msg.type);
		values.put("parent", msg.parent);
		values.put("action", msg.action);
		values.put("securetime", msg.securetime);
		values.put("favorite", msg.favorite);
		values.put("countlikes", msg.countLikes); 
		return values;
	}

	/**
	 * Returns true whenever delete does not throw, even when no row had this id. Rows whose parent
	 * is this id stay; deleteAllChildren removes those.
	 */
	public boolean deleteMessage(long id) {
		db = this.getWritableDatabase();
		try {
			db.delete("messages", "_id = ?", new String[]{String.valueOf(id)});
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}

	}

	/**
	 * Uses a local database reference instead of the shared field and leaves both it and the
	 * cursor open, so the caller must close the cursor.
	 */
	public Cursor getMessageCursor(){
		String selectQuery = "SELECT * FROM messages";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		return cursor;
	}

	/**
	 * Returns every row of any type whose source equals the argument exactly, in the order SQLite
	 * gives without ORDER BY, each one fully built with its comments.
	 */
	public List<Message> getMessagesByNumber(String phonenumber) {

		List<Message> list = null;
		db = this.getWritableDatabase();
		try {
			list = new ArrayList<Message>();
			String table = "messages";
			String[] columns = null;
			String selection = "source=?";
			String[] selectionArgs = {phonenumber};
			String group = null;
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			while(cursor.moveToNext()) list.add(getFillMessage(cursor));
		} catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	}
 
	/**
	 * Collects type 0 and type 3 rows that passed between the own account and phonenumber, in both
	 * directions. Source and destination are compared in Java, so the match can ignore case.
	 */
	public List<Message> getAllMessagesFromTo(String phonenumber) {

		List<Message> list = null;
		db = this.getWritableDatabase();
		try {
			list = new ArrayList<Message>();
			String table = "messages";
			String[] columns = null;
			String selection = "type=? OR type=?";
			String[] selectionArgs = {String.valueOf(0), String.valueOf(3)};
			String group = null;
			String filter = null;
			String sortOrder = null;
			String myaccount = LogicManager.GetMyCode(context);
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			while(cursor.moveToNext()){
				boolean validmessage = false;
				String to = cursor.getString(cursor.getColumnIndexOrThrow("destination"));
				String from = cursor.getString(cursor.getColumnIndexOrThrow("source"));
				// Incoming rows need a case-insensitive exact sender and the own account as
				// recipient. Outgoing rows only need destination to contain phonenumber,
				// case-sensitively, so "123" also matches "91234".
				if(phonenumber.equalsIgnoreCase(from) && to.equalsIgnoreCase(myaccount))
					validmessage = true;
				else if (to.contains(phonenumber) && from.equalsIgnoreCase(myaccount))
					validmessage = true;
				if(validmessage) list.add(getFillMessage(cursor));
			} 
		} catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * Lists rows of one type that the own account sent or received, ordered by _id as asc chooses,
	 * and stops at 100 kept rows. parentid 0 or -1 drops the parent filter; any other value keeps
	 * only the direct children of that row, which is how getFillMessage loads comments.
	 */
	public List<Message> getAllMessagesByType(int typemessage, long parentid, boolean asc){
		List<Message> list = null;
		db = this.getWritableDatabase();
		try {
			list = new ArrayList<Message>();
			String parentquery = "";
			if(parentid!=0&&parentid!=-1)
				parentquery = " AND parent="+parentid;
			String table = "messages";
			String[] columns = null;
			String selection = "type=" +typemessage + parentquery ;
			String[] selectionArgs = null;
			String group = null;
			String filter = null; 
			String sortOrder = (asc) ? "_id ASC" :  "_id DESC";
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			String account = LogicManager.GetMyCode(context);
			while(cursor.moveToNext()){
				Message message = getFillMessage(cursor);
				if(message.from.equals(account)||message.to.equals(account)){
					// At parentid 0 the ascending comment list from getFillMessage is replaced by
					// a newest-first one. Types 8 and 9 then replace it again with type 10
					// children, whatever parentid is.
					if(parentid==0)
						message.comments = new MessageManager(context).getAllMessagesByType(2, message.id, false);
					if(typemessage==8 || typemessage==9 ){
						message.comments = new MessageManager(context).getAllMessagesByType(10, message.id, false);
					} 
					list.add(message);
					// Only rows that passed the account filter count toward the cap, so more than
					// 100 rows may be read.
					if(list.size()==100) break;
				}

			} 
		} catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	} 

	/**
	 * synce is compared as text with the stored 1 or 0, so 1 lists synced rows from that source, 0
	 * lists unsynced ones, and any other value matches nothing.
	 */
	public List<Message> getAllMessageToSync(String phonenumber, int synce) {

		List<Message> list = null;
		db = this.getWritableDatabase();
		try {
			list = new ArrayList<Message>();
			String table = "messages";
			String[] columns = null;
			String selection = "source=? AND sync=?";
			String[] selectionArgs = {phonenumber, String.valueOf(synce)};
			String group = null;
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			while(cursor.moveToNext()) list.add(getFillMessage(cursor));
		} catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	}


	/**
	 * Counts rows that match sync, type and source together, without building any Message.
	 */
	public int getCountMessageToSyncByTypeAccount(int synce, int type, String account) {

		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "sync=? AND type=?AND source=?";
			String[] selectionArgs = {String.valueOf(synce), String.valueOf(type), account};
			String group = null;
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			return cursor.getCount();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return 0;
	}


	/**
	 * Returns newest-first favorites of one type in which account is sender or recipient, ignoring
	 * case; the account test runs in Java after each row is fully built.
	 */
	public List<Message> getAllFavoriteMessages(int typemessage, String account) {

		List<Message> list = null;
		db = this.getWritableDatabase();
		try {
			list = new ArrayList<Message>();
			String table = "messages";
			String[] columns = null;
			String selection = "favorite=? AND type="+typemessage;
			String[] selectionArgs = {String.valueOf(1)};
			String group = null; 
			String filter = null;
			String sortOrder = "_id DESC"; 
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			while(cursor.moveToNext()){
				Message m = getFillMessage(cursor);
				if(m.from.equalsIgnoreCase(account) || m.to.equalsIgnoreCase(account))
					list.add(m);
			}

		} catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	}


	/**
	 * Adds two counts: favorites of the type received by account, then favorites of the type it
	 * sent. For type 5 the received count also takes types 11 to 14, but the sent count stays type
	 * 5 only. Example: one received type 12 favorite and one sent type 12 favorite give 1 + 0 = 1.
	 * A row with account in both columns counts twice.
	 */
	public int getCountFavoriteMessages(int typemessage, String account) {

		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "favorite=? AND destination=? AND type="+typemessage;
			if(typemessage==5){
				selection = "favorite=? AND destination=? AND (type="+typemessage+
						  " OR type=11" +
						  " OR type=12" +
						  " OR type=13" +
						  " OR type=14)";
			}
			String[] selectionArgs = {String.valueOf(1), account};
			String group = null; 
			String filter = null;
			String sortOrder = "_id DESC";
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			int r = cursor.getCount();
			// Reuses selectionArgs; its two placeholders line up with favorite and source just as
			// the first query's lined up with favorite and destination.
			selection = "favorite=? AND source=? AND type=" + typemessage;
			cursor = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			r += cursor.getCount();
			return r;
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return 0;
	}


	/**
	 * Returns every row, newest first; each goes through getFillMessage, so one contact lookup and
	 * one comment query run per row and per comment.
	 */
	public List<Message> getAllMessages() {
		List<Message> list = null;
		db = this.getWritableDatabase(); 
		try {
			list = new ArrayList<Message>();
			String table = "messages";
			String[] columns = null;
			String selection = null;
			String[] selectionArgs = null;
			String group = null;
			String filter = null;
			String sortOrder = "_id DESC";
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			while(cursor.moveToNext()) 
				list.add(getFillMessage(cursor)); 
		}catch (Exception e) { 
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * Counts rows of the type whose read is stored as 0 and that were sent to account.
	 */
	public int getCountUnreadMessages(int typemessage, String account) {

		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection =  "type=" +typemessage + " AND read=? AND destination=?";
			String[] selectionArgs = {String.valueOf(0), account};
			String group = null; 
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			return cursor.getCount();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return 0;
	}

	/**
	 * String.valueOf turns a null argument into the text "null", which then matches only a column
	 * holding that text.
	 */
	public int getCountUnreadMessagesFromTo(String from, String to) {

		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection =  "type=0 AND source=? AND destination=? AND read=?";
			String[] selectionArgs = {String.valueOf(from), String.valueOf(to), String.valueOf(0)};
			String group = null;
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			return cursor.getCount();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return 0;
	}


	/**
	 * Counts by stepping through the cursor, which gives the same number as getCount: all rows of
	 * any type whose source equals mail.
	 */
	public int getCountMessagesFrom(String mail) {
		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "source=?";
			String[] selectionArgs = {String.valueOf(mail)};
			String group = null;
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			int r=0;
			while(cursor.moveToNext()) r++;
			return r;
		} catch (Exception e) {
			db.close();
		} finally {
			db.close();
		}
		return 0;
	}


	/**
	 * Returns newest-first type 5 rows with this action that the own account sent or received;
	 * unlike getAllFavoriteMessages, this account match is case-sensitive.
	 */
	public List<Message> getAdsByType(int action) {
		List<Message> list = null;
		db = this.getWritableDatabase();
		try {
			list = new ArrayList<Message>();
			String table = "messages";
			String[] columns = null;
			String selection = "type=5 AND action="+action;
			String[] selectionArgs = null;
			String group = null;
			String filter = null; 
			String sortOrder = "_id DESC";
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			String account = LogicManager.GetMyCode(context);
			while(cursor.moveToNext()){
				Message message = getFillMessage(cursor);
				if(message.from.equals(account)||message.to.equals(account))
					list.add(message);

			} 
		} catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	} 
 

	/**
	 * Applies the same filter as getAdsByType to type 7 rows.
	 */
	public List<Message> getTaxiByType(int action) {
		List<Message> list = null;
		db = this.getWritableDatabase();
		try {
			list = new ArrayList<Message>();
			String table = "messages";
			String[] columns = null;
			String selection = "type=7 AND action="+action;
			String[] selectionArgs = null;
			String group = null;
			String filter = null; 
			String sortOrder = "_id DESC";
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			String account = LogicManager.GetMyCode(context);
			while(cursor.moveToNext()){
				Message message = getFillMessage(cursor);
				if(message.from.equals(account)||message.to.equals(account))
					list.add(message);

			} 
		} catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	} 
	
	/**
	 * Returns type 7 rows flagged favorite, newest first, limited in Java to the own account;
	 * action is not filtered.
	 */
	public List<Message> getTaxiByFree() {
		List<Message> list = null;
		db = this.getWritableDatabase();
		try {
			list = new ArrayList<Message>();
			String table = "messages";
			String[] columns = null;
			String selection = "type=7 AND favorite=1";
			String[] selectionArgs = null;
			String group = null;
			String filter = null; 
			String sortOrder = "_id DESC";
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			String account = LogicManager.GetMyCode(context);
			while(cursor.moveToNext()){
				Message message = getFillMessage(cursor);
				if(message.from.equals(account)||message.to.equals(account))
					list.add(message);

			} 
		} catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	} 


	/**
	 * Counts favorites with account on either side over types 0, 1 and 11 to 14. The OR counts a
	 * row once even when both columns equal account, unlike the typed overload.
	 */
	public int getCountFavoriteMessages(String account) {

		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "favorite=? AND (destination=? OR source=?)"+
												  "AND ("+
												  "type=0 OR "+ 
												  "type=1 OR "+
												  "type=12 OR "+
												  "type=14 OR "+
												  "type=13 OR "+
												  "type=11)"
												  ;
			String[] selectionArgs = {String.valueOf(1), account, account};
			String group = null; 
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			return cursor.getCount();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return 0;
	}

	/**
	 * Counts unread rows of type atype in which account is sender or recipient.
	 */
	public int getCountAdsByType(String account, int atype) {
		db = this.getWritableDatabase();
		try { 
			String table = "messages";
			String[] columns = null;
			String selection =  "type=? AND (source=? OR destination=?) AND read=?"  ;
			String[] selectionArgs = {String.valueOf(atype), account, account, String.valueOf(0)};
			String group = null; 
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			return cursor.getCount();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return 0;
	}


	/**
	 * Builds one Contact per distinct sender of unread type 0 rows sent to `to`, each carrying its
	 * own unread count. Seeding contactmail and `to` keeps that contact and the own code out. A
	 * sender without a contact is recorded as well, so it is looked up only once.
	 */
	public List<Contact> getContactUnreadMessages(String contactmail, String to) {
		List<Contact> list = null;
		db = this.getWritableDatabase();
		try {
			list = new ArrayList<Contact>();
			String table = "messages";
			String[] columns = null;
			String selection =  "read=? AND type=? AND destination=?"   ;
			String[] selectionArgs = {String.valueOf(0), String.valueOf(0), to};
			String group = null;
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			ContactManager cm = new ContactManager(context);
			List<String> fromadd = new ArrayList<String>(); 
			fromadd.add(contactmail);
			fromadd.add(to);
			while(cursor.moveToNext()) {
				String from = cursor.getString(cursor.getColumnIndexOrThrow("source")); 
				if(!fromadd.contains(from)){ 
					fromadd.add(from);
					Contact c = cm.getContactbyCode(from);
					if(c!=null) { 					
						// Runs on a new instance because getCountUnreadMessagesFromTo closes its
						// database in finally; on this instance it would close the database this
						// cursor reads.
						c.unReadMessages = new MessageManager(context).getCountUnreadMessagesFromTo(c.code, to);
						list.add(c);
					}
				}

			}
		} catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	}


	/**
	 * Counts rows from account with the given sync flag over every type;
	 * getCountMessageToSyncByTypeAccount narrows the same count to one type.
	 */
	public int getCountMessageToSync(int synce, String account) {
		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "sync=? AND source=?";
			String[] selectionArgs = {String.valueOf(synce), account};
			String group = null;
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			return cursor.getCount();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return 0;
	}


	/**
	 * Counts unread rows of the type, matched on destination for type 9 and on source for every
	 * other type.
	 */
	public int getcountMessagesByType(String account, int virtualtype) {
		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String columnname = "source";
			if(virtualtype==9) columnname = "destination";
			String selection = "type=? AND " + columnname + "=? AND read=?";
			String[] selectionArgs = {String.valueOf(virtualtype), account, String.valueOf(0)};
			String group = null;
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			return cursor.getCount();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return 0;
	}

	/**
	 * to must hold exactly one value, bound to destination. Grouping by source gives one row per
	 * sender of type 0 rows to that recipient. The database stays open for the cursor, which the
	 * caller closes.
	 */
	public Cursor getCursorChats(String[] to){
		db = this.getReadableDatabase();
		Cursor cursor  = db.query("messages", null, "type=0 AND destination=?", to, "source", null, "_id DESC", null);
		 
		return cursor;
	}

	/**
	 * Takes only a Cursor and a Context. It always sets identity, text, flags, dates, type and
	 * Contact, but never the comment list. With full it also sets position, countLikes and a
	 * comment count; without it those keep their defaults, and only the contact lookup queries the
	 * database.
	 */
	public static Message getFillMessage(Cursor cursor, boolean full, Context context) {
		Message message = new Message();
		message.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		message.from = cursor.getString(cursor.getColumnIndexOrThrow("source"));
		message.to = cursor.getString(cursor.getColumnIndexOrThrow("destination"));
		message.text = cursor.getString(cursor.getColumnIndexOrThrow("body")); 
		message.attachs = cursor.getString(cursor.getColumnIndexOrThrow("attachs"));
		String read = cursor.getString(cursor.getColumnIndexOrThrow("read"));
		if(read!=null&&read.equals("1"))
			message.read = true;
		String sync = cursor.getString(cursor.getColumnIndexOrThrow("sync"));
		if(sync!=null&&sync.equals("1"))
			message.sync = true; 
		message.action = cursor.getInt(cursor.getColumnIndexOrThrow("action"));
		ContactManager contactdb = new ContactManager(context);
		message.contact = contactdb.getContactbyCode(message.from); 
		message.dateSend = cursor.getString(cursor.getColumnIndexOrThrow("datecreate"));
		message.dateRecieve = cursor.getString(cursor.getColumnIndexOrThrow("dateupdate"));
		message.securetime = cursor.getInt(cursor.getColumnIndexOrThrow("securetime"));
		message.parent  = cursor.getLong(cursor.getColumnIndexOrThrow("parent"));
		String fav = cursor.getString(cursor.getColumnIndexOrThrow("favorite"));
		if(fav!=null&&fav.equals("1"))
			message.favorite = true;
		message.type = cursor.getInt(cursor.getColumnIndexOrThrow("type")); 

		if(full){
			message.position  = cursor.getString(cursor.getColumnIndexOrThrow("position"));
			// Uses a new instance, so getCountComment closing its own database leaves the caller's
			// cursor readable.
			MessageManager mm = new MessageManager(context);
			// Types 8, 9, 16, 17, 19 and 20 count type 10 children; every other type counts type
			// 2. Example: a type 16 row with _id 40 gets the number of type 10 rows whose parent
			// is 40.
			if(message.type==8||
				message.type==9||
				message.type==16||
				message.type==19 ||
				message.type==17||
				message.type==20)
				message.countComments = mm.getCountComment(10, message.id);
			else message.countComments = mm.getCountComment(2, message.id);
			message.countLikes  = cursor.getInt(cursor.getColumnIndexOrThrow("countlikes")); 		
		}
		return message;
	}

	/**
	 * Returns type 0 rows in both directions between the two codes, oldest first, with the
	 * database left open for the caller's cursor.
	 */
	public Cursor getCursorChatsByContacts(String mail, String mailcontact){
		db = this.getReadableDatabase();
		Cursor cursor  = db.query("messages", null, "type=0" +
																	" AND ((source=? AND destination=?)"+ 
																	" OR (source=? AND destination=?))", 
																	new String[] {mail, mailcontact, mailcontact, mail},  null, null, "_id ASC", null);
		return cursor;
	}
	
	/**
	 * Passes the caller's projection, selection and sort straight to a query on messages; a null
	 * projection returns every column, and the caller closes the cursor.
	 */
	public Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sortOrder){
		db = this.getReadableDatabase();
		Cursor cursor  = db.query("messages", projection, selection, 
															selectionArgs,  null, null, sortOrder);
		return cursor;
	}
	
	
	
	/**
	 * Counts rows of this type whose parent equals the given id; both ints are built into the SQL.
	 */
	public int getCountComment(int typemessage, long parent){

		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "type=" + typemessage + " AND parent=" + parent;
			String[] selectionArgs = null;
			String group = null;
			String filter = null;
			String sortOrder =  null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			return cursor.getCount();
		} catch (Exception e) {
		}finally {
			db.close();
		}
		return 0;

	}
   

	/**
	 * Maps a category group to an inclusive range of ads.category: 11 to 18..39, 12 to 0..17, 13
	 * to 42..48 and 14 to 49..54. Any other group gives false. Example: group 12 accepts 17 but
	 * not 18.
	 */
	private boolean isValidAdsByCategory(Ads ads, int category){
		boolean isvalid = false;
		switch (category) {
		case 11:
			if(ads.category>=18 &&ads.category<=39) isvalid = true;
			break;
		case 12:
			if(ads.category>=0 &&ads.category<=17) isvalid = true;
			break;
		case 13:
			if(ads.category>=42 &&ads.category<=48) isvalid = true;
			break;
		case 14:
			if(ads.category>=49 &&ads.category<=54) isvalid = true;
			break;
		default:
			break;
		}
		return isvalid;
	}



	/**
	 * Returns the first type 10 child of parent that is flagged favorite. With several matches and
	 * no ORDER BY, the row is whichever SQLite returns first; with none, the getters throw and the
	 * catch returns null.
	 */
	public Message getOfferAcceptMessage(long parent){

		db = this.getReadableDatabase();
		try {
			String selection = "type=10 AND parent="+parent
					+" AND favorite=?";



			Cursor cursor = db.query("messages", null, selection,new String[]{String.valueOf(1)}, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				Message message = getFillMessage(cursor);
				return message;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}finally{
			db.close();
		}
	}


	/**
	 * Builds the type 0 conversation list, newest first, with one entry per other party. source
	 * and destination are read before a Message is built, so the full build runs only for rows
	 * that may be kept. Outgoing entries carry the recipient's contact and a text prefix.
	 */
	public List<Message> getListChats() {
		List<Message> list = null;
		db = this.getWritableDatabase();
		try {
			ContactManager cm = new ContactManager(context);
			list = new ArrayList<Message>();
			String table = "messages";
			String[] columns = null;
			String orderBy = "_id DESC";
			String where = "type=0"; 
			String[] whereArgs = null;
			Cursor cursor  = db.query(table, columns, where, whereArgs, null, null, orderBy);
			ArrayList<String> contacts = new ArrayList<String>();
			String mymail = LogicManager.GetMyCode(context);
			while(cursor.moveToNext()) {
				String from = cursor.getString(cursor.getColumnIndexOrThrow("source"));
				String to = cursor.getString(cursor.getColumnIndexOrThrow("destination"));
				if(!contacts.contains(from) && !from.equals(mymail) && to.equals(mymail)){
					Message message = getFillMessage(cursor);
					if(message.contact!=null){
						contacts.add(message.from); 
						if(message.contact!=null) list.add(message);
					}
					
				} 
				else if(from.equals(mymail) && !contacts.contains(to)){ 
						contacts.add(to); 					
						Message message = getFillMessage(cursor);
						if(!message.to.isEmpty()){
							message.contact = cm.getContactbyCode(message.to); 
						if(message.contact!=null){
							message.text = "Yo: " + message.text;
							list.add(message);
						}
							
						}
					}
			}
		}catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	}

	/**
	 * Deletes only rows whose parent is adsid. The adsid row itself and deeper descendants stay.
	 * Exceptions are swallowed, so a failure partway through leaves some children deleted.
	 */
	public void deleteAllChildren(long adsid) {
		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "parent=" +adsid; 
			String[] selectionArgs = null;
			String group = null;
			String filter = null;
			String sortOrder = null; 
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			// The ids are read first: each delete closes the database that the cursor reads.
			List<Long> ids = new ArrayList<Long>();
			while(cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				ids.add(id);
			}
			cursor.close();
			for (long id : ids)
				deleteMessage(id);
			
		}catch (Exception e) {
		} finally {
			db.close();
		}
	}


	/**
	 * Returns true when at least one type 21 row has this source, and false when none does or the
	 * query throws.
	 */
	public boolean findDestacado(String contact) {
		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "type=21 AND source=?";
			String[] selectionArgs = {contact};
			String group = null;
			String filter = null;
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			int r = cursor.getCount();
			if(r>0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return false;
	}



	/**
	 * Returns up to 7 Destacado objects made from the text of the newest type 12 rows, each row
	 * fully built just to read its text. Example: 10 rows give the 7 with the highest _id.
	 */
	public List<Destacado> getListDestacado() {
		List<Destacado> list = null;
		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "type=12";
			String[] selectionArgs = null;
			String group = null;
			String filter = null; 
			String sortOrder = "_id DESC";
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder);
			list = new ArrayList<Destacado>();
			int r = 0;
			// moveToNext runs before the r<7 test, so after the seventh item the loop ends without
			// building an eighth Message.
			while(cursor.moveToNext() && r<7) {
				Message m = getFillMessage(cursor);
				Destacado d = new Destacado(m.text);
				list.add(d);
				r++;
			}
		} catch (Exception e) {
			list = null;
			db.close();
		} finally {
			db.close();
		}
		return list;
	}


	/**
	 * Returns an open cursor over type 21 rows, newest first, for the caller to close. It returns
	 * null only if the query throws.
	 */
	public Cursor getCursorDestacado() {
		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "type=21";
			String[] selectionArgs = null;
			String group = null;
			String filter = null; 
			String sortOrder = "_id DESC";
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder); 
			return cursor;
		} catch (Exception e) {
		} 
		 return null;
	}

	/**
	 * Counts type 21 rows, the set that findDestacado and getCursorDestacado read, not the type 12
	 * set that countDestacado counts.
	 */
	public int getCountDestacado() {
		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "type=21";
			String[] selectionArgs = null;
			String group = null;
			String filter = null; 
			String sortOrder = null;
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder); 
			return cursor.getCount();
		} catch (Exception e) {
		} 
		 return 0;
	}


	/**
	 * Returns the Destacado at zero-based pos in the newest-first type 12 list, or null when pos
	 * is negative or past the last row. There is no cap of 7. Example: with 2 rows, pos 1 is the
	 * older one and pos 2 gives null.
	 */
	public Destacado getDestacado(int pos) {
		Destacado destacado = null;
		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "type=12";
			String[] selectionArgs = null;
			String group = null;
			String filter = null; 
			String sortOrder = "_id DESC";
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder); 
			List <Destacado> deList  =   new ArrayList<Destacado>(); 
			int r = 0;
			while(cursor.moveToNext()) { 
				// r is compared before it is incremented, so the first row matches pos 0.
				if(r++==pos) {
					Message m = getFillMessage(cursor);
					destacado = new Destacado(m.text); 
					break;
				}
			}
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return destacado;
	}

	/**
	 * Counts type 12 rows, the same set that getListDestacado and getDestacado read, but without
	 * the cap of 7.
	 */
	public int countDestacado() {
		db = this.getWritableDatabase();
		try {
			String table = "messages";
			String[] columns = null;
			String selection = "type=12";
			String[] selectionArgs = null;
			String group = null;
			String filter = null; 
			String sortOrder = "_id DESC";
			Cursor cursor  = db.query(table, columns, selection, selectionArgs, group, filter, sortOrder); 
			int r = cursor.getCount();
			return r;
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return 0;
	}


}
