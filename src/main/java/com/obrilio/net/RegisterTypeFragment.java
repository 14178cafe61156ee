/*
 * Shows the delivery-type step and stores its two radio buttons in static fields of
 * WellcomeActivity, which reads the choice from them. The default choice follows the phone chosen
 * in the phone step: numbers starting with "+53" get mail, and all others get internet.
 */
package com.obrilio.net;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

public class RegisterTypeFragment extends Fragment {
	 
	Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View rootView = null;
		try
		{
			context = getActivity().getBaseContext();
			rootView = inflater.inflate(R.layout.fragment_register_type, container, false);
			WellcomeActivity.mailRadio=(RadioButton)rootView.findViewById(R.id.fragment_register_type_mail);
			WellcomeActivity.internetRadio=(RadioButton)rootView.findViewById(R.id.fragment_register_type_internet);
			
			// For example, "+5351234567" checks mail and "+34600000000" checks internet. A null
			// phone throws here, which takes the catch below.
			if (WellcomeActivity.phone.startsWith("+53")) {
				WellcomeActivity.internetRadio.setChecked(false);
				WellcomeActivity.mailRadio.setChecked(true);
			}else
			{
				WellcomeActivity.internetRadio.setChecked(true);
				WellcomeActivity.mailRadio.setChecked(false);
			}
			
		}catch(Exception e)
		{
			// When any step fails, no view is returned, so the step shows nothing.
			rootView = null;
		}
		return rootView;
	}
}
