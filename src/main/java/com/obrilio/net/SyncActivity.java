/*
 * Shows how many contacts and messages still wait to be synced, lets the user pick an automatic
 * sync schedule and runs a manual sync. The inner AsyncTask SyncData counts the pending items in
 * the background and fills the count views, while SyncMessages runs LogicManager.startUpdateTask
 * and then either leaves the screen or shows an error. The static fields tasksyncdata and
 * tasksyncmessages hold the running tasks, so a new task is started only while its field is null,
 * and each task clears its field when it ends or is cancelled. The "menu" intent extra decides
 * whether leaving goes up to the parent activity or only finishes this one.
 */
package com.obrilio.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.db.ContactManager;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.util.ArrayList;
import java.util.List;

public class SyncActivity extends Activity {
	
	/**
	 * Static so a running task outlives a recreated activity; a non-null value means a task is in
	 * flight and no second one is started. The count is the exception: a recreated screen cancels
	 * it in onDestroy and starts its own.
	 */
	public static SyncData tasksyncdata = null;
	/**
	 * Unlike the count task, this one is never cancelled in onDestroy, so a sync keeps running and
	 * keeps the field set across a recreated screen. As an inner class, it updates the views of
	 * the instance that started it.
	 */
	public static SyncMessages tasksyncmessages=null;
	/**
	 * Filled by SyncData.onPostExecute, where each count view is hidden when its count is zero.
	 */
	public TextView config_text,resultmessage,lastupdate,contactsync,messagesprivate,messagespublic,ads,comment,taxi,travel,syncpending;
	public CheckBox readallmail;
	public ProgressBar syncloading;
	public View syncview;
	Button sync_now;
	/**
	 * Index of the chosen entry in R.array.sync_config_array. The dialog preselects it, and 0
	 * stops the sync service instead of scheduling it.
	 */
	int time=0;
	/**
	 * Value of the "menu" intent extra, 0 when absent. A positive value makes every exit navigate
	 * up to the parent.
	 */
	int menu=0;
	View statusbar;
	public TextView statusmessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync);
		// Show the Up button in the action bar.		
		setupActionBar();
		
		MainActivity.changemenu=true;
		menu=getIntent().getIntExtra("menu", 0);
		config_text=(TextView)findViewById(R.id.sync_text_config);
		sync_now=(Button)findViewById(R.id.sync_button_now);
		resultmessage=(TextView)findViewById(R.id.sync_text_resultado);
		lastupdate=(TextView)findViewById(R.id.sync_last_update);
		contactsync=(TextView)findViewById(R.id.sync_contacts);
		messagesprivate=(TextView)findViewById(R.id.sync_messages_private);
		messagespublic=(TextView)findViewById(R.id.sync_messages_public);
		ads=(TextView)findViewById(R.id.sync_ads);
		comment=(TextView)findViewById(R.id.sync_comment);
		taxi=(TextView)findViewById(R.id.sync_taxi);
		travel=(TextView)findViewById(R.id.sync_travel);
		syncpending=(TextView)findViewById(R.id.sync_countpending);
		readallmail=(CheckBox)findViewById(R.id.sync_check_read);
		
		syncview=findViewById(R.id.sync_view);
		syncloading=(ProgressBar)findViewById(R.id.sync_loading);
		
		String tex=getResources().getString(R.string.sync_activity_dialog_toast);
		// Loaded before the dialog can open, so the dialog shows the saved choice checked.
		time=LogicManager.getConfigSyncValue(getApplication());
		config_text.setText(tex+LogicManager.getConfigSync(getApplicationContext(), -1));
		
		// Counting runs once at a time across instances; the field is cleared again in
		// onPostExecute, onCancelled or onDestroy.
		if (tasksyncdata==null)
		{
			tasksyncdata=new SyncData();
			tasksyncdata.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		sync_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, below API 20 (KITKAT_WATCH) it tries to switch mobile data on, and
				// on newer versions it only shows a toast. Connectivity is then checked again, and
				// the sync starts only if the device is now connected.
				Context context=getApplicationContext();
				boolean isconnect=LogicSyncronizer.IsConnected(context);
				if (isconnect==false)
				{
					if (Build.VERSION.SDK_INT< Build.VERSION_CODES.KITKAT_WATCH)
					{
						try {
							// Exceptions are printed and ignored; the connectivity recheck below
							// decides what happens next.
							LogicSyncronizer.turnOnMobileData(true,context);
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
					else
					{
						Toast message=Toast.makeText(context,"Encienda los datos móviles o conectese a Internet por Wifi" , Toast.LENGTH_LONG);
						message.show();
					}
				}
				if (isconnect==false)
					isconnect=LogicSyncronizer.IsConnected(context);
					if (isconnect)
					{
						// Stays disabled until SyncMessages.onPostExecute enables it again. The
						// count views stay hidden until then as well.
						sync_now.setEnabled(false);
						resultmessage.setVisibility(View.GONE);
						syncview.setVisibility(View.GONE);
						sync_now.setText(getResources().getString(R.string.sync_activity_button_now_clic));
						// A sync already running is not restarted, but the toast and navigation
						// below still happen; a sync started here navigates when it ends.
						boolean running=tasksyncmessages!=null;
						if (tasksyncmessages==null)
						{
							tasksyncmessages=new SyncMessages();
							tasksyncmessages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						Toast message=Toast.makeText(context,"Iniciando la sincronización..." , Toast.LENGTH_LONG);
						message.show();
						// menu comes from the "menu" intent extra; a positive value returns to the
						// parent activity, otherwise this screen just closes. A sync started here
						// leaves in onPostExecute instead, so that its failure is seen.
						if (running && menu>0)
						{
							NavUtils.navigateUpFromSameTask(SyncActivity.this);
						}
						else if (running)
							SyncActivity.this.finish();
					}
			}
		});		
	}
	
	/**
	 * The count fills this instance's views: it is cancelled here, so a recreated screen starts
	 * its own.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tasksyncdata!=null)
		{
			// cancel(false) does not interrupt doInBackground, but onPostExecute is then skipped.
			// Because the field is cleared here, that task's onCancelled finds another value and
			// leaves any newer task in place.
			tasksyncdata.cancel(false);
			tasksyncdata=null;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, a positive menu extra also navigates up to the parent
		// activity.
		if (menu>0)
		{
			NavUtils.navigateUpFromSameTask(SyncActivity.this);
		}
		else
			SyncActivity.this.finish();
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(getResources().getDrawable( R.drawable.rectangle_blue));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sync, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_sync_config:
		{
			// Ticking a choice only stores its index in time; nothing is applied or saved until OK
			// is pressed.
			AlertDialog.Builder builder=new AlertDialog.Builder(SyncActivity.this);
			builder.setTitle(R.string.sync_activity_dialog_title);
			builder.setIcon(R.drawable.config_sync);
			builder.setSingleChoiceItems(R.array.sync_config_array, time, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					time=which;
				}
			});
											
			builder.setPositiveButton(R.string.sync_activity_dialog_ok,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Shows the chosen setting in a toast and on the label, then saves it. A
					// positive choice stops the service and starts it again with the interval
					// LogicManager.getTimeSync derives from it, while 0 only stops it.
					String config=LogicManager.getConfigSync(getApplicationContext(), time);
					String tex=getResources().getString(R.string.sync_activity_dialog_toast);
					Toast message=Toast.makeText(getBaseContext(),tex+config , Toast.LENGTH_LONG);
                    message.show();
	                if (time>0)
					{
	                	LogicManager.stopSyncroniceService(getApplicationContext());
	                	LogicManager.startSyncroniceService(getApplicationContext(), LogicManager.getTimeSync(getApplicationContext(), time), true);
	                	LogicManager.saveConfigSync(getApplicationContext(),time);
						config_text.setText(tex+config);
					}else
					{
						LogicManager.stopSyncroniceService(getApplicationContext());
						config_text.setText(tex+config);
						LogicManager.saveConfigSync(getApplicationContext(),time);
					}
					
				}
			});
			builder.setNegativeButton(R.string.message_dialog_delte_button_cancel,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					
				}
			});
			AlertDialog dialog=builder.create();
			dialog.show();
		}
			break;
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			if (menu>0)
			{
				// Same exit rule as onBackPressed and the end of a successful sync.
				NavUtils.navigateUpFromSameTask(this);
			}
			else
				SyncActivity.this.finish();
			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Returns eight strings: index 0 is the last-update text and indices 1 to 7 are counts.
	 * onPostExecute reads them by position, so both must keep the same order.
	 */
	public class SyncData extends AsyncTask<Object, Void, List<String>>
	{

		@Override
		protected List<String> doInBackground(Object... params) {
			List<String> result=new ArrayList<String>();
			Context context=getApplicationContext();
			MessageManager mm=new MessageManager(context);
			result.add(LogicSyncronizer.getLastUpdated(context));
			ContactManager cm=new ContactManager(context);
			String account=LogicManager.GetMyCode(context);
			// Index 1, shown in contactsync, adds the contacts to sync to the messages of type 4.
			result.add(String.valueOf(cm.getCountContactsToSync(account)+mm.getCountMessageToSyncByTypeAccount(0, 4, account)));
			// Indices 2 to 5 and 7 each hold one message type: 0 goes to messagesprivate, 1 to
			// messagespublic, 5 to ads, 7 to taxi and 2 to comment.
			result.add(String.valueOf(mm.getCountMessageToSyncByTypeAccount(0, 0, account)));
			result.add(String.valueOf(mm.getCountMessageToSyncByTypeAccount(0, 1, account)));
			result.add(String.valueOf(mm.getCountMessageToSyncByTypeAccount(0, 5, account)));
			result.add(String.valueOf(mm.getCountMessageToSyncByTypeAccount(0, 7, account)));
			// Index 6, shown in travel, is the sum of types 8, 10 and 9.
			result.add(String.valueOf(mm.getCountMessageToSyncByTypeAccount(0, 8, account)+mm.getCountMessageToSyncByTypeAccount(0, 10, account)+mm.getCountMessageToSyncByTypeAccount(0, 9, account)));
			result.add(String.valueOf(mm.getCountMessageToSyncByTypeAccount(0, 2, account)));
			return result;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The field is cleared only if it still refers to this task, since onDestroy may
			// already have set it to null and a newer task may have taken its place.
			if (tasksyncdata==this)
				tasksyncdata=null;
		}
		
		@Override
		protected void onPostExecute(List<String> result) {
			// Cleared first, so a later onCreate can start a new count.
			tasksyncdata=null;
			syncloading.setVisibility(View.GONE);
			
			if (result!=null)
			{
				
				Context context=getApplicationContext();
				lastupdate.setText(context.getResources().getString(R.string.sync_activity_last_update)+" "+result.get(0));
				// The label turns dark red when the text matches the "never" string, and dark blue
				// otherwise.
				if (context.getResources().getString(R.string.sync_activity_last_update_never).equalsIgnoreCase(result.get(0)))
					lastupdate.setTextColor(getResources().getColor(R.color.red_dark));
				else
					lastupdate.setTextColor(getResources().getColor(R.color.blue_dark));
				// Set when any count is above zero, and it controls syncpending. For example, the
				// list "…,0,3,0,0,0,0,0" shows only messagesprivate as "3 …" in red, hides the
				// other count views and shows syncpending.
				boolean pending=false;
				
				// Each count was made with String.valueOf of an int, so parseInt gets a plain
				// decimal number.
				int contact = Integer.parseInt(result.get(1));
				if (contact>0)
				{
					contactsync.setText(result.get(1)+" "+context.getResources().getString(R.string.sync_activity_contacts));
					contactsync.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
					pending=true;
				}else
					contactsync.setVisibility(View.GONE);
				
				int message = Integer.parseInt(result.get(2));
				if (message>0)
				{
					messagesprivate.setText(result.get(2)+" "+context.getResources().getString(R.string.sync_activity_messages));
					messagesprivate.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
					pending=true;			
				}
				else
					messagesprivate.setVisibility(View.GONE);
				
				int messagepublic = Integer.parseInt(result.get(3));
				if (messagepublic>0)
				{						
					messagespublic.setText(result.get(3)+" "+context.getResources().getString(R.string.sync_activity_messages_public));
					messagespublic.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
					pending=true;			
				}
				else
					messagespublic.setVisibility(View.GONE);
				
				int messagesads = Integer.parseInt(result.get(4));
				if (messagesads>0)
				{						
					ads.setText(result.get(4)+" "+context.getResources().getString(R.string.sync_activity_messages_ads));
					ads.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
					pending=true;			
				}
				else
					ads.setVisibility(View.GONE);
				int messagestaxi = Integer.parseInt(result.get(5));
				if (messagestaxi>0)
				{						
					taxi.setText(result.get(5)+" "+context.getResources().getString(R.string.sync_activity_messages_taxi));
					taxi.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
					pending=true;			
				}
				else
					taxi.setVisibility(View.GONE);
				int messagestravel = Integer.parseInt(result.get(6));
				if (messagestravel>0)
				{						
					travel.setText(result.get(6)+" "+context.getResources().getString(R.string.sync_activity_messages_travel));
					travel.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
					pending=true;			
				}
				else
					travel.setVisibility(View.GONE);
				int comments = Integer.parseInt(result.get(7));
				if (comments>0)
				{						
					comment.setText(result.get(7)+" "+context.getResources().getString(R.string.sync_activity_messages_comment));
					comment.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
					pending=true;			
				}
				else
					comment.setVisibility(View.GONE);
				
				// Shown again here because a manual sync hides it when it starts.
				syncview.setVisibility(View.VISIBLE);
				
				if (pending)
				{
					syncpending.setVisibility(View.VISIBLE);
				}
				else
					syncpending.setVisibility(View.GONE);
			}
		}		
	}
	
	
	/**
	 * Returns true when LogicManager.startUpdateTask finishes without throwing, and false when it
	 * throws any exception.
	 */
	public class SyncMessages extends AsyncTask<Object, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean res=false;
			Context context=getApplication();
			boolean turnon=false;
			try
			{
				LogicManager.startUpdateTask(context, true);
	
				res=true;	
			}
			catch(Exception e)
			{
				res=false;
			}
			finally
			{
				if (turnon)
				{
					try {
						LogicSyncronizer.turnOnMobileData(false,context);							
					} catch (Exception e) {
						
					}
				}
			}
			return res;
		}		
		/**
		 * Clears the field so a later button press can start a new sync.
		 */
		@Override
		protected void onCancelled(Boolean result) {
			super.onCancelled(result);
			tasksyncmessages=null;
		}
		@Override
		protected void onCancelled() {
			
		}
		
		@Override
		protected void onPostExecute(Boolean res) {
			// Clears the field, enables the button again and shows the result and count views. On
			// success it leaves the screen using the menu rule, and on failure it shows the error
			// text on a dark red background.
			tasksyncmessages=null;
			resultmessage.setVisibility(View.VISIBLE);
			sync_now.setEnabled(true);
			sync_now.setText(getResources().getString(R.string.sync_activity_button_now));
			syncview.setVisibility(View.VISIBLE);
			if (res)
			{
				if (menu>0)
					NavUtils.navigateUpFromSameTask(SyncActivity.this);
				else
					finish();
			}
			else
			{
				resultmessage.setText(getResources().getString(R.string.sync_activity_error_turnoff_datamobile));
				resultmessage.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
			}
		}
	}
}
