package com.obrilio.logic;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class ActiveService extends IntentService{

	public ActiveService() {
		super("AcheActivationService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		try{
			//Al lanzar el intent programado la aplciacion se intentara activar
			Log.v("logapp","Starting active service...");
			LogicManager.setActivation(getApplicationContext(),"1", false);
		}catch(Exception ex){
			Log.e("logapp",ex.getMessage());
		}
	}
}
