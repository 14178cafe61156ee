package com.obrilio.logic;

import android.app.IntentService;
import android.content.Intent;

public class SynchronizerService extends IntentService {

	public SynchronizerService() {
		super("SynchronizerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		throw new UnsupportedOperationException("SynchronizerService waits for the sync engine issue");
	}
}
