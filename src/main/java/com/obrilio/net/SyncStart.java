package com.obrilio.net;

import android.os.AsyncTask;

public class SyncStart extends AsyncTask<Object, Object, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		throw new UnsupportedOperationException("SyncStart waits for the sync engine issue");
	}
}
