package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.obrilio.data.Message;

public class CommentActivity extends Activity {

	public static Message message;
	public static ListView commentlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("CommentActivity waits for the chats and messages issue");
	}
}
