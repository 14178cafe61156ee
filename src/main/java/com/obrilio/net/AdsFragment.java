package com.obrilio.net;

import android.app.Fragment;
import android.content.CursorLoader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdsFragment extends Fragment {

	public static CursorLoader cursorLoader;
	public static boolean change;
	public int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		throw new UnsupportedOperationException("AdsFragment waits for the classified ads issue");
	}
}
