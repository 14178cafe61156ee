package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.obrilio.db.FileServer;

/**
 * Help screen: the questions of help_array_question, each opening its answers from
 * help_array_anwser (AdapterHelp).
 */
public class HelpActivity extends Activity {

	int menu = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_blue));
			menu = getIntent().getIntExtra("menu", 0);

			ExpandableListView list = (ExpandableListView) findViewById(R.id.help_list);
			list.setAdapter(new AdapterHelp(this));
		} catch (Exception e) {
			FileServer.saveException("HelpActivity-onCreate", e.toString(), this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Opened from the drawer (menu > 0) it returns to the main screen, otherwise it closes.
			if (menu > 0)
				NavUtils.navigateUpFromSameTask(this);
			else
				finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
