package com.obrilio.logic;

import android.app.IntentService;
import android.content.Intent;

public class UpdateContactOnlineService extends IntentService {

	public UpdateContactOnlineService() {
		super("UpdateContactOnlineService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		throw new UnsupportedOperationException("UpdateContactOnlineService waits for the sync engine issue");
	}
}
