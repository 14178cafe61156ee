package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;

public class ConfigActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("ConfigActivity waits for the main screen issue");
	}
}
