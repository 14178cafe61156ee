/*
 * Shows the user's contacts of one kind in a list filled by a CursorLoader, above a row of four
 * category icons with count badges. The static type picks the kind. It is passed as a query
 * argument in onCreateLoader, it is kept across recreation through the saved bundle, it sets the
 * action bar title and it picks which category frame is highlighted. onCreateView must run first,
 * because it assigns the static views and adapter that onLoadFinished uses. Setting change makes
 * the next onResume force a reload through the static cursorLoader.
 */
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;

public class FriendsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	public FriendsFragment(){}
	ContactManager contactdb;
	Context context;
	public static ProgressBar listprogress;	
	public static ListView explist;
	public static CursorAdapterContacts adapterContact;
	public static CursorLoader cursorLoader;
	public static TextView notfriends,oncount,offcount,invitatecount,suggestcount;
	/**
	 * Read and cleared in onResume; while it is true, the next resume reloads the list.
	 */
	protected static boolean change;
	public static boolean update= false;
	
	/**
	 * The contact kind shown, sent as the second query argument. This code handles 1, 2, 3 and 8,
	 * with 0 meaning unset. Because it is static, it outlives each fragment instance.
	 */
	public static int type=0;

	@Override 
	public void onResume(){
			// The flag is cleared before forceLoad, so each change request causes one reload.
			// cursorLoader is the loader last built by onCreateLoader.
			if (change){
				change=false;
				cursorLoader.forceLoad();				
			}
		 super.onResume();			 
	}
	
	@Override
	 public void onSaveInstanceState(Bundle savedInstanceState) {
		// A zero type is not written. On restore, getInt then returns its default 0, and
		// onCreateView keeps the current static type.
		try{
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.
		 if (type !=0)
			 savedInstanceState.putInt("type", type);			
	    super.onSaveInstanceState(savedInstanceState);
		}catch(Exception e){
		}
	  }
	
	@Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) { 
        View rootView = inflater.inflate(R.layout.fragment_contact, 
                container, false);
        try{
        	context = getActivity().getBaseContext();
        	
        	 // type must be restored before restartLoader below, since onCreateLoader reads it for
        	 // the query. A restored value such as 5 is kept but gets the default friends title.
        	 if (savedInstanceState !=null){  
			  int t = savedInstanceState.getInt("type");  	 	    
		 	  if (t !=0){ 		    	
		 		 type=t;
		 		  if (MainActivity.bar !=null){
		 			switch(type){
			 			case 1:MainActivity.bar.setTitle(context.getString(R.string.menu_friends));break;
			 			case 2:MainActivity.bar.setTitle(context.getString(R.string.menu_invitate));break;
			 			case 3:MainActivity.bar.setTitle(context.getString(R.string.menu_suggest));break;
			 			case 8:MainActivity.bar.setTitle(context.getString(R.string.menu_local));break;
			 			default:MainActivity.bar.setTitle(context.getString(R.string.menu_friends));break;			 			
			 			}		 		  
		 		  }		
		 	 }
        	 }
   		  	 
        	// These are static so that the loader callbacks reach the views of the latest inflated
        	// layout.
        	listprogress=(ProgressBar)rootView.findViewById(R.id.contact_progress_list);
    		explist=(ListView)rootView.findViewById(R.id.contact_expanded_list);
    		notfriends = (TextView) rootView.findViewById(R.id.contact_not_text); 
    		listprogress.setVisibility(View.VISIBLE);
    		
    		// The adapter starts with no cursor; onLoadFinished swaps one in.
    		adapterContact = new CursorAdapterContacts(context,
                    null);    		
    		explist.setAdapter(adapterContact);    
    		// restartLoader drops any earlier loader with id 0 and calls onCreateLoader again, so
    		// the query uses the type restored above.
    		getLoaderManager().restartLoader(0, null, this);  
    		listprogress.setVisibility(View.GONE);
    		// DASHBOARD CATEGORY IMAGES
    		final ImageView onlinecat =(ImageView) rootView.findViewById(R.id.friends_category_online);
    		// Each category icon sends its own code to the dashboard listener when one is set:
    		// online 10, offline 11, invitations 12, suggestions 13. Otherwise it relaunches
    		// MainActivity with that code as the fragment extra.
    		onlinecat.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View arg0) {
    				try{
    					if (DashboardFragment.mListener != null){
    						DashboardFragment.mListener.onFragmentInteraction(10);
    	        		}else{
    	        			initIntentMain(10);
    	        		}
    				} catch(Exception e){
    					FileServer.saveException("FriensFragment", e.toString(),context);
    				}
    			}
    		});
    		
    		final ImageView offlinecat =(ImageView) rootView.findViewById(R.id.friends_category_offline);
    		offlinecat.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View arg0) {
    				try{
    					if (DashboardFragment.mListener != null){
    						DashboardFragment.mListener.onFragmentInteraction(11);
    	        		}else{
    	        			initIntentMain(11);
    	        		}
    				} catch(Exception e){
    					FileServer.saveException("FriensFragment", e.toString(),context);
    				}
    			}
    		});
    		
    		final ImageView invitatecat =(ImageView) rootView.findViewById(R.id.friends_category_invitate);
    		invitatecat.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View arg0) {
    				try{
    					if (DashboardFragment.mListener != null){
    						DashboardFragment.mListener.onFragmentInteraction(12);
    	        		}else{
    	        			initIntentMain(12);
    	        		}
    				} catch(Exception e){
    					FileServer.saveException("FriensFragment", e.toString(),context);
    				}
    			}
    		});
    		
    		final ImageView suggestcat =(ImageView) rootView.findViewById(R.id.friends_category_suggest);
    		suggestcat.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View arg0) {
    				try{
    					if (DashboardFragment.mListener != null){
    						DashboardFragment.mListener.onFragmentInteraction(13);
    	        		}else{
    	        			initIntentMain(13);
    	        		}
    				} catch(Exception e){
    					FileServer.saveException("FriensFragment", e.toString(),context);
    				}
    			}
    		});
    		
    		oncount=(TextView)rootView.findViewById(R.id.friend_textview_count_online);
    		offcount=(TextView)rootView.findViewById(R.id.friend_textview_count_offline);
 			invitatecount=(TextView)rootView.findViewById(R.id.friend_textview_count_invitate);
 			suggestcount=(TextView)rootView.findViewById(R.id.friend_textview_count_suggest);
 			// Each badge shows its DashboardFragment count only when the count is above zero; zero
 			// or a negative value hides the badge.
 			if (DashboardFragment.count_friend_on>0){   		       				
 				oncount.setText(String.valueOf(DashboardFragment.count_friend_on));
 				oncount.setVisibility(View.VISIBLE);
	       	}else
	       		oncount.setVisibility(View.GONE); 
	       	  
	       	  if (DashboardFragment.count_friend_off>0){   		       				
	       		offcount.setText(String.valueOf(DashboardFragment.count_friend_off));
	       		offcount.setVisibility(View.VISIBLE);
		       	}else
		       		offcount.setVisibility(View.GONE);
	       	  
	       	  if (DashboardFragment.count_invitation>0){   		       				
	       		invitatecount.setText(String.valueOf(DashboardFragment.count_invitation));
	       		invitatecount.setVisibility(View.VISIBLE);
		       	}else
		       		invitatecount.setVisibility(View.GONE); 
	       	  
	       	if (DashboardFragment.count_suggest>0){   		       				
	       		suggestcount.setText(String.valueOf(DashboardFragment.count_suggest));
	       		suggestcount.setVisibility(View.VISIBLE);
		       	}else
		       		suggestcount.setVisibility(View.GONE);	
	       	
	       	FrameLayout onlineframe=(FrameLayout)rootView.findViewById(R.id.friends_category_online_frame);
	       	FrameLayout offlineframe=(FrameLayout)rootView.findViewById(R.id.friends_category_offline_frame);
	       	FrameLayout invitateframe=(FrameLayout)rootView.findViewById(R.id.friends_category_invitate_frame);
	       	FrameLayout suggestframe=(FrameLayout)rootView.findViewById(R.id.friends_category_suggest_frame);
	       	
	       	 // Highlights the frame for the current type, with type 8 marking the offline frame.
	       	 // Any other type, including 0, leaves all four backgrounds as the layout set them.
	       	 switch(type){
    		  case 1:onlineframe.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));break;
    		  case 8:offlineframe.setBackground(context.getResources().getDrawable(R.drawable.circle_cyan));break;
    		  case 2:invitateframe.setBackground(context.getResources().getDrawable(R.drawable.circle_blue500));break;
    		  case 3:suggestframe.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));break;    		 
	    		 }
    		
	       	 // DASHBOARD CLICK EVENTS
    		ImageView add = (ImageView) rootView.findViewById(R.id.contact_add); 
        	// The add and search icons open AddContactActivity and SuggestActivity from the root
        	// view's context.
        	add.setOnClickListener(new View.OnClickListener() { 
        	@Override 
        	public void onClick(View view) {  
        		final Intent intent = new Intent(rootView.getContext(),AddContactActivity.class);
       	    	startActivity(intent);
        	}});   
        	
        	ImageView suggest = (ImageView) rootView.findViewById(R.id.contact_suggest_search); 
        	suggest.setOnClickListener(new View.OnClickListener() { 
        	@Override 
        	public void onClick(View view) { 
        		final Intent intent = new Intent(rootView.getContext(),SuggestActivity.class);
       	    	startActivity(intent); 
        	}});   
        	
        }catch(Exception e){
        	// A failure anywhere in setup is logged, and the partly set up view is still returned.
        	FileServer.saveException("FriensFragment", e.toString(),context);
        }
        return rootView; 
	}
	
	 
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Stays null if building the loader throws, and that null is what the LoaderManager
		// receives.
		CursorLoader loader=null;
		try{
	        Uri target = Contacts.CONTENT_URI;
	        // Selection arguments: own code and the contact type
	        String[] params = new String[]{MainActivity.getMyCode(context),String.valueOf(type)};          	        
	        // Projection, selection and sort order are null; only the selection arguments carry
	        // the own code and type. The loader is kept in the static field so that onResume can
	        // force a reload.
	        cursorLoader = new CursorLoader(getActivity(), target,
	                null, null, params,  null);
	        loader = cursorLoader;  
		}catch(Exception e){
        	FileServer.saveException("FriensFragment", e.toString(),context);
        }		
		return loader;
    }
 
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	// An empty or null result is swapped in too, so the adapter drops the earlier cursor
    	// that the loader closes, and the "no friends" text becomes visible.
    	if (cursor!=null && cursor.getCount()>0){
    		adapterContact.swapCursor(cursor); 
    		notfriends.setVisibility(View.GONE);
    	}else{
    		adapterContact.swapCursor(cursor);
    		notfriends.setVisibility(View.VISIBLE); 
    	}
    }
 
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

	
	 /**
	  * context is the activity's base context, not an Activity, so FLAG_ACTIVITY_NEW_TASK is
	  * needed to start an activity from it.
	  */
	 protected void initIntentMain(int fragment) {
			
			final Intent intent = new Intent(context,MainActivity.class);
			intent.putExtra("fragment", fragment);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
		}
	 
}
