/*
 * Builds a classified ad from a form and publishes it, either as a new message or as an update to
 * an existing one. The form collects a title, price, description, spinner category, a position and
 * at most one photo. The camera and gallery buttons set FILE_NAME before leaving the screen;
 * onActivityResult then sends the result to processCamera or processGalery, which compress the
 * picture and replace the single entry of the static attachment list. The publish menu item
 * validates the fields and hands them to SendMessageTask. Static fields (message, position,
 * listattachitems, positionText) carry state between this screen and others, so they outlive a
 * single instance.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Ads;
import com.obrilio.data.Attach;
import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.data.Position;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AddMarketActivity extends Activity { //Modulo para añadir un anuncio de MARKET


	EditText title, price, description;
	
	
	TextView description_text, title_text, preview;
	public static TextView positionText;
	/**
	 * Read from the "menu" intent extra; a value above zero makes Up and Back navigate to the
	 * parent activity instead of just finishing.
	 */
	int menu = 0;
	
	/**
	 * Becomes true once fillEditMessage has run; it stops the form from being refilled and makes
	 * SendMessageTask update the existing message instead of sending a new one.
	 */
	boolean editads = false;
	
	ImageView help;
	
	CheckBox internet;
	
	Spinner category;
	
	private static  final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static  final int GALERY_IMAGE_ACTIVITY_REQUEST_CODE = 101;
    /**
     * Reused for three things in turn: the camera's output target, the URI the gallery returns,
     * and finally the URI of the compressed file that goes into the Attach.
     */
    private Uri fileUri; // file url to store image/video
    File pictureDir;
    /**
     * Set just before the camera or gallery is launched and read when the result comes back; being
     * static, it outlives a recreated instance of this activity in the same process.
     */
    private static String FILE_NAME;
    /**
     * Holds at most one picture, because each processed result clears the list before adding. It
     * is cleared after a successful publish, and the first entry's name becomes the ad's photo.
     */
    public static List<Attach> listattachitems = new ArrayList<Attach>();
    /**
     * Picture currently attached; the preview passes its path in preference to the profile photo.
     */
    File image;
   
	public static ListView listattach;
	
	/**
	 * When non-null the screen edits this message: onResume fills the form from it and
	 * SendMessageTask rewrites its text.
	 */
	public static Message message;
	/**
	 * Publishing is refused while this is null; within this class only fillEditMessage assigns it.
	 */
	public static Position position = null;
	
	/**
	 * Snapshots of the text fields taken when publish is pressed, so the background task reads
	 * plain strings rather than touching views.
	 */
	private String titleads, priceads, descriptionads;
	
	int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_market);
		
		try{
		
			setupActionBar();
			
			
			menu = getIntent().getIntExtra("menu", 0);	
			type = getIntent().getIntExtra("type", 0);
			
			// mkdir creates only one level, so the obrilio folder must exist before the Enviadas
			// subfolder is made inside it.
			pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "obrilio");
		   	if(!pictureDir.exists())
		   		pictureDir.mkdir();
		   	
		   	pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/obrilio", "Enviadas");
		   	if(!pictureDir.exists())
		   		pictureDir.mkdir();
			
		   	help = (ImageView)findViewById(R.id.addmarket_image_help);
		   	help.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

						Intent intent = new Intent (getApplicationContext(),HelpInternetActivity.class);
						startActivity(intent);
					
					
				}
			});
		   	
		   	
		   	internet = (CheckBox)findViewById(R.id.addmarket_check_internet);
		   	preview = (TextView)findViewById(R.id.addmarket_text_preview);
		   	
		   	// The checkbox starts from the stored "configinternet" setting. The preview link's
		   	// visibility changes only when the box is clicked, so until then it keeps the layout's
		   	// setting.
		   	internet.setChecked(LogicManager.getConfigValue(this, "configinternet"));
		   	
		   	internet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(internet.isChecked())
						preview.setVisibility(View.VISIBLE);
					else
						preview.setVisibility(View.GONE);
					
					
				}
			});
		   
		   // Loaded once here and captured by the preview listener, so a profile change made after
		   // creation is not reflected in the preview.
		   Contact myprofile = LogicManager.GetMyProfileDatabase(this);
		   
		   preview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getBaseContext(), PreviewAdsActivity.class);
				
				String titletext = title.getText().toString();
				
				intent.putExtra("title", titletext);
				
				// Builds the preview body from the current fields; for example, category "Autos",
				// price "50" and description "x" give "#Autos\n$50 CUC \n\n>x", then optional
				// position and profile lines and a fixed footer.
				String des = "#"+category.getSelectedItem().toString()+"\n$"+price.getText().toString()+" CUC \n\n>"+description.getText().toString();
				
				if(position != null){
					des +="\n\n\u00D8Ubicación: "+position.toCanalString();
				}
				
				if(myprofile != null){
					des +="\n\u00A9Publicado por: "+myprofile.getShowName()+"\n"+"@Contactar por: "+myprofile.mail;
				}
				
				des += "\n\n_______________________\nEnviado por #obrilio";
				
				intent.putExtra("body", des);
				
				// Image precedence: the attached picture first, then a non-empty profile photo;
				// with neither, no "image" extra is sent.
				if(image != null)
					intent.putExtra("image", image.getPath());
				else if(myprofile != null && !myprofile.photo.isEmpty())
					intent.putExtra("image", myprofile.photo);
				
				startActivity(intent);
				
				
			}
		});
		    	
		   category = (Spinner)findViewById(R.id.addmarket_category_spinner);
	    
		   //Creo el Adaptador para las categorias
		   ArrayAdapter<CharSequence> adaptercategory = ArrayAdapter.createFromResource(this, R.array.market_category, android.R.layout.simple_spinner_item);
			adaptercategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			category.setAdapter(adaptercategory);
			
			// An intent type of 11 to 14 preselects a fixed spinner index; any other value leaves
			// the adapter's first entry selected.
			if(type != 0){
				switch (type) {
				case 11:				
					category.setSelection(18);				
					break;
				case 12:
					category.setSelection(0);		
					break;

				case 13:
					category.setSelection(42);		
					break;
				case 14:
					category.setSelection(49);		
					break;
				default:
					break;
				}
			}
			
			positionText = (TextView)findViewById(R.id.addmarket_position);
			
			
			// Opens the position picker, passing "from" 4 to identify this screen.
			positionText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),PositionActivity.class);
					intent.putExtra("from", 4);
					startActivity(intent);
					
				}
			});
			
			ImageButton attachbtncamera = (ImageButton)findViewById(R.id.addmarket_photo_camera);                  
			ImageButton attachbtngallery = (ImageButton)findViewById(R.id.addmarket_photo_gallery);
			
			attachbtncamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCamera();
				}
			});
			
			attachbtngallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showGalery();
				}
			});
			listattach = (ListView)findViewById(R.id.addmarket_attachs);		
			
			title = (EditText)findViewById(R.id.addmarket_title);
			price = (EditText)findViewById(R.id.addmarket_price);
			description = (EditText)findViewById(R.id.addmarket_description);
			
			description_text = (TextView)findViewById(R.id.addmarket_description_text);
			title_text = (TextView)findViewById(R.id.addmarket_title_text);
			// The counters start at zero and are rewritten by the watchers below on every
			// keystroke.
			description_text.setText("Descripción del anuncio(0/1000)");
			title_text.setText("Título del anuncio (0/100)");
			
			
			title.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					title_text.setText("Título del anuncio ("+s.length()+"/100)");
					
					// The red colour is only a warning past 50 characters, e.g. 51 shows
					// "(51/100)" in red; the hard limit of 100 is enforced when publishing.
					if(s.length()>50)
						title_text.setTextColor(getResources().getColor(R.color.red_dark) );
					else
						title_text.setTextColor(getResources().getColor(R.color.blue_dark) );
					
				}
			
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				
					
				}
			});
			
			description.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					description_text.setText("Descripción del anuncio("+s.length()+"/1000)");
					
					// The same soft warning as for the title, but past 200 characters; the 1000
					// limit is checked at publish time.
					if(s.length()>200)
						description_text.setTextColor(getResources().getColor(R.color.red_dark) );
					else
						description_text.setTextColor(getResources().getColor(R.color.blue_dark) );
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					
				}
			});
			
			
			
		}catch(Exception e){
			// Any failure during setup is only shown as a toast, so the views assigned after the
			// failing step stay null.
			Toast.makeText(this,"ERROR: "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		try{
			
			// Rebinds the adapter when the static list already holds a picture, e.g. on returning
			// from another screen or after recreation.
			if(listattachitems != null && listattachitems.size() > 0){
				 listattach.setAdapter(new AdapterAttach(this, listattachitems, true, 4, true));
				
			}
			
			// Fills the form once while a message is set, so edits typed and a place picked before
			// leaving the screen stay when it comes back.
			if(message != null && !editads)
				fillEditMessage();
			
		}catch(Exception e){
			
		}
		
	}
	
	
	 /**
	  * Parses the stored message into an Ads object and copies its title, description, price,
	  * position and category index into the form; the static position is also set so validation
	  * passes without picking a place again.
	  */
	 private void fillEditMessage() {
		 
			if(message != null){
				editads = true;
				
				Ads ads = new Ads(message, this);
				
				title.setText(ads.title);
				description.setText(ads.description);
				// The price is a number, so a stored 25 appears as "25.0" in the field.
				price.setText(String.valueOf(ads.price));
				positionText.setText(ads.position.toString());
				position = ads.position;
				category.setSelection(ads.category);
				
				
				
				
			}
		
		
	}

	protected void showGalery() {
	        
		    try
		    {
		    	
		    	// Names the file as the user's code, an underscore, a yyyyMMdd_HHmmss timestamp
		    	// and ".png"; Locale.ROOT keeps the digits ASCII whatever the device locale.
		    	FILE_NAME = LogicManager.GetMyCode(getBaseContext())+"_"+new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date())+".png";
		    	
		         // The picked image is not used directly; processGalery writes a compressed copy
		         // under FILE_NAME in pictureDir.
		         Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);        
		         startActivityForResult(intent, GALERY_IMAGE_ACTIVITY_REQUEST_CODE);   
		    }catch(Exception e){
		        e.printStackTrace();
		    }
	    
	    
	}

	protected void showCamera() {
		try
	    {
	       // Devices without a camera get a toast and no intent is launched.
	       if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
		        Toast.makeText(this, getResources().getString(R.string.attach_menu_camera_error), Toast.LENGTH_LONG).show();
	       }else{
	    	  
	    	   Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    	   
	    	   FILE_NAME = LogicManager.GetMyCode(getBaseContext())+"_"+new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date())+".png";
	    	   
	    	   
	    	   // This local variable shadows the field; the field is only set when processCamera
	    	   // runs.
	    	   File image = new File(pictureDir, FILE_NAME);
	    	   fileUri = Uri.fromFile(image);
	    	   // With EXTRA_OUTPUT the camera writes the full picture to this file, which is why
	    	   // processCamera rebuilds the path from FILE_NAME rather than reading the returned
	    	   // intent.
	    	   intent.putExtra( MediaStore.EXTRA_OUTPUT, fileUri);   
		                                                                   
		        // If no app can handle the capture intent, nothing happens and no message is
		        // shown.
		        if(intent.resolveActivity(getPackageManager()) != null){        
		            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		        }
	        }
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		try{
			
			switch(requestCode){
		    case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:{
		        processCamera(resultCode, data);
		        
		        break;
		    }
		    case GALERY_IMAGE_ACTIVITY_REQUEST_CODE:{                   
		        processGalery(resultCode, data);
		        break;
		    }
		    }
			
			// The superclass is called after the request has been handled, for every request code.
			super.onActivityResult(requestCode, resultCode, data);
			
		}catch(Exception e){
			Toast.makeText(this,"ERROR: "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
    
	private void processGalery(int resultCode, Intent data){
		
		try{        
			
				Attach att = null;		
				if(resultCode == Activity.RESULT_OK){   
					
					fileUri = data.getData();      
					                  
					image = new File(pictureDir, FILE_NAME);  	  
					// The first overload writes the picked content into the target file and its
					// result is kept in image; the second overload's returned file becomes the
					// attachment URI.
					image = ImageCompression.compressFile(fileUri, this, image);
					fileUri = Uri.fromFile(ImageCompression.compressFile(image,this));         
					
			    	att = new Attach();		
			    	att.uri = fileUri;	    	
			    	att.filepath = fileUri.getPath();
			    	att.name = FILE_NAME;
			    	// Integer division truncates the size: 153600 bytes gives "150 Kb", and
			    	// anything under 1024 bytes gives "0 Kb".
			    	att.size = String.valueOf(image.length()/1024)+" Kb";	
			    	
			  	
			    	// Clearing before adding means a new picture replaces the previous one instead
			    	// of adding a second attachment.
			    	listattachitems.clear();
			    	listattachitems.add(att);
			    	listattach.setVisibility(View.VISIBLE);
			    	listattach.setAdapter(new AdapterAttach(this, listattachitems, true, 4, true));
			    	
			    
				}else if(resultCode == Activity.RESULT_CANCELED){
					Toast.makeText(this,("canceled"), Toast.LENGTH_SHORT).show();  		
				}else 	{
					Toast.makeText(this,("ERROR"), Toast.LENGTH_SHORT).show();  
				}
		}catch(Exception e){
			e.printStackTrace();
		}  
	}
	
	
	
    private void processCamera(int resultCode, Intent data) {       
        
    	try
        {
            
			if(resultCode == Activity.RESULT_OK){        	
	       
				
				// Compresses the file the camera wrote at FILE_NAME, then points image back at
				// that same path so the reported size is read from it.
				image = new File(pictureDir, FILE_NAME);  	  
				fileUri = Uri.fromFile(ImageCompression.compressFile(image,this));
				image = new File(pictureDir, FILE_NAME);     
				Attach att = new Attach();		
	           	att.uri = fileUri;	    	
	           	att.filepath = fileUri.getPath();
	           	att.name = FILE_NAME;
	           	att.size = String.valueOf(image.length()/1024)+" Kb";	
			
				listattachitems.clear();
			   	listattachitems.add(att);
			   	listattach.setVisibility(View.VISIBLE);
			   	listattach.setAdapter(new AdapterAttach(this, listattachitems, true, 4, true));
               
			}else if (resultCode == Activity.RESULT_CANCELED){
				String message = "canceled";  
					Toast.makeText(this,(message), Toast.LENGTH_SHORT).show();    		
			}else    {
					String message = "ERROR";  
					Toast.makeText(this,(message), Toast.LENGTH_SHORT).show();  
			}

    	}
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        	
    }
    
    
    
    
    
	/**
	 * Establecer ActionBar
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true); //Coloca el Icono
		getActionBar().setHomeButtonEnabled(true);	
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.green500)); 
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_market, menu);
		return true;
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:

			// Home behaves like onBackPressed: Up to the parent when the screen was opened with a
			// positive "menu" extra, otherwise just finish.
			if(menu > 0)
				NavUtils.navigateUpFromSameTask(this);
			else{
				finish();
			}

			break;		
		case R.id.action_public: {
			
			// Fields are snapshotted here for SendMessageTask; the checks below run in order and
			// stop at the first failure, setting the error on that field and focusing it.
			titleads = title.getText().toString();
			priceads = price.getText().toString();
			descriptionads = description.getText().toString();

			if (TextUtils.isEmpty(titleads)) {
				title.setError("El título del anuncio es requerido.");
				title.requestFocus();			
				break;
			}
			
			if(titleads.length() > 100){
				title.setError("El título no puede tener más de 100 caracteres.");
				title.requestFocus();			
				break;
			}
				
			// Only emptiness is checked here; a non-numeric value such as "abc" fails when parsed
			// in the background, which makes the task return false and show the error toast.
			if (TextUtils.isEmpty(priceads) ){
				price.setError("El precio no es correcto");
				price.requestFocus();			
				break;
			}
			
			if (TextUtils.isEmpty(descriptionads)) {
				description.setError("La descripción del anuncio es requerida.");
				description.requestFocus();			
				break;
			}
			
			if(descriptionads.length() > 1000){
				description.setError("La descripción no puede tener más de 1000 caracteres.");
				description.requestFocus();			
				break;
			}
			
			if(position==null){
				positionText.setError("Debes definir la posición del anuncio");
				positionText.requestFocus();			
				break;
			}
			
			// Runs only when every check passes, so the task can rely on non-empty text and a
			// non-null position.
			new  SendMessageTask().execute(getApplicationContext());
			
		}
		default:
			result =  super.onOptionsItemSelected(item);
				
		}

		return result;
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(menu > 0)
			NavUtils.navigateUpFromSameTask(this);
		else{
			finish();
		}
	}
	
	private class SendMessageTask extends AsyncTask<Object, Void, Boolean> {

		/**
		 * Computed in the background from the category and read in onPostExecute to choose the
		 * fragment to show.
		 */
		int typeads = 0;
		@Override
		protected Boolean doInBackground(Object... arg0) {
			
			try {
				
				Ads ads = new Ads();
				ads.category = category.getSelectedItemPosition();
				ads.title = titleads;
				ads.price = Float.parseFloat(priceads);
				ads.description = descriptionads;
				ads.position = position;
				
				// Uses the profile already loaded in MainActivity, falling back to the database
				// when it is null.
				Contact myprofile = MainActivity.myprofile;
				
				if(myprofile == null){
					myprofile = LogicManager.GetMyProfileDatabase(getApplicationContext());
				}
				
				ads.anunciante = myprofile;
				
				// Only the first attachment's file name goes into the JSON; the whole list is
				// passed separately when sending.
				if(listattachitems.size() > 0){
					
					ads.photo = listattachitems.get(0).name;
				}
				
				JSONObject messagejson = ads.toJson();			
				
				if(messagejson != null){			
					
					String message = messagejson.toString();	
					
					typeads = LogicManager.getTypeAdsByCategory(ads.category);
					
					// When editing, the existing message is rewritten in place with the new JSON
					// and its sync flag cleared; no new message is sent and the attachments are
					// not passed.
					if(editads){
						MessageManager mm = new MessageManager(getBaseContext());
						AddMarketActivity.message.text = message;
						AddMarketActivity.message.sync = false;
						mm.updateMessage(AddMarketActivity.message);
						return true;
					}else{
						
						// The checkbox becomes a 0/1 flag passed to SendMessage.
						int blogger = 0;
						if(internet.isChecked())
							blogger = 1;
						
						final long result =  LogicManager.SendMessage(getBaseContext(), "ads@sender.example", message, blogger , typeads, 18, listattachitems );
										
						// A non-zero result from SendMessage counts as success.
						if(result != 0 ){
							return true;
						}
					}
					
					
				}					
				
				
			}catch(Exception e){
				
			}
			// Reached on a null JSON, a zero send result or any exception, all reported as
			// failure.
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// On success the attachment list is emptied for the next ad, MainActivity is flagged
			// to change its menu, and types 11 to 14 select fragment positions 32 to 35; other
			// types leave positionFragment unchanged.
			if (success) {	
					
					Context context = getApplicationContext();
			    	listattachitems.clear();
			    	MainActivity.changemenu = true;
			    	switch (typeads) {
					case 11:
						MainActivity.positionFragment = 32;
						break;
					case 12:
						MainActivity.positionFragment = 33;
						break;
					case 13:
						MainActivity.positionFragment = 34;
						break;
					case 14:
						MainActivity.positionFragment = 35;
						break;
					default:
						break;
					}	
			    	
			    	AdsFragment.change = true;
			    	
			    	
					// When connected, the update task starts after the screen is finished;
					// offline, the screen simply closes with a notice.
					if(LogicSyncronizer.IsConnected(context)){		
						
						Toast.makeText(context,"Publicando anuncio", Toast.LENGTH_LONG).show();
						finish();
						LogicManager.startUpdateTask(context, true);
					}else{
						Toast.makeText(context, "No tienes conexión. Se publicará cuando te conectes.", Toast.LENGTH_LONG).show();
						finish();
					}
					
			} else {
				// On failure the activity stays open with its fields intact, so the user can
				// publish again.
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.message_toast_send_error), Toast.LENGTH_LONG).show();				
			}
		}
	}
}
