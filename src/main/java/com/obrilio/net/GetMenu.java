package com.obrilio.net;

import android.os.AsyncTask;

public class GetMenu extends AsyncTask<Object, Object, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		throw new UnsupportedOperationException("GetMenu waits for the main screen issue");
	}
}
