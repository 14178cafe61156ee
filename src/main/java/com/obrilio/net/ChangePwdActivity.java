/*
 * Lets the user change the account password. Save checks the fields in a fixed order and stops at
 * the first failure, putting the error on that field. Only when every check passes does it write
 * the new password through LogicManager, show a toast and close. Cancel just closes. Any exception
 * during setup is logged through FileServer instead of propagating.
 */
package com.obrilio.net;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;

/**
 * Changes the password of this device's account: the current one must match the stored one, and
 * the new one must be typed twice alike.
 */
public class ChangePwdActivity extends Activity {

	/**
	 * Read from the "menu" extra in onCreate, then used by the home button.
	 */
	int menu = 0;
	/**
	 * Kept as fields so the save listener can read them after onCreate returns.
	 */
	EditText actual, newpwd, repeat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_red));
			menu = getIntent().getIntExtra("menu", 0);

			actual = (EditText) findViewById(R.id.changepwd_editpwd_actual);
			newpwd = (EditText) findViewById(R.id.changepwd_editpwd);
			repeat = (EditText) findViewById(R.id.changepwd_editpwd_repeat);
			Button cancel = (Button) findViewById(R.id.changepwd_cancel);
			Button save = (Button) findViewById(R.id.changepwd_btnsave);

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String pwdactual = actual.getText().toString();
					String pwd = newpwd.getText().toString();
					// The cheap checks come first: empty fields, then the repeat match. The stored
					// password is checked only when both new fields are filled and equal. Example:
					// current "a", new "x", repeat "y" puts the error on the repeat field, and the
					// stored password is never consulted.
					if (TextUtils.isEmpty(pwdactual)) {
						actual.setError(getString(R.string.change_pwd_requerid));
					} else if (TextUtils.isEmpty(pwd)) {
						newpwd.setError(getString(R.string.change_pwd_requerid));
					} else if (!pwd.equals(repeat.getText().toString())) {
						repeat.setError(getString(R.string.change_pwd_requerid_noequals));
					} else if (!LogicManager.isValidPwd(ChangePwdActivity.this, pwdactual, LogicManager.GetMyCode(ChangePwdActivity.this))) {
						actual.setError(getString(R.string.change_pwd_requerid_noactual));
					} else {
						LogicManager.saveNewPassword(ChangePwdActivity.this, pwd);
						Toast.makeText(ChangePwdActivity.this, getString(R.string.change_pwd_toast), Toast.LENGTH_SHORT).show();
						// Closes only on success; after any failed check the screen stays open
						// with the error shown.
						finish();
					}
				}
			});
		} catch (Exception e) {
			FileServer.saveException("ChangePwdActivity-onCreate", e.toString(), this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Opened from the drawer (menu > 0) it returns to the main screen, otherwise it closes.
			if (menu > 0)
				NavUtils.navigateUpFromSameTask(this);
			else
				finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
