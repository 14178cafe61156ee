package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;

public class CanalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("CanalActivity waits for the chats and messages issue");
	}
}
