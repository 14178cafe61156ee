/*
 * Runs DynamoAdsManager.searchDestacados with a DynamoDB mapper built on LogicAWS's client, taking
 * its Context as the first parameter. A failure is logged through FileServer and the task returns
 * false. Whether the task ends or is cancelled, MainActivity.tasksyncDestacadosDownload is set
 * back to null.
 */
package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.obrilio.aws.DynamoAdsManager;
import com.obrilio.aws.LogicAWS;
import com.obrilio.db.FileServer;

public class SyncDestacadosDownload extends AsyncTask<Object,Object, Boolean> {
		
	Context context;
    @Override
    protected Boolean doInBackground(Object... params) {
    	
    	try
    	{
    		context = (Context)params[0];
    		
    		DynamoDBMapper mapper = new DynamoDBMapper(LogicAWS.getClientDB(context));
    		DynamoAdsManager.searchDestacados(mapper, context);
    		return true;          
        } catch (Exception e) {
        	FileServer.saveException("SynDestacadosDowload", e.toString(), context);
            return false;
        }
    	
    }
    
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    	MainActivity.tasksyncDestacadosDownload=null;
    }
    
	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		MainActivity.tasksyncDestacadosDownload=null;
	}
}
