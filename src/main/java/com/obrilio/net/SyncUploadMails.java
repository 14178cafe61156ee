/*
 * Works through the contacts that ContactManager.getAllContactsToSync returns for the own code:
 * actions 1 to 3 get the own profile JSON and photo by mail, and action 9 posts the profile to the
 * channel when it is public. Afterwards the same MailSender goes to
 * LogicSyncronizer.UploadMessages. Without a mail configuration nothing is sent and the result is
 * false. Both the finish and the cancel path clear MainActivity's guard and progress 10002.
 */
package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.obrilio.data.ConfigMail;
import com.obrilio.data.Contact;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;
import com.obrilio.logic.MailSender;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Sends by mail what a mail user has pending: invitations, acceptances and the own profile,
 * then the messages; params[0] must be a Context.
 */
public class SyncUploadMails extends AsyncTask<Object, Object, Boolean> {

	Context context;

	@Override
	protected Boolean doInBackground(Object... params) {
		try
		{
			context=(Context)params[0];
			ConfigMail myconfig=LogicSyncronizer.getMyMailConfig(context,"");
			if (myconfig==null)
				return false;
			// One sender serves every contact and the messages; to, from, subject and body are
			// overwritten before each send.
			MailSender mailsender=new MailSender(myconfig,context);
			String mycode=LogicManager.GetMyCode(context);
			ContactManager cm=new ContactManager(context);
			// The own profile is the body of every mail sent for actions 1 to 3.
			Contact myprofile=cm.getContactbyCode(mycode);
			List<Contact> contacts=cm.getAllContactsToSync(mycode);
			if (contacts!=null)
			{
				for (Contact contact:contacts)
				{
					boolean sent=false;
					switch (contact.action)
					{
					case 1:
					case 2:
					case 3:
						// Invitation or acceptance: my profile goes to the contact
						mailsender.to=LogicSyncronizer.getMailTo(Collections.singletonList(contact.code));
						mailsender.from=mycode;
						// Example subject: "2&" followed by the current Date.toString().
						mailsender.subject=contact.action+"&"+new Date().toString();
						mailsender.body=myprofile.toJson().toString();
						sent=LogicSyncronizer.SendMessageByMail(mailsender, true, true, null, myprofile.photo);
						break;
					case 9:
						// Action 9 counts as done even when the profile is not public and nothing
						// is posted.
						if (contact.sendpublic)
							LogicSyncronizer.SendToCanalMyProfile(context, contact, mailsender);
						sent=true;
						break;
					default:
						break;
					}
					// A failed send or an action outside these cases keeps sync false, so that
					// contact comes back on the next run.
					if (sent)
					{
						contact.sync=true;
						cm.updateContact(contact);
					}
				}
			}
			// Messages go out after the contacts, even when the contact list is null.
			LogicSyncronizer.UploadMessages(context, mailsender);
			return true;
		} catch (Exception e) {
			FileServer.saveException("SyncUploadMails", e.toString(), context);
			return false;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		MainActivity.tasksyncUploadsMails=null;
		LogicSyncronizer.cancelShowProgress(context, 10002);
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		MainActivity.tasksyncUploadsMails=null;
		LogicSyncronizer.cancelShowProgress(context, 10002);

		// Only the finish path hides the dashboard progress; a cancel leaves it visible.
		if (DashboardFragment.updateProgress!=null)
			DashboardFragment.updateProgress.setVisibility(View.GONE);
	}
}
