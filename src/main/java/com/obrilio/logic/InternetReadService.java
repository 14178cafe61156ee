package com.obrilio.logic;

import android.app.IntentService;
import android.content.Intent;

public class InternetReadService extends IntentService {

	public InternetReadService() {
		super("InternetReadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		throw new UnsupportedOperationException("InternetReadService waits for the sync engine issue");
	}
}
