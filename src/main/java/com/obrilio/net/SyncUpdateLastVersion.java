package com.obrilio.net;

import android.os.AsyncTask;

public class SyncUpdateLastVersion extends AsyncTask<Object, Object, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		throw new UnsupportedOperationException("SyncUpdateLastVersion waits for the main screen issue");
	}
}
