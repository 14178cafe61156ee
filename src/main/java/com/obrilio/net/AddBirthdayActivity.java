/*
 * Lets the user pick a birth date and writes it back into EditProfileActivity's static birthday
 * field as day/month/year, or closes without changes on cancel.
 */
package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

public class AddBirthdayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_birthday);
		
		try{
			LinearLayout content = (LinearLayout)findViewById(R.id.travel_program_content);
			final DatePicker dateprogram = new DatePicker(this);
			// The picker is built in code and starts at 1 January 1990, with the month counted
			// from zero.
			dateprogram.init(1990, 0, 1, null);
			content.addView(dateprogram, 0);
			
			Button cancel = (Button)findViewById(R.id.travel_cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			
			Button setdate = (Button)findViewById(R.id.travel_program_set);
			setdate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// getMonth counts from zero, so the one is added back. For example, 5 March
					// 1985 gives "5/3/1985", with no zero padding.
					int mon = dateprogram.getMonth()+1;
					String select = dateprogram.getDayOfMonth() + "/" + mon + "/" + dateprogram.getYear();
					// This writes straight into the other activity's static view and flag, so
					// EditProfileActivity must have set them up first.
					EditProfileActivity.birthday.setText(select);
					EditProfileActivity.setbirthday = true;
					finish();
				}
			});
		}
		catch(Exception e){}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_birthday, menu);
		return true;
	}

}
