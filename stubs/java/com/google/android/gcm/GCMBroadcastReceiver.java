/*
 * Stand-in for the GCM client helper library's GCMBroadcastReceiver (gcm.jar, not served by any
 * registry). A plain stand-in: it starts the app's GCMIntentService (the package's
 * .GCMIntentService, as the library's default) with the push or registration intent it receives.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
