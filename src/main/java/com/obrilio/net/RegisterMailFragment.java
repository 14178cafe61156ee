/*
 * Builds the credentials registration step, where WellcomeActivity.mail chooses between the mail
 * layout and the internet layout and hides the other. The visible EditTexts are stored in static
 * fields of WellcomeActivity so the activity and the summary step can read them. Values kept in
 * userMail and pwdMail are restored when the view is rebuilt. Any exception makes onCreateView
 * return null.
 */
package com.obrilio.net;

import android.accounts.Account;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obrilio.logic.LogicManager;

public class RegisterMailFragment extends Fragment
{

	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		try
		{
			context = getActivity().getBaseContext();
			View view = inflater.inflate(R.layout.fragment_register_mail,
					container, false);

			LinearLayout layoutmail = (LinearLayout) view
					.findViewById(R.id.fragment_register_layout_mail);
			LinearLayout layoutinternet = (LinearLayout) view
					.findViewById(R.id.fragment_register_layout_internet);

			if (WellcomeActivity.mail)
			{
				layoutinternet.setVisibility(View.GONE);
				WellcomeActivity.mailUser = (EditText) view
						.findViewById(R.id.fragment_register_mail_user);

				WellcomeActivity.mailPwd = (EditText) view
						.findViewById(R.id.fragment_register_mail_pwd);

				// A previously entered address takes priority over device accounts.
				if (!TextUtils.isEmpty(WellcomeActivity.userMail))
				{
					WellcomeActivity.mailUser
							.setText(WellcomeActivity.userMail);
				} else
				{
					// Prefill with a device account on the nauta.cu domain
					Account[] accounts = LogicManager.GetAccounts(context);
					if (accounts != null && accounts.length > 0)
					{
						// Every matching account overwrites the field, so the last match wins, and
						// focus moves to the password field.
						for (Account ac : accounts)
						{
							if (ac.name.contains("@nauta.cu"))

							{
								WellcomeActivity.mailUser.setText(ac.name);
								WellcomeActivity.mailPwd.requestFocus();
							}
						}
					}
				}

				// The stored password is restored however the address was filled.
				if (!TextUtils.isEmpty(WellcomeActivity.pwdMail))
				{
					WellcomeActivity.mailPwd.setText(WellcomeActivity.pwdMail);
				}
			} else
			{
				layoutmail.setVisibility(View.GONE);
				// Internet mode assigns only the two password fields and leaves mailUser and
				// mailPwd untouched.
				WellcomeActivity.internetPwd = (EditText) view
						.findViewById(R.id.fragment_register_internet_pwd);
				WellcomeActivity.internetRepeatPwd = (EditText) view
						.findViewById(R.id.fragment_register_internet_pwd_repeat);
			}
			return view;
		} catch (Exception e)
		{
			return null;
		}
	}
}
