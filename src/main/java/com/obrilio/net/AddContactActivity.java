/*
 * Collects a friend's name and an email or phone identifier, checks them, and saves a new unsynced
 * contact through ContactManager. It then flags FriendsFragment and MainActivity so they refresh,
 * with MainActivity set to show position 11. The update task starts only when LogicSyncronizer
 * reports a connection. Back and the action bar's home button both either go up to the parent
 * screen or simply finish, depending on the "menu" extra.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obrilio.data.Contact;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

public class AddContactActivity extends Activity {
	/**
	 * This is set from the "menu" intent extra in onCreate, and any value above zero means closing
	 * navigates up to the parent screen.
	 */
	int menu = 0;
	
	@Override
    public void onBackPressed() {
		// The superclass handles back first, and only then does the up navigation or finish run.
		super.onBackPressed();
        if (menu > 0)
        	NavUtils.navigateUpFromSameTask(this);
        else
        	finish();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The whole setup is wrapped, so a failure, for example a missing action bar, is saved
		// through FileServer and leaves the screen partly built.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_add_contact);
			setupActionBar();
			
			Intent i = getIntent();
			menu = i.getIntExtra("menu", 0);
			
			final EditText name = (EditText)findViewById(R.id.addcontact_name_contact);
			final EditText phone = (EditText)findViewById(R.id.addcontact_phone);
			Button add = (Button)findViewById(R.id.addcontact_add);
			Button cancel = (Button)findViewById(R.id.addcontact_cancel);
	        
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Context context = getApplicationContext();
					// Checks run in order: a name, then a non-empty identifier, then a mail or
					// phone format, then a duplicate check, and each failure marks its field and
					// stops.
					if (TextUtils.isEmpty(name.getText().toString())){
						name.setError("Por favor escriba el nombre de su amigo");
						name.requestFocus();
					}
					else{
						String phonevalue = phone.getText().toString().trim();
						if (TextUtils.isEmpty(phonevalue)){
							phone.setError("Por favor escriba el correo o t\u00e9lefono de su amigo. Ej usuario@nauta.cu o +5353123456 o +17861234567");
							phone.requestFocus();
						}
						else{
							boolean ismail = LogicManager.isValidMail(phonevalue);
							boolean isphone = LogicManager.isValidPhone(phonevalue);
							if (!ismail && !isphone){
								phone.setError("El valor es incorrecto debe poner segun el ejemplo. Ej usuario@nauta.cu o +5353123456 o +17861234567");
								phone.requestFocus();
							}
							else{
								ContactManager cm = new ContactManager(context);
								// Contacts are keyed by the identifier exactly as typed after
								// trimming, so the same address written differently is not caught
								// here.
								if (cm.getContactbyCode(phonevalue) != null){
									phone.setError("Ya existe un contacto en su lista con este identificador.");
									phone.requestFocus();
								}
								else{
									Contact c = new Contact();
									c.name = name.getText().toString();
									// The contact's code is its mail or its number, whichever
									// format matched, with mail checked first.
									if (ismail){
										c.mail = phonevalue;
										c.code = c.mail;
									}
									else{
										c.number = phonevalue;
										c.code = c.number;
									}
									String mycode = MainActivity.getMyCode(context);
									c.account = mycode;
									c.type = 8;
									c.action = 29;
									c.sync = false;
									cm.addContact(c);
									
									Toast.makeText(context, "Amigo adicionado correctamente", Toast.LENGTH_SHORT).show();
									
									// These static flags are set before finish so the friends list
									// reloads and the main screen opens position 11 on return.
									FriendsFragment.change = true;
									
									MainActivity.changemenu = true;
									MainActivity.positionFragment = 11;
									
									finish();
									// With no connection, the new contact stays stored with sync
									// false until a later update runs.
									if (LogicSyncronizer.IsConnected(context))
										LogicManager.startUpdateTask(getApplicationContext(), true);
								}
							}
						}
					}
				}
			});
		}
		catch(Exception e)
		{
			FileServer.saveException("AddContact", e.toString(), this);
		}
	}

	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.blue_dark));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the action bar shows no menu items.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	// This uses the same rule as onBackPressed, so up and back behave the same way.
	    	if (menu > 0)
	        	NavUtils.navigateUpFromSameTask(this);
	        else
	        	finish();
	    	
	        result = true;
	        break;
	    default:
	        result = super.onOptionsItemSelected(item);
	        break;
	    }
	    return result;
	}

}
