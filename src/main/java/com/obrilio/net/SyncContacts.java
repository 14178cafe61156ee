/*
 * Uploads the contacts that are still pending for the current account to the online DynamoDB
 * store, taking a Context as the first parameter. Only when the pending list is non-empty does it
 * broadcast sync state 1, refresh the user's own online contact, merge remote data into the list
 * and upload it. State 2 is broadcast when the task ends or is cancelled. Both end paths clear
 * MainActivity.tasksyncInternetContacts and the progress keyed 10002.
 */
package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;

import com.obrilio.aws.LogicAWS;
import com.obrilio.data.Contact;
import com.obrilio.data.ContactsDO;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.util.List;

public class SyncContacts extends AsyncTask<Object, Object, Boolean> {
	
	Context context;
    /**
     * Set only when work has started, so state 2 is broadcast only after state 1. An empty list
     * returns true with no broadcast.
     */
    boolean sync=false;
    
    @Override
    protected Boolean doInBackground(Object... params) {
    	
    	try
    	{
    		context=(Context)params[0];
    		
    		ContactManager cm=new ContactManager(context);
    		String mycode=LogicManager.GetMyCode(context);
    		List<Contact> contacts=cm.getAllContactsToSync(mycode);
    		if (contacts!=null && contacts.size()>0)
    		{
    			sync=true;
    			LogicManager.sendBroadcastUpdateSync(context, 1);
    			ContactsDO mycontact = LogicAWS.UpdateContactOnline(context);
    			mycontact=LogicAWS.updateContactsFromDynamo(context,contacts, true,mycode,mycontact);
    			
    			LogicAWS.uploadContactsToDynamo(context,contacts,mycode,mycontact);
    		}   		
    		return true;          
        } catch (Exception e) {
        	FileServer.saveException("TaskSynContactBack", e.toString(), context);
            return false;
        }
    	
    }
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	MainActivity.tasksyncInternetContacts=null;
    	LogicSyncronizer.cancelShowProgress(context, 10002);
    	// A started sync is ended here too, as in onPostExecute.
    	if (sync)
    		LogicManager.sendBroadcastUpdateSync(context, 2);
    }
    
	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		try
		{
			MainActivity.tasksyncInternetContacts=null;
			LogicSyncronizer.cancelShowProgress(context, 10002);
			if (sync) 
				LogicManager.sendBroadcastUpdateSync(context, 2);
    	}
    	catch(Exception e)
    	{
    		
    	}
	}
}
