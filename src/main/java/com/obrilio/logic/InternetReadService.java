/*
 * Handles each queued intent on the IntentService worker thread. When the device is online and no
 * download is held in MainActivity.tasksyncInternetDownloadMessages, it starts one
 * SyncMessageDownload on the shared thread pool. Failures are saved through FileServer.
 */
package com.obrilio.logic;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obrilio.db.FileServer;
import com.obrilio.net.MainActivity;
import com.obrilio.net.SyncMessageDownload;

/**
 * Downloads the queued messages (LogicManager.startInternetReadService) through
 * SyncMessageDownload.
 */
public class InternetReadService extends IntentService {

	public InternetReadService() {
		super("InternetReadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		try {
			// The static field acts as the guard: while it is non-null, later intents start no
			// second download.
			if (LogicSyncronizer.IsConnected(context) && MainActivity.tasksyncInternetDownloadMessages == null) {
				MainActivity.tasksyncInternetDownloadMessages = new SyncMessageDownload();
				// The download receives the context and false as its arguments.
				MainActivity.tasksyncInternetDownloadMessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, false);
			}
		} catch (Exception e) {
			FileServer.saveException("InternetReadService", e.toString(), context);
		}
	}
}
