package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Message;
import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

/**
 * Looks on the server for the ride requests that fit the own taxi while it is free; they are
 * stored as type 9 travels. params[0] is a Context.
 */
public class SyncTravelsDownload extends AsyncTask<Object, Object, Boolean> {

	Context context;

	@Override
	protected Boolean doInBackground(Object... params) {
		try {
			context = (Context) params[0];
			Message taxi = LogicManager.getMyTaxi(context);
			if (taxi != null)
				LogicAWS.getTravelToMyTaxiInternet(context, taxi);
			return true;
		} catch (Exception e) {
			FileServer.saveException("SyncTravelsDownload", e.toString(), context);
			return false;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		finishTask();
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		finishTask();
	}

	/** Clears the guard and the progress, and shows the download button and the new list. */
	private void finishTask() {
		MainActivity.tasksyncTravelsDownload = null;
		if (context != null)
			LogicSyncronizer.cancelShowProgress(context, 10001);
		if (TaxiFragment.progressdown != null)
			TaxiFragment.progressdown.setVisibility(View.GONE);
		if (TaxiFragment.imagedowntravel != null)
			TaxiFragment.imagedowntravel.setVisibility(View.VISIBLE);
		if (TaxiFragment.cursorLoader != null)
			TaxiFragment.cursorLoader.forceLoad();
	}
}
