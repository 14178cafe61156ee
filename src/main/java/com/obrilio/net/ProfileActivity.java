/*
 * Shows one contact's profile and offers actions on it from the action bar. The contact is loaded
 * by the launching intent's contact id or, failing that, by its mail code. onCreate only reads the
 * "menu" extra, which later decides how Up and Back leave the screen. onResume looks up the views
 * into static fields, resolves the static contact, fills and wires each view, and then calls
 * updateProfile to start a background refresh. The options menu relabels its first item by contact
 * type, and onOptionsItemSelected dispatches on that label, so the titles set and the strings
 * compared must stay in step.
 */
package com.obrilio.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Contact;
import com.obrilio.data.Position;
import com.obrilio.db.ContactManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONObject;

public class ProfileActivity extends Activity
{
	/**
	 * Static, so the menu handlers and the delete dialog act on whichever contact the most
	 * recently resumed instance resolved.
	 */
	public static Contact            contact             = null;
	public static ImageView          profilebackground;
	public static TextView           number;
	public static TextView           country;
	public static TextView           email;
	public static TextView           share;
	public static TextView           birthday;
	public static TextView           sex;
	public static TextView           state;
	public static TextView           likesText;
	public static TextView           syncText;
	public static ImageView          syncImage;
	public static TextView           update;
	public static CheckBox           publicProfile;
	/**
	 * The refresh task started by updateProfile; a new one is started only while this is null, so
	 * resumes do not stack refreshes.
	 */
	public static SyncUpdateProfile  syncupdate;
	
	/**
	 * Copied from the "menu" extra; above zero, Up and Back navigate to the parent activity
	 * instead of just finishing.
	 */
	int                       menu                = 0;
	long                      id                  = 0;
	/**
	 * Kept across resumes: once the "mailcontact" extra has been read into it, later resumes reuse
	 * it instead of reading the intent again.
	 */
	String                    contactmail         = "";
	
	
	/**
	 * Set up the action bar; onResume looks up the profile views.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_profile);
		// A missing action bar is swallowed silently here; a missing view makes onResume fail on
		// the null view and report through its own toast.
		try
		{
			setupActionBar ();

			// Defaults to 0 when the extra is absent, which selects the plain finish path on Up
			// and Back.
			menu = getIntent ().getIntExtra ("menu", 0);
			
		}
		catch (Exception ex)
		{
		}
	}
	
	protected void onResume () 
	{
		super.onResume ();
		
		try
		{
			// The views are looked up on each resume: a profile screen opened over this one
			// points the shared fields at its own views.
			profilebackground = (ImageView)findViewById (R.id.profile_image_background);
			
			update            = (TextView)findViewById (R.id.profile_update);
			share             = (TextView)findViewById (R.id.profile_text_share);
			syncText          = (TextView)findViewById (R.id.profile_status_sync_textview);
			syncImage         = (ImageView)findViewById (R.id.profile_status_sync);
			
			number            = (TextView)findViewById (R.id.profile_number);
			country           = (TextView)findViewById (R.id.profile_country);
			email             = (TextView)findViewById (R.id.profile_email);
			birthday          = (TextView)findViewById (R.id.profile_birthday);
			sex               = (TextView)findViewById (R.id.profile_sex);
			state             = (TextView)findViewById (R.id.profile_state);
			likesText         = (TextView)findViewById (R.id.profile_text_likes);
			publicProfile     = (CheckBox)findViewById (R.id.profile_public);
			
			id = getIntent ().getLongExtra ("idcontact", 0);
			ContactManager contactdb  = new ContactManager (this);
			
			// Clears the notification that opened this screen; a missing or zero id skips the
			// cancel.
			int idnotification = getIntent ().getIntExtra ("idnotification", 0);
			if (idnotification > 0)
			{
				// Gets an instance of the NotificationManager service
				NotificationManager mNotificationManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel (idnotification);
			}
			// Lookup order is id, then the remembered mail code, then the extra. For example, with
			// id 0 the first resume reads "mailcontact" into contactmail and later resumes take
			// the middle branch. TextUtils.isEmpty treats null as empty, so a null code makes the
			// next resume read the extra again.
			if (id != 0)
			{
				contact = contactdb.getContact(id);
			}
			else if (!TextUtils.isEmpty (contactmail))
			{
				contact = contactdb.getContactbyCode (contactmail); 
			}
			else 
			{
				contactmail = getIntent ().getStringExtra ("mailcontact");
				contact = contactdb.getContactbyCode (contactmail);
			}
			
			if (contact != null)
			{
				// Builds the share text from getProfileToCanal. The photo file is attached as a
				// stream only when it exists, with the MIME type guessed from its file name;
				// otherwise the share is plain text. Any exception is swallowed, so a failed share
				// does nothing visible.
				share.setOnClickListener (new OnClickListener () 
			    {
			        @Override
			        public void onClick(View arg0) 
			        {
			        	try
			        	{
			        		String sharetext = "Este es el Perfil de \n" + contact.getProfileToCanal ();
			        		// Create the text message with a string
			        		sharetext += "\nInvítalo por contactapp.example";
		                	
		                	Intent sharingIntent = new Intent();
		                	sharingIntent.setAction(Intent.ACTION_SEND);
		                	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Compartiendo Perfil en obrilio");
		                	sharingIntent.putExtra(Intent.EXTRA_TEXT, sharetext);
		                	if (contact.photo != null && contact.photo.isEmpty () == false)
		                	{
		                		File photo = new File (contact.photo);
		                		if (photo.exists ()) 
		                		{
		                			sharingIntent.putExtra (Intent.EXTRA_STREAM, Uri.fromFile (photo));
		                	        sharingIntent.setType(URLConnection.guessContentTypeFromName(photo.getName())); //Metadata that will tell the receiver the type of attachment.
		                		}
		                		else
		                		{
		                			sharingIntent.setType("text/plain");
		                		}
		                	}
		                	else
		                	{
		                		sharingIntent.setType("text/plain");
		                	}
		                	sharingIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		                	startActivity(sharingIntent);
			        	}
			        	catch (Exception ex)
			        	{
			        	} 
			        }
			    });
				// Type 0 gets no update link; types 10 and 6 are hidden later as well.
				// updateProfile itself refuses type 0, so the link and the automatic refresh agree
				// for that type.
				if (contact.type == 0)	
				{
					update.setVisibility (View.GONE);
				}
				else
				{
					update.setVisibility (View.VISIBLE);
					update.setOnClickListener (new OnClickListener () 
				    {
				        @Override
				        public void onClick(View arg0) 
				        {
				        	updateProfile ();
				        }
					});
				}
				
				// Mirrors sendpublic but is disabled, so the box is display-only here.
				publicProfile.setChecked (contact.sendpublic);
				publicProfile.setEnabled (false);
				
				if (!TextUtils.isEmpty (contact.mail))
				{
					ProfileActivity.email.setText (contact.mail);
				}
				else
				{
					ProfileActivity.email.setVisibility (View.GONE);
				}
				getActionBar ().setTitle (contact.getShowName ());
				// For type 3 the subtitle becomes an invitation prompt and email and number are
				// hidden. The number check further down repeats the type 3 test, so the later
				// visibility update keeps it hidden.
				if (contact.type != 3)
				{
					getActionBar ().setSubtitle (contact.code);
				}
				else
				{
					getActionBar ().setSubtitle ("Envíale una invitación");
					ProfileActivity.email.setVisibility (View.GONE);
					ProfileActivity.number.setVisibility (View.GONE);
				}
				// Places a call only when the number is non-empty and at least one activity
				// resolves ACTION_CALL; otherwise the tap does nothing.
				ProfileActivity.number.setOnClickListener (new OnClickListener ()
				{
					@Override
					public void onClick (View arg0) 
					{
						if (!TextUtils.isEmpty (contact.number))
						{
							Uri number = Uri.parse ("tel:" + contact.number);
							Intent callIntent = new Intent(Intent.ACTION_CALL, number);
							List<ResolveInfo> activities = getPackageManager ().queryIntentActivities(callIntent, 0);
							if (activities.size () > 0)
							{
								startActivity (callIntent);
							}
						}
					}
				});
				
				// The photo is drawn as a circle and a tap opens it in an image viewer when one
				// resolves. This block has its own catch, so a bad image is only printed and the
				// rest of the profile still fills.
				if (!TextUtils.isEmpty (contact.photo))
				{
					try
					{
						File f = new File (contact.photo);
						if (f.exists ())
						{
							final Uri u = Uri.fromFile (f);
							
							ProfileActivity.profilebackground.setImageBitmap (ImageCompression.getCircleBitmap (contact.photo)); 
							
							ProfileActivity.profilebackground.setOnClickListener (new OnClickListener ()
								{
									@Override
									public void onClick (View arg0) 
									{
						    			Intent intent = new Intent();
						    			intent.setDataAndType (u,"image/*");
						    			intent.setAction (Intent.ACTION_VIEW);
						    			// Start an activity only if one resolves
						    			if (intent.resolveActivity (getPackageManager ()) != null) 
						    			{
						    				startActivity (intent);
						    			}					    		
									}
								});
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace ();
					}
				}
				
				if (TextUtils.isEmpty (contact.number) || contact.type == 3)
				{
					ProfileActivity.number.setVisibility (View.GONE);
				}
				else
				{
					ProfileActivity.number.setText (contact.number);
					ProfileActivity.number.setVisibility (View.VISIBLE);
				}
				if (TextUtils.isEmpty (contact.position))
				{
					ProfileActivity.country.setVisibility (View.GONE);
				}
				else
				{
					// The position is stored as JSON text; a parse failure jumps to the outer
					// catch, which leaves every later field unfilled. The map link is wired only
					// when isValidGPS holds, and without a map app a toast is shown instead.
					final Position pos = new Position (new JSONObject (contact.position));
					ProfileActivity.country.setText (pos.toString ());
					ProfileActivity.country.setVisibility (View.VISIBLE);
					if (pos.isValidGPS ())
					{
						country.setOnClickListener (new OnClickListener ()
						{
							@Override
							public void onClick(View arg0) 
							{
								try
								{
									Intent map = new Intent (Intent.ACTION_VIEW); 
									map.setData (pos.getUri ()); 
					    			// Start an activity only if one resolves
					    			if (map.resolveActivity (getPackageManager ()) != null) 
					    			{
					    				startActivity(map); 
					    			} 
					    			else
					    			{
										Toast.makeText (getApplicationContext(), "No tienes una app de mapas para ver la posición", Toast.LENGTH_SHORT).show ();
					    			}
								}
								catch (Exception ex)
								{ 
								} 
							}
						});
					}
				}
				if (TextUtils.isEmpty (contact.birthday))
				{
					ProfileActivity.birthday.setVisibility (View.GONE);
				}
				else
				{
					ProfileActivity.birthday.setText (contact.birthday);
					ProfileActivity.birthday.setVisibility (View.VISIBLE);
				}
				if (TextUtils.isEmpty (contact.sex))
				{
					ProfileActivity.sex.setVisibility (View.GONE);
				}
				else
				{
					ProfileActivity.sex.setVisibility (View.VISIBLE);
					// The sex field holds an index into profile_sex_array as a string, so "1"
					// shows the array's second entry. Non-numeric or out-of-range values throw
					// into the outer catch.
					ArrayAdapter<CharSequence> adaptersex = ArrayAdapter.createFromResource (this, R.array.profile_sex_array, android.R.layout.simple_spinner_item);
					CharSequence textsex = adaptersex.getItem (Integer.parseInt (contact.sex));
					ProfileActivity.sex.setText (textsex);
				}
				if (TextUtils.isEmpty (contact.state))
				{
					ProfileActivity.state.setVisibility (View.GONE);
				}
				else
				{
					ProfileActivity.state.setVisibility (View.VISIBLE);
					ArrayAdapter<CharSequence> adapterstate = ArrayAdapter.createFromResource (this, R.array.profile_state_array, android.R.layout.simple_spinner_item);
					// Same index scheme as sex, against profile_state_array.
					CharSequence textstate = adapterstate.getItem (Integer.parseInt (contact.state));
					ProfileActivity.state.setText (textstate);
				}
				if (TextUtils.isEmpty (contact.likes))
				{
					ProfileActivity.likesText.setVisibility (View.GONE);
				}
				else
				{
					ProfileActivity.likesText.setText (contact.likes);
					ProfileActivity.likesText.setVisibility (View.VISIBLE);
				}
				// Swaps text, icon and background colour together, so the sync indicator never
				// mixes on and off states.
				if (contact.sync)
				{
					ProfileActivity.syncText.setText (getResources ().getString (R.string.profile_sync_on));
					ProfileActivity.syncImage.setImageResource (R.drawable.sync_on);
					ProfileActivity. syncImage.setBackground (getResources ().getDrawable (R.drawable.circle_green));
					
				}
				else
				{
					ProfileActivity.syncText.setText (getResources ().getString (R.string.profile_sync_off));
					ProfileActivity.syncImage.setImageResource (R.drawable.sync_off);
					ProfileActivity.syncImage.setBackground (getResources ().getDrawable (R.drawable.circle_red));
				}
				
				// Runs after the type-0 branch set visibility, so it overrides that branch's
				// VISIBLE for these two types.
				if (contact.type == 10 || contact.type == 6)
				{
					update.setVisibility (View.GONE);
				}
				
				// Runs on every resume that found a contact; the guards inside decide whether a
				// refresh actually starts.
				updateProfile ();
			}
			else
			{
				// An unresolved contact closes the screen, so none of the handlers below run with
				// a null contact from this instance.
				Toast.makeText (this, "El contacto no existe", Toast.LENGTH_LONG).show ();
				finish ();	
			}
		}
		catch (Exception ex)
		{
			// Any failure partway through leaves views filled up to that point and the screen
			// open, with only this toast as a signal.
			Toast.makeText (this, "Error: " + ex.getMessage (), Toast.LENGTH_LONG).show ();
		}
	}
	
	/**
	 * Starts a SyncUpdateProfile task with this activity and the contact on the thread pool. It
	 * needs a contact, a connection and a type other than 0. When LogicManager.isRegisterByMail is
	 * false any connection will do; when it is true, Wi-Fi is required. In both cases nothing
	 * starts while syncupdate is non-null.
	 */
	private void updateProfile ()
	{
		if (contact != null && LogicSyncronizer.IsConnected (this) && contact.type != 0)
		{
			if (LogicManager.isRegisterByMail (this) == false)
			{
				if (ProfileActivity.syncupdate == null)
				{
					Toast.makeText (this, "Actualizando perfil", Toast.LENGTH_SHORT).show ();
					ProfileActivity.syncupdate = new SyncUpdateProfile ();
					ProfileActivity.syncupdate.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, this, contact);
				}
			}
			else if (LogicSyncronizer.IsConnectedByWifi (this) && ProfileActivity.syncupdate == null)
			{
				Toast.makeText (this, "Actualizando perfil", Toast.LENGTH_SHORT).show ();
				ProfileActivity.syncupdate = new SyncUpdateProfile ();
				ProfileActivity.syncupdate.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR, this, contact);
			}
		}
	}	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar ()
	{
		// If no action bar exists, getActionBar returns null and the exception is caught in
		// onCreate.
		getActionBar ().setDisplayHomeAsUpEnabled (true);
		getActionBar ().setBackgroundDrawable (getResources ().getDrawable (R.drawable.rectangle_red));
	}
	
	/**
	 * Set the title of the profile action according to the contact type
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		try
		{
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater ().inflate (R.menu.profile, menu);
			// Items 0 and 1 are taken by position, so their order in R.menu.profile matters. For
			// type 0 the title is edit when the contact's code matches the user's own code,
			// ignoring case, and send otherwise; the delete item is hidden in both cases. Types 4
			// and unknown types keep the inflated title.
			if (contact != null)
			{
				MenuItem item      = menu.getItem (0);
				MenuItem itemdelete= menu.getItem (1);
				switch (contact.type)
				{
					case 0:
						if (contact.code.equalsIgnoreCase (LogicManager.GetMyCode (getBaseContext ())))
						{
							item.setTitle (getResources ().getString (R.string.contact_send_button_edit));
							itemdelete.setVisible(false);
						}
						else
						{
							item.setTitle (getResources ().getString (R.string.contact_send_button));
							itemdelete.setVisible (false);
						}
						break;
					
					case 1:
			            item.setTitle (getResources ().getString (R.string.contact_send_button));
						break;

					case 2:
			            item.setTitle (getResources ().getString (R.string.contact_send_button_accept));
						break;
					
					case 3:
			            item.setTitle (getResources ().getString (R.string.contact_send_button_invitate));
						break;

					case 5:
			            item.setTitle (getResources ().getString (R.string.contact_send_button));
						break;

					case 6:
			            item.setTitle (getResources ().getString (R.string.contact_send_button));
						break;

					case 7:
			            item.setTitle (getResources ().getString (R.string.contact_send_button_accept));
			            item.setIcon (android.R.drawable.ic_menu_add);
						break;

					case 8:
			            item.setTitle (getResources ().getString (R.string.contact_send_button));
						break;

					case 9:
			            item.setTitle (getResources ().getString (R.string.contact_send_button_accept));
						break;

					case 10:
			            item.setTitle (getResources ().getString (R.string.contact_send_button_invitate));
						break;

					case 11:
						item.setTitle (getResources ().getString (R.string.contact_send_button_accept));
						break;

					default:
						break;
				}
			}
			
			// Returns true even when filling failed, so the menu is still shown.
			return true;
		}
		catch (Exception ex)
		{
			Toast.makeText (this, "ERROR: " + ex.getMessage (), Toast.LENGTH_LONG).show ();
			return true;
		}
	}

	@Override
    public boolean onOptionsItemSelected (MenuItem item)
	{
		try
		{
	        switch (item.getItemId ()) 
	        {
				// Respond to the action bar's Up/Home button
				case android.R.id.home:
					// Same exit rule as onBackPressed, driven by the "menu" extra.
					if (menu > 0)
					{
						NavUtils.navigateUpFromSameTask (this);  
					}
					else
					{
						finish ();
					}
					return true;
					
				case R.id.action_profile_delete:
					if (ProfileActivity.contact != null)
					{
						deleteContact ();
					}
					return true;
				
				case R.id.action_profile:
					{
						// The action is chosen by comparing the item's current title with resource
						// strings. For example, a type 2 contact titled accept calls
						// UpdateContact(id, 1, 2) and closes the screen, and an invitation title
						// calls UpdateContact(id, 5, 3).
						if (TextUtils.equals (item.getTitle (), getResources ().getString (R.string.contact_send_button_edit)))
						{
							Intent intent = new Intent (getBaseContext (), EditProfileActivity.class);
							intent.putExtra ("idcontact", ProfileActivity.contact.id);
							startActivity (intent);
						}
						else if (TextUtils.equals (item.getTitle (), getResources ().getString (R.string.contact_send_button)))
						{
							Intent intent = new Intent (getBaseContext (), MessageActivity.class);
							intent.putExtra ("mailcontact", ProfileActivity.contact.code);
							intent.putExtra ("namecontact", ProfileActivity.contact.name);
							intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity (intent);
						}
						else if (TextUtils.equals (item.getTitle (), getResources ().getString (R.string.contact_send_button_accept)))
						{
							LogicManager.UpdateContact (getBaseContext (), ProfileActivity.contact.id, 1, 2);
							Toast.makeText (getBaseContext (), getResources ().getString (R.string.contact_send_button_accept_ok), Toast.LENGTH_LONG).show ();
							finish ();
						}
						else if (TextUtils.equals (item.getTitle (), getResources ().getString (R.string.contact_send_button_invitate)))
						{
							LogicManager.UpdateContact (getBaseContext (), ProfileActivity.contact.id, 5, 3);
							Toast.makeText (getBaseContext (), getResources ().getString (R.string.contact_send_button_invitate_ok), Toast.LENGTH_LONG).show ();
							finish ();
						}
						else if (TextUtils.equals (item.getTitle (), getResources ().getString (R.string.contact_send_button_delete)))
						{
							LogicManager.DeleteContact (getBaseContext (), ProfileActivity.contact);
							Toast.makeText (getBaseContext (), getResources ().getString (R.string.contact_send_button_delete_ok), Toast.LENGTH_LONG).show ();
							finish ();
						}
					}
					// Unhandled titles and this case fall through to the superclass result.
					break;
			}
	        return super.onOptionsItemSelected (item);
        }
        catch (Exception ex)
		{
			Toast.makeText (this, "ERROR: " + ex.getMessage (), Toast.LENGTH_LONG).show ();
			return true;
		}
    }
	
	@Override
    public void onBackPressed () 
	{
		super.onBackPressed ();
		// Picks navigation by the "menu" extra, as the Up button does.
		if (menu > 0)
		{
			NavUtils.navigateUpFromSameTask (this);  
		}
		else
		{
			finish ();	
		}
    }
	/**
	 * Asks for confirmation before deleting. Confirming deletes the static contact, sets
	 * MainActivity.changemenu, finishes this screen and opens MainActivity. Cancelling only
	 * dismisses the dialog.
	 */
	private void deleteContact ()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder (this);
			builder.setTitle (R.string.profile_delete);
			builder.setIcon (android.R.drawable.ic_menu_delete);
			builder.setMessage (getResources ().getString (R.string.profile_delete_contact));
			builder.setPositiveButton (R.string.message_dialog_delte_button_ok, new DialogInterface.OnClickListener() 
			{
			   @Override
			   public void onClick (DialogInterface dialog, int id)
			   {
				   Toast.makeText (getBaseContext (), getResources ().getString (R.string.contact_send_button_delete_ok), Toast.LENGTH_LONG).show ();
				   LogicManager.DeleteContact (getApplicationContext (), contact);
				   MainActivity.changemenu = true;
				   finish ();
				   Intent intent = new Intent (getBaseContext (), MainActivity.class);
				   startActivity (intent);
			   }
			});
			builder.setNegativeButton (R.string.message_dialog_secure_button_cancel, new DialogInterface.OnClickListener() 
			{
			   @Override
			   public void onClick(DialogInterface dialog, int id) 
			   {
			   }
			});
			AlertDialog dialog = builder.create ();
			dialog.show ();
		}
		catch (Exception ex)
		{
			Toast.makeText (this, "ERROR: " + ex.getMessage (), Toast.LENGTH_LONG).show ();
		}
	}
}
