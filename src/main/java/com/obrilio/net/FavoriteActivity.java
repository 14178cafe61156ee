package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.content.CursorLoader;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FavoriteActivity extends Activity {

	public static CursorLoader cursorLoader;
	public static GetFavoriteCount taskfavoritecount;
	public static ProgressBar listprogress;
	public static View privatemessages;
	public static View wallmessages;
	public static View ads;
	public static View notmessages;
	public static TextView privatecount;
	public static TextView wallcount;
	public static TextView adscount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("FavoriteActivity waits for the chats and messages issue");
	}
}
