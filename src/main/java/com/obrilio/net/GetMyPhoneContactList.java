package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;

import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;

/**
 * Adds the phone's contacts that the account does not have yet as local contacts to check online
 * (type 8, action 29); with params[1] true a sync follows when some were added.
 */
public class GetMyPhoneContactList extends AsyncTask<Object, Object, Boolean> {

	Context context;
	boolean sync = false;
	int added = 0;

	@Override
	protected void onPreExecute() {
		MainActivity.taskGetContacts = this;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		try
		{
			context = (Context)params[0];
			if (params.length > 1)
				sync = (Boolean)params[1];
			added = LogicManager.LoadContactPhone(context);
			return true;
		} catch (Exception e) {
			FileServer.saveException("GetMyPhoneContactList", e.toString(), context);
			return false;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		MainActivity.taskGetContacts = null;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		MainActivity.taskGetContacts = null;
		if (sync && added > 0)
			LogicManager.startUpdateTask(context, false);
	}
}
