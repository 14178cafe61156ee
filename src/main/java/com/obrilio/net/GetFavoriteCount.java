/*
 * Counts favorite messages in three categories off the UI thread and shows each count in
 * FavoriteActivity's static views. doInBackground takes a Context as its first parameter and
 * returns the counts in a fixed order. onPostExecute and onCancelled both hide the progress bar
 * and clear FavoriteActivity.taskfavoritecount.
 */
package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;

import java.util.ArrayList;
import java.util.List;

public class GetFavoriteCount extends AsyncTask<Object, Object, List<Integer>>{
	
	Context context;
	String error="";

	@Override
	protected List<Integer> doInBackground(Object... params) {
		List<Integer> items=null;
		try{
			context = (Context)params[0];
			MessageManager messagedb = new MessageManager( context);
			
			// The order is fixed: index 0 holds category 0 (private), index 1 holds category 1
			// (wall) and index 2 holds category 5 (ads), matching the rows that onPostExecute
			// updates.
			items = new ArrayList<Integer>(4); 	
			 String code = LogicManager.GetMyCode(context);
			 items.add(messagedb.getCountFavoriteMessages(0, code));
			 items.add(messagedb.getCountFavoriteMessages(1, code));
			 items.add(messagedb.getCountFavoriteMessages(5, code));
			
		}catch(Exception e){
			FileServer.saveException("GetFavoriteCount-doIn", e.toString(),context);
			// A null list tells onPostExecute that counting failed; with an empty error it then
			// shows the no-messages view.
			items=null;
		}
		return items;
	}
		
	@Override
    protected void onCancelled() {
        super.onCancelled();
        FavoriteActivity.taskfavoritecount=null;
        FavoriteActivity.listprogress.setVisibility(View.GONE);
    }
	
	@Override
    protected void onPostExecute(List<Integer> items) {
		// True when at least one favorite category has a positive count.
		boolean anyfavorite=false;
		try{
			FavoriteActivity.listprogress.setVisibility(View.GONE);
			FavoriteActivity.taskfavoritecount=null;
			
			// For example, counts [0, 3, 0] show only the wall row with the text 3 and hide the
			// private and ads rows. anyfavorite becomes true, so notmessages is left as it was.
			if (items !=null && items.size()>0){
				  if (items.get(0)>0){
					  FavoriteActivity.privatecount.setText(String.valueOf(items.get(0)));
					  FavoriteActivity.privatemessages.setVisibility(View.VISIBLE);
					  anyfavorite=true;
				  }else
					  FavoriteActivity.privatemessages.setVisibility(View.GONE);
				  if (items.get(1)>0){
					  FavoriteActivity.wallcount.setText(String.valueOf(items.get(1)));
					  FavoriteActivity.wallmessages.setVisibility(View.VISIBLE);
					  anyfavorite=true;
				  }else
					  FavoriteActivity.wallmessages.setVisibility(View.GONE);
				  if (items.get(2)>0){
					  FavoriteActivity.adscount.setText(String.valueOf(items.get(2)));
					  FavoriteActivity.ads.setVisibility(View.VISIBLE);
					  anyfavorite=true;
				  }else
					  FavoriteActivity.ads.setVisibility(View.GONE);
			 }else if (!TextUtils.isEmpty(error)){
				 Toast.makeText(context, "ERROR: "+error, Toast.LENGTH_LONG).show();
			 }else
				 FavoriteActivity.notmessages.setVisibility(View.VISIBLE);
			// Covers a list whose counts are all zero or less, where the branches above leave no
			// row visible.
			if (!anyfavorite)
				FavoriteActivity.notmessages.setVisibility(View.VISIBLE);
		}catch(Exception e){
			FileServer.saveException("GetFavoriteCount-PostExec", e.toString(),context);			
		}
			
	}

}
