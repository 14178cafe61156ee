/*
 * Starts a SyncDownloadMails task on the thread pool unless MainActivity.tasksyncDownloadMails
 * already holds one, and logs any failure through FileServer.
 */
package com.obrilio.logic;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obrilio.db.FileServer;
import com.obrilio.net.MainActivity;
import com.obrilio.net.SyncDownloadMails;

/**
 * Reads the mailbox of a mail user (LogicManager.startReadService) through SyncDownloadMails.
 */
public class ReadService extends IntentService {

	public ReadService() {
		super("ReadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		try {
			// A task already in this static field makes this intent start nothing.
			if (MainActivity.tasksyncDownloadMails == null) {
				MainActivity.tasksyncDownloadMails = new SyncDownloadMails();
				// THREAD_POOL_EXECUTOR keeps it from queueing behind serial AsyncTasks.
				MainActivity.tasksyncDownloadMails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
			}
		} catch (Exception e) {
			FileServer.saveException("ReadService", e.toString(), context);
		}
	}
}
