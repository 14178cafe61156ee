/*
 * Builds a plain-text export of the account and passes it to whatever app the user picks in the
 * system chooser. The "menu" extra chosen by the caller decides whether the home arrow returns to
 * the main screen or just closes this screen.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;

/**
 * Exports the own profile and the contacts of this account (LogicManager.getInfo) to the mail or
 * the app that the user picks.
 */
public class ExportActivity extends Activity {

	int menu = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_red));
			// A missing "menu" extra reads as 0, so the home arrow then finishes this screen
			// instead of navigating up.
			menu = getIntent().getIntExtra("menu", 0);

			Button export = (Button) findViewById(R.id.export_button_export);
			export.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// ACTION_SEND with type text/plain lets any mail or messaging app that
						// accepts plain text take the export.
						Intent send = new Intent(Intent.ACTION_SEND);
						send.setType("text/plain");
						send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_activity_export));
						// The export text is built at the moment of the tap, so it reflects the
						// current database contents.
						send.putExtra(Intent.EXTRA_TEXT, LogicManager.getInfo(ExportActivity.this));
						// The chooser prompts every time, even when the user has set a default app
						// for sending.
						startActivity(Intent.createChooser(send, getString(R.string.menu_export)));
					} catch (Exception e) {
						// A failure while building or sending is only logged, and the screen stays
						// open.
						FileServer.saveException("ExportActivity-export", e.toString(), ExportActivity.this);
					}
				}
			});
		} catch (Exception e) {
			FileServer.saveException("ExportActivity-onCreate", e.toString(), this);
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
