/*
 * Shows a screen with one button that opens the premium site address from string resources in any
 * app that handles ACTION_VIEW. The action bar has a red background and an Up button that
 * navigates to the parent activity.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class RechargeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		setupActionBar();
		
		Button recharge = (Button) findViewById(R.id.recharge_button_now);
		recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = getString(R.string.url_site_premium);
				Uri webpage = Uri.parse(url);
				Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
				startActivity(webIntent);
			}
		});

	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.rectangle_red));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the action bar shows only the Up button.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean b = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button returns to the parent activity.
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			// Item IDs other than Up fall through to the default handling.
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}
}
