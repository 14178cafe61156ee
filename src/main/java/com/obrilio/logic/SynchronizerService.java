package com.obrilio.logic;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obrilio.db.FileServer;

/**
 * Run by the sync alarm (LogicManager.startSyncroniceService): a sync when logged in and
 * connected, counted as a failure otherwise; failures in a row stop the alarm.
 */
public class SynchronizerService extends IntentService {

	public SynchronizerService() {
		super("SynchronizerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		try {
			if (LogicManager.isLogin(context) && LogicSyncronizer.IsConnected(context)) {
				LogicManager.startUpdateTask(context, false);
				LogicManager.startServiceOk(context);
			} else {
				LogicManager.startServiceFailed(context);
			}
		} catch (Exception e) {
			FileServer.saveException("SynchronizerService", e.toString(), context);
			LogicManager.startServiceFailed(context);
		}
	}
}
