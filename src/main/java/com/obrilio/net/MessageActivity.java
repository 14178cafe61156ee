/*
 * A two-way chat screen for one contact. On resume it lists every message exchanged with the
 * contact, marks the unread ones read, and scrolls to the newest. A reply holds text plus at most
 * one attachment. The attachment comes from a picker result in onActivityResult or from a
 * recording made in place, is stored in the static listattachitems, and is sent with sendMessage.
 * Audio playback is shared state: a single static MediaPlayer, the panel views and an UpdateAudio
 * task, all started by playAudio and torn down by stopAudio, which onPause always calls.
 */
package com.obrilio.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Attach;
import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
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

/**
 * The conversation with one contact (extra "mailcontact", its code; "namecontact" its name when
 * given): the messages both ways, oldest first, and a reply with text and one attachment (camera,
 * gallery, file or a recorded audio). Audio attachments play in the panel of this screen.
 */
public class MessageActivity extends Activity {
	/**
	 * Each request code is checked again in getAttach to choose how to turn the picker's result
	 * into a file.
	 */
	static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	static final int GALERY_IMAGE_ACTIVITY_REQUEST_CODE = 101;
	static final int FILE_ACTIVITY_REQUEST_CODE = 102;

	/**
	 * Photos taken with the camera, gallery copies and recordings all go to this folder, which
	 * onCreate creates when it is missing.
	 */
	static File pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "obrilio/Enviadas");
	/**
	 * Set by startAttach when a picker opens and read by getAttach when its result arrives, so
	 * both steps use the same file name.
	 */
	private static String FILE_NAME;

	/**
	 * Static, so it outlives the activity. onCreate clears it so an attachment left over from an
	 * earlier screen is not sent.
	 */
	public static List<Attach> listattachitems = new ArrayList<Attach>();
	public static ListView listattach;
	/**
	 * Length of the current clip in whole seconds, also used as the progress bar's maximum.
	 */
	public static int secondmax;
	/**
	 * Cancelled by stopAudio before the player is released.
	 */
	public static UpdateAudio taskaudio;
	public static TextView timecurrent;
	public static ProgressBar playProgress;
	static TextView playtime;
	static View audiolayout;
	/**
	 * Holds at most one player; playAudio stops and releases the previous one before creating
	 * another.
	 */
	static MediaPlayer mediaplayer;

	String mailcontact;
	Contact contact;
	ListView listchats;
	TextView greeting;
	EditText textmessage;
	/**
	 * Null whenever no recording is running, which is what recordAudio uses to decide between
	 * starting and stopping.
	 */
	MediaRecorder recorder;
	File audiofile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);

			mailcontact = getIntent().getStringExtra("mailcontact");
			// May be null for a code that is not in the contacts. The title and the call action
			// both allow for that.
			contact = new ContactManager(this).getContactbyCode(mailcontact);
			String name = getIntent().getStringExtra("namecontact");
			// The order of choice is the name from the intent, then the contact's display name,
			// then the raw code.
			if (TextUtils.isEmpty(name))
				name = (contact != null) ? contact.getShowName() : mailcontact;
			setTitle(name);

			pictureDir.mkdirs();

			audiolayout = findViewById(R.id.attach_item_audio_layout);
			timecurrent = (TextView) findViewById(R.id.attach_item_audio_timecurrent);
			playProgress = (ProgressBar) findViewById(R.id.attach_item_audio_progressBar);
			playtime = (TextView) findViewById(R.id.attach_item_audio_time);
			listchats = (ListView) findViewById(R.id.message_list_chats);
			greeting = (TextView) findViewById(R.id.message_greeting);
			textmessage = (EditText) findViewById(R.id.message_textprivatecontentsend);
			listattach = (ListView) findViewById(R.id.message_list_attach);
			// Starts the screen without a pending attachment.
			listattachitems.clear();

			final View layoutattach = findViewById(R.id.message_layout_attach);
			findViewById(R.id.message_attach_plus).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap on the plus button shows or hides the attachment buttons.
					layoutattach.setVisibility(layoutattach.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
			findViewById(R.id.message_attach_camera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAttach(MessageActivity.this, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				}
			});
			findViewById(R.id.message_attach_galery).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAttach(MessageActivity.this, GALERY_IMAGE_ACTIVITY_REQUEST_CODE);
				}
			});
			findViewById(R.id.message_attach_file).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAttach(MessageActivity.this, FILE_ACTIVITY_REQUEST_CODE);
				}
			});
			findViewById(R.id.message_attach_audio).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recordAudio();
				}
			});
			findViewById(R.id.attach_item_audio_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stopAudio();
				}
			});
			findViewById(R.id.message_send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendMessage();
				}
			});
		} catch (Exception e) {
			FileServer.saveException("MessageActivity-onCreate", e.toString(), this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up messages that arrived while the screen was in the
		// background and marks them read.
		loadMessages();
	}

	@Override
	protected void onPause() {
		// Releases the player and hides the panel so no audio keeps playing after the screen
		// leaves the foreground.
		stopAudio();
		super.onPause();
	}

	/**
	 * Shows the conversation and marks the contact's messages read.
	 */
	void loadMessages() {
		try {
			MessageManager mm = new MessageManager(this);
			// A message's read flag is changed and saved only when it is still unread, so
			// already-read rows cause no writes.
			List<Message> messages = mm.getAllMessagesFromTo(mailcontact);
			for (Message m : messages) {
				if (!m.read) {
					m.read = true;
					mm.updateMessage(m);
				}
			}
			listchats.setAdapter(new AdapterMessages(this, messages));
			// Scrolls to the newest message, which is the last one. With an empty list this is -1,
			// and the greeting shows instead.
			listchats.setSelection(messages.size() - 1);
			greeting.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			FileServer.saveException("MessageActivity-loadMessages", e.toString(), this);
		}
	}

	void sendMessage() {
		// Text that is only whitespace trims to empty and counts as no text.
		String text = textmessage.getText().toString().trim();
		// At least one of text or attachment is required, so an attachment can be sent with no
		// text.
		if (TextUtils.isEmpty(text) && listattachitems.isEmpty()) {
			textmessage.setError(getString(R.string.message_text_required));
			return;
		}
		try {
			// A private message: type 0, action 4, queued unsynced for the update task.
			if (LogicManager.SendMessage(this, mailcontact, text, 0, 0, 4, listattachitems) != 0) {
				textmessage.setText("");
				listattachitems.clear();
				listattach.setVisibility(View.GONE);
				loadMessages();
				// Without a connection the message stays in the local queue and the toast tells
				// the user it was not sent yet.
				if (LogicSyncronizer.IsConnected(this)) {
					Toast.makeText(this, R.string.message_toast_send, Toast.LENGTH_SHORT).show();
					LogicManager.startUpdateTask(this, true);
				} else
					Toast.makeText(this, R.string.message_toast_send_not_connect, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.message_toast_send_error, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			FileServer.saveException("MessageActivity-sendMessage", e.toString(), this);
		}
	}

	/**
	 * First tap starts recording a .3gp file, the next one stops it and attaches it.
	 */
	void recordAudio() {
		try {
			if (recorder == null) {
				// The file is named after the account code plus a yyyyMMdd_HHmmss stamp.
				// Locale.ROOT keeps the digits ASCII on any device locale.
				audiofile = new File(pictureDir, LogicManager.GetMyCode(this) + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date()) + ".3gp");
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(audiofile.getPath());
				// MediaRecorder must go from configuration through prepare to start in this order;
				// any other order throws.
				recorder.prepare();
				recorder.start();
				Toast.makeText(this, "Grabando audio. Pulse otra vez para terminar", Toast.LENGTH_SHORT).show();
			} else {
				recorder.stop();
				recorder.release();
				// Resetting the field makes the next tap begin a new recording.
				recorder = null;
				// The finished recording replaces any pending attachment, just as a picker result
				// does.
				showAttach(getAttach(audiofile));
			}
		} catch (Exception e) {
			// After a failure the next tap tries a fresh recording instead of calling stop on a
			// recorder in a bad state.
			recorder = null;
			FileServer.saveException("MessageActivity-recordAudio", e.toString(), this);
		}
	}

	/**
	 * Plays an audio attachment in the panel of the conversation: the bar and the seconds follow
	 * the playback through UpdateAudio.
	 */
	public static void playAudio(Attach attach, Context context) {
		try {
			// Stops any earlier clip first, so only one plays at a time.
			stopAudio();
			mediaplayer = new MediaPlayer();
			mediaplayer.setDataSource(attach.filepath);
			mediaplayer.prepare();
			// getDuration returns milliseconds and integer division truncates, so a 65,400 ms clip
			// gives 65.
			secondmax = mediaplayer.getDuration() / 1000;
			playProgress.setMax(secondmax);
			playProgress.setProgress(0);
			timecurrent.setText("0s");
			playtime.setText(secondmax + "s");
			audiolayout.setVisibility(View.VISIBLE);
			mediaplayer.start();
			taskaudio = new UpdateAudio();
			// Runs on the thread pool so it is not queued behind other AsyncTasks on the serial
			// executor.
			taskaudio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			FileServer.saveException("MessageActivity-playAudio", e.toString(), context);
		}
	}

	static void stopAudio() {
		// cancel(true) also interrupts the task's thread if it is running.
		if (taskaudio != null)
			taskaudio.cancel(true);
		if (mediaplayer != null) {
			// Releasing the player frees the native player; the field is then nulled so nothing
			// touches the released object.
			mediaplayer.release();
			mediaplayer = null;
		}
		if (audiolayout != null)
			audiolayout.setVisibility(View.GONE);
	}

	/**
	 * Opens the camera, the gallery or a file picker for an attachment; the result comes back to
	 * the activity's onActivityResult with the same request code.
	 */
	static void startAttach(Activity activity, int requestcode) {
		// A new .png name is made on every call, including for the file picker, where getAttach
		// does not use it.
		FILE_NAME = LogicManager.GetMyCode(activity) + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date()) + ".png";
		Intent intent;
		switch (requestcode) {
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size photo to this file, so the result intent carries no
			// image data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureDir, FILE_NAME)));
			// With no camera, or no app that handles the capture intent, the user gets a toast and
			// no activity is started.
			if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || intent.resolveActivity(activity.getPackageManager()) == null) {
				Toast.makeText(activity, R.string.attach_menu_camera_error, Toast.LENGTH_LONG).show();
				return;
			}
			break;
		case GALERY_IMAGE_ACTIVITY_REQUEST_CODE:
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			break;
		default:
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
		}
		activity.startActivityForResult(intent, requestcode);
	}

	/**
	 * The attachment of a picker's result: photos are copied into Pictures/obrilio/Enviadas and
	 * scaled down, a file is taken where it is. Null when the picker was cancelled.
	 */
	static Attach getAttach(Context context, int requestcode, int resultcode, Intent data) throws Exception {
		// A cancelled picker returns null, and showAttach ignores null, so the pending attachment
		// stays unchanged.
		if (resultcode != RESULT_OK)
			return null;
		// This is the file the camera was told to write, or the target for the gallery copy.
		File file = new File(pictureDir, FILE_NAME);
		switch (requestcode) {
		case GALERY_IMAGE_ACTIVITY_REQUEST_CODE:
			// Copies the picked image into the file named when the picker opened.
			file = ImageCompression.compressFile(data.getData(), context, file);
			// The copy is then scaled down like a photo of the camera.
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			file = ImageCompression.compressFile(file, context);
			break;
		default:
			// Uses the resolved file system path when there is one, and the URI's own path
			// otherwise.
			String path = LogicManager.getFullPathFromURI(context, data.getData());
			file = new File(TextUtils.isEmpty(path) ? data.getData().getPath() : path);
		}
		return getAttach(file);
	}

	static Attach getAttach(File file) {
		Attach att = new Attach();
		att.uri = Uri.fromFile(file);
		att.filepath = file.getPath();
		att.name = file.getName();
		// The size comes from the file as it is now, after any compression.
		att.size = LogicManager.getFileLength(file);
		return att;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			showAttach(getAttach(this, requestCode, resultCode, data));
		} catch (Exception e) {
			// Errors show their message to the user and are not written to the exception log.
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A message carries one attachment: a new one replaces the last.
	 */
	void showAttach(Attach att) {
		if (att == null)
			return;
		// Clearing before adding keeps the list at exactly one attachment.
		listattachitems.clear();
		listattachitems.add(att);
		listattach.setVisibility(View.VISIBLE);
		listattach.setAdapter(new AdapterAttach(this, listattachitems, true, 2, true));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.message, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home always closes the conversation, whatever screen opened it.
			finish();
			return true;
		case R.id.message_action_profile:
			Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("mailcontact", mailcontact);
			startActivity(intent);
			return true;
		case R.id.message_action_call:
			// The call action does nothing for an unknown contact or one without a number.
			if (contact != null && !TextUtils.isEmpty(contact.number))
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.number)));
			return true;
		case R.id.message_action_delete:
			// Deleting the whole conversation asks for confirmation first; Cancel just closes the
			// dialog.
			new AlertDialog.Builder(this)
					.setTitle(R.string.message_action_delete_message)
					.setIcon(android.R.drawable.ic_menu_delete)
					.setPositiveButton(R.string.message_dialog_delte_button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteConversation();
						}
					})
					.setNegativeButton(R.string.message_dialog_secure_button_cancel, null)
					.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	void deleteConversation() {
		MessageManager mm = new MessageManager(this);
		// The cursor covers the chats between this account and the contact.
		Cursor cursor = mm.getCursorChatsByContacts(LogicManager.GetMyCode(this), mailcontact);
		List<Message> messages = new ArrayList<Message>();
		// All rows are read into a list and the cursor is closed before any message is deleted.
		while (cursor.moveToNext())
			messages.add(MessageManager.getFillMessage(cursor, false, this));
		cursor.close();
		for (Message m : messages)
			LogicManager.DeleteMessage(this, m, true);
		Toast.makeText(this, R.string.message_action_toast_delete_message, Toast.LENGTH_SHORT).show();
		loadMessages();
	}

	/**
	 * The long-press actions on one message of the conversation.
	 */
	boolean onMessageAction(final Message message, int itemid) {
		switch (itemid) {
		case R.id.message_contextual_action_forward:
		case R.id.message_contextual_action_share:
			// Forward opens a new private message and share opens the public wall, both prefilled
			// with this message's text and attachment path.
			Intent intent = new Intent(this, itemid == R.id.message_contextual_action_forward ? NewMessageActivity.class : PublicWallActivity.class);
			intent.putExtra("textmessage", message.text);
			intent.putExtra("message_attach", message.attachs);
			startActivity(intent);
			return true;
		case R.id.message_contextual_action_copy:
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("message", message.text));
			return true;
		case R.id.message_contextual_action_favorite:
			// Flips the favourite flag and saves it; the reload then shows or hides the star.
			message.favorite = !message.favorite;
			new MessageManager(this).updateMessage(message);
			loadMessages();
			return true;
		case R.id.message_contextual_action_delete:
			LogicManager.DeleteMessage(this, message, true);
			Toast.makeText(this, R.string.message_action_toast_delete, Toast.LENGTH_SHORT).show();
			loadMessages();
			return true;
		default:
			return false;
		}
	}

	/**
	 * Rows of the conversation: the user's own messages in message_myitem, the contact's in
	 * message_contactitem.
	 */
	class AdapterMessages extends ArrayAdapter<Message> {
		String mycode;

		AdapterMessages(Context context, List<Message> items) {
			super(context, R.layout.message_myitem, items);
			mycode = LogicManager.GetMyCode(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Message message = getItem(position);
			// A message is the user's own when its sender equals the account code, ignoring case;
			// that choice drives every view lookup below.
			boolean mine = message.from.equalsIgnoreCase(mycode);
			View row = View.inflate(getContext(), mine ? R.layout.message_myitem : R.layout.message_contactitem, null);
			TextView text = (TextView) row.findViewById(mine ? R.id.message_myitem_text : R.id.message_contactitem_text);
			TextView date = (TextView) row.findViewById(mine ? R.id.message_myitem_datebutton_send : R.id.message_contactitem_date_receive);
			ImageView favorite = (ImageView) row.findViewById(mine ? R.id.message_myitem_favorite : R.id.message_contactitem_favorite);
			ListView attachs = (ListView) row.findViewById(mine ? R.id.message_myitem_list_attachs : R.id.message_contactitem_list_attachs);
			// The message text is rendered as HTML, so tags in it are formatted, not shown.
			text.setText(Html.fromHtml(message.text));
			date.setText(message.getShortDateSend());
			favorite.setVisibility(message.favorite ? View.VISIBLE : View.GONE);
			if (mine)
				((ImageView) row.findViewById(R.id.message_myitem_sync)).setImageResource(message.sync ? R.drawable.sync_on : R.drawable.sync_off);
			if (!TextUtils.isEmpty(message.attachs)) {
				List<Attach> items = new ArrayList<Attach>();
				// A message's attachs field is treated as a single file path, which matches the
				// one-attachment rule of showAttach.
				items.add(getAttach(new File(message.attachs)));
				attachs.setAdapter(new AdapterAttach(getContext(), items, false, 2, false));
			} else
				attachs.setVisibility(View.GONE);
			// The contextual menu opens on a long press of the text, and its choice goes to
			// onMessageAction for this row's message.
			text.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					PopupMenu popupmenu = new PopupMenu(MessageActivity.this, v);
					popupmenu.getMenuInflater().inflate(R.menu.message_contextual, popupmenu.getMenu());
					popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							return onMessageAction(message, item.getItemId());
						}
					});
					popupmenu.show();
					return true;
				}
			});
			return row;
		}
	}
}
