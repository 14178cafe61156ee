/*
 * Shows a dashboard screen with a list of recent messages, a sync status panel, a row of count
 * badges and a set of icons that report taps to the host activity. onCreateView inflates the
 * layout, stores each widget in a static field, wires click and touch handlers, starts the message
 * loader and fills the badges from the static counters. The static fields let this code and any
 * holder of the class share one set of widgets and counters, so they point at the most recently
 * created view. Syncing and featured-item loading run on AsyncTasks kept in static fields on
 * MainActivity, and each is started only when its field is null, so repeated taps do not start a
 * second task. Message rows come from a CursorLoader on Messages.CONTENT_URI, whose cursor is
 * swapped into the list adapter when loading finishes and reloaded on every resume.
 */
package com.obrilio.net;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilio.db.FileServer;
import com.obrilio.db.MessageManager;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

/**
 * Hosts the dashboard and acts as its own loader callback, so the loader manager calls back into
 * this instance to create the message loader and deliver its cursor.
 */
public class DashboardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	/**
	 * Static reference to the host activity, set in onAttach and cleared in onDetach; every icon
	 * click goes through it, and the surrounding try blocks swallow the failure when it is null.
	 */
	public static OnFragmentInteractionListener mListener;
	/**
	 * Base context of the host activity, assigned in onCreateView and later used for the adapter,
	 * sync checks, task launches and the user code lookup.
	 */
	Context context;
	MessageManager mm;

	public static ListView listmessage;
	public static CursorAdapterHistory adapter;
	public static CursorLoader cursorloader;

	/**
	 * Text shown in the last-update label by setValuesToDashboard.
	 */
	public static String lastupdate;
	public static String config;
	/**
	 * Number shown before the localized pending label, for example 3 becomes "3 " followed by the
	 * app_pending string.
	 */
	public static int pending;
	public static TextView notinternet;

	/**
	 * Badge counters read by setValuesToDashboard; a value above zero shows the number on its
	 * badge, zero or less hides the badge.
	 */
	public static int count_suggest;
	public static int count_invitation;
	public static int count_chat;
	public static int count_wall;
	public static int count_friend_off;
	public static int count_friend_on;
	public static int count_ads_market;
	public static int count_ads_bussines;
	public static int count_ads_events;
	public static int count_ads_dates;
	public static int count_taxi;
	public static int count_travel;

	public static TextView syncpending;
	public static TextView synclastdate;
	public static TextView syncconfig;
	public static TextView syncupdatenow;
	public static ImageView syncimagepending;
	public static ImageView syncimageupdate;
	public static ProgressBar updateProgress;

	public static TextView friendscount;
	public static TextView friendsoffcount;
	public static TextView invitatecount;
	public static TextView suggestcount;
	public static TextView chatscount;
	public static TextView wallcount;
	public static TextView taxicount;
	public static TextView travelcount;
	public static TextView marketcount;
	public static TextView bussinescount;
	public static TextView eventcount;
	public static TextView datescount;

	public static AdapterViewFlipper viewswitcher;
	public static LinearLayout destacado_layout;
	public static ImageView destacado_image;
	public static TextView destacado_title;
	public static TextView destacado_description;
	public static TextView destacado_link;
	public static TextView destacado_share;

	/**
	 * Static flag kept for other code; it is not read or written here.
	 */
	public static boolean change;

	/**
	 * Builds the fragment with its two string arguments in a Bundle, so they survive the platform
	 * recreating the fragment through the empty constructor.
	 */
	public static DashboardFragment newInstance(String param1, String param2) {
		DashboardFragment fragment = new DashboardFragment();
		try {
			Bundle args = new Bundle();
			args.putString(ARG_PARAM1, param1);
			args.putString(ARG_PARAM2, param2);
			fragment.setArguments(args);
		} catch (Exception ex) {
		}
		return fragment;
	}

	/**
	 * The platform needs a public no-argument constructor to recreate the fragment, so arguments
	 * are passed through newInstance instead.
	 */
	public DashboardFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Arguments are absent when the fragment was created without newInstance, so the
			// fields stay null in that case.
			if (getArguments() != null) {
				mParam1 = getArguments().getString(ARG_PARAM1);
				mParam2 = getArguments().getString(ARG_PARAM2);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dashboard, container,
				false);

		// Everything below runs inside one try, so a failure at any step stops the rest of the
		// wiring and is only logged by the catch at the end, while the partly wired view is still
		// returned.
		try {
			view.setOnTouchListener(new View.OnTouchListener() {
				// Y position of the previous move event, or -1 when no move is in progress; it
				// lets each move be compared with the one before it.
				float prevY = -1;

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// A move that is lower on screen than the previous one counts as a pull-down;
					// for example moves at y=100 then y=120 trigger a sync on the second event.
					if (prevY != -1) {
						if (event.getY() > prevY) {
							if (updateProgress != null)
								updateProgress.setVisibility(View.VISIBLE);

							// The sync task is started only while connected, and only when
							// MainActivity holds no sync task, so many move events in one drag
							// start a single task.
							if (LogicSyncronizer.IsConnected(context)) {
								if (MainActivity.taskStart == null) {
									MainActivity.taskStart = new SyncStart();
									MainActivity.taskStart
											.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
													context, true);
								}
							} else {
								if (updateProgress != null)
									updateProgress.setVisibility(View.GONE);
							}
						}
					}
					// Only move events keep a reference point; a down, up or cancel resets it so
					// the first move of a new gesture cannot trigger.
					if (event.getAction() == MotionEvent.ACTION_MOVE)
						prevY = event.getY();
					else
						prevY = -1;

					// Returning false leaves the event unconsumed so child views such as the list
					// still scroll.
					return false;
				}
			});

			// Assigned after the touch listener is set, which works because the listener reads
			// context only when a touch arrives.
			context = getActivity().getBaseContext();

			listmessage = (ListView) view
					.findViewById(R.id.dashboard_list_view);
			TextView history = (TextView) view
					.findViewById(R.id.dashboard_text_view_history);
			history.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Action code 2 tells the host that the history label was tapped.
						mListener.onFragmentInteraction(2);
					} catch (Exception ex) {
					}
				}
			});
			// The adapter starts without a cursor; onLoadFinished supplies the data once the
			// loader started on the next line delivers it.
			adapter = new CursorAdapterHistory(context, null);
			// restartLoader discards any loader with id 0 from an earlier view and creates a new
			// one through onCreateLoader, so the list never shows a stale cursor.
			getLoaderManager().restartLoader(0, null, this);
			listmessage.setAdapter(adapter);

			notinternet = (TextView) view
					.findViewById(R.id.dashboard_sync_text_notinternet);
			notinternet.setVisibility(View.GONE);
			syncpending = (TextView) view
					.findViewById(R.id.dashboard_sync_textview_pending);
			synclastdate = (TextView) view
					.findViewById(R.id.dashboard_sync_textview_lastupdate);
			syncconfig = (TextView) view
					.findViewById(R.id.dashboard_sync_textview_config);
			syncupdatenow = (TextView) view
					.findViewById(R.id.dashboard_sync_textview_updatenow);
			updateProgress = (ProgressBar) view
					.findViewById(R.id.dashboard_sync_progress_updatenow);
			// The progress bar stays hidden until a sync is requested by a pull-down or a tap on
			// the update controls.
			updateProgress.setVisibility(View.GONE);

			syncimagepending = (ImageView) view
					.findViewById(R.id.dashboard_sync_imageview_pending);
			syncimageupdate = (ImageView) view
					.findViewById(R.id.dashboard_sync_imageview_updatenow);

			// A positive MainActivity.sync selects the pending icon pair, otherwise the idle pair
			// is shown.
			if (MainActivity.sync > 0) {
				syncimagepending.setImageDrawable(getResources().getDrawable(
						R.drawable.sync_off));
				syncimageupdate.setImageDrawable(getResources().getDrawable(
						R.drawable.sync_pending));
			} else {
				syncimagepending.setImageDrawable(getResources().getDrawable(
						R.drawable.sync_on));
				syncimageupdate.setImageDrawable(getResources().getDrawable(
						R.drawable.sync_white));
			}

			// The config label, the pending label and the pending icon all open SyncActivity.
			syncconfig.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent intent = new Intent(getActivity(),
								SyncActivity.class);
						startActivity(intent);
					} catch (Exception ex) {
					}
				}
			});

			syncpending.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent intent = new Intent(getActivity(),
								SyncActivity.class);
						startActivity(intent);
					} catch (Exception ex) {
					}
				}
			});

			syncimagepending.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent intent = new Intent(getActivity(),
								SyncActivity.class);
						startActivity(intent);
					} catch (Exception ex) {
					}
				}
			});

			// The update label and the update icon both start a sync the same way as the pull-down
			// gesture, hiding the progress bar when there is no connection.
			syncupdatenow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (LogicSyncronizer.IsConnected(getActivity())) {
							updateProgress.setVisibility(View.VISIBLE);
							if (MainActivity.taskStart == null) {
								MainActivity.taskStart = new SyncStart();
								MainActivity.taskStart
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
												context, true);
							}
						} else
							updateProgress.setVisibility(View.GONE);
					} catch (Exception ex) {
					}
				}
			});
			syncimageupdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (LogicSyncronizer.IsConnected(getActivity())) {
							updateProgress.setVisibility(View.VISIBLE);
							if (MainActivity.taskStart == null) {
								MainActivity.taskStart = new SyncStart();
								MainActivity.taskStart
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
												context, true);
							}
						} else
							updateProgress.setVisibility(View.GONE);
					} catch (Exception ex) {
					}
				}
			});

			friendscount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_friends);
			friendsoffcount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_friendsoff);
			invitatecount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_invitate);
			suggestcount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_suggest);
			chatscount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_chats);
			wallcount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_wall);
			invitatecount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_invitate);
			taxicount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_taxis);
			travelcount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_travel);
			marketcount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_shop);
			bussinescount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_bussines);
			eventcount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_events);
			datescount = (TextView) view
					.findViewById(R.id.dashboard_textview_count_dates);

			// Runs after every badge and sync label has been looked up, since it writes into those
			// static fields.
			setValuesToDashboard();

			ImageView friendson = (ImageView) view
					.findViewById(R.id.dashboard_fab_friends);
			// Each icon below sends its own fixed action code to the host, which decides what to
			// open.
			friendson.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(10);
					} catch (Exception ex) {
					}
				}
			});

			ImageView friendsoff = (ImageView) view
					.findViewById(R.id.dashboard_fab_friendsoff);
			friendsoff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(11);
					} catch (Exception ex) {
					}
				}
			});

			ImageView invitate = (ImageView) view
					.findViewById(R.id.dashboard_fab_invitate);
			invitate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(12);
					} catch (Exception ex) {
					}
				}
			});

			ImageView suggest = (ImageView) view
					.findViewById(R.id.dashboard_fab_suggest);
			suggest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(13);
					} catch (Exception ex) {
					}
				}
			});

			ImageView chats = (ImageView) view
					.findViewById(R.id.dashboard_fab_chats);
			chats.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(20);
					} catch (Exception ex) {
					}
				}
			});

			ImageView wall = (ImageView) view
					.findViewById(R.id.dashboard_fab_wall);
			wall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(21);
					} catch (Exception ex) {
					}
				}
			});

			ImageView taxi = (ImageView) view
					.findViewById(R.id.dashboard_fab_taxis);
			taxi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(42);
					} catch (Exception ex) {
					}
				}
			});

			ImageView travels = (ImageView) view
					.findViewById(R.id.dashboard_fab_travel);
			travels.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(41);
					} catch (Exception ex) {
					}
				}
			});

			ImageView market = (ImageView) view
					.findViewById(R.id.dashboard_fab_shop);
			market.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(32);
					} catch (Exception ex) {
					}
				}
			});

			ImageView bussines = (ImageView) view
					.findViewById(R.id.dashboard_fab_bussines);
			bussines.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(33);
					} catch (Exception ex) {
					}
				}
			});

			ImageView events = (ImageView) view
					.findViewById(R.id.dashboard_fab_events);
			events.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(34);
					} catch (Exception ex) {
					}
				}
			});

			ImageView dates = (ImageView) view
					.findViewById(R.id.dashboard_fab_dates);
			dates.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						mListener.onFragmentInteraction(35);
					} catch (Exception ex) {
					}
				}
			});

			viewswitcher = (AdapterViewFlipper) view
					.findViewById(R.id.destacado_layout_switcher);

			// Featured items are fetched only when no fetch task exists on MainActivity and
			// LogicManager reports that secondary work may run now.
			if (MainActivity.taskgetDestacados == null
					&& LogicManager.isMomentToSecundaryTask()) {
				MainActivity.taskgetDestacados = new GetDestacados();
				MainActivity.taskgetDestacados
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								context);
			}

			// The whole dashboard fades in each time its view is created.
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_in);
			view.startAnimation(animation);

		} catch (Exception ex) {
			// Errors are written through FileServer under the fragment's name instead of being
			// shown to the user.
			FileServer.saveException("DashboardFragment", ex.toString(),
					context);
		}

		return view;
	}

	/**
	 * Copies the static counters and sync values into their views, showing a badge with its number
	 * only when its counter is positive.
	 */
	private void setValuesToDashboard() {

		try {
			// Each counter follows the same pattern: positive and view present sets text and
			// shows, any other value hides the badge.
			if (count_friend_on > 0) {
				if (friendscount != null) {
					friendscount.setText(String.valueOf(count_friend_on));
					friendscount.setVisibility(View.VISIBLE);
				}
			} else
				friendscount.setVisibility(View.GONE);

			if (count_friend_off > 0) {
				if (friendsoffcount != null) {
					friendsoffcount.setText(String.valueOf(count_friend_off));
					friendsoffcount.setVisibility(View.VISIBLE);
				}
			} else
				friendsoffcount.setVisibility(View.GONE);

			if (count_suggest > 0) {
				if (suggestcount != null) {
					suggestcount.setText(String.valueOf(count_suggest));
					suggestcount.setVisibility(View.VISIBLE);
				}
			} else
				suggestcount.setVisibility(View.GONE);

			if (count_invitation > 0) {
				if (suggestcount != null) {
					invitatecount.setText(String.valueOf(count_invitation));
					invitatecount.setVisibility(View.VISIBLE);
				}
			} else
				invitatecount.setVisibility(View.GONE);

			if (count_chat > 0) {
				if (chatscount != null) {
					chatscount.setText(String.valueOf(count_chat));
					chatscount.setVisibility(View.VISIBLE);
				}
			} else
				chatscount.setVisibility(View.GONE);

			if (count_wall > 0) {
				if (wallcount != null) {
					wallcount.setText(String.valueOf(count_wall));
					wallcount.setVisibility(View.VISIBLE);
				}
			} else
				wallcount.setVisibility(View.GONE);

			if (count_ads_market > 0) {
				if (marketcount != null) {
					marketcount.setText(String.valueOf(count_ads_market));
					marketcount.setVisibility(View.VISIBLE);
				}
			} else
				marketcount.setVisibility(View.GONE);

			if (count_ads_bussines > 0) {
				if (bussinescount != null) {
					bussinescount.setText(String.valueOf(count_ads_bussines));
					bussinescount.setVisibility(View.VISIBLE);
				}
			} else
				bussinescount.setVisibility(View.GONE);

			if (count_ads_events > 0) {
				if (eventcount != null) {
					eventcount.setText(String.valueOf(count_ads_events));
					eventcount.setVisibility(View.VISIBLE);
				}
			} else
				eventcount.setVisibility(View.GONE);

			if (count_ads_dates > 0) {
				if (datescount != null) {
					datescount.setText(String.valueOf(count_ads_dates));
					datescount.setVisibility(View.VISIBLE);
				}
			} else
				datescount.setVisibility(View.GONE);

			if (count_taxi > 0) {
				if (taxicount != null) {
					taxicount.setText(String.valueOf(count_taxi));
					taxicount.setVisibility(View.VISIBLE);
				}
			} else
				taxicount.setVisibility(View.GONE);

			if (count_travel > 0) {
				if (travelcount != null) {
					travelcount.setText(String.valueOf(count_travel));
					travelcount.setVisibility(View.VISIBLE);
				}
			} else
				travelcount.setVisibility(View.GONE);

			// The sync labels are written only when their views exist, so calling this before
			// onCreateView leaves them untouched.
			if (synclastdate != null)
				synclastdate.setText(lastupdate);

			// The pending count is prefixed to a localized label, so the text follows the device
			// language.
			if (syncpending != null) {
				syncpending
						.setText(pending
								+ " "
								+ getResources()
										.getString(R.string.app_pending));
			}

			if (syncconfig != null)
				syncconfig.setText(config);
		} catch (Exception ex) {
			// Any failure while filling the dashboard is shown to the user as a long toast with
			// the exception message.
			Toast.makeText(getActivity(), "ERROR: " + ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		try {
			if (context instanceof OnFragmentInteractionListener) {
				mListener = (OnFragmentInteractionListener) context;
			} else {
				throw new RuntimeException(context.toString()
						+ " must implement OnFragmentInteractionListener");
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Forcing a reload on the loader kept from onCreateLoader refreshes the message list every
	 * time the fragment returns to the foreground.
	 */
	@Override
	public void onResume() {
		try {
			if (cursorloader != null)
				cursorloader.forceLoad();
			super.onResume();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onDetach() {
		try {
			super.onDetach();
			// Clearing the static listener stops taps from reaching an activity that is no longer
			// attached.
			mListener = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Implemented by the host activity to receive the action code of whichever dashboard control
	 * was tapped.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(int action);
	}

	/**
	 * Creates the loader for every row of the messages provider, highest _id first, and keeps it
	 * in the static cursorloader so onResume can force a reload.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri = Messages.CONTENT_URI;
		// The user code is read from MainActivity into an argument array that is not passed to the
		// loader below.
		String mycode = MainActivity.getMyCode(context);
		String[] selectionArgs = new String[] { mycode, mycode };
		String sortOrder = ("_id DESC");

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		cursorloader = new CursorLoader(getActivity(), baseUri, null, null,
				null, sortOrder);

		return cursorloader;
	}

	/**
	 * Handing the new cursor to the adapter refreshes the list.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
