package com.obrilio.net;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import com.obrilio.db.FileServer;

/**
 * About screen: name, slogan and version of the app, and its links (app page, social pages, blogs),
 * each opened in the browser.
 */
public class AboutActivity extends Activity {

	int menu = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_red));
			menu = getIntent().getIntExtra("menu", 0);

			openLink(R.id.about_url_app, R.string.url_app);
			openLink(R.id.about_url_facebook, R.string.url_facebook);
			openLink(R.id.about_url_twitter, R.string.url_twitter);
			openLink(R.id.about_url_blog, R.string.url_blog);
			openLink(R.id.about_url_blog_cubava, R.string.url_blog_cubava);
		} catch (Exception e) {
			FileServer.saveException("AboutActivity-onCreate", e.toString(), this);
		}
	}

	private void openLink(int view, final int url) {
		findViewById(view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(url)));
				startActivity(webIntent);
			}
		});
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
