package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;

/**
 * Settings: whether posts, ads and the profile also go to internet by default ("configinternet",
 * read by the wall, ads and profile screens), and whether private messages go as secure ones.
 */
public class ConfigActivity extends Activity {

	int menu = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_red));
			menu = getIntent().getIntExtra("menu", 0);

			CheckBox internet = (CheckBox) findViewById(R.id.config_public_internet);
			internet.setChecked(LogicManager.getConfigValue(this, "configinternet"));
			internet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					LogicManager.saveConfigValue(ConfigActivity.this, "configinternet", checked);
				}
			});

			CheckBox secure = (CheckBox) findViewById(R.id.config_secure);
			secure.setChecked(LogicManager.getSecureTime(this));
			secure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					LogicManager.saveSecureTime(ConfigActivity.this, checked);
				}
			});
		} catch (Exception e) {
			FileServer.saveException("ConfigActivity-onCreate", e.toString(), this);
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
