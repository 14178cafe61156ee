/*
 * A search form screen that reads "menu" and "type" from the launching intent, fills three
 * spinners from resource arrays and preselects a category by type. Pressing the add button
 * captures the keywords and prices into fields and starts a background task. That task packs the
 * form into a JSON object and hands it to LogicManager.SendMessage. The static mtask field blocks
 * a second send while one is pending, and onPostExecute clears it. On success it marks
 * MainActivity.changemenu, shows a toast, closes the screen and, when connected, starts an update
 * task.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import org.json.JSONObject;

public class SearchAdsActivity extends Activity {

	/**
	 * Set on each add press from the price fields, and read later by the background task; 0 when a
	 * field is empty or not a whole number.
	 */
	private int pricemin = 0;
	private int pricemax = 0;
	/**
	 * Snapshot of the keyword field taken on the UI thread before the task starts, so the task
	 * never reads the EditText itself.
	 */
	private String keywords;
	Spinner category;
	Spinner countads;
	Spinner province;
	LinearLayout filterlayout;
	TextView filter;
	/**
	 * Both come from intent extras, defaulting to 0 when absent; type selects the preselected
	 * category below.
	 */
	int menu=0;
	int type=0;
	
	/**
	 * Static, so it outlives this activity instance; while non-null a send is in flight and
	 * further add presses do nothing.
	 */
	public static SendMessageTask mtask=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_search_ads);
			setupActionBar();

			menu = getIntent().getIntExtra("menu", 0);
			type = getIntent().getIntExtra("type", 0);

			filter=(TextView)findViewById(R.id.addmarket_text_filter);
			filterlayout=(LinearLayout)findViewById(R.id.addmarket_layout_filter);
			
			// Tapping the filter text only reveals the filter panel; nothing in this class hides
			// it again.
			filter.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0) {
					filterlayout.setVisibility(View.VISIBLE);
				}
			
			});
			
			
			
			category = (Spinner)findViewById(R.id.addmarket_category_spinner);
			ArrayAdapter<CharSequence> adaptercategory = ArrayAdapter.createFromResource(this,R.array.market_category, android.R.layout.simple_spinner_item);
			adaptercategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			category.setAdapter(adaptercategory);

			// preselect a category depending on the requested search type
			switch (this.type){
			
			// Any type outside 11 to 14, including the default 0, leaves the spinner on its first
			// entry.
			case 11:
				category.setSelection(18);
				break;
				
			case 12:
				category.setSelection(0);
				break;
				
			case 13:
				category.setSelection(42);
				break;
				
			case 14:
				category.setSelection(49);
				break;
				
			}
			
			province = (Spinner)findViewById(R.id.addmarket_province);
			ArrayAdapter<CharSequence> adapterprovince = ArrayAdapter.createFromResource(this,R.array.profile_province_array, android.R.layout.simple_spinner_item);
			adapterprovince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			province.setAdapter(adapterprovince);

			countads = (Spinner)findViewById(R.id.addmarket_count_ads);
			ArrayAdapter<CharSequence> adaptercountads = ArrayAdapter.createFromResource(this,R.array.market_searchads_count, android.R.layout.simple_spinner_item);
			adaptercountads.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countads.setAdapter(adaptercountads);
			
			// Declared final so the add listener can capture them and read their text at click
			// time.
			final EditText key=(EditText)findViewById(R.id.addmarket_keywords);
			final EditText pricemi=(EditText)findViewById(R.id.addmarket_price_min);
			final EditText pricemx=(EditText)findViewById(R.id.addmarket_price_max);
			
			Button cancel = (Button)findViewById(R.id.searchads_cancel);
			cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			
			
			});
			
			Button addnew = (Button)findViewById(R.id.addmarket_buttonadd);
			addnew.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					
					keywords=key.getText().toString();
					
					try
					{
						// For example "" or "12.5" throws NumberFormatException and falls back to
						// 0, while "-3" parses as -3.
						pricemin = Integer.parseInt(pricemi.getText().toString());
					}catch (Exception e)
					{
						pricemin=0;
					}
					
					try
					{
						pricemax = Integer.parseInt(pricemx.getText().toString());
					}catch (Exception e)
					{
						pricemax=0;
					}

					if (mtask == null){
						mtask = new SendMessageTask();
						mtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,getApplicationContext());
					}

					
					
				}
			
			
			});
		}catch(Exception e)
		{
			// A failure during setup is only logged, so the screen may stay open with part of its
			// views wired.
			FileServer.saveException("SearchAds", e.toString(), this);
		}
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.cyan500));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the bar shows only the home button.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean back = false;
		switch(item.getItemId())
		{
		// The up button closes this screen rather than navigating to a parent activity.
		case android.R.id.home:
			finish();
			back = true;
			break;
		default:
			back = super.onOptionsItemSelected(item);
			break;
		}
		return back;
	}
	
	private class SendMessageTask extends AsyncTask<Object, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Object... arg) {
			Boolean result;

			try{

				// Spinner position maps to a count: 0 gives 5, 1 gives 10, 2 gives 20, 3 gives 50,
				// and any other position keeps the default 5.
				int count=5;
				switch (countads.getSelectedItemPosition())
				{
				case 0:
					count=5;
					break;
				case 1:
					count=10;
					break;
					
				case 2:
					count=20;
					break;
				
				case 3:
					count=50;
					break;

				}
				
				JSONObject json = new JSONObject();
				json.put("count", count);
				// Category and province are sent as spinner positions, not as the displayed text.
				json.put("cid", category.getSelectedItemPosition());
				json.put("pid", province.getSelectedItemPosition());
				json.put("key", keywords);
				json.put("min", pricemin);
				json.put("max", pricemax);
			
				String data = json.toString();
				
				// securetime 0, message type 5, action 19
				// A nonzero return from SendMessage means success. A zero return, or any
				// exception, gives false.
				result = LogicManager.SendMessage(getBaseContext(), "ads@messaging.example", data, 0, 5, 19, null)!=0L;
			
			}catch (Exception e){
				
				result = false;
			
			}
			
			return result;
			
		}
		@Override
		protected void onPostExecute(final Boolean result){
			
			// Reset before anything else, so a new search can start after either success or
			// failure.
			mtask = null;
			
			Context context = getApplicationContext();
			
			if (result) {

				MainActivity.changemenu=true;
				if (LogicSyncronizer.IsConnected(context))
				{	
					// The screen is closed before the update task starts, using the application
					// context, which stays valid after finish.
					Toast.makeText(getApplicationContext(), "Enviando consulta", Toast.LENGTH_LONG).show();
					finish();
					LogicManager.startUpdateTask(getApplicationContext(), true);

				}else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_toast_send_not_connect), Toast.LENGTH_LONG).show();
					finish();
				}
			} else {
				
				// On failure the screen stays open with its inputs intact so the search can be
				// sent again.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_toast_send_error), Toast.LENGTH_LONG).show();
			}    
		}
	}
}
