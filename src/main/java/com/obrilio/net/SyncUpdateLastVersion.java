package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obrilio.aws.LogicAWS;
import com.obrilio.db.FileServer;

/**
 * Checks the app's version file on the server and, when it names another version, downloads that
 * version and notifies it (LogicAWS.UpdateLastVersionAPP). params[0] must be a Context; params[1]
 * true (asked by the user) shows the outcome in a toast.
 */
public class SyncUpdateLastVersion extends AsyncTask<Object, Object, Boolean> {

	Context context;
	boolean manual = false;
	// 1 a new version was downloaded and notified, 0 this is the last version, -1 the check failed.
	int result = 0;

	@Override
	protected Boolean doInBackground(Object... params) {
		try {
			context = (Context) params[0];
			if (params.length > 1)
				manual = (Boolean) params[1];
			result = LogicAWS.UpdateLastVersionAPP(context);
			return result >= 0;
		} catch (Exception e) {
			FileServer.saveException("SyncUpdateLastVersion", e.toString(), context);
			result = -1;
			return false;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		MainActivity.tasksyncUpdateLastVersion = null;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		MainActivity.tasksyncUpdateLastVersion = null;
		if (manual) {
			if (result == 1)
				Toast.makeText(context, "Nueva versi\u00f3n de obrilio descargada: toca la notificaci\u00f3n para instalarla", Toast.LENGTH_LONG).show();
			else if (result == 0)
				Toast.makeText(context, "Ya tienes la \u00faltima versi\u00f3n de obrilio", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "No se pudo revisar la actualizaci\u00f3n de obrilio", Toast.LENGTH_SHORT).show();
		}
	}
}
