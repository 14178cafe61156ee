/*
 * Builds a friend-search request from three spinners (country, state and sex). The send button
 * builds a Message with action 17 and type 4, addressed to a fixed address, whose text is a JSON
 * object of the selected positions. The message is stored through MessageManager. When a
 * connection exists, LogicManager's update task is also started. The screen closes after sending.
 * When the launching intent passed a positive "menu" extra, navigation also goes up to the parent
 * screen.
 */
package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrilio.data.Message;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends Activity {

	Spinner sex;
	Spinner state;
	Spinner country;
	int menu=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.activity_suggest);
			setupActionBar();

			// Read once here and checked after sending to decide whether to navigate up.
			menu = getIntent().getIntExtra("menu", 0);

			sex=(Spinner)findViewById(R.id.suggest_sex_spinner);
			state=(Spinner)findViewById(R.id.suggest_state_spinner);
			country=(Spinner)findViewById(R.id.suggest_country_spinner);

			ArrayAdapter<CharSequence> adaptersex = ArrayAdapter.createFromResource(this,R.array.profile_sex_array, android.R.layout.simple_spinner_item);
			adaptersex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sex.setAdapter(adaptersex);

			ArrayAdapter<CharSequence> adapterstate = ArrayAdapter.createFromResource(this,R.array.profile_state_array, android.R.layout.simple_spinner_item);
			adapterstate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			state.setAdapter(adapterstate);

			ArrayAdapter<CharSequence> adaptercountry = ArrayAdapter.createFromResource(this,R.array.profile_countries_array, android.R.layout.simple_spinner_item);
			adaptercountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			country.setAdapter(adaptercountry);

			Button cancel = (Button)findViewById(R.id.cancel_btn);
			cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}


			});


			Button send = (Button)findViewById(R.id.suggest_button_send);
			send.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Message mess = new Message();
					mess.action = 17;
					// The sender is this device's code from LogicManager.
					mess.from = LogicManager.GetMyCode(getApplicationContext()); 
					mess.to = "register@messaging.example";
					mess.type = 4;
					JSONObject json = new JSONObject();

					try {
						// Positions are sent rather than labels, so the order of the three
						// resource arrays sets the meaning of the values sent.
						json.put("cid", country.getSelectedItemPosition());
						json.put("st", state.getSelectedItemPosition());	
						json.put("sex", sex.getSelectedItemPosition());	
						// If a put throws, mess.text is never set, and the message is stored with
						// the text Message starts with.
						mess.text = json.toString();

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The manager is closed right after the single add, so no handle is held by
					// the activity.
					MessageManager mm = new MessageManager(getApplicationContext());
					mm.addMessage(mess);
					mm.close();	

					// Both branches finish the activity; connectivity only decides the toast and
					// whether the update task starts.
					if (LogicSyncronizer.IsConnected(getBaseContext()))
					{	
						Toast.makeText(getApplicationContext(), "Enviando busqueda de amigos", Toast.LENGTH_LONG).show();
						LogicManager.startUpdateTask(getApplicationContext(), true);
						finish();	
					}else
					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_toast_send_not_connect), Toast.LENGTH_LONG).show();
						finish();
					}


					
					// This check runs after finish has already been called, so a positive menu
					// value also navigates up to the parent task.
					if (menu > 0)
					{
						NavUtils.navigateUpFromSameTask(SuggestActivity.this);
					}
					else finish();

				}
			});

		}catch (Exception e){
			// A failure during setup is logged with this tag, and the screen keeps what was built
			// before it.
			FileServer.saveException("SuggestActivity", e.toString(), this);
		}
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		// The red bar here comes from a drawable, while SearchAdsActivity uses a color resource.
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_red));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean back = false;
		switch(item.getItemId()){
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

}
