/*
 * Uploads pending messages in the background, using the Context passed as the first parameter.
 * While messages remain to sync and the device is online, it calls LogicSyncronizer.UploadMessages
 * and then counts again. When it ends or is cancelled, it clears
 * MainActivity.tasksyncInternetUploadMessages and cancels the progress shown through
 * LogicSyncronizer.cancelShowProgress. A normal end also hides DashboardFragment.updateProgress
 * when that view is set. Any exception makes the result false.
 */
package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

public class SyncMessageUpload extends AsyncTask<Object, Object, Boolean> {
	
	/**
	 * Set in doInBackground and read by onCancelled and onPostExecute.
	 */
	Context context;
    @Override
    protected Boolean doInBackground(Object... params) {
    	
    	try
    	{
    		context=(Context)params[0];
    		
    		MessageManager messagemanager = new MessageManager(context);
    		String mycode=LogicManager.GetMyCode(context);
    		int messup=messagemanager.getCountMessageToSync(0, mycode); 
    		int emptyuploads=0;
    		// Upload while messages are pending and online; give up after more than 3 empty uploads
    		while(messup>0)
    		{
    			boolean isconnect=LogicSyncronizer.IsConnected(context);
				if (isconnect==false) break;
    			// Calls that return 0 are never reset by successful ones, so the 4th one in total
    			// raises emptyuploads to 4 and ends the loop.
    			if (LogicSyncronizer.UploadMessages(context,null)==0)
    				emptyuploads++;       
				if (emptyuploads>3) break;	
				messup=messagemanager.getCountMessageToSync(0, mycode); 
    		}
    		
    		// Also true when the loop stopped because the connection dropped or too many uploads
    		// were empty.
    		return true;          
        } catch (Exception e) {
            return false;
        }
    	
    }
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	MainActivity.tasksyncInternetUploadMessages=null;
    	LogicSyncronizer.cancelShowProgress(context, 10002);
    }
    
	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		MainActivity.tasksyncInternetUploadMessages=null;
		LogicSyncronizer.cancelShowProgress(context, 10002);
		
		if (DashboardFragment.updateProgress!=null)
			DashboardFragment.updateProgress.setVisibility(View.GONE);
	}

}
