package com.obrilio.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obrilio.logic.LogicManager;

/**
 * Accounts for the tests, made through the app's own register path (LogicManager.Register, as the
 * register wizard calls it) against the AWS stand-ins.
 */
public final class TestAccounts {

	private TestAccounts() {
	}

	/** Registers and logs in an internet (phone number) user on this device. */
	public static void registerInternet(Context context, String number, String name, String password) throws Exception {
		LocalAws.start();
		LogicManager.CreateDataBase(context);
		assertEquals("ok", LogicManager.Register(context, name, "", number, password, false));
	}
}
