/*
 * Builds the phone-number sign-up form for the welcome activity. It stores the phone field,
 * password field and country spinner in WellcomeActivity's static fields so that activity can read
 * them. It also sets WellcomeActivity.phone to a starting prefix. When the device reports its line
 * number, that number is used and the country picker is hidden. Otherwise "+53" is used and the
 * picker is shown. Choosing a different country rewrites the phone field with the prefix
 * LogicManager returns for that country. Clearing the field makes the picker visible again. A
 * label opens the welcome activity again on fragment 1.
 */
package com.obrilio.net;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrilio.logic.LogicManager;

public class LoginFragment  extends Fragment {

    Context context;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView=null;

        try{
            context = getActivity().getBaseContext();

            rootView = inflater.inflate(R.layout.fragment_login, container, false);
            // These views are written into WellcomeActivity's static fields, so they point at this
            // fragment's latest view.
            WellcomeActivity.phoneEdit	= (EditText)rootView.findViewById(R.id.fragment_register_phone_edit);

            WellcomeActivity.internetPwd	= (EditText)rootView.findViewById(R.id.fragment_register_pwd_edit);

            WellcomeActivity.country = (Spinner)rootView.findViewById(R.id.fragment_register_country);
            // Country names come from the profile_countries_array resource, in the standard
            // spinner item and dropdown layouts.
            ArrayAdapter<CharSequence> adaptercountry = ArrayAdapter.createFromResource(getActivity(), R.array.profile_countries_array,
                    android.R.layout.simple_spinner_item);
            adaptercountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            WellcomeActivity.country.setAdapter(adaptercountry);

            TextView textnew = (TextView)rootView.findViewById(R.id.fragment_register_name_tag);
            textnew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // NEW_TASK is set because the intent starts from the base context, not from
                    // the activity.
                    Intent intent = new Intent(context, WellcomeActivity.class);
                    intent.putExtra("fragment", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            String number = getMyPhoneNumber();
            // When the device reports its line number, it is used with one leading "+" and the
            // country picker is hidden. Otherwise "+53" is the default prefix and the picker is
            // shown.
            if (!number.isEmpty()) {
                // Doubled pluses are collapsed: "5351234567" and "+5351234567" both become
                // "+5351234567".
                WellcomeActivity.phone = ("+"+number).replace("++", "+");
                WellcomeActivity.country.setVisibility(View.GONE);
            } else {
                WellcomeActivity.phone = "+53";
                WellcomeActivity.country.setVisibility(View.VISIBLE);
            }

            WellcomeActivity.country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Only a change from the stored position rewrites the phone. A repeated
                    // callback for the same item keeps what the user typed.
                    if(WellcomeActivity.countryPosition != WellcomeActivity.country.getSelectedItemPosition()) {
                        WellcomeActivity.countryPosition = WellcomeActivity.country.getSelectedItemPosition();

                        String value = WellcomeActivity.country.getSelectedItem().toString();
                        // The spinner's label text is mapped by LogicManager to the value that
                        // replaces the phone field's content.
                        WellcomeActivity.phone = LogicManager.getValueCountry(value);

                        WellcomeActivity.phoneEdit.setText(WellcomeActivity.phone);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }

            });

            WellcomeActivity.phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override public void afterTextChanged(Editable s) {}
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The picker is shown whenever the field becomes empty; this watcher never
                    // hides it.
                    if(WellcomeActivity.phoneEdit.getText().toString().isEmpty()) {
                        WellcomeActivity.country.setVisibility(View.VISIBLE);
                    }
                }
            });

            // WellcomeActivity.phone was just set to the line number or "+53" above. Setting the
            // text here also runs the watcher registered just before.
            if (!TextUtils.isEmpty(WellcomeActivity.phone)) {
                WellcomeActivity.phoneEdit.setText(WellcomeActivity.phone);
            } else{
                if (!TextUtils.isEmpty(number)) {
                    WellcomeActivity.phoneEdit.setText("+"+number);
                } else{
                    WellcomeActivity.country.setSelection(0);
                }
            }
        }
        catch (Exception ex) {
            // Any failure while building the form returns null instead of a partial view.
            rootView = null;
        }

        return rootView;
    }

    /**
     * Returns the device's line number, or "" when the system gives none or the call throws, for
     * example without telephony permission. Callers can then test isEmpty without a null check.
     */
    private String getMyPhoneNumber(){
        String num = "";
        try {
            TelephonyManager tfm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            num = tfm.getLine1Number();
            // the line number may be unavailable on the device
            if (num == null) {
                num = "";
            }
        } catch(Exception ex) {

        }
        return num;
    }
}
