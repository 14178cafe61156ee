package com.obrilio.logic;

import android.app.IntentService;
import android.content.Intent;

public class ReadService extends IntentService {

	public ReadService() {
		super("ReadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		throw new UnsupportedOperationException("ReadService waits for the sync engine issue");
	}
}
