/*
 * Fetches a contact's server record off the main thread, merges it into the Contact through
 * LogicAWS.FillContactProfileFrom and saves it with ContactManager. onPostExecute then runs on the
 * main thread and writes into ProfileActivity's static views, but only when the fetch succeeded
 * and ProfileActivity still shows a contact with the same id. Both the cancel path and the finish
 * path clear the ProfileActivity.syncupdate guard.
 */
package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Contact;
import com.obrilio.data.ContactsDO;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.logic.ImageCompression;

/**
 * Refreshes a contact's profile from the server and stores it; params[0] is the ProfileActivity
 * (a Context), params[1] the Contact. When that contact is still shown, its texts and photo are
 * refreshed. Clears ProfileActivity.syncupdate when done.
 */
public class SyncUpdateProfile extends AsyncTask<Object, Object, Boolean> {

	Context context;
	Contact contact;

	@Override
	protected Boolean doInBackground(Object... params) {
		try {
			context = (Context) params[0];
			contact = (Contact) params[1];
			ContactsDO register = LogicAWS.getContactByCode(context, contact.code);
			// Without a server record there is nothing to merge; the stored contact is left as it
			// is, and false skips the screen update.
			if (register == null)
				return false;
			// The merged contact replaces the field, so onPostExecute compares and shows the
			// refreshed object.
			contact = LogicAWS.FillContactProfileFrom(contact, register, context, true);
			ContactManager cm = new ContactManager(context);
			cm.updateContact(contact);
			cm.close();
			return true;
		} catch (Exception e) {
			FileServer.saveException("SyncUpdateProfile", e.toString(), context);
			return false;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		ProfileActivity.syncupdate = null;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		ProfileActivity.syncupdate = null;
		try {
			// Compared by id: if the user moved on to another profile while this ran, that
			// profile's views must not receive this contact's data.
			if (result && ProfileActivity.contact != null && ProfileActivity.contact.id == contact.id) {
				ProfileActivity.contact = contact;
				// Type 3 contacts show neither number nor mail; the empty string makes setText
				// hide both rows.
				setText(ProfileActivity.number, contact.type == 3 ? "" : contact.number);
				setText(ProfileActivity.email, contact.type == 3 ? "" : contact.mail);
				setText(ProfileActivity.birthday, contact.birthday);
				// Sex and state are stored as index text. Example: "0" shows the array's first
				// entry, while an empty value hides the row.
				setText(ProfileActivity.sex, item(R.array.profile_sex_array, contact.sex));
				setText(ProfileActivity.state, item(R.array.profile_state_array, contact.state));
				setText(ProfileActivity.likesText, contact.likes);
				ProfileActivity.publicProfile.setChecked(contact.sendpublic);
				// The picture is replaced only when the contact has a photo; otherwise the current
				// image stays.
				if (!TextUtils.isEmpty(contact.photo))
					ProfileActivity.profilebackground.setImageBitmap(ImageCompression.getCircleBitmap(contact.photo));
			}
		} catch (Exception e) {
			FileServer.saveException("SyncUpdateProfile-onPostExecute", e.toString(), context);
		}
	}

	/** The item of a string array whose index is stored as text ("1"), or null when none is. */
	private String item(int array, String index) {
		// Text that is not a number or is outside the array throws; onPostExecute catches and logs
		// it, so the rows after it stay as they were.
		return TextUtils.isEmpty(index) ? null : context.getResources().getStringArray(array)[Integer.parseInt(index)];
	}

	private static void setText(TextView view, String text) {
		// Empty or null text hides the row instead of showing a blank one, and a non-empty value
		// makes visible again a row that an earlier update hid.
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}
}
