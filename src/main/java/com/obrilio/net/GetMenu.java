/*
 * Runs one database pass in the background and uses it to build both the drawer entries and the
 * badge counts that other screens keep in static fields. doInBackground first writes the counters
 * into MainActivity, DashboardFragment and TaxiFragment, then builds a MenuItem list from those
 * same numbers. onPostExecute runs on the UI thread: it installs the list as the drawer adapter,
 * pushes the counts into any dashboard views that are bound, and clears MainActivity.taskMenu so
 * the task can run again.
 */
package com.obrilio.net;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.obrilio.data.Contact;
import com.obrilio.data.MenuItem;
import com.obrilio.db.ContactManager;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the side menu (user header, entries with their badges, separators, footer) and fills the
 * badge counters that the dashboard, friends, messages and taxi screens read; params[0] must be a
 * Context.
 */
public class GetMenu extends AsyncTask<Object, Object, Boolean> {

	/**
	 * Kept as a field because addTag, addSep and onPostExecute all need it after doInBackground
	 * returns.
	 */
	Context context;
	/**
	 * Stays null if doInBackground fails before the list is created, and onPostExecute then leaves
	 * the current drawer adapter in place.
	 */
	List<MenuItem> items;

	@Override
	protected Boolean doInBackground(Object... params) {
		try {
			context = (Context) params[0];
			String account = LogicManager.GetMyCode(context);
			ContactManager cm = new ContactManager(context);
			MessageManager mm = new MessageManager(context);

			// Contact types as FriendsFragment lists them: 1 online, 8 offline, 2 invitations
			// received, 3 suggestions, 5 invitations sent.
			MainActivity.countMycontactson = cm.getCountContactByType(1, account);
			MainActivity.countMycontactsoff = cm.getCountContactByType(8, account);
			MainActivity.countInvitate = cm.getCountContactByType(2, account);
			MainActivity.countSuggest = cm.getCountContactByType(3, account);
			MainActivity.countSendInvitate = cm.getCountContactByType(5, account);

			// The dashboard keeps its own copies of the contact counts so it can rebind them
			// without running a query.
			DashboardFragment.count_friend_on = MainActivity.countMycontactson;
			DashboardFragment.count_friend_off = MainActivity.countMycontactsoff;
			DashboardFragment.count_invitation = MainActivity.countInvitate;
			DashboardFragment.count_suggest = MainActivity.countSuggest;
			DashboardFragment.count_chat = mm.getCountUnreadMessages(0, account);
			DashboardFragment.count_wall = mm.getCountUnreadMessages(1, account);
			// Ad kinds 11 to 14 are market, business, events and dates, the same order used for
			// the menu entries 32 to 35.
			DashboardFragment.count_ads_market = mm.getCountAdsByType(account, 11);
			DashboardFragment.count_ads_bussines = mm.getCountAdsByType(account, 12);
			DashboardFragment.count_ads_events = mm.getCountAdsByType(account, 13);
			DashboardFragment.count_ads_dates = mm.getCountAdsByType(account, 14);

			// Unread rows of the lists that the taxi filter buttons open (types 9, 15, 16, 17).
			TaxiFragment.count_pending = mm.getcountMessagesByType(account, 9);
			TaxiFragment.count_offer = mm.getcountMessagesByType(account, 15);
			TaxiFragment.count_agend = mm.getcountMessagesByType(account, 16);
			TaxiFragment.count_finish = mm.getcountMessagesByType(account, 17);
			// The dashboard's taxi badge shows the pending count (type 9), and travel uses type 8.
			DashboardFragment.count_taxi = TaxiFragment.count_pending;
			DashboardFragment.count_travel = mm.getcountMessagesByType(account, 8);

			// Contacts and messages still waiting to go up; a positive value shows the pending
			// sync icons.
			MainActivity.sync = cm.getCountContactsToSync(account) + mm.getCountMessageToSync(0, account);
			DashboardFragment.pending = MainActivity.sync;
			// The value -1 is passed through to getConfigSync unchanged. The resulting text is
			// shown in the dashboard's sync panel.
			DashboardFragment.config = LogicManager.getConfigSync(context, -1);

			items = new ArrayList<MenuItem>();
			Contact me = LogicManager.GetMyProfileDatabase(context);
			// The header row is added only when a profile exists in the database, so the first
			// entry may be menu_main instead.
			if (me != null) {
				// Type 0 is the header. Its icon holds the photo, value holds the account code,
				// and number holds the phone or mail shown under the name.
				MenuItem user = new MenuItem();
				user.type = 0;
				user.icon = me.photo;
				user.name = me.getShowName();
				user.value = me.code;
				user.number = me.getNumberOrMail();
				items.add(user);
			}
			// List order is display order, while the first argument is the id that identifies the
			// entry, so the ids need not be ascending (64 comes before 51).
			addTag(1, R.string.menu_main, 0);
			addTag(2, R.string.menu_history, 0);
			addTag(3, R.string.menu_favorites, mm.getCountFavoriteMessages(account));
			addSep(R.string.menu_friends_sep);
			addTag(10, R.string.menu_friends, MainActivity.countMycontactson);
			addTag(11, R.string.menu_local, MainActivity.countMycontactsoff);
			addTag(12, R.string.menu_invitate, MainActivity.countInvitate);
			addTag(13, R.string.menu_suggest, MainActivity.countSuggest);
			addTag(14, R.string.menu_invitate_send, MainActivity.countSendInvitate);
			addSep(R.string.menu_message_sep);
			addTag(20, R.string.menu_chats, DashboardFragment.count_chat);
			addTag(21, R.string.menu_wall, DashboardFragment.count_wall);
			// Entries given a 0 count carry the value "0", like any entry whose count is 0.
			addTag(23, R.string.app_channel_name, 0);
			addSep(R.string.menu_ads_sep);
			addTag(32, R.string.menu_ads_market, DashboardFragment.count_ads_market);
			addTag(33, R.string.menu_ads_bussines, DashboardFragment.count_ads_bussines);
			addTag(34, R.string.menu_ads_event, DashboardFragment.count_ads_events);
			addTag(35, R.string.menu_ads_dates, DashboardFragment.count_ads_dates);
			addSep(R.string.menu_taxi_sep);
			addTag(40, R.string.menu_taximy, 0);
			addTag(41, R.string.menu_travel_new, DashboardFragment.count_travel);
			addTag(42, R.string.menu_travel_pending, DashboardFragment.count_taxi);
			addTag(43, R.string.menu_travel_offer, 0);
			addTag(44, R.string.menu_travel_agend, 0);
			addSep(R.string.menu_general);
			addTag(50, R.string.menu_sync, MainActivity.sync);
			addTag(64, R.string.menu_config, 0);
			addTag(51, R.string.menu_export, 0);
			addTag(52, R.string.menu_pwd, 0);
			addTag(56, R.string.menu_share, 0);
			addTag(57, R.string.menu_premium, 0);
			addTag(53, R.string.menu_help, 0);
			addTag(61, R.string.menu_about, 0);
			addTag(62, R.string.menu_updateapp, 0);
			addTag(63, R.string.menu_support, 0);
			addTag(54, R.string.menu_exit, 0);
			// Type 3 is the footer and carries only the app name.
			MenuItem footer = new MenuItem();
			footer.type = 3;
			footer.name = context.getString(R.string.app_name);
			items.add(footer);

			// Read last so the dashboard's last-update text is as recent as the counts computed
			// above.
			DashboardFragment.lastupdate = LogicSyncronizer.getLastUpdated(context);
			return true;
		} catch (Exception e) {
			FileServer.saveException("GetMenu-doInBackground", e.toString(), context);
			return false;
		}
	}

	/**
	 * Type 1 is an entry. The id goes in icon as text and the count in value, so addTag(3,
	 * menu_favorites, 7) stores icon "3" and value "7".
	 */
	private void addTag(int id, int name, int count) {
		MenuItem item = new MenuItem();
		item.type = 1;
		item.icon = String.valueOf(id);
		item.name = context.getString(name);
		item.value = String.valueOf(count);
		items.add(item);
	}

	/**
	 * Type 2 is a section header that has only a name, with no icon or value.
	 */
	private void addSep(int name) {
		MenuItem item = new MenuItem();
		item.type = 2;
		item.name = context.getString(name);
		items.add(item);
	}

	/**
	 * Shows a dashboard badge for a positive count and hides it otherwise; views that are not
	 * bound (dashboard not shown yet) are skipped.
	 */
	private static void setCount(TextView view, int count) {
		// For a count of 4 the badge reads "4" and is visible. For 0 or a negative count it is
		// GONE, and its old text is left in place.
		if (view != null) {
			if (count > 0) {
				view.setText(String.valueOf(count));
				view.setVisibility(View.VISIBLE);
			} else
				view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Cleared first so the next resume or sync broadcast can rebuild the menu.
		MainActivity.taskMenu = null;
		try {
			if (items != null) {
				// The adapter is kept in MainActivity even when the drawer list is not bound yet,
				// so it can be attached later.
				MainActivity.adapterMenu = new AdapterMenu(context, items);
				if (MainActivity.drawerList != null)
					MainActivity.drawerList.setAdapter(MainActivity.adapterMenu);
			}

			setCount(DashboardFragment.friendscount, DashboardFragment.count_friend_on);
			setCount(DashboardFragment.friendsoffcount, DashboardFragment.count_friend_off);
			setCount(DashboardFragment.invitatecount, DashboardFragment.count_invitation);
			setCount(DashboardFragment.suggestcount, DashboardFragment.count_suggest);
			setCount(DashboardFragment.chatscount, DashboardFragment.count_chat);
			setCount(DashboardFragment.wallcount, DashboardFragment.count_wall);
			setCount(DashboardFragment.marketcount, DashboardFragment.count_ads_market);
			setCount(DashboardFragment.bussinescount, DashboardFragment.count_ads_bussines);
			setCount(DashboardFragment.eventcount, DashboardFragment.count_ads_events);
			setCount(DashboardFragment.datescount, DashboardFragment.count_ads_dates);
			setCount(DashboardFragment.taxicount, DashboardFragment.count_taxi);
			setCount(DashboardFragment.travelcount, DashboardFragment.count_travel);

			if (DashboardFragment.synclastdate != null)
				DashboardFragment.synclastdate.setText(DashboardFragment.lastupdate);
			if (DashboardFragment.syncpending != null)
				DashboardFragment.syncpending.setText(DashboardFragment.pending + " " + context.getString(R.string.app_pending));
			if (DashboardFragment.syncconfig != null)
				DashboardFragment.syncconfig.setText(DashboardFragment.config);
			if (MainActivity.menusync != null)
				MainActivity.menusync.setIcon(MainActivity.sync > 0 ? R.drawable.sync_pending : R.drawable.sync_white);
		} catch (Exception e) {
			FileServer.saveException("GetMenu-onPostExecute", e.toString(), context);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task also clears the slot; otherwise a new menu task would never start.
		MainActivity.taskMenu = null;
	}
}
