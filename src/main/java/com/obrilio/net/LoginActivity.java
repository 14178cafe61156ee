/*
 * Signs the user in to one of the accounts known on the device, or sends them to the registration
 * flow. The spinner is filled from LogicManager. The sign button checks the typed password against
 * the chosen account. On success it saves the login state and account, resets MainActivity's
 * static menu and profile state, and opens MainActivity. Any exception during setup is shown as a
 * long toast with its message.
 */
package com.obrilio.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrilio.logic.LogicManager;

public class LoginActivity extends Activity {

    Spinner accounts;
    EditText pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try {
            accounts = (Spinner)findViewById(R.id.login_user);
            pwd = (EditText)findViewById(R.id.login_pwd);


            // The spinner's entries come from LogicManager, and the selected item's text serves as
            // the account name below.
            accounts.setAdapter(LogicManager.getAccountAdapter(this));

            Button registrar = (Button)findViewById(R.id.login_register);
            Button sign = (Button)findViewById(R.id.login_sign);

            registrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the welcome screen with fragment 1 and menu 1 as extras, then finishes
                    // so back does not return to login.
                    Intent intent = new Intent(getBaseContext(), WellcomeActivity.class);
                    intent.putExtra("fragment", 1);
                    intent.putExtra("menu", 1);
                    startActivity(intent);
                    finish();
                }
            });

            sign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String password = pwd.getText().toString();
                    // An empty password is rejected on the field itself, without calling
                    // LogicManager.
                    if(TextUtils.isEmpty(password)) {
                        pwd.setError("Entre la contraseña del usuario seleccionado");
                    } else {
                        // Validity is decided by LogicManager for the password paired with the
                        // account currently selected in the spinner.
                        boolean valid = LogicManager.isValidPwd(getBaseContext(), pwd.getText().toString(), accounts.getSelectedItem().toString());
                        if (valid) {
                            // The logged-in flag and the account name are both saved before
                            // MainActivity reads them.
                            LogicManager.saveLogin(getBaseContext(), true);
                            String account = accounts.getSelectedItem().toString();
                            LogicManager.saveAccount(getBaseContext(), account);

                            // The new account code goes into MainActivity's static field. Clearing
                            // the menu adapter and profile and setting changemenu makes them
                            // rebuild for this user instead of keeping the last user's data.
                            MainActivity.changemenu = true;
                            MainActivity.mycode = account;
                            MainActivity.changemenu = true;
                            MainActivity.adapterMenu = null;
                            MainActivity.myprofile = null;

                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            // NEW_TASK is set because the intent is started from the base context
                            // rather than the activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("fragment", 1);
                            startActivity(intent);
                            finish();
                        } else {
                            pwd.setError("La contraseña del usuario es incorrecta.");
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Toast.makeText(this, "ERROR: " + ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        // Inflates the login menu resource and returns true so it is displayed.
        return true;
    }
}
