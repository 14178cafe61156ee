/*
 * Lets the user edit a stored contact's profile: their own when no "idcontact" extra is given,
 * otherwise the contact with that id. onCreate loads the contact through ContactManager, fills the
 * views and wires their listeners. A photo comes from the gallery or camera; onActivityResult
 * passes it to processGalery or processCamera, which compress it into the Perfil folder and set
 * fileUri. saveProfile and the preview listener build a new Contact the same way, from the views
 * plus the stored fields that are not editable here. saveProfile then writes it and, when online,
 * starts a sync. Several fields are public static, so other classes read or write them between
 * calls.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Contact;
import com.obrilio.data.Position;
import com.obrilio.db.ContactManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

public class EditProfileActivity extends Activity {

	ImageView photo;
	CheckBox publicprofile;
	TextView preview;
	ImageView help;
	EditText name;
	EditText number;
	TextView numberText;
	EditText mail;
	TextView mailText;
	/**
	 * Static so that code outside this activity can write into these views. They point at the
	 * views of the most recently created instance once onCreate has found them.
	 */
	public static TextView birthday;
	public static TextView location;
	Spinner sex;
	Spinner state;
	EditText likes;
	String to;
	
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int GALERY_IMAGE_ACTIVITY_REQUEST_CODE = 101;
	/**
	 * Set to the user's code plus ".png" just before the gallery or camera starts. The result
	 * handlers rebuild the same path under pictureDir from it, so each new profile photo replaces
	 * the file of the last one.
	 */
	private static String FILE_NAME;
	/**
	 * Null until a photo is picked or taken. Once set, the preview and the save use its path
	 * instead of contact.photo.
	 */
	private Uri fileUri;
	File pictureDir;
	/**
	 * Taken from the "idcontact" extra. Zero, the default when the extra is absent, selects the
	 * user's own contact by code.
	 */
	private long id = 0L;
	
	/**
	 * Set to true from outside this class once a birthday is chosen. While false, a saved profile
	 * keeps the stored birthday instead of whatever text the view shows.
	 */
	public static boolean setbirthday = false;
	/**
	 * The stored contact as loaded in onCreate. The save and the preview copy id, code, account,
	 * datecreate and position from it unchanged.
	 */
	public static Contact contact = null;
	
	/**
	 * Non-null while an upload runs, and a second upload is not started while it is set.
	 * SyncUploadProfile clears it when it ends.
	 */
	public static SyncUploadProfile taskUploadProfile; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_edit_profile);
			setupActionBar();
			// getLongExtra returns the default 0 when the extra is missing, which the branch below
			// treats as "my own profile".
			id = getIntent().getLongExtra("idcontact", 0);
			ContactManager contactdb=new ContactManager(this);
			//>>>Path para guardar la foto temporal
			pictureDir = new File(Environment.getExternalStoragePublicDirectory(
	            	   Environment.DIRECTORY_PICTURES ), "obrilio");
	       if(!pictureDir.exists()){
	    	   pictureDir.mkdir();
	       }
	       // The second File call replaces the first, so pictureDir ends up as the Perfil
	       // subfolder. mkdir only creates one level, so the parent obrilio folder has to be made
	       // first.
	       pictureDir = new File(Environment.getExternalStoragePublicDirectory(
	        	   Environment.DIRECTORY_PICTURES )+"/obrilio","Perfil");
	        if(!pictureDir.exists()){
	     	   pictureDir.mkdir();
	        }
			if(id == 0){
				contact = contactdb.getContactbyCode(LogicManager.GetMyCode(getBaseContext()));
			}else{
				contact = contactdb.getContact(id);
			}
			// The manager is only needed for this one lookup, so it is closed before any view work
			// starts.
			contactdb.close();
			// When the lookup returns null, no view is looked up and no listener is set, so the
			// screen stays unfilled.
			if(contact != null){
				getActionBar().setSubtitle(contact.code);
				
				photo = (ImageView) findViewById(R.id.edit_profile_photo_contact);
				name = (EditText) findViewById(R.id.edit_profile_name_edit);
				
				number = (EditText) findViewById(R.id.edit_profile_number_edittext);
				numberText= (TextView) findViewById(R.id.edit_profile_number_text);
				
				mail = (EditText) findViewById(R.id.edit_profile_mail_edittext);
				mailText= (TextView) findViewById(R.id.edit_profile_mail_text);
				
				birthday = (TextView) findViewById(R.id.edit_profile_birthday);
				location = (TextView) findViewById(R.id.edit_profile_location);	
				sex = (Spinner) findViewById(R.id.edit_profile_sex_spinner);
				state = (Spinner) findViewById(R.id.edit_profile_state_spinner);
				likes = (EditText) findViewById(R.id.edit_profile_likes);
				

				publicprofile = (CheckBox) findViewById(R.id.edit_profile_public);
				preview = (TextView) findViewById(R.id.edit_profile_preview);
				help = (ImageView) findViewById(R.id.edit_profile_help);

				// The preview link is shown only while the public checkbox is ticked. The same
				// rule is applied here for the start value and in the click listener for later
				// changes.
				publicprofile.setChecked(contact.sendpublic);
				if(publicprofile.isChecked()){
					preview.setVisibility(View.VISIBLE);
				}else{
					preview.setVisibility(View.GONE);
				}
				
				name.requestFocus();
				publicprofile.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(publicprofile.isChecked()){
							preview.setVisibility(View.VISIBLE);
						}else{
							preview.setVisibility(View.GONE);
						}
					}
				});
				
				help.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent a = new Intent(getApplicationContext(), HelpInternetActivity.class);
						startActivity(a);
					}
				});
				
				// Builds the contact exactly as saveProfile does, but stores nothing. It only
				// hands a title, the getProfileToCanal body and, if present, the photo path to
				// PreviewPostActivity.
				preview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(getBaseContext(), PreviewPostActivity.class);
							Contact updatecontact = new Contact();
							updatecontact.id = contact.id;
							updatecontact.code = contact.code;
							updatecontact.account = contact.account;
							updatecontact.mail = mail.getText().toString();
							updatecontact.name = name.getText().toString();
							updatecontact.datecreate = contact.datecreate;
							// Milliseconds since the epoch, kept as a decimal string.
							updatecontact.dateupdate = String.valueOf(new Date().getTime());
							updatecontact.sync = false;
							updatecontact.action = 9;
							updatecontact.number = number.getText().toString();
							
							if(setbirthday){
								updatecontact.birthday = birthday.getText().toString();
							}else{
								updatecontact.birthday = contact.birthday;
							}
							
							// Sex and state are stored as the selected spinner position in text
							// form, so choosing the third item stores "2". onCreate turns this
							// back with parseInt and setSelection, so the order of the resource
							// arrays must not change.
							updatecontact.sex = String.valueOf(sex.getSelectedItemPosition());
							updatecontact.state = String.valueOf(state.getSelectedItemPosition());
							updatecontact.likes = likes.getText().toString();
							updatecontact.sendpublic = publicprofile.isChecked();
							updatecontact.position = contact.position;
							
							if(fileUri !=null){
								updatecontact.photo = fileUri.getPath();
							}else{
								updatecontact.photo = contact.photo;
							}
							String title = "";
							if(updatecontact != null){
								title = updatecontact.getShortName()+ " actualizó su Perfil en obrilio";
							}
							i.putExtra("title", title);
							i.putExtra("body", updatecontact.getProfileToCanal());
							
							// A File is only created here, nothing is opened. Without a path, or if
							// the path does not exist, the preview is sent without an image.
							File photo = TextUtils.isEmpty(updatecontact.photo) ? null : new File(updatecontact.photo);
							if(photo != null && photo.exists()){
								i.putExtra("image", photo.getPath());
							}
						startActivity(i);
					}
				});
	
				// Nothing here reads a result from AddBirthdayActivity. A new date reaches this
				// screen only through the static birthday view and the setbirthday flag.
				birthday.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent a = new Intent(getApplicationContext(), AddBirthdayActivity.class);
						startActivity(a);
					}
				});
				
				// The position is stored as JSON text and parsed into a Position. Its text is
				// always shown, but the map long press is added only when isValidGPS holds.
				if(!TextUtils.isEmpty(contact.position)){
					final Position pos=new Position(new JSONObject(contact.position));
					location.setText(pos.toString());
					if(pos.isValidGPS()){
						location.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								try{
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(pos.getUri());
									// Without an app able to handle the ACTION_VIEW Uri, a toast
									// is shown instead of starting an activity.
									if (intent.resolveActivity(getPackageManager()) != null) {
									        startActivity(intent);
									     }else{
									    	Toast.makeText(getApplicationContext(), "No tienes una app de mapas para ver la posición", Toast.LENGTH_SHORT).show();
									     }
								}catch(Exception e1){
									
								}
								// Returning true consumes the long press, so the location click
								// listener below does not also open PositionActivity.
								return true;
							}
						});
						
					}
					
				}
				
				location.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent a = new Intent(getApplicationContext(), PositionActivity.class);
						// The extra "from" with value 1 is passed on to PositionActivity.
						a.putExtra("from", 1);
						startActivity(a);
					}
				});
				
				// The popup is anchored on the photo view. Its gallery and camera items call
				// showGalery and showCamera; any other item returns false so the event is not
				// treated as handled.
				final PopupMenu popupmenu = new PopupMenu(this, photo);
				popupmenu.inflate(R.menu.attach_menu);
				
				popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						boolean retorno = true;
						switch (item.getItemId()) {
						case R.id.attach_action_galery:
							showGalery();
							break;
						case R.id.attach_action_camera:
							showCamera();
							break;
						default:
							retorno = false;
							break;
						}
						return retorno;
					}
				});
				
				photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {				
						popupmenu.show();					
					}
				});
				// The adapters must be in place before the setSelection calls further down,
				// because a spinner without an adapter has no positions to select.
				ArrayAdapter<CharSequence> adaptersex = ArrayAdapter.createFromResource(
				        this, R.array.profile_sex_array, android.R.layout.simple_spinner_item);
				adaptersex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sex.setAdapter(adaptersex);
				
				ArrayAdapter<CharSequence> adapterstate = ArrayAdapter.createFromResource(
				        this, R.array.profile_state_array, android.R.layout.simple_spinner_item);
				adapterstate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				state.setAdapter(adapterstate);
				
				name.setText(contact.getShowName());
				
				// The stored photo path is drawn as a round bitmap. Without a path, the layout's
				// default image stays.
				if(!TextUtils.isEmpty(contact.photo)){
					photo.setImageBitmap(ImageCompression.getCircleBitmap(contact.photo));
				}
				
			
				if(!TextUtils.isEmpty(contact.number)){
					number.setText(contact.number);
				}
				
		
				if(!TextUtils.isEmpty(contact.mail)){
					mail.setText(contact.mail);
				}
				
				if(!TextUtils.isEmpty(contact.birthday)){
					birthday.setText(contact.birthday);
				}
				if(!TextUtils.isEmpty(contact.likes)){
					likes.setText(contact.likes);
				}
				if(!TextUtils.isEmpty(contact.sex)){
					// A stored value that is not a number makes parseInt throw. The outer catch
					// then shows the toast, and the steps after this one, such as the state
					// selection, are not run.
					sex.setSelection(Integer.parseInt(contact.sex));
				}	
				
				if(!TextUtils.isEmpty(contact.state)){
					state.setSelection(Integer.parseInt(contact.state));
				}
	
			}			
		}catch(Exception e){
			// Any failure during setup is reported as a long toast with the exception message, and
			// the activity stays open.
			Toast.makeText(this, "ERROR: "+ e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Opens a picker on external images. The choice comes back to onActivityResult with request
	 * code 101 and is handled by processGalery.
	 */
	protected void showGalery() {
		FILE_NAME = LogicManager.GetMyCode(this)+ ".png";
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GALERY_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	protected void showCamera() {
		try{
			// Without a camera feature, a toast explains the problem and no intent is sent.
			if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
				Toast.makeText(this, getResources().getString(R.string.attach_menu_camera_error), Toast.LENGTH_LONG).show();
			
			}else{
		        // create Intent to take a picture and return control to the calling application
		        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		        FILE_NAME = LogicManager.GetMyCode(this)+ ".png";
		        File image = new File(pictureDir, FILE_NAME);
		        // fileUri is only set by processCamera once a photo is taken, so a cancelled
		        // capture keeps the photo there was.
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image)); // set the image file name
		
		        // start the image capture Intent
		        if (intent.resolveActivity(getPackageManager()) != null) {
		        	// When no app can take the capture intent, nothing is started and no message
		        	// is shown.
		        	startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		        }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try{
			// Only the two photo request codes are handled here; any other code falls through to
			// the superclass.
			switch (requestCode) {
			case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
				processCamera(resultCode, data);
				break;
			case GALERY_IMAGE_ACTIVITY_REQUEST_CODE:
				processGalery(resultCode, data);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}catch(Exception e){
			Toast.makeText(this, "ERROR: "+ e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the Uri returned by the picker. A non-OK result leaves fileUri and the shown photo
	 * unchanged.
	 */
	private void processGalery(int resultCode, Intent data) {
		try{
			if (resultCode == RESULT_OK) {
				fileUri = data.getData();
				File image = new File(pictureDir, FILE_NAME);
				// The picked Uri and the target file go to the two-argument compressFile, and its
				// returned File goes through the one-argument compressFile. fileUri ends up as a
				// file Uri of that last result, so getPath gives a file system path usable by
				// getCircleBitmap, the preview and the save.
				fileUri=Uri.fromFile(ImageCompression.compressFile(ImageCompression.compressFile(fileUri,this,image),this));
				try {
					// The inner catch keeps fileUri set even if drawing fails, so a later save
					// still stores the new photo.
					photo.setImageBitmap(ImageCompression.getCircleBitmap(fileUri.getPath()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Galeria cancelada", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The camera writes to the EXTRA_OUTPUT file chosen in showCamera. That path is rebuilt from
	 * pictureDir and FILE_NAME, and the returned intent is not read.
	 */
	private void processCamera(int resultCode, Intent data) {
		try{
			if (resultCode == RESULT_OK) {
				// Compress image
		        File image = new File(pictureDir, FILE_NAME);
				fileUri = Uri.fromFile(ImageCompression.compressFile(image,this));

				// Image captured and saved to the file specified in the Intent
		        try {
		        	photo.setImageBitmap(ImageCompression.getCircleBitmap(fileUri.getPath()));
				} catch (Exception e) {
					e.printStackTrace();
				}
		        
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Camara cancelada", Toast.LENGTH_SHORT).show();
				// User cancelled the image capture
			} else {
				Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
				// Image capture failed, advise user
			}
		}catch(Exception e){
			e.printStackTrace();
		}
			
	}
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Sets the action bar background to the rectangle_red drawable.
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_red));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true for the two items handled here. Any other item is passed to the
		// superclass, and its answer is returned.
		boolean retorno = true;
		
		switch (item.getItemId()) {
		case R.id.edit_profile_save:
			saveProfile();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			retorno = super.onOptionsItemSelected(item);
		}
		return retorno;
	}

	/**
	 * Saves nothing when the name is empty: the field shows an error and takes the focus, and the
	 * activity stays open.
	 */
	private void saveProfile() {
		try{
			String textname="";
			boolean saveflag=true;
			
			if(!TextUtils.isEmpty(name.getText().toString())){
				textname = name.getText().toString();
			}
			else{
				name.setError(getResources().getString(R.string.edit_profile_name_requerid));
				name.requestFocus();
				saveflag=false;
			}

			// Builds a fresh Contact instead of changing the loaded one, so contact keeps the
			// stored values. sync is false and dateupdate is set to the time of the save.
			if(contact!=null && saveflag){

				Contact updatecontact = new Contact();
				updatecontact.id = contact.id;
				updatecontact.code = contact.code;
				updatecontact.account = contact.account;
				updatecontact.mail = mail.getText().toString();
				updatecontact.name = textname;
				updatecontact.datecreate = contact.datecreate;
				updatecontact.dateupdate = String.valueOf(new Date().getTime());
				updatecontact.sync = false;
				updatecontact.action = 9;
				updatecontact.number = number.getText().toString();
				// The birthday shown is only copied when a new one was chosen this session. Otherwise
				// the stored one is kept.
				if(setbirthday){
					updatecontact.birthday = birthday.getText().toString();
				}else{
					updatecontact.birthday = contact.birthday;
				}
				updatecontact.sex = String.valueOf(sex.getSelectedItemPosition());
				updatecontact.state = String.valueOf(state.getSelectedItemPosition());
				updatecontact.likes = likes.getText().toString();
				updatecontact.sendpublic = publicprofile.isChecked();
				updatecontact.position = contact.position;
				
				if(fileUri !=null){
					updatecontact.photo = fileUri.getPath();
				}else{
					updatecontact.photo = contact.photo;
				}
				
				// The update is written and the manager closed before any network work starts.
				ContactManager cm = new ContactManager(this);
				cm.updateContact(updatecontact);
				cm.close();	
				Toast.makeText(EditProfileActivity.this, getResources().getString(R.string.edit_profile_save_ok), Toast.LENGTH_LONG).show();
				// The updated contact is handed to ProfileActivity's static field, and
				// MainActivity.changemenu is set.
				ProfileActivity.contact=updatecontact;
				// finish only asks the activity to close. The rest of this method, including the
				// upload below, still runs.
				finish();
				MainActivity.changemenu=true;
				
				// When offline, nothing is sent, and the stored contact keeps sync false. Accounts
				// registered by mail go through LogicManager.startUpdateTask. Any other account
				// gets a SyncUploadProfile on the thread pool with this activity and the new
				// contact, but only while no upload is already set.
				if(LogicSyncronizer.IsConnected(EditProfileActivity.this)){
					if(LogicManager.isRegisterByMail(this)){
						LogicManager.startUpdateTask(this,true);
					}else if(EditProfileActivity.taskUploadProfile==null){
						Toast.makeText(EditProfileActivity.this, "Enviando perfil", Toast.LENGTH_SHORT).show();
						taskUploadProfile=new SyncUploadProfile();
						taskUploadProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, EditProfileActivity.this,updatecontact);
					}
				}

			}

		}catch(Exception e){
			// Any exception during the save ends in this generic toast and leaves the activity
			// open.
			Toast.makeText(this, "ERROR: ", Toast.LENGTH_LONG).show();
			
		}


	}

}
