package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.obrilio.data.Attach;

import java.util.List;

public class NewMessageActivity extends Activity {

	public static List<Attach> listattachitems;
	public static ListView listattach;
	public static boolean deleteattach;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("NewMessageActivity waits for the chats and messages issue");
	}
}
