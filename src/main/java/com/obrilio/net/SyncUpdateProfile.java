package com.obrilio.net;

import android.os.AsyncTask;

public class SyncUpdateProfile extends AsyncTask<Object, Object, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		throw new UnsupportedOperationException("SyncUpdateProfile waits for the friends and profiles issue");
	}
}
