package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;

import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Contact;
import com.obrilio.db.FileServer;

/**
 * Uploads the own profile saved by EditProfileActivity (photo, profile item, channel post when
 * public); params[0] is a Context, params[1] the Contact. Clears
 * EditProfileActivity.taskUploadProfile when done.
 */
public class SyncUploadProfile extends AsyncTask<Object, Object, Boolean> {

	Context context;

	@Override
	protected Boolean doInBackground(Object... params) {
		try {
			context = (Context) params[0];
			return LogicAWS.updateProfile(context, (Contact) params[1]);
		} catch (Exception e) {
			FileServer.saveException("SyncUploadProfile", e.toString(), context);
			return false;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		EditProfileActivity.taskUploadProfile = null;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		EditProfileActivity.taskUploadProfile = null;
	}
}
