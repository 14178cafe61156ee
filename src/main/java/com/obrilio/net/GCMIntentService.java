/*
 * Handles GCM callbacks: each incoming push message starts an update through LogicManager, and
 * each new registration id is passed to LogicAWS, while errors and unregistration do nothing.
 */
package com.obrilio.net;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.obrilio.aws.LogicAWS;
import com.obrilio.logic.LogicManager;

public class GCMIntentService extends GCMBaseIntentService  {
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}


	@Override
	protected void onError(Context context, String errorId) {
	}


	@Override
	protected void onMessage(Context context, Intent intent) {
		
		LogicManager.startUpdateTask(context,true);
	}


	@Override
	protected void onRegistered(Context context, String registerId) {
		
		
		LogicAWS.updateRegisterId(context, registerId);
	}


	@Override
	protected void onUnregistered(Context arg0, String registrationId) {
	}

	
}
