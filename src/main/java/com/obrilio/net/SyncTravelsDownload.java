package com.obrilio.net;

import android.os.AsyncTask;

public class SyncTravelsDownload extends AsyncTask<Object, Object, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		throw new UnsupportedOperationException("SyncTravelsDownload waits for the taxi and travel issue");
	}
}
