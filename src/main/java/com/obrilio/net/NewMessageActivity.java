/*
 * Lets the user check several contacts in a multiple-choice list, type text and attach at most one
 * item, then queues the same message for each checked contact. onCreate loads the contacts,
 * prefills text and attachment from the launching intent, and wires the camera, gallery, file and
 * send buttons. The three attach buttons hand off to MessageActivity.startAttach, and the chosen
 * item comes back through onActivityResult, which replaces the static attachment list. The
 * attachment fields are public static, so they outlive one instance; onCreate resets them and
 * sendMessage clears the list after queueing.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Attach;
import com.obrilio.data.Contact;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.util.ArrayList;
import java.util.List;

/**
 * A new private message to one or more of the contacts, with text and one attachment. A forward
 * arrives with the extras "textmessage" and "message_attach".
 */
public class NewMessageActivity extends Activity {

	/**
	 * Holds at most one attachment, because onActivityResult clears it before each add;
	 * sendMessage passes this list unchanged to every recipient.
	 */
	public static List<Attach> listattachitems = new ArrayList<Attach>();
	public static ListView listattach;
	/**
	 * Passed to AdapterAttach each time the attachment list is rebuilt; it is set back to true on
	 * each create and on each new attachment.
	 */
	public static boolean deleteattach = true;

	ListView listcontacts;
	EditText textmessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_message);
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			// Makes sure MessageActivity's picture directory exists before any attach button can
			// be pressed; mkdirs does nothing when it is already there.
			MessageActivity.pictureDir.mkdirs();

			listcontacts = (ListView) findViewById(R.id.message_list_contacts);
			textmessage = (EditText) findViewById(R.id.message_textprivatecontentsend);
			listattach = (ListView) findViewById(R.id.message_list_attach);
			// Drops whatever an earlier instance left in the static list, so a new message starts
			// without an attachment unless the intent brings one below.
			listattachitems.clear();
			deleteattach = true;

			// The friends and the local contacts with a mail address, as the friends list shows them.
			Cursor cursor = new ContactManager(this).getCursorAllContacts(new String[] { LogicManager.GetMyCode(this), "1" });
			// Every row is copied into a Contact and the cursor is closed, so the adapter holds
			// plain objects rather than a live cursor.
			List<Contact> contacts = new ArrayList<Contact>();
			while (cursor.moveToNext())
				contacts.add(ContactManager.getFillContact(cursor, false));
			cursor.close();
			// Only the row text is replaced by the display name; the stock multiple-choice row
			// keeps its check mark, and sendMessage reads those checks by position.
			listcontacts.setAdapter(new ArrayAdapter<Contact>(this, android.R.layout.simple_list_item_multiple_choice, contacts) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView row = (TextView) super.getView(position, convertView, parent);
					row.setText(getItem(position).getShowName());
					return row;
				}
			});

			// An absent or empty extra leaves the field empty.
			String text = getIntent().getStringExtra("textmessage");
			if (!TextUtils.isEmpty(text))
				textmessage.setText(text);
			String attachs = getIntent().getStringExtra("message_attach");
			// Forwarded attachments go through LogicManager.addAttachs with this activity; an
			// absent or empty extra adds nothing.
			if (!TextUtils.isEmpty(attachs))
				LogicManager.addAttachs(attachs, this, 1);

			// All three attach buttons call MessageActivity.startAttach with a different request
			// code, and onActivityResult passes that code on to MessageActivity.getAttach.
			findViewById(R.id.message_attach_camera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageActivity.startAttach(NewMessageActivity.this, MessageActivity.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				}
			});
			findViewById(R.id.message_attach_galery).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageActivity.startAttach(NewMessageActivity.this, MessageActivity.GALERY_IMAGE_ACTIVITY_REQUEST_CODE);
				}
			});
			findViewById(R.id.message_attach_file).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageActivity.startAttach(NewMessageActivity.this, MessageActivity.FILE_ACTIVITY_REQUEST_CODE);
				}
			});
			findViewById(R.id.message_send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendMessage();
				}
			});
		} catch (Exception e) {
			// A failure here is only logged; the screen stays open with whatever was wired before
			// the failing step.
			FileServer.saveException("NewMessageActivity-onCreate", e.toString(), this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Attach att = MessageActivity.getAttach(this, requestCode, resultCode, data);
			// A null result leaves the current attachment and its list untouched.
			if (att != null) {
				// Clearing before adding keeps a single attachment: a second pick replaces the
				// first instead of joining it.
				listattachitems.clear();
				listattachitems.add(att);
				deleteattach = true;
				listattach.setVisibility(View.VISIBLE);
				listattach.setAdapter(new AdapterAttach(this, listattachitems, true, 1, deleteattach));
			}
		} catch (Exception e) {
			// Errors from reading the picked item are shown to the user rather than logged.
			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Queues one private message (type 0, action 4) for each chosen contact.
	 */
	void sendMessage() {
		List<Contact> to = new ArrayList<Contact>();
		// Positions match adapter items one to one; checked.get(i) is false both for unchecked
		// rows and for rows never touched.
		SparseBooleanArray checked = listcontacts.getCheckedItemPositions();
		for (int i = 0; i < listcontacts.getCount(); i++) {
			if (checked.get(i))
				to.add((Contact) listcontacts.getItemAtPosition(i));
		}
		// Trimmed, so text made only of spaces counts as empty in the check below.
		String text = textmessage.getText().toString().trim();
		// The recipient check comes first; with nobody checked, only the toast appears and the
		// text check is not reached.
		if (to.isEmpty()) {
			Toast.makeText(this, R.string.new_message_to_requerid, Toast.LENGTH_LONG).show();
			return;
		}
		// Either text or an attachment is enough. Example: empty text with one attached photo
		// passes, and empty text with no attachment sets the field error.
		if (TextUtils.isEmpty(text) && listattachitems.isEmpty()) {
			textmessage.setError(getString(R.string.new_message_requerid));
			return;
		}
		try {
			// One queued message per recipient, each with the same text and attachment list; three
			// checked contacts give three calls.
			for (Contact contact : to)
				LogicManager.SendMessage(this, contact.code, text, 0, 0, 4, listattachitems);
			// Reached only after every contact was queued; if a call throws, the list and the
			// screen stay as they are and the failure is only logged.
			listattachitems.clear();
			finish();
			// With a connection, a sync starts at once with true as its second argument; without
			// one, the messages stay queued and a longer toast says so.
			if (LogicSyncronizer.IsConnected(this)) {
				Toast.makeText(this, R.string.message_toast_send, Toast.LENGTH_SHORT).show();
				LogicManager.startUpdateTask(this, true);
			} else
				Toast.makeText(this, R.string.message_toast_send_not_connect, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			FileServer.saveException("NewMessageActivity-sendMessage", e.toString(), this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate just closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
