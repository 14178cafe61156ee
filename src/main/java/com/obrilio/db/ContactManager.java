/*
 * Stores and reads contact rows in the "contacts" table of the SQLite database "obrilio.db",
 * mapping each row to a Contact through fillContact (or the static getFillContact for
 * caller-supplied cursors). Each method opens a handle, keeps it in the shared db field, runs one
 * insert, update, delete or query, and mostly closes the handle in a finally block before
 * returning. Methods that return a Cursor leave their handle open so the cursor stays readable.
 * onCreate and onUpgrade do nothing, so this class never creates or alters the table. Most methods
 * catch exceptions and return null, false or 0 instead of throwing.
 */
package com.obrilio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obrilio.contract.ContactContract;
import com.obrilio.data.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactManager extends SQLiteOpenHelper {

	/**
	 * Overwritten by every method that opens the database, so it only ever refers to the most
	 * recently opened handle.
	 */
	private SQLiteDatabase db;
	/**
	 * Needed to build MessageManager for unread counts and to pass to FileServer when logging
	 * update failures.
	 */
	Context context;

	/**
	 * Schema version 1 with a null cursor factory, so queries return the default SQLite cursors.
	 */
	public ContactManager(Context context) {
		super(context, "obrilio.db", null,
				1);
		this.context = context;
	}

	/**
	 * Closes only the handle last stored in db; handles opened and already closed by earlier calls
	 * are not tracked.
	 */
	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Writes every Contact field to its column, including the contactssend field into the
	 * "contactsend" column. insert returns the new row id, or -1 when the insert fails without
	 * throwing. The same Contact object comes back with that id set, or null if an exception was
	 * thrown.
	 */
	public Contact addContact(Contact contact) {
		db = this.getWritableDatabase();
		try {

			// crear registro
			ContentValues values = new ContentValues();
			values.put("name", contact.name);
			values.put("number", contact.number);
			values.put("mail", contact.mail);
			values.put("position", contact.position);
			values.put("type",
					contact.type);
			values.put("datecreate", contact.datecreate);
			values.put("dateupdate", contact.dateupdate);
			values.put("sync", contact.sync);
			values.put("photo", contact.photo);
			values.put("action", contact.action);
			values.put("sendpublic",
					contact.sendpublic);
			values.put("contactsend",
					contact.contactssend);
			values.put("sex", contact.sex);
			values.put("state", contact.state);
			values.put("birthday", contact.birthday);
			values.put("likes", contact.likes);
			values.put("account", contact.account);
			values.put("mycontactsonline", contact.mycontactsonline);
			values.put("code", contact.code);

			// guardar
			long id = db.insert("contacts",
					ContactContract.COLUMN_NAME_NULLABLE, values);
			contact.id = id;
		} catch (Exception e) {
			contact = null;
		} finally {
			db.close();
		}
		return contact;
	}

	// get single contact
	public Contact getContact(long contactId) {
		db = this.getReadableDatabase();
		Contact contact = null;
		Cursor cursor = null;
		try {

			// query
			cursor = db.query("contacts", null, // select
																			// all
					"_id=?", new String[] {
							String.valueOf(contactId) }, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();

				contact = fillContact(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
			db.close();
		}

		return contact;
	}

	// check exist contact
	public boolean existContact(long contactId) {
		db = this.getReadableDatabase();
		boolean toreturn = false;
		try {

			// query
			Cursor cursor = db.query("contacts", null, // select
																			// all
					"_id=?", new String[] {
							String.valueOf(contactId) }, null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					toreturn = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
		} finally {
			db.close();
		}

		return toreturn;
	}

	// get all contacts
	public List<Contact> getAllContacts(String account, int type) {
		List<Contact> contacts = new ArrayList<Contact>();
		db = this.getWritableDatabase();
		try {

			// query
			String[] columns = null;
			String orderBy = "name"
					+ " COLLATE NOCASE ASC";
			String selection = "account" + "=?";
			if(type!=0){
				selection += " AND " + "type"+ "=?";
			}
			String[] selectionargs = type != 0 ? new String[]{account,String.valueOf(type)} : new String[]{account};
			Cursor cursor = db.query("contacts", columns,
					selection, selectionargs, null, null, orderBy);

			MessageManager mm = new MessageManager(context);
			while (cursor.moveToNext()) {

				// fill and add
				Contact contact = fillContact(cursor);

				// Skips the row whose code equals the account ignoring case, so the account's own
				// entry is not listed; a null code throws and the whole result becomes null.
				if (!contact.code.equalsIgnoreCase(account)) {

					// Cargar mensajes sin leer
					int unreadmessages = mm.getCountUnreadMessagesFromTo(
							contact.code, account);
					contact.unReadMessages = unreadmessages;
					contacts.add(contact);

				}

			}
		} catch (Exception e) {
			contacts = null;
		} finally {
			db.close();
		}

		return contacts;
	}

	// update contact
	public int updateContact(Contact contact) {
		db = this.getWritableDatabase();
		try {
			// crear registro
			ContentValues values = new ContentValues();
			values.put("name", contact.name);
			values.put("number", contact.number);
			values.put("mail", contact.mail);
			values.put("position", contact.position);
			values.put("type",
					contact.type);
			values.put("datecreate", contact.datecreate);
			values.put("dateupdate", contact.dateupdate);
			values.put("sync", contact.sync);
			values.put("photo", contact.photo);
			values.put("action", contact.action);
			values.put("sendpublic",
					contact.sendpublic);
			values.put("contactsend",
					contact.contactssend);
			values.put("sex", contact.sex);
			values.put("state", contact.state);
			values.put("birthday", contact.birthday);
			values.put("likes", contact.likes);
			values.put("account", contact.account);
			values.put("mycontactsonline", contact.mycontactsonline);
			values.put("code", contact.code);

			// actualizar
			int result = db.update("contacts", values,
					"_id=?",
					new String[] { String.valueOf(contact.id) });

			return result;
		} catch (Exception e) {
			FileServer.saveException("ContacManagerUpdateContact", e.toString(), context);
			return 0;
		} finally {
			db.close();
		}

	}

	// delete contact
	public boolean deleteContact(long contactId) {
		db = this.getWritableDatabase();
		try {
			// borrar
			db.delete("contacts", "_id"
					+ " = ?", new String[] { String.valueOf(contactId) });
		} catch (Exception e) {
			return false;
		} finally {
			db.close();
		}
		return true;
	}

	// get contact cursor
	public Cursor getContactCursor() {
		String selectQuery = "SELECT * FROM " + "contacts";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		return c;
	}

	// get contact by code
	public Contact getContactbyCode(String code) {
		db = this.getWritableDatabase();
		try {
			// query
			String[] columns = null;
			String selection = "code" + "=?";
			String[] selectionargs = new String[] { code };
			String groupBy = null;
			String having = null;
			String orderBy = null;
			Cursor cursor = db.query("contacts", columns,
					selection, selectionargs, groupBy, having, orderBy);

			if (cursor.moveToFirst()) {

				// fill
				Contact contact = fillContact(cursor);
				return contact;

			}
		} catch (Exception e) {
		} finally {
			db.close();
		}

		return null;

	}

	/**
	 * Every column is read by name with getColumnIndexOrThrow, so the cursor must include all of
	 * them; a query with a column list would make this throw. sync and sendpublic become true only
	 * when the stored text is exactly "1", otherwise they keep the Contact defaults.
	 * unReadMessages is not set here.
	 */
	private Contact fillContact(Cursor cursor) {

		Contact contact = new Contact();
		contact.id = cursor.getLong(cursor
				.getColumnIndexOrThrow("_id"));
		
		// names
				contact.name = cursor.getString(cursor
						.getColumnIndexOrThrow("name"));
		
		//numero
		contact.number = cursor.getString(cursor
				.getColumnIndexOrThrow("number"));
		
		//mail
		contact.mail = cursor.getString(cursor
				.getColumnIndexOrThrow("mail"));

		
		contact.position = cursor.getString(cursor
				.getColumnIndexOrThrow("position"));

		int columnIndexTypeStatus = cursor
				.getColumnIndexOrThrow("type");
		contact.type = cursor.getInt(columnIndexTypeStatus);

		contact.datecreate = cursor.getString(cursor
				.getColumnIndexOrThrow("datecreate"));

		contact.dateupdate = cursor.getString(cursor
				.getColumnIndexOrThrow("dateupdate"));

		String syncstring = cursor.getString(cursor
				.getColumnIndexOrThrow("sync"));
		if (syncstring != null) {
			if (syncstring.equals("1")) {
				contact.sync = true;
			}
		}

		String sendpublic = cursor
				.getString(cursor
						.getColumnIndexOrThrow("sendpublic"));
		if (sendpublic != null) {
			if (sendpublic.equals("1")) {
				contact.sendpublic = true;
			}
		}

		contact.photo = cursor.getString(cursor
				.getColumnIndexOrThrow("photo"));
		contact.action = cursor.getInt(cursor
				.getColumnIndexOrThrow("action"));
		contact.contactssend = cursor
				.getString(cursor
						.getColumnIndexOrThrow("contactsend"));

		// information
		contact.sex = cursor.getString(cursor
				.getColumnIndexOrThrow("sex"));
		contact.state = cursor.getString(cursor
				.getColumnIndexOrThrow("state"));
		contact.birthday = cursor.getString(cursor
				.getColumnIndexOrThrow("birthday"));
		contact.likes = cursor.getString(cursor
				.getColumnIndexOrThrow("likes"));
		contact.account = cursor.getString(cursor
				.getColumnIndexOrThrow("account"));
		contact.code = cursor.getString(cursor
				.getColumnIndexOrThrow("code"));
		contact.mycontactsonline = cursor.getString(cursor
				.getColumnIndexOrThrow("mycontactsonline"));

		return contact;

	}

	/**
	 * Only type 1 rows of the account are read. A row is kept when its mail is non-empty and
	 * differs from tocontact ignoring case, so passing a contact's mail leaves that contact out.
	 * Returns null on error.
	 */
	public List<Contact> getContactsToSuggest(String tocontact, String account) {
		db = this.getWritableDatabase();
		try {
			List<Contact> list = new ArrayList<Contact>();
			String[] columns = null;
			String orderBy = "type" + " ASC";
			String selection = "account"
					+ "=? AND "+"type"
					+ "="+1;
			String[] selectionargs = new String[] { account };
			Cursor cursor = db.query("contacts", columns,
					selection, selectionargs, null, null, orderBy);
			while (cursor.moveToNext()) {
				String mail = cursor
						.getString(cursor
								.getColumnIndexOrThrow("mail"));
				if(!TextUtils.isEmpty(mail)){
					if (!mail.equalsIgnoreCase(tocontact)) {
						Contact contact = fillContact(cursor);
						list.add(contact);
					}
				}
			}
			return list;
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return null;
	}

	/**
	 * typecontact is an int concatenated into the selection, so only the account is a bound
	 * argument. Unlike getAllContacts, the account's own entry is not skipped; every row gets an
	 * unread count.
	 */
	public List<Contact> getContactByType(int typecontact, String account) {
		db = this.getWritableDatabase();
		try {
			List<Contact> list = new ArrayList<Contact>();

			// query
			String[] columns = null;
			String orderBy = "name"
					+ " COLLATE NOCASE ASC";
			String selection = "account"
					+ "=? AND " + "type"
					+ "=" + typecontact;
			String[] selectionargs = new String[] { account };
			Cursor cursor = db.query("contacts", columns,
					selection, selectionargs, null, null, orderBy);
			MessageManager mm = new MessageManager(context);
			while (cursor.moveToNext()) {
				Contact contact = fillContact(cursor);
				int unreadmessages = mm.getCountUnreadMessagesFromTo(
						contact.code, account);
				contact.unReadMessages = unreadmessages;
				list.add(contact);
			}
			return list;
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return null;
	}

	/**
	 * Selects the account's rows whose sync column equals "0", then drops rows with a null or
	 * empty code before mapping them.
	 */
	public List<Contact> getAllContactsToSync(String account) {
		db = this.getWritableDatabase();
		try {
			List<Contact> list = new ArrayList<Contact>();

			// query
			String[] columns = null;
			String orderBy = null;
			String selection = "account"+"=? AND "+"sync"
					+ "=?";
			String[] selectionargs = new String[] { account,String.valueOf(0)};
			Cursor cursor = db.query("contacts", columns,
					selection, selectionargs, null, null, orderBy);

			while (cursor.moveToNext()) {
				String mobile = cursor.getString(cursor.getColumnIndexOrThrow("code"));
				if(!TextUtils.isEmpty(mobile)){
				Contact contact = fillContact(cursor);
				list.add(contact);}
			}
			return list;
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return null;
	}

	/**
	 * Same sync=0 filter as getAllContactsToSync but without the empty-code check, so this count
	 * can be larger than that list's size.
	 */
	public int getCountContactsToSync(String account) {
		db = this.getWritableDatabase();
		String[] columns = null;
		String orderBy = null;
		try {
			// query
			String selection = "account"+"=? AND "+"sync"
					+ "=0";
			String[] selectionargs = new String[] {account};
			Cursor cursor = db.query("contacts", columns,
					selection, selectionargs, null, null, orderBy);
			return cursor.getCount();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return 0;
	}

	/**
	 * Both synce and type are concatenated into the selection; results are ordered by mail
	 * ascending.
	 */
	public List<Contact> getAllContactsByTypeAndSync(int type, int synce, String account) {
		db = this.getWritableDatabase();
		try {
			List<Contact> list = new ArrayList<Contact>();

			// query
			String[] columns = null;
			String orderBy = "mail" + " ASC";
			String selection = "account"+"=? AND "+"sync" + "=" + synce+" AND "+"type"+"="+type;
			String[] selectionargs = new String[]{account};
			Cursor cursor = db.query("contacts", columns,
					selection, selectionargs, null, null, orderBy);
			while (cursor.moveToNext()) {
				Contact contact = fillContact(cursor);
				list.add(contact);
			}
			return list;
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return null;

	}
	
	/**
	 * Filters only by account and type, ordered by mail; the sendpublic column takes no part in
	 * the selection.
	 */
	public List<Contact> getAllContactsToSendPublic(int type, String account) {
		db = this.getWritableDatabase();
		try {
			List<Contact> list = new ArrayList<Contact>();

			// query
			String[] columns = null;
			String orderBy = "mail" + " ASC";
			String selection = "account"+"=? AND "+"type"+"="+type;
			String[] selectionargs = new String[]{account};
			Cursor cursor = db.query("contacts", columns,
					selection, selectionargs, null, null, orderBy);
			while (cursor.moveToNext()) {
				Contact contact = fillContact(cursor);
				list.add(contact);
			}
			return list;
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return null;

	}

	/**
	 * Counts the account's rows of one type; returns 0 on error.
	 */
	public int getCountContactByType(int type, String account) {
		db = this.getWritableDatabase();
		String[] columns = null;
		String orderBy = null;
		try {
			// query
			String selection = "account"+"=? AND "+"type"
					+ "="+type;
			String[] selectionargs = new String[] {account};
			Cursor cursor = db.query("contacts", columns,
					selection, selectionargs, null, null, orderBy);
			return cursor.getCount();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return 0;

	}
	
	
	// get all contacts by status register
		public List<Contact> getAllContactsToRegister(String account) {
			db = this.getWritableDatabase();
			try {
				List<Contact> list = new ArrayList<Contact>();

				// query
				String[] columns = new String[]{"code","type"};
				String orderBy = null;
				String selection = "account"+"=?";
				String[] selectionargs = new String[]{account};
				Cursor cursor = db.query("contacts", columns,
						selection, selectionargs, null, null, orderBy);
				while (cursor.moveToNext()) {
						String mobile = cursor.getString(cursor.getColumnIndexOrThrow("code"));
						int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
						Contact contact = new Contact();
						contact.code = mobile;
						// Keeps a row only when its code equals the account ignoring case and its
						// type is nonzero. For account "x": (code "X", type 3) is kept, (code "X",
						// type 0) and (code "y", type 3) are dropped.
						if(contact.code.equalsIgnoreCase(account)){
							
							if(type != 0){
								list.add(contact);
							}
							
						}
				}

				return list;
			} catch (Exception e) {
			} finally {
				db.close();
			}

			return null;
		}
		
		/**
		 * Every row of the account, unordered and without unread counts.
		 */
		public List<Contact> getAllContactsMyContacts(String account) {
			db = this.getWritableDatabase();
			try {
				List<Contact> list = new ArrayList<Contact>();

				// query
				String[] columns = null;
				String orderBy = null;
				String selection = "account"+"=?";
				String[] selectionargs = new String[]{account};
				Cursor cursor = db.query("contacts", columns,
						selection, selectionargs, null, null, orderBy);
				while (cursor.moveToNext()) {
					Contact contact = fillContact(cursor);
					list.add(contact);
				}

				return list;
			} catch (Exception e) {
			} finally {
				db.close();
			}

			return null;
		}
		
		/*** BUSCADOR DE CONTACTOS ****************/
		
		public static Contact getFillContact(Cursor cursor, boolean full) {

			Contact contact = new Contact();
			contact.id = cursor.getLong(cursor
					.getColumnIndexOrThrow("_id"));

			// names
			contact.name = cursor.getString(cursor
					.getColumnIndexOrThrow("name"));
			contact.account = cursor.getString(cursor
					.getColumnIndexOrThrow("account"));
			contact.code = cursor.getString(cursor
					.getColumnIndexOrThrow("code"));
			int columnIndexTypeStatus = cursor
					.getColumnIndexOrThrow("type");
			contact.type = cursor.getInt(columnIndexTypeStatus);

			// sync
			String syncstring = cursor
					.getString(cursor
							.getColumnIndexOrThrow("sync"));
			if (syncstring != null) {
				if (syncstring.equals("1")) {
					contact.sync = true;
				}
			}

			contact.photo = cursor
					.getString(cursor
							.getColumnIndexOrThrow("photo"));
			contact.position = cursor
					.getString(cursor
							.getColumnIndexOrThrow("position"));

			// informacion de contacto
			contact.dateupdate = cursor
					.getString(cursor
							.getColumnIndexOrThrow("dateupdate"));

			contact.number = cursor
					.getString(cursor
							.getColumnIndexOrThrow("number"));
			
			contact.mail = cursor
					.getString(cursor
							.getColumnIndexOrThrow("mail"));
			
			

			if (full) {
				
				contact.datecreate = cursor
						.getString(cursor
								.getColumnIndexOrThrow("datecreate"));

				String sendpublic = cursor
						.getString(cursor
								.getColumnIndexOrThrow("sendpublic"));
				if (sendpublic != null) {
					if (sendpublic.equals("1")) {
						contact.sendpublic = true;
					}
				}

				contact.action = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("action"));

				contact.contactssend = cursor
						.getString(cursor
								.getColumnIndexOrThrow("contactsend"));

				// informacion
				contact.sex = cursor
						.getString(cursor
								.getColumnIndexOrThrow("sex"));
				contact.state = cursor
						.getString(cursor
								.getColumnIndexOrThrow("state"));
				contact.birthday = cursor
						.getString(cursor
								.getColumnIndexOrThrow("birthday"));
				contact.likes = cursor
						.getString(cursor
								.getColumnIndexOrThrow("likes"));

			}

			return contact;

		}
		
		/**
		 * selectionargs[0] is the account and selectionargs[1] the type as text; fewer than two
		 * entries throw. Type "1" delegates to getCursorSelectContacts with the pattern "%@%",
		 * adding type 8 rows whose code contains "@". The cursor is returned open.
		 */
		public Cursor getCursorAllContacts(String[] selectionargs) {
			Cursor cursor = null;
			if (selectionargs[1].equalsIgnoreCase(String.valueOf(1))) {
				cursor = getCursorSelectContacts(new String[] { selectionargs[0], "%@%" });
			} else {
				db = this.getWritableDatabase();

				// query
				String[] columns = null;
				String orderBy = "name"
						+ " COLLATE NOCASE ASC";
				String selection = "account" + "=?"+" AND "+
				"type" + "=?";

				cursor = db.query("contacts", columns,
						selection, selectionargs, null, null, orderBy);
			}
			return cursor;
		}

		/**
		 * Needs two arguments, the account and a LIKE pattern, and counts rows of the same
		 * selection as getCursorSelectContacts.
		 */
		public int getCountAllContacts(String[] selectionargs) {
			db = this.getWritableDatabase();
			// query
			String[] columns = null;
			String orderBy = null;
			String selection = "account" + "=?"+" AND ("+
			"type" + "="+1+" OR ("+"type" + "="+8+" AND "+
					"code"+" LIKE ? ) )";

			Cursor cursor = db.query("contacts", columns,
					selection, selectionargs, null, null, orderBy);

			return cursor.getCount();
		}
		
		/**
		 * Matches the account and either type 1, or type 8 with a code LIKE the second argument.
		 * With {"acc","%@%"} it returns acc's type 1 rows plus type 8 rows whose code contains
		 * "@", sorted by name ignoring case.
		 */
		public Cursor getCursorSelectContacts(String[] selectionargs) {
			db = this.getWritableDatabase();
			// query
			String[] columns = null;
			String orderBy = "name"
					+ " COLLATE NOCASE ASC";
			String selection = "account" + "=?"+" AND ("+
					"type" + "="+1+" OR ("+"type" + "="+8+" AND "+
					"code"+" LIKE ? ) )";

			Cursor cursor = db.query("contacts", columns,
					selection, selectionargs, null, null, orderBy);
			return cursor;
		}
		
		/**
		 * First row whose number matches exactly, or null when none matches or on error.
		 */
		public Contact getContactByNumber(String number) {
			db = this.getWritableDatabase();
			try {
				// query
				String[] columns = null;
				String selection = "number" + "=?";
				String[] selectionargs = new String[] { number };
				String groupBy = null;
				String having = null;
				String orderBy = null;
				Cursor cursor = db.query("contacts", columns,
						selection, selectionargs, groupBy, having, orderBy);

				if (cursor.moveToFirst()) {

					Contact contact = fillContact(cursor);
					return contact;

				}
			} catch (Exception e) {
			} finally {
				db.close();
			}

			return null;

		}
		
		/**
		 * SQL "=" compares mail case-sensitively here, unlike the equalsIgnoreCase checks on mail
		 * elsewhere in this class.
		 */
		public Contact getContactByMail(String mail) {
			db = this.getWritableDatabase();
			try {
				// query
				String[] columns = null;
				String selection = "mail" + "=?";
				String[] selectionargs = new String[] { mail };
				String groupBy = null;
				String having = null;
				String orderBy = null;
				Cursor cursor = db.query("contacts", columns,
						selection, selectionargs, groupBy, having, orderBy);

				if (cursor.moveToFirst()) {

					Contact contact = fillContact(cursor);
					return contact;

				}
			} catch (Exception e) {
			} finally {
				db.close();
			}

			return null;

		}
		
/**
 * Binds "" as the account, so only rows whose account is the empty string match; rows with a NULL
 * account do not satisfy "=?".
 */
public List<Contact> getAllContactsNotAccount() {
	db = this.getWritableDatabase();
	try {
		List<Contact> list = new ArrayList<Contact>();

		// query
		String[] columns = null;
		String orderBy = null;
		String selection = "account"+"=?";
		String[] selectionargs = new String[]{""};
		Cursor cursor = db.query("contacts", columns,
				selection, selectionargs, null, null, orderBy);
		while (cursor.moveToNext()) {
			Contact contact = fillContact(cursor);
			list.add(contact);
		}
		return list;
	} catch (Exception e) {
	} finally {
		db.close();
	}
	return null;
}

/**
 * Selects the account's rows with the given sync value whose type is 1, 2, 3 or 8, mapped in table
 * order.
 */
public List<Contact> getAllContactsByTypeToSync(int synce, String account) {
	db = this.getWritableDatabase();
	try {
		List<Contact> list = new ArrayList<Contact>();

		// query
		String[] columns = null;
		String orderBy = null;
		String selection = "account"+"=? AND "+"sync" + "=" + synce+" AND"+
		" ("+
		"type" + "="+1+" OR "+"type" + "="+2+" OR "+
		"type" + "="+3+" OR "+
				"type" + "="+8+
		")";
		
		String[] selectionargs = new String[]{account};
		Cursor cursor = db.query("contacts", columns,
				selection, selectionargs, null, null, orderBy);
		while (cursor.moveToNext()) {
			Contact contact = fillContact(cursor);
			list.add(contact);
		}
		return list;
	} catch (Exception e) {
	} finally {
		db.close();
	}
	return null;

}
	

}
