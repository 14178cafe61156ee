package com.obrilio.logic;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obrilio.aws.LogicAWS;

/**
 * The heartbeat (LogicManager.startInternetReadService, every minute): marks the user online on
 * the server, which others read through Contact.isOnline.
 */
public class UpdateContactOnlineService extends IntentService {

	public UpdateContactOnlineService() {
		super("UpdateContactOnlineService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (LogicSyncronizer.IsConnected(context)) {
			LogicAWS.UpdateContactOnline(context);
		}
	}
}
