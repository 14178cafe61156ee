/*
 * Binds contact_child rows from a cursor. Each row is read into a Contact, and its views are
 * filled from that Contact and from an unread count. A tap on the row opens ProfileActivity by
 * contact id. The button either updates the contact through LogicManager and then refreshes shared
 * state, or opens MessageActivity. Views are inflated in newView and rebound in bindView, so
 * bindView sets each visibility in both directions.
 */
package com.obrilio.net;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Contact;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.io.File;

/**
 * Rows of the contact lists of FriendsFragment (contact_child): photo or initial, name, code and
 * the other of number or mail, unread messages, online and sync state. The row opens the profile; its button does the
 * profile's main action by contact type: accept an invitation (2), invite a suggestion (3), or
 * send a message.
 */
public class CursorAdapterContacts extends CursorAdapter {

	/**
	 * One MessageManager, created in the constructor, serves the unread count of every row.
	 */
	MessageManager mm;

	public CursorAdapterContacts(Context context, Cursor c) {
		super(context, c);
		mm = new MessageManager(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Not attached to the parent here; the list attaches the view itself.
		return LayoutInflater.from(context).inflate(R.layout.contact_child, parent, false);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		try {
			final Contact contact = ContactManager.getFillContact(cursor, false);

			TextView name = (TextView) view.findViewById(R.id.contact_child_name);
			TextView code = (TextView) view.findViewById(R.id.contact_child_code);
			TextView numberormail = (TextView) view.findViewById(R.id.contact_child_numberormail);
			ImageView image = (ImageView) view.findViewById(R.id.contact_child_image);
			TextView initial = (TextView) view.findViewById(R.id.contact_child_initial);
			ImageView on = (ImageView) view.findViewById(R.id.contact_child_on);
			TextView count = (TextView) view.findViewById(R.id.contact_child_count);
			ImageView sync = (ImageView) view.findViewById(R.id.contact_child_sync);
			TextView send = (TextView) view.findViewById(R.id.contact_child_send);

			name.setText(contact.getShowName());
			// Suggestions (type 3) keep their number and mail hidden, as in the profile.
			code.setText(contact.code);
			code.setVisibility(contact.type == 3 ? View.GONE : View.VISIBLE);
			// Shown only when the value is non-empty and the contact is not a suggestion. Both
			// branches set visibility because a reused view may still carry the previous row's
			// state.
			if (contact.type == 3 || TextUtils.isEmpty(contact.getNumberOrMail())) {
				numberormail.setVisibility(View.GONE);
			} else {
				numberormail.setText(contact.getNumberOrMail());
				numberormail.setVisibility(View.VISIBLE);
			}

			// A stored path is used only if the file still exists; a path to a deleted photo falls
			// back to the initial.
			if (!TextUtils.isEmpty(contact.photo) && new File(contact.photo).exists()) {
				image.setImageBitmap(ImageCompression.getCircleBitmap(contact.photo));
				image.setVisibility(View.VISIBLE);
				initial.setVisibility(View.GONE);
			} else {
				image.setVisibility(View.GONE);
				initial.setVisibility(View.VISIBLE);
				// substring(0, 1) needs a non-empty name. An empty one throws, and the catch below
				// logs it, leaving the row partly bound.
				initial.setText(contact.getShowName().substring(0, 1));
			}

			on.setVisibility(contact.isOnline() ? View.VISIBLE : View.GONE);

			// A database query is run on every bind, so the count stays current as rows are
			// reused.
			int unread = mm.getCountUnreadMessagesFromTo(contact.code, contact.account);
			if (unread > 0) {
				count.setText(String.valueOf(unread));
				count.setVisibility(View.VISIBLE);
			} else {
				count.setVisibility(View.GONE);
			}

			if (contact.sync) {
				sync.setImageResource(R.drawable.sync_on);
				sync.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
			} else {
				sync.setImageResource(R.drawable.sync_off);
				sync.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
			}

			// The button label follows the same type switch as the click handler below, so label
			// and action stay paired.
			switch (contact.type) {
				case 2:
					send.setText(context.getString(R.string.contact_send_button_accept));
					break;
				case 3:
					send.setText(context.getString(R.string.contact_send_button_invitate));
					break;
				default:
					send.setText(context.getString(R.string.contact_send_button));
					break;
			}

			view.findViewById(R.id.contact_child_view_content).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, ProfileActivity.class);
					intent.putExtra("idcontact", contact.id);
					// The adapter's context need not be an Activity, and starting an activity from
					// such a context requires FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});

			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The same types and actions as the profile's menu: accept 1/2, invite 5/3.
					if (contact.type == 2 || contact.type == 3) {
						if (contact.type == 2) {
							LogicManager.UpdateContact(context, contact.id, 1, 2);
							Toast.makeText(context, context.getString(R.string.contact_send_button_accept_ok), Toast.LENGTH_LONG).show();
						} else {
							LogicManager.UpdateContact(context, contact.id, 5, 3);
							Toast.makeText(context, context.getString(R.string.contact_send_button_invitate_ok), Toast.LENGTH_LONG).show();
						}
						// After either update, the shared flag is raised and the friends loader is
						// forced to reload so the row shows the new type. The loader is static and
						// is skipped when null.
						MainActivity.changemenu = true;
						if (FriendsFragment.cursorLoader != null)
							FriendsFragment.cursorLoader.forceLoad();
						// When offline, no update task is started from here.
						if (LogicSyncronizer.IsConnected(context))
							LogicManager.startUpdateTask(context, true);
					} else {
						Intent intent = new Intent(context, MessageActivity.class);
						// The chat is keyed by the contact's code, passed under "mailcontact".
						intent.putExtra("mailcontact", contact.code);
						intent.putExtra("namecontact", contact.name);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			});
		} catch (Exception e) {
			// A failure in any step is logged under this tag, and the row keeps whatever was bound
			// before it.
			FileServer.saveException("CursorAdapterContacts-bindView", e.toString(), context);
		}
	}
}
