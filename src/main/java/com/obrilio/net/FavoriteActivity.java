/*
 * Shows the favourite messages split into three kinds: private chats, wall posts and ads. A
 * background GetFavoriteCount is started on resume and reaches the views through the static
 * fields. Tapping a kind swaps the adapter of the one shared list. Private favourites are read
 * directly. Wall favourites come through a CursorLoader, which is restarted on each tap. Ads are
 * turned into Ads objects and listed by title.
 */
package com.obrilio.net;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilio.data.Ads;
import com.obrilio.data.Message;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages marked favourite: GetFavoriteCount fills the count of each kind (private, wall,
 * ads) and a tap on a kind lists its messages.
 */
public class FavoriteActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Static so that GetFavoriteCount and onCreateLoader can reach these objects without holding
	 * the activity. They are rebound on every onCreate.
	 */
	public static CursorLoader cursorLoader;
	public static GetFavoriteCount taskfavoritecount;
	public static ProgressBar listprogress;
	public static View privatemessages;
	public static View wallmessages;
	public static View ads;
	public static View notmessages;
	public static TextView privatecount;
	public static TextView wallcount;
	public static TextView adscount;

	/**
	 * One list is shared by all three kinds, and each tap replaces its adapter.
	 */
	ListView listmessages;
	/**
	 * Created once with no cursor; the loader later supplies the cursor through swapCursor.
	 */
	CursorAdapterWall adapterwall;
	/**
	 * When greater than 0, the screen was opened from the drawer and the home arrow navigates up
	 * to the parent.
	 */
	int menu = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			menu = getIntent().getIntExtra("menu", 0);

			listprogress = (ProgressBar) findViewById(R.id.favorite_progress);
			notmessages = findViewById(R.id.favorite_list_notmessages);
			privatemessages = findViewById(R.id.favorite_private_layout);
			privatecount = (TextView) findViewById(R.id.favorite_private_count);
			wallmessages = findViewById(R.id.favorite_public_layout);
			wallcount = (TextView) findViewById(R.id.favorite_public_count);
			ads = findViewById(R.id.favorite_ads_layout);
			adscount = (TextView) findViewById(R.id.favorite_ads_count);
			listmessages = (ListView) findViewById(R.id.favorite_list_messages);
			adapterwall = new CursorAdapterWall(this, null);

			privatemessages.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the ad item listener that showAds may have set, so a tap on a chat
					// row does not index into the ads list.
					listmessages.setOnItemClickListener(null);
					// Type 0 selects the private messages sent or received by this account.
					listmessages.setAdapter(new AdapterChats(FavoriteActivity.this, new MessageManager(FavoriteActivity.this).getAllFavoriteMessages(0, LogicManager.GetMyCode(FavoriteActivity.this))));
				}
			});
			wallmessages.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listmessages.setOnItemClickListener(null);
					// The adapter can be empty here until onLoadFinished swaps in the cursor.
					listmessages.setAdapter(adapterwall);
					// restartLoader, unlike initLoader, runs a new query each time, so favourites
					// changed since the last tap show up.
					getLoaderManager().restartLoader(0, null, FavoriteActivity.this);
				}
			});
			ads.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAds();
				}
			});
		} catch (Exception e) {
			FileServer.saveException("FavoriteActivity-onCreate", e.toString(), this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The count task starts only while the static field is null, so a task already stored
		// there is not started a second time.
		if (taskfavoritecount == null) {
			listprogress.setVisibility(View.VISIBLE);
			taskfavoritecount = new GetFavoriteCount();
			// Runs on the thread pool so it does not wait behind other AsyncTasks on the serial
			// executor.
			taskfavoritecount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
		}
	}

	/**
	 * The favourite ads (type 5 and the kinds 11 to 14) by title; a tap shows the ad.
	 */
	void showAds() {
		MessageManager mm = new MessageManager(this);
		String code = LogicManager.GetMyCode(this);
		final List<Ads> favorites = new ArrayList<Ads>();
		List<String> titles = new ArrayList<String>();
		// Each type is queried in turn, so the list shows type 5 first and then 11 to 14, each
		// group in the order the manager returns.
		for (int type : new int[] { 5, 11, 12, 13, 14 }) {
			for (Message m : mm.getAllFavoriteMessages(type, code)) {
				Ads ad = new Ads(m, this);
				favorites.add(ad);
				titles.add(ad.title);
			}
		}
		// The titles and the favorites list are filled in the same loop, so a row's position is
		// also the index of its Ads object in favorites.
		listmessages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		listmessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// For example, a tap on the third title gives position 2, which is
					// favorites.get(2), the ad that produced that title.
					Ads ad = favorites.get(position);
					Intent intent = new Intent(FavoriteActivity.this, PreviewAdsActivity.class);
					intent.putExtra("title", ad.title);
					intent.putExtra("body", ad.getTextToCanal());
					intent.putExtra("image", ad.photo);
					startActivity(intent);
				} catch (Exception e) {
					FileServer.saveException("FavoriteActivity-showAds", e.toString(), FavoriteActivity.this);
				}
			}
		});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String code = LogicManager.GetMyCode(this);
		// Selects the favourite wall posts (type 1) that this account sent or received, newest
		// first. The code is passed twice because it fills both placeholders.
		cursorLoader = new CursorLoader(this, Messages.CONTENT_URI, null, "favorite=? AND type=? AND (source=? OR destination=?)", new String[] { "1", "1", code, code }, "_id DESC");
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor hands the old cursor back instead of closing it, and the loader owns and
		// closes its cursors.
		adapterwall.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the reference when the loader resets so the adapter never reads a cursor that has
		// been closed.
		adapterwall.swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Same rule as onCreate: a positive "menu" extra means navigate up, and 0 means close
			// this screen.
			if (menu > 0)
				NavUtils.navigateUpFromSameTask(this);
			else
				finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
