/*
 * Lets the user pick a date and time for a scheduled travel. A DatePicker is built in code and
 * inserted as the second child of the content layout, next to the TimePicker from the layout. The
 * set button formats the choice as "day/month/year - hour:minute" into the static
 * AddTravelActivity.dateprogramado and closes; cancel closes without writing it.
 */
package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

public class TravelProgramarActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_programar);

		try {
			final TimePicker timeprogram = (TimePicker) findViewById(R.id.travel_program_timepicker);
			LinearLayout content = (LinearLayout) findViewById(R.id.travel_program_content);
			// With 24-hour mode, getCurrentHour returns 0 to 23, which is written unchanged into
			// the text.
			timeprogram.setIs24HourView(true);

			try {
				Button setdate = (Button) findViewById(R.id.travel_program_set);
				final DatePicker dateprogram = new DatePicker(this);
				// Shows only the spinner fields, not the calendar grid.
				dateprogram.setCalendarViewShown(false);

				// Index 1 needs the layout to already hold at least one child; otherwise addView
				// throws and the inner catch reports a calendar load error.
				content.addView(dateprogram, 1);
				
				setdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int hora = timeprogram.getCurrentHour();
						// getMonth is zero-based, so a picker month of 2 is written as 3; minutes
						// are not zero-padded, so 9:07 becomes "9:7".
						int mon = dateprogram.getMonth() + 1;
						// The result goes out only through this static field; no result intent is
						// set.
						AddTravelActivity.dateprogramado = dateprogram
								.getDayOfMonth()
								+ "/"
								+ mon
								+ "/"
								+ dateprogram.getYear()
								+ " - "
								+ hora
								+ ":"
								+ timeprogram.getCurrentMinute();

						finish();
					}
				});

				Button cancel = (Button) findViewById(R.id.travel_program_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel leaves dateprogramado at whatever value it held before.
						finish();
					}
				});
			} catch (Exception e) {
				Toast.makeText(this,
						"ERROR CARGADO CALENDARIO: " + e.getMessage(),
						Toast.LENGTH_LONG).show();
				Log.v("logapp", e.getMessage());
			}

		} catch (Exception e) {

			Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated, so the options menu is empty.
		return true;
	}

}
