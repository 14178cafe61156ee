/*
 * Reads mail using the user's stored mail settings, taking a Context as its first parameter. It
 * clears MainActivity.tasksyncDownloadMails when it ends or is cancelled.
 */
package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;

import com.obrilio.data.ConfigMail;
import com.obrilio.logic.LogicSyncronizer;
import com.obrilio.logic.MailSender;

public class SyncDownloadMails extends AsyncTask<Object, Object, Boolean> {
	
	Context context;
	
	@Override
	protected Boolean doInBackground(Object... params) {
		try
    	{
			context=(Context)params[0];
			ConfigMail myconfig=LogicSyncronizer.getMyMailConfig(context,"");
    		// With no mail settings there is nothing to read, and the task still returns true. Any
    		// exception returns false and nothing is logged.
    		if (myconfig!=null)
    		{
	    		MailSender mailsender=new MailSender(myconfig,context);
	    		mailsender.startReadMail();
    		}
    		return true;          
        } catch (Exception e) {
            return false;
        }
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		try
		{
			MainActivity.tasksyncDownloadMails=null;
    	}
    	catch(Exception e)
    	{
    		
    	}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		MainActivity.tasksyncDownloadMails=null;
	}

}
