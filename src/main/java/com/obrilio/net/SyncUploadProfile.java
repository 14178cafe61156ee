package com.obrilio.net;

import android.os.AsyncTask;

public class SyncUploadProfile extends AsyncTask<Object, Object, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		throw new UnsupportedOperationException("SyncUploadProfile waits for the friends and profiles issue");
	}
}
