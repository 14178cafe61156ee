package com.obrilio.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.data.Ads;
import com.obrilio.data.Attach;
import com.obrilio.data.Message;
import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.ImageCompression;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the ads of one kind (type 11 market, 12 business, 13 events, 14 dates), newest first: the
 * user's own published ads (action 18) and the ads a search found (action 20). The category icons
 * switch kind, the search icon opens SearchAdsActivity and the add icon AddMarketActivity.
 */
public class AdsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/** Reloaded by MainActivity's sync broadcast while an ads screen (30-39) is shown. */
	public static CursorLoader cursorLoader;
	/** Set after publishing; the next resume reloads the list once. */
	public static boolean change;
	/** Set by MainActivity before the fragment is shown. */
	public int type;

	Context context;
	CursorAdapterAds adapter;
	TextView notmessages;

	@Override
	public void onResume() {
		if (change && cursorLoader != null) {
			change = false;
			cursorLoader.forceLoad();
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		try {
			View rootView = inflater.inflate(R.layout.fragment_market, container, false);
			notmessages = (TextView) rootView.findViewById(R.id.market_list_not_message);

			setCategory(rootView, R.id.market_category_shop, R.id.market_textview_count_shop, 32, DashboardFragment.count_ads_market);
			setCategory(rootView, R.id.market_category_bussines, R.id.market_textview_count_bussines, 33, DashboardFragment.count_ads_bussines);
			setCategory(rootView, R.id.market_category_event, R.id.market_textview_count_event, 34, DashboardFragment.count_ads_events);
			setCategory(rootView, R.id.market_category_dates, R.id.market_textview_count_dates, 35, DashboardFragment.count_ads_dates);

			// The frame of the kind shown is marked.
			int frame = R.id.market_category_shop_frame;
			if (type == 12)
				frame = R.id.market_category_bussines_frame;
			else if (type == 13)
				frame = R.id.market_category_event_frame;
			else if (type == 14)
				frame = R.id.market_category_dates_frame;
			rootView.findViewById(frame).setBackground(context.getResources().getDrawable(R.drawable.circle_green_lite));

			rootView.findViewById(R.id.market_search).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SearchAdsActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}
			});

			rootView.findViewById(R.id.market_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new ad: the form must not keep an ad left there for editing.
					AddMarketActivity.message = null;
					Intent intent = new Intent(context, AddMarketActivity.class);
					intent.putExtra("type", type);
					startActivity(intent);
				}
			});

			adapter = new CursorAdapterAds(context, null);
			((ListView) rootView.findViewById(R.id.market_list)).setAdapter(adapter);
			getLoaderManager().restartLoader(0, null, this);

			// A like or comment opened from the timeline on an ad lands here: its comments open once.
			if (MainActivity.comment != null) {
				CommentActivity.message = MainActivity.comment;
				MainActivity.comment = null;
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("mailcontact", CommentActivity.message.from);
				intent.putExtra("idmessage", CommentActivity.message.id);
				intent.putExtra("typeselect", 2);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			return rootView;
		} catch (Exception ex) {
			FileServer.saveException("AdsFragment-onCreateView", ex.toString(), context);
			TextView txt = new TextView(context);
			txt.setText(ex.getMessage());
			return txt;
		}
	}

	/**
	 * A category icon opens the ads screen of its drawer id, through the dashboard listener when
	 * there is one, otherwise by starting MainActivity with that id; its badge shows the unread
	 * count when positive.
	 */
	private void setCategory(View rootView, int icon, int badge, final int fragment, int count) {
		rootView.findViewById(icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DashboardFragment.mListener != null) {
					DashboardFragment.mListener.onFragmentInteraction(fragment);
				} else {
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("fragment", fragment);
					context.startActivity(intent);
				}
			}
		});
		TextView countview = (TextView) rootView.findViewById(badge);
		if (count > 0) {
			countview.setText(String.valueOf(count));
			countview.setVisibility(View.VISIBLE);
		} else {
			countview.setVisibility(View.GONE);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		cursorLoader = new CursorLoader(getActivity(), Messages.CONTENT_URI, null, "type=?",
				new String[] { String.valueOf(type) }, "_id DESC");
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		notmessages.setVisibility(cursor != null && cursor.getCount() > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	/**
	 * Binds an ad message into a message_ads row: advertiser, date, category, title, price,
	 * description, position, photo and the internet mark, with edit and delete on the user's own
	 * ads, like and comments on the others', and sharing to the wall or out of the app.
	 */
	static class CursorAdapterAds extends CursorAdapter {

		public CursorAdapterAds(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return View.inflate(context, R.layout.message_ads, null);
		}

		@Override
		public void bindView(View view, final Context context, Cursor cursor) {
			try {
				final Message message = MessageManager.getFillMessage(cursor, true, context);
				final Ads ads = new Ads(message, context);
				boolean mine = message.from.equals(LogicManager.GetMyCode(context));

				String name = ads.anunciante != null ? ads.anunciante.getShowName() : message.from;
				((TextView) view.findViewById(R.id.message_contactitem_namecontact)).setText(name);
				TextView initial = (TextView) view.findViewById(R.id.message_contactitem_initial);
				ImageView image = (ImageView) view.findViewById(R.id.message_contactitem_image);
				Bitmap photo = message.contact != null && !TextUtils.isEmpty(message.contact.photo) ? ImageCompression.getCircleBitmap(message.contact.photo) : null;
				if (photo != null) {
					image.setImageBitmap(photo);
					initial.setVisibility(View.GONE);
				} else {
					image.setImageDrawable(null);
					initial.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
					initial.setVisibility(View.VISIBLE);
				}
				View.OnClickListener profile = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ProfileActivity.class);
						intent.putExtra("mailcontact", message.from);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				};
				image.setOnClickListener(profile);
				initial.setOnClickListener(profile);

				((TextView) view.findViewById(R.id.message_contactitem_date_receive)).setText(message.getShortDateSend());
				((TextView) view.findViewById(R.id.message_contactitem_category)).setText("#" + ads.categoryText);
				((TextView) view.findViewById(R.id.message_contactitem_title)).setText(ads.title);
				((TextView) view.findViewById(R.id.message_contactitem_price)).setText("$" + ads.price + " CUC");
				((TextView) view.findViewById(R.id.message_contactitem_description)).setText(ads.description);
				view.findViewById(R.id.message_contactitem_blogger).setVisibility(message.securetime != 0 ? View.VISIBLE : View.GONE);

				TextView position = (TextView) view.findViewById(R.id.message_contactitem_position);
				position.setText(ads.position != null ? ads.position.toString() : "");
				position.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ads.position != null && ads.position.isValidGPS()) {
							Intent intent = new Intent(Intent.ACTION_VIEW, ads.position.getUri());
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (intent.resolveActivity(context.getPackageManager()) != null)
								context.startActivity(intent);
						}
					}
				});

				ListView listattachs = (ListView) view.findViewById(R.id.message_contactitem_list_attachs);
				final File photofile = TextUtils.isEmpty(message.attachs) ? null : new File(message.attachs);
				if (photofile != null && photofile.exists()) {
					List<Attach> attachs = new ArrayList<Attach>();
					attachs.add(MessageActivity.getAttach(photofile));
					listattachs.setAdapter(new AdapterAttach(context, attachs, false, 4, false));
					listattachs.setVisibility(View.VISIBLE);
				} else {
					listattachs.setVisibility(View.GONE);
				}

				// Only the user's own published ads can be edited; every ad can be deleted.
				View edit = view.findViewById(R.id.message_contactitem_edit);
				edit.setVisibility(mine && message.action == 18 ? View.VISIBLE : View.GONE);
				edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AddMarketActivity.message = message;
						Intent intent = new Intent(context, AddMarketActivity.class);
						intent.putExtra("type", message.type);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});

				view.findViewById(R.id.message_contactitem_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
						builder.setTitle("Desea eliminar este anuncio");
						builder.setIcon(android.R.drawable.ic_menu_delete);
						builder.setMessage("El anuncio será eliminado permanentemente.");
						builder.setPositiveButton(R.string.message_dialog_delte_button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									LogicManager.DeleteMessage(context, message, true);
									Toast.makeText(context, "Anuncio eliminado", Toast.LENGTH_SHORT).show();
									if (AdsFragment.cursorLoader != null)
										AdsFragment.cursorLoader.forceLoad();
								} catch (Exception ex) {
									FileServer.saveException("AdsFragment-deleteAds", ex.toString(), context);
								}
							}
						});
						builder.setNegativeButton(R.string.message_dialog_secure_button_cancel, null);
						builder.create().show();
					}
				});

				// Likes and comments count together, as on the wall.
				int totalcomment = message.countComments + message.countLikes;
				((TextView) view.findViewById(R.id.message_count_comment)).setText(totalcomment > 0 ? totalcomment + " Comentarios" : "");
				((TextView) view.findViewById(R.id.message_count_like)).setText(String.valueOf(message.countLikes));
				ImageView like = (ImageView) view.findViewById(R.id.message_wall_like);
				View comment = view.findViewById(R.id.message_wall_send_comment);
				like.setImageResource(message.favorite ? android.R.drawable.star_on : android.R.drawable.star_off);
				like.setVisibility(mine ? View.GONE : View.VISIBLE);
				comment.setVisibility(mine ? View.GONE : View.VISIBLE);
				like.setOnClickListener(message.favorite ? null : new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							MessageManager mm = new MessageManager(context);
							message.favorite = true;
							message.countLikes++;
							mm.updateMessage(message);

							Message m = new Message();
							m.text = "Me gusta";
							m.from = LogicManager.GetMyCode(context);
							m.to = message.from;
							m.sync = false;
							m.type = 2;
							m.action = 31;
							m.parent = message.id;
							mm.addMessage(m);

							if (AdsFragment.cursorLoader != null)
								AdsFragment.cursorLoader.forceLoad();
							if (LogicSyncronizer.IsConnected(context)) {
								Toast.makeText(context, "Enviando me gusta", Toast.LENGTH_LONG).show();
								LogicManager.startUpdateTask(context, true);
							}
						} catch (Exception ex) {
							FileServer.saveException("AdsFragment-clicsendlike", ex.toString(), context);
						}
					}
				});
				comment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentActivity.message = message;
						Intent intent = new Intent(context, CommentActivity.class);
						intent.putExtra("mailcontact", message.from);
						intent.putExtra("idmessage", message.id);
						intent.putExtra("typeselect", 2);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});

				final String sharetext = ads.title + "\n" + ads.getTextToCanal();
				view.findViewById(R.id.message_wall_share).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PublicWallActivity.class);
						intent.putExtra("textmessage", sharetext);
						intent.putExtra("message_attach", message.attachs);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
				view.findViewById(R.id.message_wall_share_internet).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_SUBJECT, ads.title);
						intent.putExtra(Intent.EXTRA_TEXT, sharetext);
						if (photofile != null && photofile.exists()) {
							intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photofile));
							intent.setType("image/*");
						} else {
							intent.setType("text/plain");
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});

				// Shown ads are read: the unread badges of the menu are counted again.
				if (!message.read) {
					message.read = true;
					new MessageManager(context).updateMessage(message);
					if (MainActivity.taskMenu == null) {
						MainActivity.taskMenu = new GetMenu();
						MainActivity.taskMenu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
					}
				}
			} catch (Exception ex) {
				FileServer.saveException("AdsFragment-CursorAdapterAds", ex.toString(), context);
			}
		}
	}
}
