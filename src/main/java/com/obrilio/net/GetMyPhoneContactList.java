package com.obrilio.net;

import android.os.AsyncTask;

public class GetMyPhoneContactList extends AsyncTask<Object, Object, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		throw new UnsupportedOperationException("GetMyPhoneContactList waits for the friends and profiles issue");
	}
}
