/*
 * Loads the chat list off the main thread with MessageManager. When the list holds any chats, it
 * becomes the adapter of MessagesFragment.listmessage. MainActivity.taskChats is cleared when the
 * task finishes or is cancelled.
 */
package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;

import com.obrilio.data.Message;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;

import java.util.List;

public class GetChats extends AsyncTask<Object, Object, List<Message>>{

	Context context;
	String error="";
	
	@Override
	protected List<Message> doInBackground(Object... params) {
		List<Message> items=null;
		try{ 
			// params[0] must be a Context. It is kept both for the adapter and for error logging.
			context = (Context)params[0];
			MessageManager mm= new MessageManager(context);
			items = mm.getListChats();			
		}catch(Exception e){
			error=e.getMessage();
			FileServer.saveException("GetChatsInBackg", e.toString(),context); 
		} 
		return items;
	}
	
	 @Override
     protected void onPostExecute(List<Message> items) {
		 
		 try{
			 MainActivity.taskChats=null;			 
		         // A null or empty result leaves the current list unchanged.
		         if (items!=null && items.size()>0){
		        	 if (MessagesFragment.listmessage !=null) 
		        		 MessagesFragment.listmessage.setAdapter(new AdapterChats(context, items)); 
		         		         }
		                      
		 }catch(Exception e){
			 FileServer.saveException("GetChatsPostExec", e.toString(),context); 
		 }
		 		 
		 
     }
	
	 @Override
	 protected void onCancelled (){		
		 MainActivity.taskChats=null;
		
		 
	    }

}
