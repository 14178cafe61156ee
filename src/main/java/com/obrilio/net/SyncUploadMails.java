package com.obrilio.net;

import android.os.AsyncTask;

public class SyncUploadMails extends AsyncTask<Object, Object, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		throw new UnsupportedOperationException("SyncUploadMails waits for the sync engine issue");
	}
}
