package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.obrilio.data.Position;

public class AddTravelActivity extends Activity {

	public static int taxitype;
	public static String dateprogramado;
	public static Position origen;
	public static Position destino;
	public static EditText origenText;
	public static EditText destinoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		throw new UnsupportedOperationException("AddTravelActivity waits for the taxi and travel issue");
	}
}
