package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;

/**
 * A full sync (uploads and downloads) through LogicManager.startUpdateTask; params[0] must be a
 * Context, optional params[1] a Boolean: asked for by the user.
 */
public class SyncStart extends AsyncTask<Object, Object, Boolean> {

	Context context;

	@Override
	protected Boolean doInBackground(Object... params) {
		try
		{
			context=(Context)params[0];
			boolean manual=false;
			if (params.length>1)
				manual=(Boolean)params[1];

			LogicManager.startUpdateTask(context, manual);
			return true;
		} catch (Exception e) {
			FileServer.saveException("SyncStart", e.toString(), context);
			return false;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		MainActivity.taskStart=null;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		MainActivity.taskStart=null;
		// On success the started tasks hide the progress when they end
		if (!result && DashboardFragment.updateProgress!=null)
			DashboardFragment.updateProgress.setVisibility(View.GONE);
	}
}
