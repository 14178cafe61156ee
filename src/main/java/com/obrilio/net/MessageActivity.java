package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.content.Context;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilio.data.Attach;

import java.util.List;

public class MessageActivity extends Activity {

	public static List<Attach> listattachitems;
	public static ListView listattach;
	public static int secondmax;
	public static UpdateAudio taskaudio;
	public static TextView timecurrent;
	public static ProgressBar playProgress;

	public static void playAudio(Attach attach, Context context) {
		throw new UnsupportedOperationException("playAudio waits for the chats and messages issue");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("MessageActivity waits for the chats and messages issue");
	}
}
