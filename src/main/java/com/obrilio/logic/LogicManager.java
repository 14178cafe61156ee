/*
 * Static helpers that keep the app's account, contact, message and scheduling logic on top of the
 * "pref" shared preferences, the ContactManager and MessageManager stores, the device contacts
 * provider and AlarmManager. Register and LoginInternet check the user by mail or against the
 * server. They then write the local profile contact and the "mail", "accountspref", "register" and
 * "login" keys, which most other methods read back through GetMyCode. Contact import, message
 * deletion and mail intake write rows with a sync flag for background tasks. startUpdateTask and
 * the start/stop service methods schedule those tasks, using static task fields on MainActivity as
 * run guards. Pipe-separated strings parsed by splitText carry most list-valued settings.
 */
package com.obrilio.logic;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.ArrayAdapter;

import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Ads;
import com.obrilio.data.Attach;
import com.obrilio.data.ConfigMail;
import com.obrilio.data.Contact;
import com.obrilio.data.ContactsDO;
import com.obrilio.data.Destacado;
import com.obrilio.data.Message;
import com.obrilio.db.AppContants;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.net.AdapterAttach;
import com.obrilio.net.MainActivity;
import com.obrilio.net.NewMessageActivity;
import com.obrilio.net.PublicWallActivity;
import com.obrilio.net.R;
import com.obrilio.net.SyncContacts;
import com.obrilio.net.SyncMessageDownload;
import com.obrilio.net.SyncMessageUpload;
import com.obrilio.net.SyncTravelsDownload;
import com.obrilio.net.SyncUploadMails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import javax.mail.AuthenticationFailedException;

import org.json.JSONObject;

public class LogicManager {

	/**
	 * True once Register or LoginInternet has finished successfully and set the "register" flag;
	 * false on a fresh install.
	 */
	public static boolean isRegister(Context context) {
		return context.getSharedPreferences("pref",
				Context.MODE_PRIVATE).getBoolean("register",
				false);
	}

	/**
	 * Registers the user by mail (typemail true, code is the email) or by phone (code is the
	 * number, with an email address built from it), then records the profile locally. Returns "ok"
	 * only when the local profile row reads back with sync set. Otherwise it returns an error
	 * text, or an empty string when the mail send returned false or the row did not read back as
	 * synced.
	 */
	public static String Register(Context context, String name, String email,
			String number, String password, boolean typemail) {
		
		String status = "";
		boolean register = false;
		
		// The device id is read and stored first, so later getMyIMEI calls return this same value
		// even when it came from the timestamp fallback.
		String imei = LogicManager.getMyIMEI(context);
        LogicManager.SaveIMEI(context, imei);
        String code;
		
		if (typemail) {
			code = email;
		}
		else{
			code = number;
			// Phone users get an address on the app's own domain; saveNewContacts strips that
			// domain off again to recover the number as a contact code.
			email = number + "@mailapp.example";
		}
		// pwdsave is the encrypted form. It is what the server record holds and what the
		// comparisons below use, so plain passwords are never compared directly.
		String pwdsave = Encrypted.getPasswordEncryt(password);
		
		ContactsDO contacttmp = null;
		
		

		if (typemail ) {
			// The mail configuration gets the plain password because MailSender must sign in to
			// the real mail provider; only the encrypted form goes inside the JSON body.
			ConfigMail configmail = LogicSyncronizer.getMyMailConfig(context, email);
			configmail.pwd = password;
			MailSender mailsender = new MailSender(configmail, context);
			try {
				mailsender.to = new String[1];
				mailsender.from = email;
				mailsender.to[0] = "register@mailapp.example";
				mailsender.subject = "13&"
						+ new Date().toString();

				Contact contact = new Contact();
				contact.code = email;
				contact.mail = email;
				contact.number = number;
				contact.name = name;
				contact.userPwd = pwdsave;
				contact.imei = imei;
				JSONObject json = contact.toJson();
				// A null JSON means the contact could not be serialised, so registration stops
				// before anything is sent.
				if (json == null) {
					status = "Registro incorrecto. Intente de nuevo";
					return status;
				}

				mailsender.body = json.toString();
				
				// Registration by mail counts as done as soon as the message is sent; no reply is
				// awaited here.
				if(LogicSyncronizer.SendMessageByMail(mailsender, true, true, null,null))
						register = true;
				
			} catch (AuthenticationFailedException e) {
				// Wrong mail credentials get their own message and return at once, skipping the
				// local profile setup.
				status = "Su usuario o contrase\u00f1a son incorrectos. Por favor verifique e intente de nuevo";
				return status;
			} catch (Exception e) {
				register = false;
				status = e.getMessage();
				FileServer.saveException("LogicManager_registerbyMail", e.toString(), context);

			}
		}
		else
		{
			
			try
			{
				// An account already on the server is accepted only if its stored password
				// matches. A null server password counts as a match because pwdsave is put in its
				// place.
				contacttmp = LogicAWS.isRegisterContact(context,code);
				if(contacttmp != null)
				{
					String pwdregister;
			        if(contacttmp.getUserPwd() != null)
			        	pwdregister = contacttmp.getUserPwd();
			        else
			        	pwdregister = pwdsave;
			        
			        if(!pwdregister.equals(pwdsave))
			        {
			        	status = "Este usuario ya esta registrado y la contrase\u00f1a no es correcta. Por favor entre por INICIAR SESION";
			        	return status;
			        }
				}
				
				// Server registration runs whether or not the account already existed, so a
				// returning user with the right password is registered again with the current
				// device id.
				if(LogicManager.RegisterInternet(context,code,imei,name,number,pwdsave))
				{
					register = true;
				}
				else
					status = "Error durante el registro en Servidor. Intente de nuevo.";
			}
			catch(Exception e)
			{
				register = false;
				status = e.getMessage();
				FileServer.saveException("LogicManager_registerInternet", e.toString(), context);
			}
		}
		
		if(register)
		{
			if(register)
			{
				try {
					ContactManager contactmanager = new ContactManager(context);
					Contact contact = contactmanager.getContactbyCode(code);

					String photo = "";
					String listcontact = "";
					
					// The server photo and online contact list are copied only when the phone path
					// found an existing server record; for mail registration contacttmp stays null
					// and both values stay empty.
					if(contacttmp != null && contacttmp.getPhoto() != null)
					{
						photo = LogicAWS.DownloadFileFromS3(contacttmp.getPhoto(), context,"YOUR_S3_BUCKET_NAME",true,true);
						if(contacttmp.getMycontactsonline() != null)
							listcontact = contacttmp.getMycontactsonline();
					}
					
					// Three cases for the local profile row. When none exists, a row is inserted.
					// When one exists with type 0, it is overwritten. When one exists with another
					// type, such as an imported contact with the same code, a separate type-0 row
					// is inserted beside it.
					if (contact == null) {
						Contact contactinsert = new Contact();
						contactinsert.name = name;
						contactinsert.mail = email;
						contactinsert.number = number;
						contactinsert.type = 0;
						contactinsert.action = 13;
						contactinsert.sync = true;
						contactinsert.account = code;
						contactinsert.code = code;
						contactinsert.photo = photo; 
						contactinsert.mycontactsonline = listcontact;
						
						contactmanager.addContact(contactinsert);

					} else if (contact.type == 0) {
						contact.name = name;
						contact.mail = email;
						contact.number = number;
						contact.type = 0;
						contact.action = 13;
						contact.sync = true;
						contact.account = code;
						contact.code = code;
						contact.photo = photo; 
						contact.mycontactsonline = listcontact;

						contactmanager.updateContact(contact);
					} else {
						Contact contactnew = new Contact();
						contactnew.name = name;
						contactnew.mail = email;
						contactnew.number = number;
						contactnew.type = 0;
						contactnew.action = 13;
						contactnew.sync = true;
						contactnew.account = code;
						contactnew.code = code;
						contactnew.photo = photo;
						contactnew.mycontactsonline = listcontact;

						contactmanager.addContact(contactnew);
					}
					
					contactmanager.close();
					int modere = Context.MODE_PRIVATE;
					SharedPreferences prefre = context.getSharedPreferences(
							"pref", modere);
					// accountspref is a pipe-joined list of every account that signed in on this
					// device, so "a" becomes "a|b" after a second account; getAccountAdapter
					// splits it back. A code already found anywhere in the string is not added
					// again.
					String mails = prefre.getString("accountspref", "");
					if(TextUtils.isEmpty(mails))
						mails = mails +  code;
					else if(!mails.contains(code))
							mails = mails +"|" + code;

					Editor editorre = prefre.edit();
					editorre.putString("mail", code);
					editorre.putString("accountspref", mails);
					String pass = Encrypted.getPasswordEncryt(password);
					// The encrypted password is stored under a key equal to the account code
					// itself, which is how isValidPwd, getUserPwd and saveNewPassword find it.
					editorre.putString(code, pass);
					editorre.apply();
					
					// The contact is read back after writing, so the register and login flags are
					// set only when the row really persisted with sync true; otherwise status
					// keeps its empty value.
					contactmanager = new ContactManager(context);
					contact = contactmanager.getContactbyCode(code);

					if(contact != null && contact.sync)
					{
						editorre.putBoolean("register", true);
						editorre.putBoolean("login", true);
						editorre.apply();
						LogicManager.SetWellcomeMessage(context, code);
						contactmanager.close();
						status = "ok";
					}
				} catch (Exception e) {
					FileServer.saveException("LogicManager_register", e.toString(), context);
					status = e.getMessage();
				}
			}
		}
         
		return status;
	}

	public static void SaveIMEI(Context context, String imei) {
		int modere = Context.MODE_PRIVATE;
		SharedPreferences prefre = context.getSharedPreferences(
				"pref", modere);
		Editor editorre = prefre.edit();
		editorre.putString("imei", imei);
		editorre.apply();
		
	}

	/**
	 * Returns the cached id from preferences when there is one. Otherwise it asks
	 * TelephonyManager, ignoring any exception such as a missing permission, and falls back to the
	 * current time in milliseconds, so the result is never empty. The value is not cached here;
	 * SaveIMEI does that.
	 */
	public static String getMyIMEI(Context context) {
		int modere = Context.MODE_PRIVATE;
		String imei = context.getSharedPreferences("pref",
				modere).getString("imei", "");
		if(TextUtils.isEmpty(imei))
		{
			try
			{
			
			TelephonyManager tfm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tfm.getDeviceId(); 
			}
			catch(Exception e)
			{
				
			}
			if(TextUtils.isEmpty(imei))
			{
				long time = new Date().getTime();
				imei = String.valueOf(time);
			}
		}
		return imei;
	}

	private static boolean RegisterInternet(Context context, String code,String imei,
			String name, String number,
			String password) {
		
		// Test account skips the server registration
		if(number.equalsIgnoreCase("+15550100199") && password.equalsIgnoreCase(Encrypted.getPasswordEncryt("YOUR_TEST_PASSWORD")))
			return  true;
			
		// Every other account is registered through LogicAWS with the already encrypted password.
		boolean register = LogicAWS.Register(context,code,imei,name,number,password);
		return register;
		
	}

	
	public static void CreateDataBase(Context context) {
		
		LoadStartData load = new LoadStartData(context);
		load.LoadAllStartData();
		
	}

	/**
	 * Adds a channel contact and one unread incoming message from it to the given account, both
	 * marked as already synced. Register and LoginInternet call it after a successful sign-in.
	 */
	public static void SetWellcomeMessage(Context context, String code) {
		
		ContactManager cm = new ContactManager(context);
		Contact chanelinit = new Contact();
		chanelinit.type = 6;
		chanelinit.name = context.getResources().getString(R.string.app_channel_name);
		chanelinit.mail = "team@mailapp.example";
		chanelinit.number = "+15550100199";
		chanelinit.code = "team@mailapp.example";
		chanelinit.sync = true;
		chanelinit.account = code;
		cm.addContact(chanelinit);
		cm.close();
		
		Message wellcome = new Message();
		wellcome.from = "team@mailapp.example";
		wellcome.to = code;
    	wellcome.text = context.getResources().getString(R.string.app_channel_message);
    	wellcome.read = false;
    	wellcome.sync = true;
    	wellcome.action = 4;
    	
    	MessageManager mm = new MessageManager(context);
		mm.addMessage(wellcome);
		mm.close();
		
	}


	/**
	 * Returns the active account code saved under "mail", or null before any registration, login
	 * or saveAccount.
	 */
	public static String GetMyCode(Context context) {
		int modere = Context.MODE_PRIVATE;
		String code = context.getSharedPreferences(
				"pref", modere).getString("mail", null);
		
		return code;
	}

	public static Account[] GetAccounts(Context context) {
				
				AccountManager amanager = AccountManager.get(context);
		        Account[] accounts = amanager.getAccounts();
		        
		        return accounts;
		        
			}

	/**
	 * Reads the device owner's profile row. When the profile is empty, the returned Contact has
	 * only default fields; any failure, such as a denied read, gives null.
	 */
	public static Contact GetMyProfile(Context context)
	{
		
		Contact contact = null;
		try {
			contact = new Contact();
			String[] mProjection =
				{
				    "_id",
				    "display_name"
				};

				Cursor profileCursor = context.getContentResolver().query(
				        ContactsContract.Profile.CONTENT_URI,
				        mProjection,
				        null,
				        null,
				        null);

				if (profileCursor.moveToFirst())
				{
				    String id = profileCursor.getString(0);
				    String name = profileCursor.getString(1);

				    contact.id = Long.parseLong(id);
					contact.name = name;
				}

				profileCursor.close();
		} catch (Exception e) {
			contact = null;
		}
		
		return contact;
	}
	
	/**
	 * Flattens the device address book into one Contact per usable mobile number and one per valid
	 * email. A person with two numbers and one address therefore gives three entries with the same
	 * name. Each code is the normalised number or the address.
	 */
	public static List<Contact> GetListAllContactPhone(Context context) {
		
		List<Contact> contactlist = new ArrayList<Contact>();
		Uri uri = ContactsContract.Contacts.CONTENT_URI;

	    String[] projection = {"_id"};
	    
	    Cursor cursor = context.getContentResolver().query(uri, projection,
	    		null, null, null);

	    // For an empty cursor moveToFirst fails and isAfterLast is true, so the loop never runs
	    // and an empty list is returned.
	    cursor.moveToFirst();

	    while (cursor.isAfterLast() == false) {
	    	
	        String id = cursor.getString(0);
	        
	        Uri uricontact = Uri.parse(uri.toString() + "/" + id);
	        
	        String name = LogicManager.getContactName(context,uricontact); 
	        
	        List<String> phones = LogicManager.getContactPhone(context,uricontact,id);
	        List<String> mails = LogicManager.getContactMail(context,uricontact,id);
	        
	        if(phones != null && phones.size() > 0)
	        {
	        	for(String phone:phones)
	        	{
	        		
	        		// Numbers outside 8 to 13 characters after cleaning come back null and are
	        		// dropped.
	        		phone = clearPhoneNumber(phone);
	        		
	        		if(phone != null)
	        		{
	        			Contact contact = new Contact();
				        contact.name = name;
				        contact.number = phone;
				        contact.code = phone;
				        
				        // The photo is written to a file named after the code, so each entry of
				        // the same person gets its own copy.
				        String photo = LogicManager.getContactPhoto(context,uricontact,id,phone);
		        		if(photo != null)
		        		{
		        			contact.photo = photo;
		        		}
				        contactlist.add(contact);
	        		}
			        
			        
	        	}
	        	
	        }
	        
	        if(mails != null && mails.size() > 0)
	        {
	        	for(String mail:mails)
	        	{
	        		
	        		if(LogicManager.isValidMail(mail))
	    	        {
	        			Contact contact = new Contact();
	        			contact.name = name;
	    	        	contact.mail = mail;
	    	        	contact.code = mail;
	    	        	
	    	        	String photo = LogicManager.getContactPhoto(context,uricontact,id,mail);
		        		if(photo != null)
		        		{
		        			contact.photo = photo;
		        		}
	    	        	contactlist.add(contact);
	    	        }  
	        		        
	        		
	        	}
	        	
	        }
	        
	        cursor.moveToNext();
	    }
		
		return contactlist;
	}
	
	/**
	 * Does the same flattening as GetListAllContactPhone, but only for raw contacts of one fixed
	 * account type and without photos. Any exception returns null instead of a partial list, and
	 * LoadContactPhone checks for that.
	 */
	public static List<Contact> GetListAllContactPhoneSocial(Context context) {
		
		try {
			List<Contact> contactlist = new ArrayList<Contact>();
			Uri uri = ContactsContract.RawContacts.CONTENT_URI;
			
			String[] projection = {ContactsContract.RawContacts.CONTACT_ID};
			
			String selection = ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?";
			String[] selectionArgs = { "com.whatsapp" };
			
			Cursor cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			
			cursor.moveToFirst();
			
			while (cursor.isAfterLast() == false) {
				
				String id = cursor.getString(0);
				
				Uri uricontact = Uri.parse(uri.toString() + "/" + id);
				
				String name = LogicManager.getContactName(context,uricontact); 
				
				List<String> phones = LogicManager.getContactPhone(context,uricontact,id);
				List<String> mails = LogicManager.getContactMail(context,uricontact,id);
				
				if(phones != null && phones.size() > 0)
				{
					for(String phone:phones)
					{
						
						phone = clearPhoneNumber(phone);
						
						if(phone != null)
						{
							Contact contact = new Contact();
							contact.name = name;
							contact.number = phone;
							contact.code = phone;
							
							contactlist.add(contact);
						}
						
						
					}
					
				}
				
				if(mails != null && mails.size() > 0)
				{
					for(String mail:mails)
					{
						
						if(LogicManager.isValidMail(mail))
						{
							Contact contact = new Contact();
							contact.name = name;
							contact.mail = mail;
							contact.code = mail;
							
							contactlist.add(contact);
						}  
						
						
					}
					
				}
				
				cursor.moveToNext();
			}
			
			return contactlist;
		} catch (Exception e) {
			return null;
		}
		
	}

	// Normalizes a phone number to international format; null when the length is out of range
	private static String clearPhoneNumber(String number) {
		
		// Spaces, parentheses and dashes are removed first, so "(555) 123-4567" becomes the
		// 10-character "5551234567" before the length checks.
		number = number.replace(" ", "");
		number = number.replace("(", "");
		number = number.replace(")", "");
		number = number.replace("-", "");
		number = number.trim();  
		if(number.length() < 8 || number.length() > 13) 
			number = null;
		else
		{
			// Eight-character numbers starting with 5 get "+53", so "51234567" becomes
			// "+5351234567". Other 8-character numbers only get the "+" added below.
			if(number.length() == 8)
			{
				if(number.startsWith("5"))
					number = "+53" + number;
				
				
			}
			else if(number.length() == 10)
			{
				if(number.startsWith("535"))
					number = "+" + number;
				else if(number.startsWith("7"))
					number = "+1" + number;
				
			}
			
			// Here "11915551234" becomes "+15551234", which already starts with "+" and so skips
			// the next step.
			if(number.startsWith("1191"))
				number = number.replace("119", "+");    
			
		  // Whatever remains without a leading "+" gets one, so every non-null result starts with
		  // "+".
		  if(!number.startsWith("+")) 
			  number = "+"+number;

		}
		return number;
	}
	
	/**
	 * Copies the contact's photo, if it has one, to Pictures/mailapp/<code>.png on external
	 * storage and returns that path. Returns null when there is no photo or an IOException occurs.
	 * The quality argument has no effect for PNG, which is lossless.
	 */
	public static String getContactPhoto(Context context, Uri uricontact,String id,String code) {
		
		
        InputStream input = null;

        
        File contactphoto = null;
        
        try {
            		input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
                    if (input != null) {
                        Bitmap photo = BitmapFactory.decodeStream(input);
                        input.close();
                        
                        // mkdir creates only the last directory level, so the public Pictures
                        // directory has to exist already.
                        File pictureDir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mailapp" );
                        if (!pictureDir.exists())  
                        {
                          pictureDir.mkdir();
                        }
                        
                        contactphoto = new File(pictureDir, code + ".png");
                        FileOutputStream outputStream = new FileOutputStream(contactphoto);
                        photo.compress(Bitmap.CompressFormat.PNG,50,outputStream);
                        outputStream.close();
                    }
        } catch (IOException e) {
               
        }
        
		return contactphoto !=null ? contactphoto.getPath() : null;
	}
	
	/**
	 * Returns every address stored for the contact id without checking it; callers filter with
	 * isValidMail.
	 */
	private static List<String> getContactMail(Context context, Uri uri,String id) {
		List<String> mails = new ArrayList<String>();
		String selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? ";

		Cursor mailCursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA}, selection,
				new String[]{id}, null);

		
	    while(mailCursor.moveToNext()){
	    	
	    	mails.add(mailCursor.getString(0));
	    }
	    
	    mailCursor.close();
		return mails;
	}

	
	/**
	 * Only rows with TYPE 2, the provider's mobile phone type, are returned; home and work numbers
	 * are left out.
	 */
	private static List<String> getContactPhone(Context context, Uri uri,String id) {
		List<String> phones = new ArrayList<String>();
		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "= 2";

		Cursor phoneCursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER}, selection,
				new String[]{id}, null);
		
	    
	    while(phoneCursor.moveToNext()){
	    	
	    	phones.add(phoneCursor.getString(0));
	    }
	    
	    phoneCursor.close();
		return phones;
	}
	
	/**
	 * Returns the display name from the first row at the given URI, or an empty string when there
	 * is no row.
	 */
	private static String getContactName(Context context, Uri uri) {
    String name = "";
    ContentResolver contentResolver = context.getContentResolver();
    Cursor c = contentResolver.query(uri,
            new String[]{ContactsContract.Data.DISPLAY_NAME},
            null, null, null);
    if (c.moveToFirst()) {
        name = c.getString(0);
    }
    c.close();
    return name;
}

	/**
	 * Overwrites type and action of a stored contact and clears sync, marking the row as changed
	 * locally. The id has to exist.
	 */
	public static void UpdateContact(Context context,long id_contact,int type,int action)  {
		
		ContactManager contactdb = new ContactManager(
				context);
		
		Contact contact = contactdb.getContact(id_contact);
		
		contact.type = type;
		contact.sync = false;
		contact.action = action;
		contactdb.updateContact(contact);
		contactdb.close();
		
	}

	/**
	 * Removes a contact together with its conversation. Each message in the chat between the
	 * current account and contact.code is deleted along with its attachment file, then the contact
	 * row and its photo file. Exceptions are swallowed, so a failure can leave the removal half
	 * done.
	 */
	public static void DeleteContact(Context context, Contact contact) {
		try
		{
			
			if(contact != null)
			{
				ContactManager contactdb = new ContactManager(context);
				
						MessageManager mm = new MessageManager(context);
						String mycode = LogicManager.GetMyCode(context);
						Cursor cursor = mm.getCursorChatsByContacts(mycode, contact.code);
						if(cursor != null && cursor.getCount() > 0)
						{
							while (cursor.moveToNext())
							{
								long idmessage = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
								mm.deleteMessage(idmessage);
								
								String attachs = cursor.getString(cursor.getColumnIndexOrThrow("attachs"));
	        					if(!TextUtils.isEmpty(attachs))
	        					{
	        						File f = new File(attachs);
	        						if(f.exists())
	        							f.delete();
	        					}
							}
						}
						
						contactdb.deleteContact(contact.id);
						if(!TextUtils.isEmpty(contact.photo))
						{
							File f = new File(contact.photo);
							if(f.exists())
								f.delete();
						}
				
			}
		}
		catch(Exception e)
		{
			
		}
		
	}

	/**
	 * Stores an outgoing message locally with sync false and read true. Returns its new id, or 0
	 * if the insert returned null. Only the first attachment's path is added to attachs.
	 */
	public static long SendMessage(Context context, String to,String text,
			int securetime, int type, int action,List<Attach> attachs) {
		
		MessageManager messagedb = new MessageManager(context);
		
		Message message = new Message();
		String mycode = MainActivity.getMyCode(context);
		message.from = mycode;
		message.to = to;
		message.text = text;
		message.read = true;
		message.sync = false;
		message.action = action;
		message.securetime = securetime;
		message.type = type;
		
		if(attachs != null && attachs.size() > 0)
		{
			Attach att = attachs.get(0);

			message.attachs += att.filepath;  
			
		}

		message = messagedb.addMessage(message);
		
		return message != null ? message.id : 0;
		
	}

	

	/**
	 * Uses the platform's Patterns.EMAIL_ADDRESS, and the whole string must match, so surrounding
	 * spaces or a display name make it fail.
	 */
	public static boolean isValidMail(String mail) {
		final Pattern EMAIL_PATTERN = Patterns.EMAIL_ADDRESS;
		    return  EMAIL_PATTERN.matcher(mail).matches();
	}

	/**
	 * Imports device contacts into the local store and returns how many rows were added. An entry
	 * whose code already exists locally is skipped, so a repeat run adds only contacts that are
	 * new. Each code in the profile's pipe-separated mycontactsonline list then gets a placeholder
	 * contact named after its code.
	 */
	public static int LoadContactPhone(Context context) {
		
		int r = 0;
		List<Contact> contacts = LogicManager.GetListAllContactPhone(context);
		List<Contact> contactssocial = LogicManager.GetListAllContactPhoneSocial(context);
		if(contactssocial != null && contactssocial.size() > 0)
			contacts.addAll(contactssocial);
		ContactManager cm = new ContactManager(context);
		String account = LogicManager.GetMyCode(context);
		for(Contact c: contacts)
		{
			Contact tmp = cm.getContactbyCode(c.code);
			if(tmp == null)
			{
				c.type = 8;
				c.sync = false;
				c.account = account;
				c.action = 29;
				cm.addContact(c);
				r++;
			}
		}
		
		Contact myprofile = LogicManager.GetMyProfileDatabase(context);
		
		if(!myprofile.mycontactsonline.isEmpty()) {
			List<String> values = splitText(myprofile.mycontactsonline, '|');
			
			for(String code:values) {
				Contact tmp = cm.getContactbyCode(code);
				// Empty items from splitText, such as the one after a final "|", are skipped by
				// the isEmpty test.
				if(tmp == null && !code.isEmpty()) {
					
						Contact tmp1 = new Contact();
						tmp1.code = code;
						tmp1.name = code;
						tmp1.type = 8;
						tmp1.sync = false;
						tmp1.account = account;
						tmp1.action = 29;
						cm.addContact(tmp1);
						r++;
					
				}
			}
			
		}
		
		
		return r;
	}

	/**
	 * Returns the codes of the contacts that ContactManager selects for public sending for the
	 * value 1 and the current account, or null when the manager returns null.
	 */
	public static List<String> getToPublicMessage(Context context) {
		ContactManager cm = new ContactManager(context);
		List<Contact> contactsend = cm.getAllContactsToSendPublic(1,GetMyCode(context));
		
		List<String> list;
		if(contactsend != null)
		{
			list = new ArrayList<String>();
			for(int i=0;i<contactsend.size();i++)
			{
					list.add(contactsend.get(i).code);
			}
			cm.close();
			
			return list;
			
		}
		
		return null;
	}

	/**
	 * Splits at every occurrence of car, trims each piece and keeps empty pieces: "a| b|" gives
	 * ["a", "b", ""] and "" gives [""]. The result always has at least one element, and two
	 * separators in a row produce an empty string.
	 */
	public static List<String> splitText(String text, char car) {
		
		List<String> result = new ArrayList<String>();
		
		int start = 0;
		
		for (int i=0; i < text.length(); i++){
		char c = text.charAt(i);
		 if (c == car){
		     result.add(text.substring(start, i).trim());
		     start = i+1;
		}	
	}
	result.add(text.substring(start, text.length()).trim());
	
	return result;
	}

	/**
	 * Suggests other contacts to forward to tocontact. Candidates come from ContactManager,
	 * leaving out the current account and any id already in the target's contactssend list. The
	 * size check runs after each addition and breaks once the list exceeds 3, so at most four are
	 * returned. A blank tocontact or any exception gives null; an unknown target gives an empty
	 * list.
	 */
	public static List<Contact> getContactToSuggest(Context context,String tocontact) {
		List<Contact> list = null;
		try 
		{
			if(tocontact!= null && !tocontact.isEmpty())
			{
				list = new ArrayList<Contact>();
				
				ContactManager cm = new ContactManager(context);
				Contact contact = cm.getContactbyCode(tocontact);
				
				if(contact != null)
				{
					
					String mycode = GetMyCode(context);
					List<Contact> contactssug = cm.getContactsToSuggest(tocontact,mycode);

					// While the target's contactssend is still null, nothing is suggested even if
					// there are candidates.
					if(contact.contactssend != null && contactssug != null && contactssug.size() > 0)
					{
						List<String> ids = splitText(contact.contactssend, '|');
							for (Contact con:contactssug)
							{
								if(con.code.compareTo(mycode) != 0)
								{
									boolean inlist = false;
									for(String id:ids)
									{
										// contactssend holds ids written by
										// updateSendSuggestContactList, such as "12|15|"; the
										// empty item after the last "|" is skipped before parsing.
										if(!TextUtils.isEmpty(id) && Integer.parseInt(id) == con.id)
										{
											inlist = true;
											break;
										}
									}
									if(!inlist)
										list.add(con);
									if(list.size() > 3)
										break;
								}
							}
							
					}
				}
				
			}
		}
		catch(Exception e)
		{
			FileServer.saveException("LogicManager-getContactSuggest", e.toString(), context);
			list = null;
		}
		
		return list;
	}

	/**
	 * Appends each suggested contact's id followed by "|" to the target's contactssend, so
	 * getContactToSuggest will not offer them again; an empty value plus ids 12 and 15 gives
	 * "12|15|".
	 */
	public static void updateSendSuggestContactList(Context context,List<Contact> contactsuggest,String to) {
		try 
		{
			ContactManager cm = new ContactManager(context);
			Contact contact = cm.getContactbyCode(to);
			String cad = contact.contactssend == null ? "" : contact.contactssend;
			for(Contact c:contactsuggest)
			{
				cad = cad + c.id + "|";
			}
			contact.contactssend = cad;
			cm.updateContact(contact);
			
		} 
		catch (Exception e) 
		{
			FileServer.saveException("LogicManager-updateSendSuggestContactList", e.toString(), context);
		}
	}

	public static void saveSecureTime(Context context,boolean secure) {
		int mode = Context.MODE_PRIVATE;
		SharedPreferences pref = context.getSharedPreferences(
				"pref", mode);
		Editor editor = pref.edit();
		editor.putBoolean("securetime", secure);
		editor.apply();
		
	}

	public static boolean getSecureTime(Context context) {
		int mode = Context.MODE_PRIVATE;
		boolean secure = context.getSharedPreferences(
				"pref", mode).getBoolean("securetime", false);
		return secure;
	}

	/**
	 * Chooses a mail server configuration from the domain after "@". The domain must appear in
	 * AppContants.MAIL_CONFIGS, ignoring case, and equal one of the four domains tested below;
	 * otherwise the result is null.
	 */
	public static String[] hasConfigMail(String mEmail) {
		
		List<String> data = splitText(mEmail, '@');
		if(data != null && data.size() > 0){
			for(String s:AppContants.MAIL_CONFIGS)
			{
				String mail = data.get(1);
				if (s.equalsIgnoreCase(data.get(1)))
				{
					if(mail.equalsIgnoreCase("nauta.cu"))
					{
						return AppContants.MAIL_CONFIGS_NAUTA;
					}
					else if(mail.equalsIgnoreCase("gmail.com"))
					{
						return AppContants.MAIL_CONFIGS_GMAIL;
					}
					else if(mail.equalsIgnoreCase("yahoo.com"))
					{
						return AppContants.MAIL_CONFIGS_YAHOO;
					}
					else if(mail.equalsIgnoreCase("outlook.com"))
					{
						return AppContants.MAIL_CONFIGS_OUTLOOK;
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Array form of splitText; for any non-null text the result has at least one element.
	 */
	public static String[] splitTextArray(String text, char car) {
		
		List<String> values = splitText(text, car);
		if(values != null && values.size() > 0)
		{
			String[] ss = new String[values.size()];
			for(int i = 0;i<values.size();i++)
			{
				ss[i] = values.get(i);
			}
			
			return ss;
		}
		
		return null;
	}

	/**
	 * Reads the day count kept encrypted under "fhtrgd" in the form "count#date", as written by
	 * setActivation, and returns the count, or -1 when nothing is stored.
	 */
	public static int getTimeActivate(Context context) {
		int mode = Context.MODE_PRIVATE;
		String actualdate = context.getSharedPreferences(
				"pref", mode).getString("fhtrgd", "");
		if(!TextUtils.isEmpty(actualdate))
		{
			String[] val = splitTextArray(Encrypted.getActiveDateDecryt(actualdate), '#');
			if(val != null && val.length > 0)
				return Integer.parseInt(val[0]);
		}
		
		return -1;
	}
	
	/**
	 * Takes one unit from the counter kept encrypted under "uiweinfds". A stored 5 is rewritten as
	 * 4 and 5 is returned; a stored 0 stays 0 and -1 is returned. With nothing stored it returns 0
	 * and writes nothing.
	 */
	public static int getSendActivate(Context context) {
		int send = 0;
		int mode = Context.MODE_PRIVATE;
		SharedPreferences pref = context.getSharedPreferences(
				"pref", mode);
		String actualsend = pref.getString("uiweinfds", "");
			
		if(!TextUtils.isEmpty(actualsend))
		{
			String[] val = splitTextArray(Encrypted.getActiveDateDecryt(actualsend), '#');
			if(val != null && val.length > 0)
			{
				int value = Integer.parseInt(val[0]);
				if(value > 0)
					send = value - 1;
				Editor editor = pref.edit();
				editor.putString("uiweinfds", Encrypted.getEncrytActiveDate(String.valueOf(send) + "#" + new Date().toString()));
				editor.apply();
				if(value > 0)
					return value;
				else
					return -1;
			}
		}
		
		return 0;
	}

	/**
	 * Adds days to or subtracts them from the stored "fhtrgd" count and resets the "uiweinfds"
	 * counter. The count never goes below zero: a stored 3 minus "5" gives -2, which becomes 0
	 * with the counter set to 10. Any non-negative result sets the counter to 0. days must be an
	 * integer string or parseInt throws.
	 */
	public static void setActivation(Context context, String days,boolean positive) {
		
		int countday = Integer.parseInt(days);
		int mode = Context.MODE_PRIVATE;
		SharedPreferences pref = context.getSharedPreferences(
				"pref", mode);
		String actualdate = pref.getString("fhtrgd", "");
		if(!TextUtils.isEmpty(actualdate))
			actualdate = Encrypted.getActiveDateDecryt(actualdate);
		int myday = 0;
		if(!TextUtils.isEmpty(actualdate))
		{
			String[] val = splitTextArray(actualdate, '#');
			if(val != null && val.length > 0)
				myday = Integer.parseInt(val[0]);
		}
		
		if(positive)
		{
			myday = myday + countday;
		}
		else
			myday = myday - countday;
		int send = 0;
		if(myday < 0)
		{
			myday = 0;
			send = 10;
		}
			
		
		
		Editor editor = pref.edit();
		editor.putString("fhtrgd", Encrypted.getEncrytActiveDate(String.valueOf(myday) + "#" + new Date().toString()));
		editor.putString("uiweinfds", Encrypted.getEncrytActiveDate(String.valueOf(send) + "#" + new Date().toString()));
		editor.apply();
		
	}


	/**
	 * Looks up the local row whose code is the current account; returns null before any account is
	 * saved.
	 */
	public static Contact GetMyProfileDatabase(Context context) {
		
		ContactManager cm = new ContactManager(context);
		Contact mycontact = cm.getContactbyCode(GetMyCode(context));
		return mycontact;
	}

	/**
	 * Schedules ActiveService every 60 000 ms from now with a repeating wake-up alarm.
	 */
	public static void startActiveService(Context context) {
		
	    Intent intentservice = new Intent(context, ActiveService.class);
	    // Request code 0 and the same target class make this PendingIntent equal to one built the
	    // same way later, which is what lets the alarm be replaced or cancelled.
	    PendingIntent sender = PendingIntent.getService(context, 0, intentservice, 0);
	    AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    long rep = 1000 * 60;
	    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), rep, sender);
		
	}

	/**
	 * time is in minutes and may be a fraction: 0 fires once now, and 0.3 repeats every 18 000 ms.
	 * Extras are not part of PendingIntent matching, so stopSyncroniceService finds this alarm
	 * whatever readmail value was passed.
	 */
	public static void startSyncroniceService(Context context,double time,boolean read) {
		
	    Intent intentservice = new Intent(context, SynchronizerService.class);
	    intentservice.putExtra("readmail", read);  
	    PendingIntent sender = PendingIntent.getService(context, 0, intentservice, 0);
	    AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    if(time == 0)
	    	alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sender);
	    else
	    {
	    	long rep = (long) (1000 * 60 * time);
	    	alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), rep, sender);
	    }
		
	}

	/**
	 * Rebuilds the same PendingIntent as startSyncroniceService so AlarmManager can cancel the
	 * scheduled alarm.
	 */
	public static void stopSyncroniceService(Context context) {
		Intent intentservice = new Intent(context, SynchronizerService.class);
	    PendingIntent sender = PendingIntent.getService(context, 0, intentservice, 0);
	    AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    alarmMgr.cancel(sender);
		
	}

	/**
	 * Returns the label for a sync setting from R.array.sync_config_array. A time of -1 means the
	 * index saved under "configsync" (default 0); any other value is used as the index. An index
	 * past the end of the array, or any exception, gives "Manual".
	 */
	public static String getConfigSync(Context context,int time) {
		
		try {
		int timesync = -1;
		String syncvalue = "Manual";
		if (time == -1) {
			Log.v("logapp", "Getting config sync");
			int mode = Context.MODE_PRIVATE;
			timesync = context.getSharedPreferences(
					"pref", mode).getInt(
					"configsync", 0);
		} else
			timesync = time;

		String[] sync = context.getResources().getStringArray(
				R.array.sync_config_array);
		if (sync != null && sync.length > timesync) {
			syncvalue = sync[timesync];
		}
		return syncvalue;
		
		} catch (Exception e) {
			return "Manual";
		}
		
	}
	
	public static void saveConfigSync(Context context,int config) {
		
		Log.v("logapp", "Saving config sync");
		int mode = Context.MODE_PRIVATE;
		
        SharedPreferences pref = context.getSharedPreferences(
				"pref", mode);
		
		Editor editor = pref.edit();
		editor.putInt("configsync", config);
		editor.apply();
		
	}

	/**
	 * Maps a sync setting index to minutes for startSyncroniceService. Index 0 and unknown indices
	 * give 0, which schedules a single run instead of a repeating one.
	 */
	public static double getTimeSync(Context applicationContext, int TimeSync) {
		double time = 0;
		switch(TimeSync)
		{
			case 1: //Cada 6s
				time = .1;
				break;	
			case 2: //Cada 18s
				time = .3;
				break;
			case 3: //Cada minuto
				time = 1;
				break;	
			case 4: //Cada 5 minutos
				time = 5;
				break;	
			case 5: //Cada 10 minutos
				time = 10;
				break;
			case 6: //Cada 30 minutos
				time = 30;
				break;	
			case 7: //Cada 60 minutos
				time = 60;
				break;	
		}
		
		return time;
	}

	public static int getConfigSyncValue(Context context) {
		int mode = Context.MODE_PRIVATE;
		
		return context.getSharedPreferences(
				"pref", mode).getInt(
				"configsync", 0);
	}

	/**
	 * Removes duplicate network message ids through the pipe-separated "netmessage" preference.
	 * The first call with an id appends it and returns true; later calls with the same id, in any
	 * letter case, return false.
	 */
	public static boolean isNewNetMessage(Context context,String idmessage) {
		
		int mode = Context.MODE_PRIVATE;
		SharedPreferences pref = context.getSharedPreferences(
				"pref", mode);
		String netmessage = pref.getString("netmessage","");
		if(!TextUtils.isEmpty(netmessage))
		{
			List<String> codes = splitText(netmessage, '|');
			for(String code:codes)
			{
				if(idmessage.equalsIgnoreCase(code))
					return false;
			}
		}
		
		netmessage = netmessage + idmessage + "|";

		Editor editor = pref.edit();
		editor.putString("netmessage", netmessage);
		editor.apply();
		return true;
	}

	/**
	 * Builds one string from the profile's JSON, then the JSON of each contact returned by
	 * getAllContacts for the account and 0, then the stored encrypted password, all joined by "#".
	 */
	public static String getInfo(Context context) {
		String myinfo = GetMyProfileDatabase(context).toJson().toString();
		ContactManager cm = new ContactManager(context);
		String mycode = GetMyCode(context);
		List<Contact>  mycontacts = cm.getAllContacts(mycode,0);
		
		for(Contact c:mycontacts)
		{
			myinfo = myinfo + "#" + c.toJson().toString();
		}
		
		myinfo = myinfo + "#" + LogicManager.getUserPwd(context);
		
		return myinfo;
	}

	/**
	 * Overwrites the encrypted password stored under the current account code, so GetMyCode must
	 * already return a code.
	 */
	public static void saveNewPassword(Context context, String newpwd) {
		int mode = Context.MODE_PRIVATE;
		
        SharedPreferences pref = context.getSharedPreferences(
				"pref", mode);
		
		Editor editor = pref.edit();
		editor.putString(LogicManager.GetMyCode(context),Encrypted.getPasswordEncryt(newpwd));
		editor.apply();
		
	}

	/**
	 * Turns downloaded mail into local data. Each sender is resolved to a contact code, and an
	 * unknown sender gets a new contact. Any message with text or attachments is stored as
	 * incoming for the current account, with a notification and an update broadcast. A final
	 * broadcast is sent even for an empty list.
	 */
	public static void saveNewContacts(Context context,List<Message> clearmessage) {
		
		try 
		{
			if(clearmessage != null && clearmessage.size() > 0)
			{
				ContactManager cm = new ContactManager(context); 
				String mycode = LogicManager.GetMyCode(context);
				for(Message mailfrom:clearmessage)
				{
					
					final String END_SIGN = "<";
					
					String mail = "";
					String name = "";
					// A sender like "Name <address>" must split into exactly two parts at "<"; the
					// name is cleaned and the ">" removed. Any other split leaves mail and name
					// empty.
					if(mailfrom.from.contains(END_SIGN))
					{
						String[] values = LogicManager.splitTextArray(mailfrom.from, END_SIGN.toCharArray()[0]);
			    		if ((values != null) && (values.length == 2))
			    		{
			    			name = clearName(values[0]);
			    			mail = values[1].replace('>', ' ').trim();
			    		}
					}
					else
					{
						// A bare address uses the part before "@" as the name, and the whole
						// address when splitting fails.
						mail = mailfrom.from;
						try
						{
							List<String> codes = LogicManager.splitText(mail, '@');
							name = codes.get(0);
						}
						catch(Exception e)
						{
							name = mail;
						}
					}
					
					// Addresses on the app's own domain are cut back to their local part, the
					// phone number Register built them from, so they match phone contacts.
					if(mail.contains("@mailapp.example"))
						mail = LogicManager.splitText(mail, '@').get(0);
					
					Contact c = cm.getContactbyCode(mail);
					if(c == null)
					{
						Log.v("logapp", "NEW CONTACT: " + mail) ;
						c = new Contact();
						c.mail = mail;
						c.name = name;
						c.type = 8;
						c.sync = false;
						c.account = mycode;
						c.code = mail;
						c = cm.addContact(c);
					}
					if(!TextUtils.isEmpty(mailfrom.text) || !TextUtils.isEmpty(mailfrom.attachs))
					{
						MessageManager mm = new MessageManager(context);
						
						// Only the first HTML comment is removed. Searching for "-->" from the
						// opening marker makes sure the closing marker comes after it.
						if(mailfrom.text != null && mailfrom.text.contains("<!--") && mailfrom.text.indexOf("-->", mailfrom.text.indexOf("<!--")) >= 0) 
						{
							int startcomment = mailfrom.text.indexOf("<!--");
							int endcomment = mailfrom.text.indexOf("-->", startcomment);
							String comment = mailfrom.text.substring(startcomment, endcomment + 3);
							mailfrom.text = mailfrom.text.replace(comment, "");
						}
						
						mailfrom.action = 14;
						mailfrom.sync = true;
						mailfrom.contact = c;
						// from is replaced by the contact code, so stored messages refer to codes
						// instead of raw sender headers.
						mailfrom.from = c.code;
						mailfrom.to = mycode;

						mm.addMessage(mailfrom);
						mm.close();
						LogicSyncronizer.setNotificacion(context, mailfrom);
						LogicManager.sendBroadcastUpdate(context,14);
						
					}
					
				}
			}
			Intent resultintent = new Intent();
			resultintent.setAction("com.obrilio.service.syncronize");
			resultintent.addCategory(Intent.CATEGORY_DEFAULT);
			resultintent.putExtra("serviceresult", true);
			context.sendBroadcast(resultintent);
		} 
		catch (Exception e) 
		{
			Log.v("logapp", e.getMessage()) ;
		}
		
	}

	/**
	 * Removes quotes, "?", "&", "=", "UTF-8" and dots from a display name; trim runs after the
	 * quotes are turned into spaces.
	 */
	private static String clearName(String string) {
		return string.replace('"', ' ').trim().replace("?", "").replace("&", "").replace("=", "").replace("UTF-8", "").replace(".", "");
	}

	/**
	 * sync is in whole minutes: 0 fires once now, and 5 repeats every 300 000 ms. The long literal
	 * keeps the multiplication from overflowing int.
	 */
	public static void startReadService(Context context,int sync) { //time in minutes
		Intent intentservice = new Intent(context, ReadService.class);
        PendingIntent sender = PendingIntent.getService(context, 0, intentservice, 0);
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        if(sync == 0)
        	alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sender);
        else
        {
        	long rep = 1000L * 60 * sync;
        	alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), rep, sender);
        }
	}
	

	public static void stopReadService(Context context) {
		Intent intentservice = new Intent(context, ReadService.class);
	    PendingIntent sender = PendingIntent.getService(context, 0, intentservice, 0);
	    AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    alarmMgr.cancel(sender);
		
	}
	
	/**
	 * Cancels both alarms set by startInternetReadService, rebuilding each PendingIntent the same
	 * way it was created.
	 */
	public static void stopInternetReadService(Context context) {

		Intent intentservice = new Intent(context, InternetReadService.class);
		PendingIntent sender = PendingIntent.getService(context, 0, intentservice, 0);
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(sender);
		Intent intentservicecontacts = new Intent(context, UpdateContactOnlineService.class);
		PendingIntent sendercontact = PendingIntent.getService(context, 0, intentservicecontacts, 0);
		alarmMgr.cancel(sendercontact);
	}

	/**
	 * Only the first path of the pipe-separated list is used. When that file exists it is
	 * compressed, and a single Attach replaces the contents of the static attachment list of the
	 * screen chosen by from: 0 for the public wall, 1 for a new message. The size comes from the
	 * original file in whole KB, so 2 500 bytes gives "2 Kb".
	 */
	public static void addAttachs(String attachs,Context context,int from) {
		
		if(!TextUtils.isEmpty(attachs))
		{
			List<String> values = LogicManager.splitText(attachs, '|');
			String attachs1 = values.get(0);
				File image = new File(attachs1);
				if(image.exists())
				{
					Uri fileUri = null;
					Attach att = new Attach();
					
					try {
						
						File file = ImageCompression.compressFile(image,context);
		                fileUri = Uri.fromFile(file);
		                att.uri = fileUri;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// If compression failed, fileUri stays null and neither list changes.
					if(fileUri != null)
					{
						att.filepath = fileUri.getPath();
						att.name = image.getName();
						att.size = String.valueOf(image.length()/1024) + " Kb";
						
						switch(from)
						{
						case 0:
							if(PublicWallActivity.listattachitems == null)
								PublicWallActivity.listattachitems = new ArrayList<Attach>(); 
							
								PublicWallActivity.listattachitems.clear();
								PublicWallActivity.listattachitems.add(att);
							
							PublicWallActivity.deleteattach = false;
							break;
						case 1:
							if(NewMessageActivity.listattachitems == null)
								NewMessageActivity.listattachitems = new ArrayList<Attach>(); 
							
								NewMessageActivity.listattachitems.clear();
								NewMessageActivity.listattachitems.add(att);
							
							NewMessageActivity.deleteattach = false;
							break;
						}
						
					}
				}
				
				// Only the new-message screen has its list view refreshed here.
				switch(from)
				{
				case 1:
					NewMessageActivity.listattach.setAdapter(new AdapterAttach(context,NewMessageActivity.listattachitems, true,1,false));
					break;
				}
				
		}
		
	}

	/**
	 * Decides whether a subject belongs to app traffic. After decryption, the text before the
	 * first "&", and before "#" if it has one, must parse to a positive integer: a decrypted
	 * "5#x&y" gives 5 and returns true. Text that fails to decrypt or parse returns false.
	 */
	public static boolean isSubjectNet(String subject) {
		try 
		{
			if(subject != null && !subject.isEmpty())
			{
				List<String> values;
				subject = Encrypted.getTextSubjectDecrypt(subject);
				values = LogicManager.splitText(subject, '&');
				
				if(values.get(0).contains("#"))
					values = LogicManager.splitText(values.get(0), '#');
				
					int action = Integer.parseInt(values.get(0));
					
					if (action > 0)
						return true;
				
			}
			return false;
		} 
		catch (Exception e) 
		{
			return false;
		}
	}

	/**
	 * Returns the spinner adapter for the municipality array of province index 0 to 15, in the
	 * same index order that getLocationByProvince, getLatManual and getLonManual use.
	 */
	public static ArrayAdapter<CharSequence> getMunicipioAdapter(Context context, int provincia) {
		
		ArrayAdapter<CharSequence> adaptermunicipio = null;
		
		switch(provincia)
		{
		case 0:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.habana, android.R.layout.simple_spinner_item);
			break;
		case 1:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.pinardelrio, android.R.layout.simple_spinner_item);
			break;
		case 2:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.artemisa, android.R.layout.simple_spinner_item);
			break;
		case 3:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.mayabeque, android.R.layout.simple_spinner_item);
			break;
		case 4:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.matanzas, android.R.layout.simple_spinner_item);
			break;
		case 5:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.cienfuegos, android.R.layout.simple_spinner_item);
			break;
		case 6:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.villaclara, android.R.layout.simple_spinner_item);
			break;
		case 7:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.santispiritus, android.R.layout.simple_spinner_item);
			break;
		case 8:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.ciegodeavila, android.R.layout.simple_spinner_item);
			break;
		case 9:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.camaguey, android.R.layout.simple_spinner_item);
			break;
		case 10:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.lastunas, android.R.layout.simple_spinner_item);
			break;
		case 11:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.holguin, android.R.layout.simple_spinner_item);
			break;
		case 12:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.granma, android.R.layout.simple_spinner_item);
			break;
		case 13:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.santiago, android.R.layout.simple_spinner_item);
			break;
		case 14:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.guantanamo, android.R.layout.simple_spinner_item);
			break;
		case 15:
			adaptermunicipio = ArrayAdapter.createFromResource(context,
					R.array.isla, android.R.layout.simple_spinner_item);
			break;
		}
		
		adaptermunicipio
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		return adaptermunicipio;
	}

	/**
	 * Lists every account in "accountspref" for a spinner; with none saved, the list holds one
	 * empty string, because splitText("") returns [""].
	 */
	public static ArrayAdapter<String> getAccountAdapter(Context context) {
		int modere = Context.MODE_PRIVATE;
		String mails = context.getSharedPreferences(
				"pref", modere).getString("accountspref", "");
		
		ArrayAdapter<String> result = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, splitText(mails, '|'));

		result.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return result;
	}

	public static boolean isValidMailRegister(String userMail) {
		return isValidMail(userMail) && (userMail.contains("@nauta.cu") || userMail.contains("@gmail.com"));
	}

	public static void saveLogin(Context context,boolean login) {
		int modere = Context.MODE_PRIVATE;
		SharedPreferences prefre = context.getSharedPreferences(
				"pref", modere);
		Editor editorre = prefre.edit();
		editorre.putBoolean("login", login);
		editorre.apply();
	}

	public static boolean isLogin(Context context) {
		int mode = Context.MODE_PRIVATE;
		boolean login = context.getSharedPreferences(
				"pref", mode).getBoolean(
						"login", false);
		return login;
	}

	/**
	 * Decrypts the value stored under the account key and compares it exactly with pwd.
	 */
	public static boolean isValidPwd(Context context, String pwd,
			String account) {
		int mode = Context.MODE_PRIVATE;
		String savePwd = context.getSharedPreferences(
				"pref", mode).getString(account, "");
		String pass = Encrypted.getPasswordDecryt(savePwd);
		return pass.equals(pwd);
	}

	/**
	 * Returns the current account's password as stored, still encrypted; getInfo appends this
	 * value.
	 */
	public static String getUserPwd(Context context) {
		int mode = Context.MODE_PRIVATE;
		SharedPreferences pref = context.getSharedPreferences(
				"pref", mode);
		String pass = pref.getString(LogicManager.GetMyCode(context),"");
		return pass;
	}

	public static void saveAccount(Context context, String account) {
		
		int modere = Context.MODE_PRIVATE;
		SharedPreferences prefre = context.getSharedPreferences(
				"pref", modere);
		Editor editorre = prefre.edit();
		editorre.putString("mail", account);
		editorre.apply();
		
	}

	/**
	 * Here time is in milliseconds, unlike startReadService, and 0 runs once now.
	 * UpdateContactOnlineService is also scheduled, inexactly, about every 60 s.
	 */
	public static void startInternetReadService(Context context,int time) { //time in milleseconds
		Intent intentservice = new Intent(context, InternetReadService.class);
        PendingIntent sender = PendingIntent.getService(context, 0, intentservice, 0);
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        if(time == 0)
        	alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sender);
        else
        {
        	long rep = time;
        	alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), rep, sender);
        }
        
        Intent intentservicecontacts = new Intent(context, UpdateContactOnlineService.class);
        PendingIntent sendercontact = PendingIntent.getService(context, 0, intentservicecontacts, 0);  
        long rep = 1000 * 60;
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), rep, sendercontact);

	}
	

	/**
	 * Mail registrations store an email as the account code and phone registrations a number, so a
	 * valid-email test on the code tells them apart.
	 */
	public static boolean isRegisterByMail(Context context) {
		
		return isValidMail(LogicManager.GetMyCode(context));
	}

	public static boolean isRegisterFromCuba(Context context) {
		
		String code = LogicManager.GetMyCode(context);
		return isValidMail(code) && code.contains("@nauta.cu");
	}

	/**
	 * Needs a leading "+", at least 11 characters and only digits once "+" is removed. "+1"
	 * followed by ten digits passes; the same digits without "+" fail.
	 */
	public static boolean isValidPhone(String phonevalue) {
		return phonevalue.startsWith("+") && phonevalue.length() >= 11 && TextUtils.isDigitsOnly(phonevalue.replace("+", ""));
	}

	/**
	 * Both broadcast methods use the same action and category, and receivers tell them apart by
	 * the extras: this one sets serviceresult, servicenewmessage 0 and destiny, the other sets
	 * only syncupdate.
	 */
	public static void sendBroadcastUpdate(Context context,int destiny) {
		
		Intent resultintent = new Intent();  
		resultintent.setAction("com.obrilio.service.syncronize");
		resultintent.addCategory(Intent.CATEGORY_DEFAULT);
		resultintent.putExtra("serviceresult", true);
		resultintent.putExtra("servicenewmessage", 0);
		resultintent.putExtra("destiny", destiny);
		context.sendBroadcast(resultintent);
		
	}

	public static void sendBroadcastUpdateSync(Context context,int type) {
		
		Intent resultintent = new Intent();  
		resultintent.setAction("com.obrilio.service.syncronize");
		resultintent.addCategory(Intent.CATEGORY_DEFAULT);
		resultintent.putExtra("syncupdate", type);
		context.sendBroadcast(resultintent);
		
	}

	/**
	 * Encrypts the fixed key joined to the current millisecond time, then appends the same time in
	 * clear, giving "encrypted&millis".
	 */
	public static String getKey() {
		String date = String.valueOf(new Date().getTime());
		String result = "YOUR_SUBJECT_KEY" + "&" + date;
		result = Encrypted.getTextSubjectEncrypted(result);
		
		return result + "&" + date;
	}

	/**
	 * Deletes a message locally: first its child comments when it has any and, if attach is true,
	 * its attachment file. Synced messages of types 5, 7, 8 and 11 to 14 whose action is not 20
	 * also queue a delete notice. Types 11 to 14 are reported as 5, so SendDeleteMessage adds the
	 * ad location.
	 */
	public static void DeleteMessage(Context context, Message message,boolean attach) {
		

		MessageManager mm = new MessageManager(context);
		
		if(message.countComments > 0)
			mm.deleteAllChildren(message.id);
		
			if(attach && !TextUtils.isEmpty(message.attachs))
			{
				File f = new File(message.attachs);
				if(f.exists())
					f.delete();
			}
			
			mm.deleteMessage(message.id);
			
			if(message.sync && (message.type == 7 || message.type == 8 || message.type == 5 || message.type == 12 || message.type == 14 || message.type == 13 || message.type == 11) && message.action != 20 ) {
				
				if(message.type == 12 || message.type == 14 || message.type == 13 || message.type == 11)
				{
					message.type = 5;
				}
				SendDeleteMessage(message,context);
				
			}
			
			
		
		
	}
	
	/**
	 * Queues an outgoing notice instead of calling a server. Its text is "id&type&attachs", and
	 * for type 5 an Ads built from the message adds "&category-country-provincia". It is stored
	 * with sync false, like messages from SendMessage.
	 */
	private static void SendDeleteMessage(Message message, Context context) {
		
		Message m = new Message();
    	m.sync = false;
    	m.to = "message@mailapp.example";
    	m.from = LogicManager.GetMyCode(context);
    	m.action = 32;
    	m.text = message.id+"&"+message.type+"&"+message.attachs;
    	
    	if(message.type == 5)
    	{
    		Ads ads = new Ads(message,context);
    		String t = ads.category + "-" + ads.position.country + "-" + ads.position.provincia;
    		String text = m.text;
    		m.text = text + "&" + t;
    		
    	}

    	m.type = 4;
    	
    	MessageManager mm = new MessageManager(context);
    	mm.addMessage(m);
		
	}

	public static List<Message> getListTaxisFree(Context context) {
		MessageManager mm = new MessageManager(context);
		List<Message> list = mm.getTaxiByFree();
		return list;
	}
	
	/**
	 * Returns an entry picked at random from the stored list, each with equal chance, or null when
	 * the list is empty or reading fails.
	 */
	public static Destacado getDestacadoRandom(Context context) {
		Destacado destacado;
		try 
		{
			MessageManager mm = new MessageManager(context);
			List<Destacado> destacados = mm.getListDestacado();
			
			if(destacados != null &&  destacados.size() > 0)
			{
				Random random = new Random();
				int post = random.nextInt(destacados.size());
				destacado = destacados.get(post);
			}
			else
				destacado = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			destacado = null;
		}
		
		return destacado;
	}
	
	/**
	 * Maps ad category ranges to message types: below 18 gives 12, 18 to 41 gives 11, 42 to 48
	 * gives 13, and 49 and up gives 14.
	 */
	public static int getTypeAdsByCategory(int category)
	{
		int type = 12;

		if(category >= 18 && category < 42)
			type = 11;
		else if(category >= 42 && category < 49)
			type = 13;
		else if(category >= 49)
			type = 14;
		return type;
	}

	/**
	 * Builds a dial prefix from the last space-separated word of a country label, so "Name 53"
	 * gives "+53"; a failure leaves "+".
	 */
	public static String getValueCountry(String value) {
		String response = "+";
		try {
			List<String> values =LogicManager.splitText(value, ' ');
		    response = "+" + values.get((values.size() - 1));
		} catch (Exception e) {
		}
		
		return response;
	}

	/**
	 * Returns the index of the first country label whose prefix starts number, so an earlier
	 * shorter prefix wins over a later longer one. No match, or an error, also gives 0, the same
	 * as the first entry.
	 */
	public static int getPositionCountry(Context context,String number) {
		int position = 0;
		try 
		{
			final String[] countries = context.getResources().getStringArray(
					R.array.profile_countries_array);
			
			for(String cou:countries)
			{
				String start = getValueCountry(cou);
				if(number.startsWith(start))
				{
					return position;
				}
				position++;
			}
		
		} 
		catch (Exception e) 
		{
		}
		
		return 0;
	}

	/**
	 * Starts background sync tasks according to the kind of account and the pending work. A task
	 * starts only while its static field on MainActivity is null, so this method starts at most
	 * one of each kind. Mail accounts upload pending mail, trigger one read-service run and, only
	 * on Wi-Fi, sync contacts and download messages. Other accounts sync contacts and upload
	 * messages when work is pending and always start the download. The last-sync time is recorded
	 * in both cases.
	 */
	public static void startUpdateTask(Context context,boolean manual) {
		
		ContactManager cm = new ContactManager(context);
		MessageManager mm = new MessageManager(context);
		
		
		String account = LogicManager.GetMyCode(context);
		
		int contactup = cm.getCountContactsToSync(account);
		int messup = mm.getCountMessageToSync(0,account);
		
		
		
		if(isRegisterByMail(context))
		{
			if((messup > 0 || contactup > 0) && MainActivity.tasksyncUploadsMails == null)
	        {
	        	
	        	MainActivity.tasksyncUploadsMails = new SyncUploadMails();
	        	// executeOnExecutor with the thread-pool executor lets these tasks run in
	        	// parallel; execute is the fallback on releases before Honeycomb.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        		MainActivity.tasksyncUploadsMails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,context,false);
					else
						MainActivity.tasksyncUploadsMails.execute(context,false);
	        	
	        }
			
			LogicManager.startReadService(context,0); 
			
			if(LogicSyncronizer.IsConnectedByWifi(context))
			{

				if(contactup > 0 && MainActivity.tasksyncInternetContacts == null) {
					
		        	MainActivity.tasksyncInternetContacts = new SyncContacts();
		        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		        		MainActivity.tasksyncInternetContacts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,context,manual);
						else
							MainActivity.tasksyncInternetContacts.execute(context,manual);
		        	
		        }
				
				if(MainActivity.tasksyncInternetDownloadMessages == null) {
					
					MainActivity.tasksyncInternetDownloadMessages = new SyncMessageDownload();
		        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		        		MainActivity.tasksyncInternetDownloadMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,context,manual);
						else
							MainActivity.tasksyncInternetDownloadMessages.execute(context,manual);
				   
				}
		   
			}
		}
		else
		{
			if(contactup > 0 && MainActivity.tasksyncInternetContacts == null) {
				
	        	MainActivity.tasksyncInternetContacts = new SyncContacts();
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        		MainActivity.tasksyncInternetContacts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,context);
					else
						MainActivity.tasksyncInternetContacts.execute(context);
	        	
	        }
			
				if(messup > 0 && MainActivity.tasksyncInternetUploadMessages == null) {
					
					MainActivity.tasksyncInternetUploadMessages = new SyncMessageUpload();
		        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		        		MainActivity.tasksyncInternetUploadMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,context);
						else
							MainActivity.tasksyncInternetUploadMessages.execute(context);
				   
				}
			
			if(MainActivity.tasksyncInternetDownloadMessages == null) {
				
				MainActivity.tasksyncInternetDownloadMessages = new SyncMessageDownload();
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        		MainActivity.tasksyncInternetDownloadMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,context,manual);
					else
						MainActivity.tasksyncInternetDownloadMessages.execute(context,manual);
			   
			}
		}

		
		
		LogicSyncronizer.updatedLastSync(context);
		
	}

	public static int getTypeUser(Context context) {
		
		int mode = Context.MODE_PRIVATE;
		return context.getSharedPreferences(
				"pref", mode).getInt("typeuser", 0);
	}

	public static void saveTypeUser(Context context,int typeuser) {
        
        int modere = Context.MODE_PRIVATE;
		SharedPreferences prefre = context.getSharedPreferences(
				"pref", modere);
		Editor editorre = prefre.edit();
		editorre.putInt("typeuser", typeuser);
		editorre.apply();
	}

	/**
	 * For a registered user, schedules the sync service at setting 2 (0.3 minutes, every 18 000
	 * ms) with readmail true, and for phone accounts also one immediate internet read run.
	 */
	public static void beginActivity(Context context) {
		
		if(isRegister(context))
		{
		
			double syn = LogicManager.getTimeSync(context,2);
			LogicManager.startSyncroniceService(context,syn,true);
			if(!isRegisterByMail(context))
				LogicManager.startInternetReadService(context,0);
			
		}
		
	}

	/**
	 * Formats a size using integer division: 900 gives "900 B", 1536 gives "1 KB" and 3 000 000
	 * gives "2 MB"; a missing file gives an empty string.
	 */
	public static String getFileLength(File file) {
		String s = "";
		
		if(file.exists())
		{
			long lo = file.length();
			if(lo < 1024)
			{
				s = String.valueOf(lo) + " B";
			}
			else
			{
				long k = file.length() / 1024;
				if(k < 1024)
					s = String.valueOf(k) + " KB";  
				else
				{
					long m = k/1024;
					s =  String.valueOf(m) + " MB";
				}
			}
		}
		return s;
	}

	/**
	 * Signs in an existing phone account. The server record must exist, and its trimmed password
	 * must equal the encrypted form of pwd; a null server password is accepted. On success it adds
	 * a profile contact filled from the server record, writes the same preference keys as
	 * Register, adds the welcome message and returns "ok"; otherwise it returns an error text.
	 */
	public static String LoginInternet(Context context, String code,String pwd) {
		
		String msg = "";
		try {
			
			String pwdsave = Encrypted.getPasswordEncryt(pwd);
			
			ContactsDO contactregister = LogicAWS.isRegisterContact(context,code);
			if(contactregister == null)
			{
				msg = "No existe un usuario con este celular o no se encontro en el servidor.\nRevisa e intenta de nuevo"; 
				
			}
			else
			{
				
				String pwdarriba;
				if(contactregister.getUserPwd() != null)
					pwdarriba = contactregister.getUserPwd().trim();
				else
					pwdarriba = pwdsave;
				
				if(!pwdarriba.equals(pwdsave))
		        {
		        	msg = "La contrase\u00f1a es incorrecta";
		        }
				
				else
				{
					
					ContactManager contactmanager = new ContactManager(context);
					Contact contact = LogicAWS.FillContactProfileFrom(new Contact(),contactregister,context,true);
					// An empty name from the server is replaced by the code.
					if(contact.name.isEmpty())
						contact.name = code;
					contact.number = code;
					contact.type = 0;
					contact.action = 13;
					contact.sync = true;
					contact.account = code;
					contact.code = code;
					
					
					contactmanager.addContact(contact);
					int modere = Context.MODE_PRIVATE;
					SharedPreferences prefre = context.getSharedPreferences(
							"pref", modere);
					String mails = prefre.getString("accountspref", "");
					if(TextUtils.isEmpty(mails))
						mails = mails +  code;
					else if(!mails.contains(code))
							mails = mails +"|" + code;

					Editor editorre = prefre.edit();
					editorre.putString("mail", code);
					editorre.putString("accountspref", mails);
					editorre.putString(code, pwdsave);
					editorre.putBoolean("register", true);
					editorre.putBoolean("login", true);
					editorre.apply();
					LogicManager.SetWellcomeMessage(context, code);
					contactmanager.close();

					msg = "ok";
					
				}
			}
		
		} catch (Exception e) {
			FileServer.saveException("LoginInternet", e.toString(), context);
			msg = "Error iniciando sesion: " + e.getMessage();
		}
		
		return msg;
	}

	/**
	 * Resets the failure counter that startServiceFailed uses.
	 */
	public static void startServiceOk(Context context) {
		try {
			int modere = Context.MODE_PRIVATE;
			
			SharedPreferences prefre = context.getSharedPreferences(
					"pref", modere);
			Editor editorre = prefre.edit();
			editorre.putInt("syncupdate", 0);
			editorre.apply();
		} catch (Exception e) {
			FileServer.saveException("LogicManager-startServiceOK", e.toString(), context);
		}
	}

	/**
	 * Counts failures in "syncupdate". Calls at counts 0 to 3 increment it, so the fifth failure
	 * without a reset finds 4 and cancels the sync alarm instead.
	 */
	public static void startServiceFailed(Context context) {
		
		try {
			int mode = Context.MODE_PRIVATE;
			SharedPreferences pref = context.getSharedPreferences(
					"pref", mode);
			int synccount = pref.getInt("syncupdate", 0);
			if(synccount <= 3)
			{
				synccount++;
				Editor editorre = pref.edit();
				editorre.putInt("syncupdate", synccount);
				editorre.apply();
			}
			else
				LogicManager.stopSyncroniceService(context);
			
			
		} catch (Exception e) {
			FileServer.saveException("LogicManager-startServiceFailed", e.toString(), context);
		}
	}

	/**
	 * Looks up the "_data" column for a content URI. Any failure, including a provider without
	 * that column, returns an empty string, and the cursor is closed in every case.
	 */
	public static String getFullPathFromURI(Context context, Uri fileUri) {
        final String column = "_data";
        Cursor cursor = null;

        try{
            String[] proj = { column };
            cursor = context.getContentResolver().query(fileUri, proj, null, null, null);
            int index_column = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();
            return cursor.getString(index_column);
        }catch (Exception e){
            return "";

        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
	}

	/**
	 * Returns the newest stored message of type 7, the one with the highest _id, or null when
	 * there is none or reading fails.
	 */
	public static Message getMyTaxi(Context context) {
		Message result = null;
		try 
		{
			MessageManager mm = new MessageManager(context);
			String orderBy = "_id DESC";
			String where = "type=7";  
			Cursor c = mm.getCursor(null, where, null, orderBy);
			if(c != null && c.getCount() != 0)
			{
				c.moveToFirst();
				result = MessageManager.getFillMessage(c, false, context);
			}
			
		} catch (Exception e) {
			result = null;
		}
		
		return result;
	}

	/**
	 * Returns a geo: URI for province index 0 to 15 with "?17" appended; any other index falls
	 * back to the values of index 0.
	 */
	public static String getLocationByProvince(int provincia) {
		
		String lat;
		String lon;
		
		switch(provincia)
		{
		case 0:
			lat = "23.137993";
			lon = "-82.36585";
			break;
		case 1:
			lat = "22.42203";
			lon = "-83.69123";
			break;
		case 2:
			lat = "22.81723";
			lon = "-82.75235";
			break;
		case 3:
			lat = "22.97095";
			lon = "-82.11862";
			break;
		case 4:
			lat = "23.04234";
			lon = "-81.57267";
			break;
		case 5:
			lat = "22.16321";
			lon = "-80.42973";
			break;
		case 6:
			lat = "22.42113";
			lon = "-79.95397";
			break;
		case 7:
			lat = "21.91389";
			lon = "-79.44196";
			break;
		case 8:
			lat = "21.82216";
			lon = "-78.75179";
			break;
		case 9:
			lat = "21.38274";
			lon = "-77.91347";
			break;
		case 10:
			lat = "20.94084";
			lon = "-76.95048";
			break;
		case 11:
			lat = "20.87956";
			lon = "-76.25338";
			break;
		case 12:
			lat = "20.36173";
			lon = "-76.63671";
			break;
		case 13:
			lat = "20.02060";
			lon = "-75.83343";
			break;
		case 14:
			lat = "20.13481";
			lon = "-75.22214";
			break;
		case 15:
			lat = "21.89867";
			lon = "-82.79202";
			break;
		default:
			lat = "23.137993";
			lon = "-82.36585";
			break;
			
		}
		
		
		return "geo:" + lat + "," + lon + "?17"; 
	}

	/**
	 * Returns the same latitude as getLocationByProvince for the province index, with index 0's
	 * value as the fallback, so the two tables have to be kept in step.
	 */
	public static String getLatManual(int provincia,int municipio) {
		
		String lat;
		
		switch(provincia)
		{
		
		case 0:
			lat = "23.137993";
			break;
		case 1:
			lat = "22.42203";
			
			break;
		case 2:
			lat = "22.81723";
			
			break;
		case 3:
			lat = "22.97095";
			
			break;
		case 4:
			lat = "23.04234";
			
			break;
		case 5:
			lat = "22.16321";
			
			break;
		case 6:
			lat = "22.42113";
			
			break;
		case 7:
			lat = "21.91389";
			
			break;
		case 8:
			lat = "21.82216";
			
			break;
		case 9:
			lat = "21.38274";
			
			break;
		case 10:
			lat = "20.94084";
			
			break;
		case 11:
			lat = "20.87956";
			
			break;
		case 12:
			lat = "20.36173";
			
			break;
		case 13:
			lat = "20.02060";
			
			break;
		case 14:
			lat = "20.13481";
			
			break;
		case 15:
			lat = "21.89867";
			
			break;
		default:
			lat = "23.137993";
			
			break;
		}
		
		return lat;
	}

	/**
	 * Returns the same longitude as getLocationByProvince for the province index, with index 0's
	 * value as the fallback.
	 */
	public static String getLonManual(int provincia,int municipio) {
		
		String lon;
		
		switch(provincia)
		{
		case 0:
			lon = "-82.36585";
			break;
		case 1:
			lon = "-83.69123";
			
			break;
		case 2:
			lon = "-82.75235";
			
			break;
		case 3:
			lon = "-82.11862";
			
			break;
		case 4:
			lon = "-81.57267";
			
			break;
		case 5:
			lon = "-80.42973";
			
			break;
		case 6:
			lon = "-79.95397";
			
			break;
		case 7:
			lon = "-79.44196";
			
			break;
		case 8:
			lon = "-78.75179";
			
			break;
		case 9:
			lon = "-77.91347";
			
			break;
		case 10:
			lon = "-76.95048";
			
			break;
		case 11:
			lon = "-76.25338";
			
			break;
		case 12:
			lon = "-76.63671";
			
			break;
		case 13:
			lon = "-75.83343";
			
			break;
		case 14:
			lon = "-75.22214";
			
			break;
		case 15:
			lon = "-82.79202";
			
			break;
		default:
			lon = "-82.36585";
			
			break;
		
		}
		
		return lon;
	}

	/**
	 * Starts SyncTravelsDownload only while its MainActivity field is null, the same single-run
	 * guard that startUpdateTask uses.
	 */
	public static void startDownloadTravel(Context context) {
		if(MainActivity.tasksyncTravelsDownload == null)
		{
			MainActivity.tasksyncTravelsDownload = new SyncTravelsDownload();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            	MainActivity.tasksyncTravelsDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
            else
            	MainActivity.tasksyncTravelsDownload.execute(context);
                        
		}
	}

	/**
	 * Returns true unless the gcm field parses as a millisecond time later than now. A missing
	 * field, or a parse error (which is logged), also gives true.
	 */
	public static boolean isPremium(Context context, ContactsDO mycontact) {
		boolean premium = true;
		try 
		{
			if(mycontact.getGcm() != null)
			{
				long today = new Date().getTime();
				long active = Long.parseLong(mycontact.getGcm());
				if(active > today)
					premium = false;
			}
				
		} 
		catch (Exception e) 
		{
			FileServer.saveException("LogicManager-isPremium", e.toString(), context);
		}
		return premium;
	}

	/**
	 * True once more than 7 days (604 800 000 ms) have passed since dateSend; a dateSend that does
	 * not parse as milliseconds gives false.
	 */
	public static boolean isDestacadoTodelete(Context context, Message message) {
		boolean delete = false;
		try {
			
			long send = Long.parseLong(message.dateSend);
			long plus = 7L * 24 * 60 * 60 * 1000;
			send += plus;
			long today = new Date().getTime();
			
			if(today > send)
				delete = true;
			
		} catch (Exception e) {
		}
		
		return delete;
	}

	/**
	 * True only when none of the five listed MainActivity task fields holds a task.
	 */
	public static boolean isMomentToSecundaryTask() {
		return MainActivity.taskGetContacts == null && MainActivity.tasksyncDownloadMails == null && MainActivity.tasksyncInternetContacts == null && MainActivity.tasksyncInternetUploadMessages == null && MainActivity.tasksyncTravelsDownload == null;
	}

	/**
	 * Allows one update per two minutes. Returns false when "updatetask", set by
	 * saveLastMomentUpdateTask, is less than 120 000 ms old, and true when it was never set.
	 */
	public static boolean isMomentToUpdateTask(Context context) {
		boolean result = true;
		
		int mode = Context.MODE_PRIVATE;
		long update = context.getSharedPreferences(
				"pref", mode).getLong("updatetask", 0);
		
		if(update != 0)
		{
			long today = new Date().getTime();
			long plus = 2L * 60 * 1000;
			
			if(today - update < plus)
				result = false;
		}
		
		return result;
	}

	public static void saveLastMomentUpdateTask(Context context) {
		int modere = Context.MODE_PRIVATE;
		SharedPreferences prefre = context.getSharedPreferences(
				"pref", modere);
		long today = new Date().getTime();
		Editor editorre = prefre.edit();
		editorre.putLong("updatetask", today);
		editorre.apply();
	}

	/**
	 * Returns the string at the given index of the table, or "+53" for an index past its end.
	 */
	public static String getCodeCountryById(int country) {
		
		
		String[] countries = { 
				
				"+53",
				"+93",
				"+1907",
				"+355",
				"+49",
				"+375",
				"+376",
				"+1264",
				"+1268",
				"+599",
				"+966",
				"+213",
				"+54",
				"+54",
				"+297",
				"+247",
				"+61",
				"+43",
				"+994",
				"+351",
				"+1242",
				"+1242",
				"+1242",
				"+973",
				"+880",
				"+1246",
				"+375",
				"+501",
				"+229",
				"+1441",
				"+975",
				"+591",
				"+387",
				"+267",
				"+55",
				"+673",
				"+359",
				"+226",
				"+257",
				"+32",
				"+238",
				"+34",
				"+855",
				"+237",
				"+1",
				"+34",
				"+236",
				"+235",
				"+236",
				"+56",
				"+86",
				"+357",
				"+57",
				"+269",
				"+243",
				"+242",
				"+682",
				"+242",
				"+850",
				"+506",
				"+225",
				"+385",
				"+246",
				"+45",
				"+253",
				"+1767",
				"+18",
				"+593",
				"+20",
				"+503",
				"+971",
				"+291",
				"+421",
				"+34",
				"+1",
				"+372",
				"+251",
				"+298",
				"+298",
				"+63",
				"+291",
				"+63",
				"+358",
				"+33",
				"+241",
				"+220",
				"+995",
				"+233",
				"+350",
				"+473",
				"+30",
				"+299",
				"+590",
				"+1671",
				"+502",
				"+245",
				"+240",
				"+224",
				"+594",
				"+592",
				"+509",
				"+1808",
				"+31",
				"+504",
				"+852",
				"+36",
				"+91",
				"+62",
				"+964",
				"+353",
				"+98",
				"+354",
				"+972",
				"+39",
				"+1876",
				"+81",
				"+962",
				"+7",
				"+254",
				"+996",
				"+686",
				"+965",
				"+856",
				"+266",
				"+371",
				"+231",
				"+218",
				"+423",
				"+370",
				"+352",
				"+961",
				"+853",
				"+389",
				"+261",
				"+960",
				"+223",
				"+356",
				"+500",
				"+1670",
				"+692",
				"+596",
				"+212",
				"+230",
				"+222",
				"+269",
				"+691",
				"+373",
				"+976",
				"+1664",
				"+382",
				"+258",
				"+95",
				"+52",
				"+377",
				"+264",
				"+674",
				"+977",
				"+505",
				"+227",
				"+234",
				"+683",
				"+672",
				"+47",
				"+687",
				"+64",
				"+968",
				"+92",
				"+680",
				"+970",
				"+507",
				"+675",
				"+595",
				"+51",
				"+689",
				"+48",
				"+351",
				"+1787",
				"+974",
				"+44",
				"+262",
				"+250",
				"+40",
				"+7",
				"+677",
				"+1684",
				"+685",
				"+1869",
				"+378",
				"+590",
				"+508",
				"+1784",
				"+290",
				"+1758",
				"+239",
				"+221",
				"+381",
				"+248",
				"+232",
				"+65",
				"+963",
				"+252",
				"+94",
				"+7",
				"+268",
				"+27",
				"+249",
				"+7",
				"+46",
				"+41",
				"+597",
				"+66",
				"+886",
				"+992",
				"+255",
				"+228",
				"+690",
				"+676",
				"+1868",
				"+993",
				"+1649",
				"+90",
				"+688",
				"+216",
				"+380",
				"+256",
				"+598",
				"+678",
				"+39",
				"+58",
				"+84",
				"+1340",
				"+1284",
				"+681",
				"+967",
				"+260",
				"+263"
				
		};
		
		if(countries.length > country)
			return countries[country];
		
		return "+53";
	}

	/**
	 * Named boolean settings default to true when they were never saved.
	 */
	public static boolean getConfigValue(Context context,String type) {
		int mode = Context.MODE_PRIVATE;
        SharedPreferences pref = context.getSharedPreferences(
				"pref", mode);
		return pref.getBoolean(type, true);
	}

	public static void saveConfigValue(Context context,String type,boolean checked) {
		int modere = Context.MODE_PRIVATE;
		SharedPreferences prefre = context.getSharedPreferences(
				"pref", modere);
		Editor editorre = prefre.edit();
		editorre.putBoolean(type, checked);
		editorre.apply();
	}

}
