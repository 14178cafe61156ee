/*
 * Lets the user write a wall post, optionally attach one photo from the camera or the gallery,
 * preview it, and hand it to LogicManager.SendMessage on a background task. onCreate binds the
 * views and profile data. showCamera and showGalery pick a file name and launch an external
 * activity, and onActivityResult routes the result to processCamera or processGalery, which
 * compress the image and replace the list's contents with one attachment. The attachment list,
 * file name, picture folder and views are static, so they are shared between instances and outlive
 * the activity until a successful send clears the list.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Attach;
import com.obrilio.data.Contact;
import com.obrilio.data.Position;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicWallActivity extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int GALERY_IMAGE_ACTIVITY_REQUEST_CODE = 101;

	/**
	 * Holds the camera output URI, and after processing the URI of the compressed file that
	 * becomes the attachment.
	 */
	private static Uri fileUri;
	static File pictureDir;
	/**
	 * Set by showCamera or showGalery before the external activity starts, and read back by
	 * processCamera or processGalery when its result arrives.
	 */
	private static String FILE_NAME;

	public static ListView listattach;
	/**
	 * Static, so attachments survive a recreated activity; onResume rebinds them, and a successful
	 * send clears them.
	 */
	public static List<Attach> listattachitems = new ArrayList<Attach>();

	public static String textmessage = "";
	public static String attachs = "";
	/**
	 * Passed to the adapter only in onResume; processCamera and processGalery always pass true
	 * instead.
	 */
	public static boolean deleteattach = true;

	public static TextView preview;
	public static ImageView help;
	public static EditText textPublic;
	public static CheckBox internetPublic;
	/**
	 * Last processed picture; the preview prefers it over the profile photo.
	 */
	File image;

	private SendMessageTask sendTask = null;
	/**
	 * Written on the UI thread in onOptionsItemSelected just before the send task starts, and read
	 * in doInBackground.
	 */
	private String textmess = "";

	/**
	 * Taken from the "menu" intent extra; a positive value makes Back and Up navigate to the
	 * parent instead of only finishing.
	 */
	int menu = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_wall);

		// Any exception aborts the rest of the setup and only shows a toast, so later views may be
		// left without listeners.
		try {
			setupActionBar();

			menu = this.getIntent().getIntExtra("menu", 0);

			// mkdir creates a single level, so the obrilio folder must exist before Enviadas can
			// be created inside it; pictureDir ends up pointing at the inner folder, where camera
			// and gallery files are written.
			pictureDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"obrilio");
			if (!pictureDir.exists()) {
				pictureDir.mkdir();
			}

			pictureDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							+ "/obrilio", "Enviadas");
			if (!pictureDir.exists()) {
				pictureDir.mkdir();
			}

			help = (ImageView) findViewById(R.id.fragment_wall_help);
			help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(),
							HelpInternetActivity.class);
					startActivity(intent);
				}
			});

			textPublic = (EditText) findViewById(R.id.fragment_wall_text_public);

			internetPublic = (CheckBox) findViewById(R.id.fragment_wall_internet);
			preview = (TextView) findViewById(R.id.fragment_wall_preview);

			listattach = (ListView) findViewById(R.id.fragment_wall_attachs);

			TextView initial = (TextView) findViewById(R.id.fragment_wall_myinitial);
			TextView name = (TextView) findViewById(R.id.fragment_wall_name);
			ImageView myimage = (ImageView) findViewById(R.id.fragment_wall_myimage);
			ImageView camera = (ImageView) findViewById(R.id.fragment_wall_camera);
			ImageView gallery = (ImageView) findViewById(R.id.fragment_wall_gallery);

			final Contact myprofile = LogicManager.GetMyProfileDatabase(this);

			// Only clicks toggle the preview link, so its starting visibility comes from the
			// layout and not from this restored checkbox state.
			internetPublic.setChecked(LogicManager.getConfigValue(this,
					"configinternet"));

			internetPublic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (internetPublic.isChecked()) {
						preview.setVisibility(View.VISIBLE);
					} else {
						preview.setVisibility(View.GONE);
					}
				}
			});

			preview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getBaseContext(),
							PreviewPostActivity.class);

					// Stays empty when no profile is stored.
					String title = "";
					if (myprofile != null) {
						title = myprofile.getShortName()
								+ " publicó en el Muro de obrilio";

					}

					intent.putExtra("title", title);

					// The body is built as text, a blank line, a location line when the stored
					// position parses as JSON, then author and contact lines; a JSON error only
					// drops the location line.
					String body = textPublic.getText().toString() + "\n\n";
					// Without a stored profile the preview shows only the text.
					if (myprofile != null && !myprofile.position.isEmpty()) {
						try {
							Position p = new Position(new JSONObject(
									myprofile.position));
							if (p != null) {
								body = body + "ØUbicación : "
										+ p.toCanalString() + "\n";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (myprofile != null) {
						body = body + "©Publicado por: " + myprofile.getShowName()
								+ "\n" + "@Contactar a: " + myprofile.mail;
					}

					intent.putExtra("body", body);

					// A picture chosen on this screen wins over the profile photo; with neither,
					// no image extra is sent.
					if (image != null) {
						intent.putExtra("image", image.getPath());
					} else if (myprofile != null && !myprofile.photo.isEmpty()) {
						intent.putExtra("image", myprofile.photo);
					}
					startActivity(intent);
				}
			});

			// Without a stored profile none of these listeners are attached, including camera and
			// gallery, so no photo can be picked.
			if (myprofile != null) {
				name.setText(myprofile.getShowName());
				initial.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(PublicWallActivity.this,
								ProfileActivity.class);
						intent.putExtra("mailcontact", myprofile.code);
						startActivity(intent);
					}
				});
				name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(PublicWallActivity.this,
								ProfileActivity.class);
						intent.putExtra("mailcontact", myprofile.code);
						startActivity(intent);
					}
				});
				myimage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(PublicWallActivity.this,
								ProfileActivity.class);
						intent.putExtra("mailcontact", myprofile.code);
						startActivity(intent);
					}
				});

				// A non-empty path to an existing file shows the circular bitmap, falling back to
				// the initial if decoding fails; a path to a missing file leaves both views as the
				// layout defines them.
				if (!TextUtils.isEmpty(myprofile.photo)) {
					File f = new File(myprofile.photo);
					if (f.exists()) {
						Bitmap b = ImageCompression
								.getCircleBitmap(myprofile.photo);
						if (b != null) {
							myimage.setImageBitmap(b);
							myimage.setVisibility(View.VISIBLE);
							initial.setVisibility(View.GONE);
						} else {
							myimage.setVisibility(View.GONE);
							initial.setVisibility(View.VISIBLE);
							// An empty show name makes substring throw, and the outer catch turns
							// that into the error toast.
							initial.setText(myprofile.getShowName().substring(
									0, 1));
						}
					}
				} else {
					myimage.setVisibility(View.GONE);
					initial.setVisibility(View.VISIBLE);
					initial.setText(myprofile.getShowName().substring(0, 1));
				}

				camera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showCamera();
					}
				});

				gallery.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showGalery();
					}
				});

			}

			// A caller can prefill the text and attachments through the textmessage and
			// message_attach extras.
			String text = this.getIntent().getStringExtra("textmessage");
			if (!TextUtils.isEmpty(text)) {
				textPublic.setText(text);
			}

			String attachs = this.getIntent().getStringExtra("message_attach");
			if (!TextUtils.isEmpty(attachs)) {
				LogicManager.addAttachs(attachs, this, 0);
			}
		} catch (Exception e) {
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Rebinds attachments that addAttachs or an earlier instance left in the static list;
			// an empty list leaves the view untouched, and errors are ignored.
			if (listattachitems != null && listattachitems.size() > 0) {
				listattach.setAdapter(new AdapterAttach(this, listattachitems,
						true, 3, deleteattach));
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Mirrors the Up button handling below, based on how the screen was opened.
		if (menu > 0) {
			NavUtils.navigateUpFromSameTask(this);
		} else {
			finish();
		}
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.pink500));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.public_wall, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean b = true;

		switch (item.getItemId()) {
		case R.id.action_wall_public:
			// Trimming makes whitespace-only text count as empty; then an attachment gets a
			// default caption, and with neither the field shows an error and no task starts.
			textmess = textPublic.getText().toString().trim();
			if (TextUtils.isEmpty(textmess)) {
				if (listattachitems.size() > 0) {
					textmess = "Público una foto";
					new SendMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					textPublic
							.setError("Debe escribir un texto o seleccionar una foto");
					textPublic.requestFocus();
				}
			} else {
				new SendMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		case android.R.id.home:
			// The Up button returns to the parent activity when opened from
			// the menu, otherwise it just closes this screen.
			if (menu > 0) {
				NavUtils.navigateUpFromSameTask(this);
			} else {
				finish();
			}

			break;
		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}

	protected void showGalery() {
		try {
			// The name is the user's code, an underscore, a timestamp in yyyyMMdd_HHmmss form and
			// .png; Locale.ROOT keeps the digits plain ASCII whatever the device locale.
			FILE_NAME = LogicManager.GetMyCode(this)
					+ "_"
					+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT)
							.format(new Date()) + ".png";

			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, GALERY_IMAGE_ACTIVITY_REQUEST_CODE);
		} catch (Exception e) {
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	protected void showCamera() {
		try {
			if (!getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
				Toast.makeText(this,
						getResources().getString(R.string.attach_menu_camera_error),
						Toast.LENGTH_LONG).show();
			} else {

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				FILE_NAME = LogicManager.GetMyCode(this)
						+ "_"
						+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT)
								.format(new Date()) + ".png";
				// The camera app writes the full picture to this file through EXTRA_OUTPUT, and
				// processCamera reopens the same path through FILE_NAME.
				File image = new File(pictureDir, FILE_NAME);
				fileUri = Uri.fromFile(image);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				// When no app can take the picture, nothing is launched and no message is shown.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivityForResult(intent,
							CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Other request codes only reach the superclass.
			switch (requestCode) {
			case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
				processCamera(resultCode, data);
				break;
			case GALERY_IMAGE_ACTIVITY_REQUEST_CODE:
				processGalery(resultCode, data);
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void processGalery(int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {
				// The picked URI is first compressed into pictureDir/FILE_NAME, then that file is
				// compressed again, and fileUri points at the second output.
				fileUri = data.getData();

				image = new File(pictureDir, FILE_NAME);
				image = ImageCompression.compressFile(fileUri, this, image);
				fileUri = Uri
						.fromFile(ImageCompression.compressFile(image, this));

				Attach att = new Attach();
				att.uri = fileUri;
				att.filepath = fileUri.getPath();
				att.name = FILE_NAME;
				// Integer division truncates: 1500 bytes gives "1 Kb" and 800 bytes gives "0 Kb".
				att.size = String.valueOf(image.length() / 1024) + " Kb";
				// Clearing first keeps a single attachment, so a new pick replaces the previous
				// one.
				listattachitems.clear();
				listattachitems.add(att);

				listattach.setVisibility(View.VISIBLE);
				listattach.setAdapter(new AdapterAttach(this, listattachitems,
						true, 3, true));

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Cancelada la galeria", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void processCamera(int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {

				// compressFile works on the file the camera wrote, and its result becomes the
				// attachment URI.
				image = new File(pictureDir, FILE_NAME);
				fileUri = Uri.fromFile(ImageCompression.compressFile(image,
						this));

				// The size below is read from the FILE_NAME file after compression, not from the
				// returned file.
				image = new File(pictureDir, FILE_NAME);

				Attach att = new Attach();
				att.uri = fileUri;
				att.filepath = fileUri.getPath();
				att.name = FILE_NAME;
				att.size = String.valueOf(image.length() / 1024) + " Kb";
				listattachitems.clear();
				listattachitems.add(att);

				listattach.setVisibility(View.VISIBLE);
				listattach.setAdapter(new AdapterAttach(this, listattachitems,
						true, 3, true));

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Cancelada la camara", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Represents an asynchronous send message
	 * 
	 */
	private class SendMessageTask extends AsyncTask<Object, Void, Boolean> {

		/**
		 * Assigned in doInBackground and used by onPostExecute, including its error toast.
		 */
		Context context;

		@Override
		protected Boolean doInBackground(Object... params) {

			Boolean b = true;
			try {
				context = getApplicationContext();

				// The blogger flag is 1 only when the internet checkbox is checked; the other
				// arguments are fixed.
				int blogger = 0;
				if (internetPublic.isChecked()) {
					blogger = 1;
				}

				long id = LogicManager.SendMessage(context,
						"message@wall.example", textmess, blogger,
						1, 5, listattachitems);
				// A non-zero id means the message was stored; a zero id or any exception reports
				// failure.
				if (id != 0) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			try {
				// On failure nothing happens: the screen stays open, the attachments stay, and no
				// message is shown.
				if (success) {
					// Clearing the static list makes the next opening of this screen start with no
					// attachment.
					listattachitems.clear();
					MainActivity.changemenu = true;
					MainActivity.positionFragment = 21;
					WallFragment.change = true;
					// When connected, the screen closes and an update task starts with the
					// application context, which stays valid after finish; offline it only closes
					// with a notice.
					if (LogicSyncronizer.IsConnected(context)) {
						Toast.makeText(context, "Enviando publicación",
								Toast.LENGTH_LONG).show();

						finish();

						LogicManager.startUpdateTask(context, true);
					} else {
						Toast.makeText(
								context,
								"No tienes conexión. Se publicará cuando te conectes.",
								Toast.LENGTH_LONG).show();

						finish();
					}
				}
			} catch (Exception e) {
				Toast.makeText(context, "ERROR: " + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			// Drops the task reference once the task is cancelled.
			sendTask = null;
		}
	}
}
