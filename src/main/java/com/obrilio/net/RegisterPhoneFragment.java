/*
 * Shows the phone step of the welcome flow and puts its phone EditText and country Spinner into
 * static fields of WellcomeActivity, where other steps read them. The starting phone comes from
 * the device's line number, given a leading "+", or from "+53" when no number is found. A phone
 * already held in WellcomeActivity.phone overrides either choice. Choosing a new country replaces
 * the phone with that country's value from LogicManager. Any failure while the view is built is
 * logged through FileServer, and the inflated view is still returned.
 */
package com.obrilio.net;

import android.app.Fragment;
import android.content.Context;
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

import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;

public class RegisterPhoneFragment extends Fragment {
	
	Context context;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		String number;
		
		View rootView = inflater.inflate(R.layout.fragment_register_phone, container, false);
		try {
			context = getActivity().getBaseContext(); 
		
			WellcomeActivity.phoneEdit = (EditText)rootView.findViewById(R.id.fragment_register_phone_edit);
			WellcomeActivity.country = (Spinner)rootView.findViewById(R.id.fragment_register_country);
			ArrayAdapter<CharSequence> adaptercountry = ArrayAdapter.createFromResource(getActivity(),R.array.profile_countries_array, android.R.layout.simple_spinner_item);
			adaptercountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			WellcomeActivity.country.setAdapter(adaptercountry);
			// The country chosen on an earlier visit stays selected, so it does not replace the phone.
			WellcomeActivity.country.setSelection(WellcomeActivity.countryPosition);
			
			// getMyPhoneNumber returns "" rather than null, so isEmpty below cannot throw.
			number = getMyPhoneNumber();
			// A phone kept from an earlier visit of this step wins over the line number and "+53".
			String chosen = WellcomeActivity.phone;
			// A found number hides the country picker, because the prefix is already known. For
			// example, "5551234" becomes "+5551234", while "+5551234" is kept as it is.
			if (!number.isEmpty())
			{
				if (number.startsWith("+")){
					WellcomeActivity.phone=number;
				}else{
					WellcomeActivity.phone="+"+number;
				}
				WellcomeActivity.country.setVisibility(View.GONE);
			}else
			{
				WellcomeActivity.phone="+53";
				WellcomeActivity.country.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(chosen))
				WellcomeActivity.phone=chosen;
			
			
			// Rewrites both the shared phone and the visible field with the country value, but
			// only when the user picks a new country.
			WellcomeActivity.country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					// Android also fires this callback for the selection that is in place when the
					// spinner first lays out. That position equals countryPosition, so the typed
					// phone is left alone, and only a real change of country passes this test.
					if (WellcomeActivity.countryPosition!=WellcomeActivity.country.getSelectedItemPosition()){
						WellcomeActivity.countryPosition=WellcomeActivity.country.getSelectedItemPosition();
				       
						String value = WellcomeActivity.country.getSelectedItem().toString();
						WellcomeActivity.phone=LogicManager.getValueCountry(value);
						WellcomeActivity.phoneEdit.setText(WellcomeActivity.phone);
						} 
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
			
			
			
			WellcomeActivity.phoneEdit.addTextChangedListener(new TextWatcher() {
	         
	            public void afterTextChanged(Editable s) {}
	         
	            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	         
	            // Clearing the field shows the country picker again, even if it was hidden because
	            // a line number was found. Later edits never hide it.
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	if (WellcomeActivity.phoneEdit.getText().toString().isEmpty())
	            	{
	            		WellcomeActivity.country.setVisibility(View.VISIBLE);
	            	}
	            }
	        });
			
			
			if (!TextUtils.isEmpty(WellcomeActivity.phone))
			{
				WellcomeActivity.phoneEdit.setText(WellcomeActivity.phone);
			}
			else if (!TextUtils.isEmpty(number))
			{
				if (number.startsWith("+")){
					WellcomeActivity.phoneEdit.setText(number);
				}else{
					WellcomeActivity.phoneEdit.setText("+"+number);
				}
				
			}else
			{
				WellcomeActivity.country.setSelection(0);
			}
		}catch(Exception e)
		{
			// The exception text and a fixed tag are written through FileServer. Views inflated
			// before the failure are still returned.
			FileServer.saveException("Wellcomepage-RegisterPhone", e.toString(), context);
		}
		return rootView; 
	}
	
	/**
	 * Returns the SIM line number, or "" when the platform gives null or throws, for example when
	 * the phone-state permission is missing. Callers therefore never receive null.
	 */
	private String getMyPhoneNumber(){
	     String s="";
	     try
	     {
	    	 TelephonyManager tfm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		     s=tfm.getLine1Number();
		     // the line number is not always available
		     if (s == null) {
		    	 s="";
		     }
	     }catch (Exception e){
	    	 
	     }
		
		return s;
	}
}
