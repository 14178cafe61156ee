/*
 * Builds the name registration step and stores its EditText in WellcomeActivity.nameEdit for the
 * activity to read. The field is prefilled from WellcomeActivity.name, or else from the stored
 * profile name, and stays empty when neither exists. Any exception makes onCreateView return null.
 */
package com.obrilio.net;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrilio.data.Contact;
import com.obrilio.logic.LogicManager;

public class RegisterNameFragment extends Fragment
{

	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		try
		{
			context = getActivity().getBaseContext();

			View view = inflater.inflate(R.layout.fragment_register_name,
					container, false);

			WellcomeActivity.nameEdit = (EditText) view
					.findViewById(R.id.fragment_register_name_edit);
			if (!TextUtils.isEmpty(WellcomeActivity.name))
			{
				WellcomeActivity.nameEdit.setText(WellcomeActivity.name);
			}
			else
			{
				// Used only when no name has been entered yet in this registration.
				Contact myprofile = LogicManager
						.GetMyProfile(context);
				
				if (myprofile != null)
				{
					WellcomeActivity.nameEdit.setText(myprofile.name);
				}
			}

			return view;
		} catch (Exception e)
		{
			return null;
		}
	}
}
