/*
 * Fetches new messages from the server and, when asked, also runs periodic upkeep. params[0] is
 * the Context, and an optional Boolean in params[1] turns the upkeep on; the download always runs
 * first. On end or cancel the task clears MainActivity.tasksyncInternetDownloadMessages and the
 * progress keyed 10001. On a normal end it also hides the dashboard progress view if one is set.
 */
package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.obrilio.aws.DynamoAdsManager;
import com.obrilio.aws.LogicAWS;
import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

public class SyncMessageDownload extends AsyncTask<Object, Object, Boolean> {
	
	Context context;
    @Override
    protected Boolean doInBackground(Object... params) {
    	
    	try
    	{
    		context=(Context)params[0];
    		boolean sync=false;
    		if (params.length>1)    			
    			sync=(Boolean)params[1];
    		
    		LogicAWS.DownloadMessageFromServer(context);
    		
    		// Runs only with the flag set and when LogicManager reports it is time. The moment is
    		// saved before UpdateContactOnline, so an exception there still counts as a finished
    		// round.
    		if (sync && LogicManager.isMomentToUpdateTask(context))
    		{
    			DynamoDBMapper mapper = new DynamoDBMapper(LogicAWS.getClientDB(context));
        		DynamoAdsManager.searchDestacados(mapper, context);
        		LogicAWS.UpdateLastVersionAPP(context);
        		LogicManager.saveLastMomentUpdateTask(context);
        		LogicAWS.UpdateContactOnline(context);
    		}
    		return true;          
        } catch (Exception e) {
        	FileServer.saveException("SynMessagesDowload", e.toString(), context);
            return false;
        }
    	
    }
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	MainActivity.tasksyncInternetDownloadMessages=null;
    	LogicSyncronizer.cancelShowProgress(context, 10001);    
    }
    
	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		MainActivity.tasksyncInternetDownloadMessages=null;
		LogicSyncronizer.cancelShowProgress(context, 10001);    
		
		if (DashboardFragment.updateProgress!=null)
			DashboardFragment.updateProgress.setVisibility(View.GONE);
	}
}
