/*
 * Loads the highlighted messages off the UI thread and shows them in DashboardFragment's flipping
 * view switcher, or hides the switcher when there are none. The caller must pass a Context as the
 * first parameter. The task clears MainActivity.taskgetDestacados both on completion and on
 * cancellation.
 */
package com.obrilio.net;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;

public class GetDestacados extends AsyncTask<Object, Object, Cursor>{

	Context context;
	
	@Override
	protected Cursor doInBackground(Object... params) {
		Cursor cursor=null;
		try{ 
			// Kept in a field because onPostExecute builds the adapter with this context.
			context = (Context)params[0];
			MessageManager mm= new MessageManager(context);
			cursor=mm.getCursorDestacado();			
		}catch(Exception e){
			FileServer.saveException("GetDestacados", e.toString(),context); 
		} 
		return cursor;
		
	}
	
	@Override
    protected void onCancelled() {
        super.onCancelled();
        MainActivity.taskgetDestacados=null;
        
    }
	 
	@Override
    protected void onPostExecute(Cursor cursor) {
		super.onPostExecute(cursor);
		
		MainActivity.taskgetDestacados=null;
		try{ 
		// Here the cursor goes to the new adapter, so it is closed only in the other branches.
		if (DashboardFragment.viewswitcher !=null && cursor!=null && cursor.getCount()>0){
			DashboardFragment.viewswitcher.setAdapter(new CursorAdapterDestacados(context, cursor)); 
			// Flips every 5000 ms (5 seconds) and starts flipping by itself.
			DashboardFragment.viewswitcher.setFlipInterval(5000);
			DashboardFragment.viewswitcher.setAutoStart(true);
			DashboardFragment.viewswitcher.setVisibility(View.VISIBLE);
			
		}else{
			if (DashboardFragment.viewswitcher !=null)
				 DashboardFragment.viewswitcher.setVisibility(View.GONE);
			// No adapter takes the cursor, so it is closed here.
			if (cursor!=null)
				cursor.close();
		}
	}catch(Exception e){
		// Any failure also hides the switcher instead of showing a partly set up one, and
		// closes the cursor.
		if (DashboardFragment.viewswitcher !=null)
			DashboardFragment.viewswitcher.setVisibility(View.GONE);
		if (cursor!=null)
			cursor.close();
		FileServer.saveException("GetDestacados", e.toString(),context); }
		
		
    }

}
