/*
 * On each connectivity broadcast, shows or hides the dashboard's offline banner according to the
 * current connection, then restarts services through LogicManager.beginActivity. Any exception is
 * logged to FileServer.
 */
package com.obrilio.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obrilio.db.FileServer;
import com.obrilio.net.DashboardFragment;

public class NetworkChangeReceiver extends BroadcastReceiver {
	
	
	@Override
	public void onReceive(final Context context, final Intent arg1) {
		
		try{
			//Verificar si esta conectado y ocultar la bara de internet
			if(LogicSyncronizer.IsConnected(context)){
				// Skipped while the static banner view is null.
				if(DashboardFragment.notinternet != null)
					DashboardFragment.notinternet.setVisibility(View.GONE);
			}else{
				if(DashboardFragment.notinternet != null)
					DashboardFragment.notinternet.setVisibility(View.VISIBLE);
			}
				
			//Reiniciar servicios
			LogicManager.beginActivity(context);
		
		}catch(Exception ex){
			FileServer.saveException("NetworkChangeStart", ex.toString(), context);
		}
	}
}
