package com.obrilio.net;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Lists wall messages (type=1), newest first. The views and loader are static so other classes can
 * reach them.
 */
public class WallFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
		Context context;	
		public static ListView listmessage;
		public static TextView notmessages;
		public static ProgressBar listprogress;
		public static CursorAdapterWall adapter;
		public static boolean change;
		public static CursorLoader cursorLoader;
		public int type=1;	
		
		@Override
		public void onResume() {												
			// change is a static flag. Resuming forces one reload and clears it. cursorLoader is
			// assigned in onCreateLoader.
			if (change)
			{
				change=false;
				cursorLoader.forceLoad();
			}
			super.onResume();
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 	try
		 	{	
		 		this.context=getActivity();
		 		final View rootView = inflater.inflate(R.layout.fragment_wall, container, false);
		 		listprogress=(ProgressBar) rootView.findViewById(R.id.fragment_wall_progress_list);
		 		listmessage=(ListView) rootView.findViewById(R.id.fagment_wall_list_message);
		 		notmessages =(TextView) rootView.findViewById(R.id.fagment_wall_list_not_message);
		 		listprogress.setVisibility(View.VISIBLE);	
		 		ImageView chatscat = (ImageView) rootView.findViewById(R.id.message_category_chats);
		 		chatscat.setOnClickListener(new View.OnClickListener() {					 			
		 			@Override
		 			public void onClick(View arg0) {
		 				// With a listener, the host switches the fragment itself. Otherwise
		 				// MainActivity is started with the code: 20 for chats, 21 for the wall.
		 				if (DashboardFragment.mListener!=null)
		 				{
		 					DashboardFragment.mListener.onFragmentInteraction(20);		
		 				}
		 				else
		 				{
		 					 initIntentMain(20);		
		 				}
		 			}
		 		});
		 		
		 		ImageView wallcat = (ImageView) rootView.findViewById(R.id.message_category_wall);
		 		wallcat.setOnClickListener(new View.OnClickListener() {					 			
		 			@Override
		 			public void onClick(View arg0) {
		 				if (DashboardFragment.mListener!=null)
		 				{
		 					DashboardFragment.mListener.onFragmentInteraction(21);		
		 				}
		 				else
		 				{
		 					 initIntentMain(21);		
		 				}
		 			}
		 		});
		 		
		 		ImageView canalcat = (ImageView) rootView.findViewById(R.id.message_category_canal);
		 		canalcat.setOnClickListener(new View.OnClickListener() {					 			
		 			@Override
		 			public void onClick(View arg0) {
		 				Intent intent=new Intent(context, CanalActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
		 			}
		 		});
		 		
		 		TextView chatscount = (TextView) rootView.findViewById(R.id.message_textview_count_chats);
		 		TextView wallcount = (TextView) rootView.findViewById(R.id.message_textview_count_wall);		 		
		 		// A badge is shown only for a positive count. Zero or less hides it.
		 		if (DashboardFragment.count_chat>0)
		 		{
		 			chatscount.setText(String.valueOf(DashboardFragment.count_chat));
		 			chatscount.setVisibility(View.VISIBLE);
		 		}
		 		else
		 		{
		 			chatscount.setVisibility(View.GONE);
		 		}
		 		if (DashboardFragment.count_wall>0)
		 		{
		 			wallcount.setText(String.valueOf(DashboardFragment.count_wall));
		 			wallcount.setVisibility(View.VISIBLE);
		 		}
		 		else
		 		{
		 			wallcount.setVisibility(View.GONE);
		 		}
		 		// The adapter starts with no cursor, and onLoadFinished swaps one in.
		 		// restartLoader discards any earlier load for id 0.
		 		adapter = new CursorAdapterWall(context, null);
		 		getLoaderManager().restartLoader(0, null,this);			 			  
			 	listmessage.setAdapter(adapter);	
			 	listprogress.setVisibility(View.GONE);	
			    
			        // A pending comment is consumed once. It moves to CommentActivity.message and
			        // MainActivity.comment is cleared, so a later view creation does not open it
			        // again.
			        if (MainActivity.comment!=null)
			        {
			        	CommentActivity.message=MainActivity.comment;
			        	MainActivity.comment=null;
			        	
			        	Intent intent=new Intent(context, CommentActivity.class);
		        	    intent.putExtra("mailcontact", CommentActivity.message.contact.code);
		        	    intent.putExtra("idmessage", CommentActivity.message.id);  
		        	    intent.putExtra("typeselect", 2);	
		        	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    	
						context.startActivity(intent);
				    }
			   			    		   
			    rootView.findViewById(R.id.fagment_wall_add).setOnClickListener(new View.OnClickListener() {
			    	@Override
			    	public void onClick(View view) {
			    		Intent intent=new Intent(rootView.getContext(), PublicWallActivity.class);
						startActivity(intent);
			    	}}); 
			return rootView;
		 	}
		 	catch(Exception ex)
		 	{
		 		// If anything above throws, a TextView showing the exception replaces the layout.
		 		TextView txt = new TextView(context);	
				txt.setText(ex.getMessage()+" : "+ex.toString());		 		
				return txt;
		 	}
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {			
			 Uri uri = Messages.CONTENT_URI;			 
		     // The highest _id comes first, so the newest rows lead.
		     String sortOrder = "_id DESC";
		     String selection = "type=1";
		     cursorLoader = new CursorLoader( getActivity(), uri, null, selection, null, sortOrder);		
			return cursorLoader;
		}
		
		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {			
			// A null or empty cursor is swapped in too, so the adapter drops the earlier cursor
			// that the loader closes, and the empty-list label shows.
			if (cursor != null && cursor.getCount() > 0) 
	          {				
	        	 adapter.swapCursor(cursor);
	        	 notmessages.setVisibility(View.GONE);
	          } 
	          else 
	          {	        	 
	        	 adapter.swapCursor(cursor);
	        	 notmessages.setVisibility(View.VISIBLE);	        	
	          }		
		}
		
		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
			// The loader closes its cursor, so the adapter lets go of it.
			adapter.swapCursor(null);
		}
		/**
		 * Fallback when no fragment listener exists: MainActivity opens on the given fragment
		 * code.
		 */
		protected void initIntentMain(int fragment)
		{
			final Intent intent = new Intent(this.context, MainActivity.class);		
			intent.putExtra("fragment", fragment);
			this.context.startActivity(intent);	
		}
}
