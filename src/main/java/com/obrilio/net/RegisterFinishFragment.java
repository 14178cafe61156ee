/*
 * Shows the last registration step, a summary filled from static fields of WellcomeActivity
 * written by earlier steps: name, phone, the mail-or-internet mode and, in mail mode, the mail and
 * password EditTexts. In mail mode it reads text from the views RegisterMailFragment assigned, and
 * the wizard's next button is relabelled for finishing. Any exception makes onCreateView return
 * null.
 */
package com.obrilio.net;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RegisterFinishFragment extends Fragment
{

	Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		try
		{
			context = getActivity().getBaseContext();
			View view = inflater.inflate(R.layout.fragment_register_finish,
					container, false);

			TextView name = (TextView) view
					.findViewById(R.id.fragment_register_finish_name);
			TextView phone = (TextView) view
					.findViewById(R.id.fragment_register_finish_phone);
			final TextView mail = (TextView) view
					.findViewById(R.id.fragment_register_finish_mail);
			final 	TextView mailcontent = (TextView) view
					.findViewById(R.id.fragment_register_finish_mail_content);
			final TextView mailpwd = (TextView) view
					.findViewById(R.id.fragment_register_finish_mail_pwd);

			if (!TextUtils.isEmpty(WellcomeActivity.name))
			{
				name.setText(WellcomeActivity.name);
			}

			if (!TextUtils.isEmpty(WellcomeActivity.phone))
			{
				phone.setText(WellcomeActivity.phone);
			}

			if (WellcomeActivity.mail)
			{
				mail.setText("Registro por correo");
				// Reads the live EditTexts set up by the mail step, not a stored copy.
				mailcontent.setText(WellcomeActivity.mailUser.getText().toString());
				final String pwd = WellcomeActivity.mailPwd.getText().toString();
				String pwdchar = "";

				// One asterisk per character, e.g. a 6-character password shows as "******"; an
				// empty one shows nothing.
				for (int i = 0; i < pwd.length(); i++)
				{
					pwdchar = pwdchar + "*";
				}

				mailpwd.setText(pwdchar);

				// Tapping the masked password reveals it
				mailpwd.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						// Tapping swaps the mask for the password captured when the view was
						// built.
						mailpwd.setText(pwd);

					}
				});
			} else
			{
				mail.setText("Registro por internet");
			}

			// The button may not exist yet, so it is relabelled only when set.
			if (WellcomeActivity.next != null)
			{
				WellcomeActivity.next.setText("Terminar registro");
			}

			return view;
		} catch (Exception e)
		{
			return null;
		}
	}
}
