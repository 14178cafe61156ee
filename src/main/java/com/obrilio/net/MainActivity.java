/*
 * Hosts the app's main screen: a side drawer whose entries either swap a section fragment into the
 * content area or start another activity, chosen by a numeric section id kept in the static
 * positionFragment. onCreate sends users who are not registered to WellcomeActivity and users who
 * are not logged in to LoginActivity; otherwise it builds the drawer and shows the dashboard or
 * the restored section. While the screen is visible, a broadcast receiver reacts to sync
 * broadcasts by reloading the open section's list and restarting menu loading. A Handler calls
 * run() on a timer to start a background sync when the device is online. Many public static fields
 * hold UI references, counters and running tasks that other classes can read and replace.
 */
package com.obrilio.net;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obrilio.data.Contact;
import com.obrilio.data.Message;
import com.obrilio.db.FileServer;
import com.obrilio.logic.LogicManager;
import com.obrilio.logic.LogicSyncronizer;

/**
 * Acts as the Runnable that it posts to its own Handler for the periodic sync check. It is also
 * the dashboard's listener, so the dashboard can ask for a section by id through
 * onFragmentInteraction.
 */
public class MainActivity extends Activity implements Runnable, DashboardFragment.OnFragmentInteractionListener {

    /**
     * Public static text and attachment strings for a message. This class only initialises them to
     * empty.
     */
    public static String textMessage = "";
    public static String attachsMessage = "";

    /**
     * Bundle key under which onSaveInstanceState stores positionFragment and onCreate reads it
     * back.
     */
    static final String fragmentload = "fragmentload";

    private DrawerLayout drawerLayout;
    public static ListView drawerList;
    /**
     * Id of the current section, not a drawer row. In getFragment, 1 builds the dashboard, 10 to
     * 14 friend lists, 20 and 21 the messages and wall views, 30 to 35 ads lists and 40 to 48 taxi
     * and travel lists. The receiver uses these decades to choose which list to reload.
     */
    public static int positionFragment = 1;
    /**
     * Static, so once a registration check succeeds it is not repeated while the process lives.
     * Login, by contrast, is read again in both onCreate and onResume.
     */
    private static boolean register = false;
    private static boolean login = false;
    static public int typefriends = 0;

    private ActionBarDrawerToggle drawerToggle;
    private CharSequence titlemenu;
    private CharSequence titleapp;
    private DashboardFragment fragmentdashboard;
    private HistoryFragment fragmenthistory;
    private FriendsFragment fragmentfriends;
    private MessagesFragment fragmentmessages;
    private WallFragment fragmentwall;
    private AdsFragment fragmentads;
    private TaxiFragment fragmenttaxi;
    private MainFragment fragmentMain;

    /**
     * Count of pending sync work. Any value above zero makes onCreateOptionsMenu show the pending
     * icon on the sync item. The receiver reads its own local variable of the same name, not this
     * field.
     */
    public static int sync = 0;
    public static int notificationID = 1001;
    public static Message comment = null;


    //menu info
    public static String mycode = null;
    /**
     * Profile cached on first demand by getMyName. While it is null, the update check under menu
     * id 62 refuses to run.
     */
    public static Contact myprofile = null;
    /**
     * Badge counters kept as public statics; this class declares them but neither reads nor writes
     * them.
     */
    public static int countInvitate = 0;
    public static int countSendInvitate = 0;
    public static int countSuggest = 0;
    public static int countMycontactson = 0;
    public static int countMycontactsoff = 0;

    public static int myads = 0;
    public static int myadsfind = 0;

    public static int mytaxi = 0;
    public static int mytravel = 0;
    public static int mytravelpending = 0;

    /**
     * Sync menu item kept after onCreateOptionsMenu, so its icon can be swapped outside that
     * method.
     */
    public static MenuItem menusync = null;

    /**
     * When set, the next onResume clears it and rebuilds the current section.
     */
    public static boolean changemenu = false;
    public static MenuItem searchMenu = null;
    public static AdapterMenu adapterMenu = null;

    int i = 1;
    /**
     * Action bar captured by setupActionBar.
     */
    public static ActionBar bar = null;
    //receiver service
    private ReceiverService receiver;
    //Services
    public static SyncStart taskStart = null;
    /**
     * Each task field here is checked for null before a new task of that kind is started from this
     * class. While a field holds a reference, no second task of that kind is started here. Being
     * static, the references outlive any single activity instance.
     */
    public static SyncContacts tasksyncInternetContacts = null;
    public static SyncUploadMails tasksyncUploadsMails = null;
    public static SyncDownloadMails tasksyncDownloadMails = null;
    /**
     * Reset to null in onCreate, then started by onResume or the receiver whenever it is null.
     * run() treats a non-null value as a reason not to start a sync.
     */
    public static GetMenu taskMenu = null;
    public static GetChats taskChats = null;
    public static SyncMessageUpload tasksyncInternetUploadMessages = null;
    public static SyncMessageDownload tasksyncInternetDownloadMessages = null;
    public static SyncTravelsDownload tasksyncTravelsDownload = null;
    public static SyncDestacadosDownload tasksyncDestacadosDownload = null;
    public static SyncUpdateLastVersion tasksyncUpdateLastVersion = null;
    //getTask
    public static GetMyPhoneContactList taskGetContacts = null;
    public static GetDestacados taskgetDestacados = null;
    //notify
    public static NotificationManager notificadorShow;
    public static NotificationCompat.Builder builder;

    /**
     * Whether the account was registered by mail, read once in onCreate; this class does not read
     * it again.
     */
    boolean registermail;

    /**
     * Created lazily in onResume and used only to post this activity as a Runnable.
     */
    private Handler handler;
    int repeatrefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checks the account state before any layout exists. Both redirect paths finish this
        // activity, which leaves the drawer fields and drawerToggle null. Only a logged-in user
        // gets the layout, the drawer and the first section. Any exception is written through
        // FileServer.saveException instead of crashing.
        super.onCreate(savedInstanceState);

        try {
            if (!register)
                register = LogicManager.isRegister(getApplicationContext());
            if (register) {
                login = LogicManager.isLogin(getApplicationContext());
                if (login) {
                    setContentView(R.layout.activity_main);
                    setupActionBar();
                    taskMenu = null;

                    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawerList = (ListView) findViewById(R.id.menu_lateral);

                    // getInt returns 0 when the key is absent, and onSaveInstanceState never
                    // stores 0. For example, a bundle without the key restores 0, and
                    // getFragment's default branch turns 0 into a friends list with type 1.
                    if (savedInstanceState != null) {
                        positionFragment = savedInstanceState.getInt(fragmentload);
                    } else
                        positionFragment = 1;
                    // Passing null as the menu makes the id double as the drawer row to highlight.
                    loadFragment(null, positionFragment);

                    //Event menu lateral
                    drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each drawer row carries a data.MenuItem tag stored under the layout id
                        // key. The tag's icon string holds the section id that loadFragment
                        // parses.
                        com.obrilio.data.MenuItem tag = (com.obrilio.data.MenuItem) view.getTag(R.layout.activity_main);
                        // type 2 is a separator entry
                        if (tag.type != 2)
                            loadFragment(tag, position);
                        }

                    });

                    // ActionBarDrawableToggle events
                    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                            R.drawable.menu_icon, R.string.drawer_open, R.string.drawer_close) {

                        // Invalidating the options menu on open and on close makes
                        // onCreateOptionsMenu run again, which refreshes the sync icon from the
                        // sync counter.
                        public void onDrawerClosed(View view) {
                            ActivityCompat.invalidateOptionsMenu(MainActivity.this);
                        }

                        public void onDrawerOpened(View view) {
                            ActivityCompat.invalidateOptionsMenu(MainActivity.this);
                        }
                    };
                    // Registering the toggle as the drawer listener keeps the home icon in step
                    // with the drawer's open state.
                    drawerLayout.setDrawerListener(drawerToggle);
                    registermail = LogicManager.isRegisterByMail(this);
                    LogicManager.beginActivity(this);

                } else {
                    //go to login
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(this, WellcomeActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            FileServer.saveException("MainActivity-onCretate", e.toString(), this);
        }
    }


    @Override
    protected void onResume() {
        // Runs on each return to the foreground, so a logout saved while the screen was hidden
        // sends the user to LoginActivity here.
        super.onResume();
        try {
            login = LogicManager.isLogin(getApplicationContext());
            if (!login) {
                //go to login
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                //click notification
                int f = getIntent().getIntExtra("fragment", 0);
                if (f > 0) {
                    positionFragment = f;
                    loadFragment(null, positionFragment);
                }

                int idnotification = getIntent().getIntExtra("idnotification", 0);
                if (idnotification > 0) {
                    //cancelacion notification
                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(idnotification);
                }//click notification


                // The receiver is registered on a resume that follows onStop (or the first one) and
                // unregistered in onStop, so sync broadcasts only update the UI while the activity
                // is visible, and a resume after a mere pause keeps the one already registered.
                IntentFilter filter = new IntentFilter("com.obrilio.service.syncronize");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                if (receiver == null) {
                    receiver = new ReceiverService();
                    registerReceiver(receiver, filter);
                }
                //fill main fragment
                getActionBar().setSubtitle(getMyName());
                // A new menu task starts only when none is referenced; the activity itself is
                // passed as the task argument.
                if (taskMenu == null) {
                    taskMenu = new GetMenu();
                    taskMenu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
                }

                // The flag is cleared before reloading, so one request causes exactly one rebuild.
                if (changemenu) {
                    changemenu = false;
                    loadFragment(null, positionFragment);
                }

                if (handler == null)
                    handler = new Handler();
                // The first periodic check runs after one second. Afterwards run() reschedules
                // itself every 20 seconds. A check still pending from before a pause is dropped
                // first, so only one chain runs.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 1000);
            }
        } catch (Exception e) {
            FileServer.saveException("MainActivity-onResume", e.toString(), this);
        }
    }

    /**
     * Queries the database only while the cache is null. A missing profile is therefore looked up
     * again on every call until one is found.
     */
    private String getMyName() {
        if (myprofile == null) {
            myprofile = LogicManager.GetMyProfileDatabase(this);
        }
        return (myprofile != null) ? myprofile.getShowName() : "Usuario no encontrado";
    }

    @Override
    protected void onStop() {
        // Stops the periodic chain and drops the receiver, so neither runs while the screen is
        // hidden. Setting receiver to null is what lets the next onResume register it again.
        // Errors are ignored so that super.onStop() is always reached.
        try {
            handler.removeCallbacks(this);
            if (receiver != null)
                unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
        }
        super.onStop();
    }


    //ActionBar

    private void setupActionBar() {
        // Stores the action bar in the static bar and enables the home button that the drawer
        // toggle handles. It then paints the default background, which getFragment later recolours
        // per section.
        bar = getActionBar();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_red));
    }

    private void hideSoftKeyboard(View view) {
        // Hides the soft keyboard for the window that holds the given view; flag 0 adds no extra
        // conditions.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showSoftKeyboard(View view) {
        // Shows the keyboard only if the view accepted focus, because SHOW_IMPLICIT acts on the
        // focused view.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }


    //loadFragmento

    public void loadFragment(com.obrilio.data.MenuItem menu, int positionmenu) {
        // Takes the section from the drawer tag when one is given, otherwise from positionmenu.
        // Example: a tag whose icon is "20" sets positionFragment to 20, and the default branch
        // then shows a MessagesFragment. A non-numeric icon throws NumberFormatException before
        // the assignment; it is logged, and the screen and positionFragment stay unchanged.
        try {
            if (menu != null)
                positionFragment = Integer.parseInt(menu.icon);//id
            else
                positionFragment = positionmenu;


            // positionFragment is assigned before this switch, so it also keeps ids of entries
            // that only start an activity. A later onBackPressed or state restore acts on that id.
            // Entries that start an activity leave the drawer as it is; only the default branch
            // closes it.
            switch (positionFragment) {
                case 23:
                    // Entries that open another activity set FLAG_ACTIVITY_NEW_TASK and pass
                    // menu=1 to the started activity.
                    Intent channelintent = new Intent(this, CanalActivity.class);
                    channelintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    channelintent.putExtra("menu", 1);
                    startActivity(channelintent);
                    break;

                case 3:
                    Intent favoriteintent = new Intent(this, FavoriteActivity.class);
                    favoriteintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    favoriteintent.putExtra("menu", 1);
                    startActivity(favoriteintent);
                    break;

                case 64:
                    Intent configintent = new Intent(this, ConfigActivity.class);
                    configintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    configintent.putExtra("menu", 1);
                    startActivity(configintent);
                    break;

                case 57:
                    Intent rechargeintent = new Intent(this, RechargeActivity.class);
                    rechargeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    rechargeintent.putExtra("menu", 1);
                    startActivity(rechargeintent);
                    break;

                case 54:
                    // Logout. The activity finishes first, then login is saved as false, so
                    // onCreate and onResume redirect to login on the next start. Finally
                    // LoginActivity is opened.
                    finish();
                    LogicManager.saveLogin(this, false);
                    Intent intentlogin = new Intent(this, LoginActivity.class);
                    intentlogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentlogin.putExtra("menu", 1);
                    startActivity(intentlogin);
                    break;

                case 56:
                    // Sharing goes through the system chooser, with subject and text taken from
                    // string resources.
                    Intent shareintent = new Intent();
                    shareintent.setAction(Intent.ACTION_SEND);
                    shareintent.setType("text/plain");
                    shareintent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_share_subject));
                    shareintent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_text));
                    startActivity(Intent.createChooser(shareintent, getString(R.string.app_share)));
                    break;

                case 53:
                    Intent helpintent = new Intent(this, HelpActivity.class);
                    helpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    helpintent.putExtra("menu", 1);
                    startActivity(helpintent);
                    break;

                case 61:
                    Intent aboutintent = new Intent(this, AboutActivity.class);
                    aboutintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    aboutintent.putExtra("menu", 1);
                    startActivity(aboutintent);
                    break;

                case 51:
                    Intent exportintent = new Intent(this, ExportActivity.class);
                    exportintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    exportintent.putExtra("menu", 1);
                    startActivity(exportintent);
                    break;

                case 52:
                    Intent changepwdintent = new Intent(this, ChangePwdActivity.class);
                    changepwdintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    changepwdintent.putExtra("menu", 1);
                    startActivity(changepwdintent);
                    break;

                case 62:
                    // The update check needs a loaded profile, a connection, and no update task
                    // already referenced. From Honeycomb on it runs on the thread-pool executor,
                    // before that with plain execute; both pass the context and true.
                    if (myprofile != null) {
                        Context context = getBaseContext();
                        if (LogicSyncronizer.IsConnected(context)) {
                            if (tasksyncUpdateLastVersion == null) {
                                Toast.makeText(context, "Revisando actualizaci\u00f3n de obrilio", Toast.LENGTH_SHORT).show();
                                tasksyncUpdateLastVersion = new SyncUpdateLastVersion();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    tasksyncUpdateLastVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, true);
                                else
                                    tasksyncUpdateLastVersion.execute(context, true);
                            }
                        } else
                            Toast.makeText(context, "No tienes conexi\u00f3n a internet para actualizar obrilio", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getBaseContext(), "Debes registrarte para actualizar la app", Toast.LENGTH_SHORT).show();
                    break;

                case 63:
                    //Steps to sendMessage message
                    Intent intentsupport = new Intent(getBaseContext(), MessageActivity.class);
                    intentsupport.putExtra("mailcontact", "support@helpdesk.example");
                    intentsupport.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentsupport);
                    break;

                case 50:
                    // Unlike the other activity entries, SyncActivity is started without
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intentsync = new Intent(this, SyncActivity.class);
                    intentsync.putExtra("menu", 1);
                    startActivity(intentsync);
                    break;

                default:
                    // Every other id becomes a fragment, and getFragment also sets the bar title,
                    // subtitle and colour. Each change is added to the back stack, so every
                    // section switch adds one entry that onBackPressed pops. If getFragment
                    // returns null after an exception, replace throws and the catch below logs it.
                    Fragment newfragment = getFragment(positionFragment);
                    // update the main content by replacing fragments
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_layout, newfragment).addToBackStack(null).commit();

                    //set de icon
                    if (drawerList != null)
                        drawerList.setItemChecked(positionmenu, true);

                    drawerLayout.closeDrawer(drawerList);
                    break;
            }

        } catch (Exception e) {
            FileServer.saveException("MainActivity-loadFragment", e.toString(), this);
        }
    }


    protected Fragment getFragment(int position) {
        // The dashboard and history instances are created once and then reused. Every other id
        // builds a new fragment and sets its public type field (and, for taxi, main) before
        // returning it. Unknown ids fall back to a friends list with type 1 and the title
        // menu_friends. On exception the method logs and returns whatever it had assigned so far,
        // possibly null.
        Fragment newfragment = null;
        try {
            switch (position) {
                case 1:
                    if (fragmentdashboard == null)
                        this.fragmentdashboard = new DashboardFragment();
                    this.titlemenu = getString(R.string.menu_main);
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.red_dark));
                    getActionBar().setSubtitle(getMyName());
                    newfragment = this.fragmentdashboard;
                    break;
                case 2:

                    if (fragmenthistory == null)
                        this.fragmenthistory = new HistoryFragment();
                    this.titlemenu = getString(R.string.menu_history);
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setSubtitle(getMyName());
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.red_dark));
                    newfragment = this.fragmenthistory;
                    break;
                // Ids 10 to 14 share FriendsFragment and differ only in subtitle and type value:
                // 1, 8, 2, 3 and 5 in that order.
                case 10:
                    this.fragmentfriends = new FriendsFragment();
                    fragmentfriends.type = 1;
                    titlemenu = getString(R.string.menu_friends_sep);
                    getActionBar().setSubtitle(getString(R.string.menu_friends));
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.red_dark));
                    newfragment = this.fragmentfriends;
                    break;
                case 11:
                    this.fragmentfriends = new FriendsFragment();
                    fragmentfriends.type = 8;
                    titlemenu = getString(R.string.menu_friends_sep);
                    getActionBar().setSubtitle(getString(R.string.menu_local));
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.red_dark));
                    newfragment = this.fragmentfriends;
                    break;
                case 12:
                    this.fragmentfriends = new FriendsFragment();
                    fragmentfriends.type = 2;
                    titlemenu = getString(R.string.menu_friends_sep);
                    getActionBar().setSubtitle(getString(R.string.menu_invitate));
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.red_dark));
                    newfragment = this.fragmentfriends;
                    break;
                case 13:
                    this.fragmentfriends = new FriendsFragment();
                    fragmentfriends.type = 3;
                    titlemenu = getString(R.string.menu_friends_sep);
                    getActionBar().setSubtitle(getString(R.string.menu_suggest));
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.red_dark));
                    newfragment = this.fragmentfriends;
                    break;
                case 14:
                    this.fragmentfriends = new FriendsFragment();
                    fragmentfriends.type = 5;
                    titlemenu = getString(R.string.menu_friends_sep);
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setSubtitle(getString(R.string.menu_invitate_send));
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.red_dark));
                    newfragment = this.fragmentfriends;
                    break;
                case 20:
                    this.fragmentmessages = new MessagesFragment();
                    titlemenu = getString(R.string.menu_message_sep);
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setSubtitle(getString(R.string.menu_chats));
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.red_dark));
                    newfragment = this.fragmentmessages;
                    break;
                case 21:
                    this.fragmentwall = new WallFragment();
                    titlemenu = getString(R.string.menu_message_sep);
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setSubtitle(getString(R.string.menu_wall));
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.red_dark));
                    newfragment = this.fragmentwall;
                    break;
                // Ids 30 and 32 build the same ads list with type 11, and 31 and 33 both use type
                // 12. Id 31 sets a literal title and no subtitle, so the subtitle from the
                // previous section stays.
                case 30:
                    this.fragmentads = new AdsFragment();
                    fragmentads.type = 11;
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.green700));
                    titlemenu = getString(R.string.menu_ads_sep);
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setSubtitle(getString(R.string.menu_ads_market));
                    newfragment = this.fragmentads;
                    break;
                case 31:
                    this.fragmentads = new AdsFragment();
                    fragmentads.type = 12;
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.green700));
                    titlemenu = "Mis busquedas";
                    getActionBar().setTitle(titlemenu);
                    newfragment = this.fragmentads;
                    break;
                case 32:
                    this.fragmentads = new AdsFragment();
                    fragmentads.type = 11;
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.green700));
                    titlemenu = getString(R.string.menu_ads_sep);
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setSubtitle(getString(R.string.menu_ads_market));
                    newfragment = this.fragmentads;
                    break;
                case 33:
                    this.fragmentads = new AdsFragment();
                    fragmentads.type = 12;
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.green700));
                    titlemenu = getString(R.string.menu_ads_sep);
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setSubtitle(getString(R.string.menu_ads_bussines));
                    newfragment = this.fragmentads;
                    break;
                case 34:
                    this.fragmentads = new AdsFragment();
                    fragmentads.type = 13;
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.green700));
                    titlemenu = getString(R.string.menu_ads_sep);
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setSubtitle(getString(R.string.menu_ads_event));
                    newfragment = this.fragmentads;
                    break;
                case 35:
                    this.fragmentads = new AdsFragment();
                    fragmentads.type = 14;
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.green700));
                    titlemenu = getString(R.string.menu_ads_sep);
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setSubtitle(getString(R.string.menu_ads_dates));
                    newfragment = this.fragmentads;
                    break;
                // Ids titled menu_taxi (40 and 42 to 45) set main to 7, and ids titled menu_travel
                // (41 and 46 to 48) set main to 8. The type value differs per id, from 7 at id 40
                // up to 20 at id 48.
                case 40:
                    this.fragmenttaxi = new TaxiFragment();
                    titlemenu = getString(R.string.menu_taxi);
                    getActionBar().setSubtitle(getString(R.string.menu_taximy));
                    this.fragmenttaxi.type = 7;
                    fragmenttaxi.main = 7;
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.deeporange500));
                    newfragment = this.fragmenttaxi;
                    break;
                case 41:
                    this.fragmenttaxi = new TaxiFragment();
                    titlemenu = getString(R.string.menu_travel);
                    getActionBar().setSubtitle(getString(R.string.menu_travel_new));
                    this.fragmenttaxi.type = 8;
                    fragmenttaxi.main = 8;
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.deeporange500));
                    newfragment = this.fragmenttaxi;
                    break;
                case 42:
                    this.fragmenttaxi = new TaxiFragment();
                    titlemenu = getString(R.string.menu_taxi);
                    getActionBar().setSubtitle(getString(R.string.menu_travel_pending));
                    this.fragmenttaxi.type = 9;
                    fragmenttaxi.main = 7;
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.deeporange500));
                    newfragment = this.fragmenttaxi;
                    break;
                case 43:
                    this.fragmenttaxi = new TaxiFragment();
                    fragmenttaxi.type = 15;
                    fragmenttaxi.main = 7;
                    titlemenu = getString(R.string.menu_taxi);
                    getActionBar().setSubtitle(getString(R.string.menu_travel_offer));
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.deeporange500));
                    newfragment = this.fragmenttaxi;
                    break;
                case 44:
                    this.fragmenttaxi = new TaxiFragment();
                    fragmenttaxi.type = 16;
                    fragmenttaxi.main = 7;
                    titlemenu = getString(R.string.menu_taxi);
                    getActionBar().setSubtitle(getString(R.string.menu_travel_agend));
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.deeporange500));
                    newfragment = this.fragmenttaxi;
                    break;
                case 45:
                    this.fragmenttaxi = new TaxiFragment();
                    fragmenttaxi.type = 17;
                    fragmenttaxi.main = 7;
                    titlemenu = getString(R.string.menu_taxi);
                    getActionBar().setSubtitle(getString(R.string.menu_travel_finish));
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.deeporange500));
                    newfragment = this.fragmenttaxi;
                    break;
                case 46:
                    this.fragmenttaxi = new TaxiFragment();
                    fragmenttaxi.type = 18;
                    fragmenttaxi.main = 8;
                    titlemenu = getString(R.string.menu_travel);
                    getActionBar().setSubtitle(getString(R.string.menu_travel_offer));
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.deeporange500));
                    newfragment = this.fragmenttaxi;
                    break;
                case 47:
                    this.fragmenttaxi = new TaxiFragment();
                    fragmenttaxi.main = 8;
                    fragmenttaxi.type = 19;
                    titlemenu = getString(R.string.menu_travel);
                    getActionBar().setSubtitle(getString(R.string.menu_travel_agend));
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.deeporange500));
                    newfragment = this.fragmenttaxi;
                    break;
                case 48:
                    this.fragmenttaxi = new TaxiFragment();
                    fragmenttaxi.main = 8;
                    fragmenttaxi.type = 20;
                    titlemenu = getString(R.string.menu_travel);
                    getActionBar().setSubtitle(getString(R.string.menu_travel_finish));
                    getActionBar().setTitle(titlemenu);
                    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.deeporange500));
                    newfragment = this.fragmenttaxi;
                    break;
                default:
                    this.fragmentfriends = new FriendsFragment();
                    fragmentfriends.type = 1;
                    titlemenu = getString(R.string.menu_friends);
                    getActionBar().setTitle(titlemenu);
                    newfragment = this.fragmentfriends;
                    break;
            }
        } catch (Exception e) {
            FileServer.saveException("MainActivity-getFragment", e.toString(), this);
        }
        return newfragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.main, menu);

            menusync = menu.findItem(R.id.main_sync);
            if (sync > 0)
                menusync.setIcon(getResources().getDrawable(R.drawable.sync_pending));
            else
                menusync.setIcon(getResources().getDrawable(R.drawable.sync_white));

        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle sees the item first, so the home button opens or closes the drawer. A
        // manual sync starts only when online and when no SyncStart is referenced. It shows the
        // dashboard's progress view if that view exists, or a toast otherwise. Exceptions are
        // shown as a long toast with their message.
        boolean value = true;
        try {
            int id = item.getItemId();
            if (drawerToggle.onOptionsItemSelected(item))
                return true;

            switch (id) {
                case R.id.main_sync:
                    if (LogicSyncronizer.IsConnected(this)) {
                        if (taskStart == null) {
                            if (DashboardFragment.updateProgress != null) {
                                DashboardFragment.updateProgress.setVisibility(View.VISIBLE);
                            } else
                                Toast.makeText(this, "Iniciando sincronizaci\u00f3n...", Toast.LENGTH_SHORT).show();
                            taskStart = new SyncStart();
                            taskStart.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, true);
                        }
                    } else
                        Toast.makeText(this, "Enciende los datos moviles o conectate a una Wifi", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.main_canal:
                    Intent intent = new Intent(this, CanalActivity.class);
                    startActivity(intent);
                    break;
                default:
                    value = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(this, "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return value;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exceptions from the superclass are swallowed, and true is returned in that case.
        boolean value = true;
        try {
            value = super.onPrepareOptionsMenu(menu);
        } catch (Exception e) {
        }
        return value;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // drawerToggle is null when onCreate redirected instead of building the screen. The catch
        // here, as in onConfigurationChanged, absorbs the resulting exception.
        try {
            super.onPostCreate(savedInstanceState);
            // Sync the toggle state after onRestoreInstanceState has occurred
            drawerToggle.syncState();
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Pass any configuration change to the drawer toggle
            drawerToggle.onConfigurationChanged(newConfig);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() first pops one fragment back stack entry. Then any section other
        // than the dashboard reloads the dashboard, which pushes a new entry, while on the
        // dashboard the activity finishes. Any exception also finishes it.
        try {
            super.onBackPressed();
            if (positionFragment != 1)
                loadFragment(null, 1);
            else
                finish();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // 0 is never saved, so the unsaved case and onCreate's getInt default of 0 lead to the
            // same result.
            if (positionFragment != 0)
                outState.putInt(fragmentload, positionFragment);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the user's code once per process and caches it. A null result leaves the cache empty,
     * so the next call asks again.
     */
    public static String getMyCode(Context context) {
        if (mycode == null) {
            mycode = LogicManager.GetMyCode(context);
        }
        return mycode;
    }


    //clase para recibir los mensajes
    public class ReceiverService extends BroadcastReceiver {
        /**
         * Handles the sync broadcast registered in onResume. The extra syncupdate set to 1 shows
         * the dashboard progress and hides the offline view; 2 hides the progress. A nonzero
         * destiny names the section that received data. The local sync shadows the activity's
         * static field, which stays unchanged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int sync = intent.getIntExtra("syncupdate", 0);
                if (sync == 1) {
                    if (DashboardFragment.updateProgress != null) {
                        DashboardFragment.updateProgress.setVisibility(View.VISIBLE);
                    }
                    if (DashboardFragment.notinternet != null) {
                        DashboardFragment.notinternet.setVisibility(View.GONE);
                    }
                } else if (sync == 2) {
                    if (DashboardFragment.updateProgress != null)
                        DashboardFragment.updateProgress.setVisibility(View.GONE);
                }
                int pos = intent.getIntExtra("destiny", 0);//destino
                //cancelacion
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                int idnot = intent.getIntExtra("idnotification", 0);
                // When a destination is given, its notification is cancelled only if the user is
                // already on that section. The dashboard loader always reloads, plus the loader
                // for the decade containing positionFragment: 12 reloads FriendsFragment and 35
                // reloads AdsFragment, for example. Then the menu task is restarted if none is
                // referenced.
                if (pos != 0) {
                    if (pos == positionFragment) {
                        mNotificationManager.cancel(idnot);
                    }

                    if (DashboardFragment.cursorloader != null)
                        DashboardFragment.cursorloader.forceLoad();
                    if (positionFragment >= 10 && positionFragment < 20) {//Friends
                        if (FriendsFragment.cursorLoader != null)
                            FriendsFragment.cursorLoader.forceLoad();
                    } else if (positionFragment >= 20 && positionFragment < 30) {
                        if (MessagesFragment.cursorloader != null)
                            MessagesFragment.cursorloader.forceLoad();
                    } else if (positionFragment >= 30 && positionFragment < 40) {
                        if (AdsFragment.cursorLoader != null)
                            AdsFragment.cursorLoader.forceLoad();
                    } else if (positionFragment >= 40 && positionFragment < 50) {
                        if (TaxiFragment.cursorLoader != null)
                            TaxiFragment.cursorLoader.forceLoad();
                    }

                    if (taskMenu == null) {
                        taskMenu = new GetMenu();
                        taskMenu.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                    }
                }
            } catch (Exception e) {
                FileServer.saveException("MainActivity-receiveService", e.toString(), context);
            }
        }
    }


    @Override
    public void onFragmentInteraction(int idfragment) {
        // Dashboard callback. Passing null as the menu treats idfragment as both the section id
        // and the drawer row.
        loadFragment(null, idfragment);
    }

    @Override
    public void run() {
        // A sync starts only when no menu task is referenced, the device is online and no
        // SyncStart is referenced. When offline, or whenever a menu task is referenced, the check
        // shows the offline view and hides the progress instead.
        Context context = getApplicationContext();
        if (taskMenu == null) {
            if (LogicSyncronizer.IsConnected(context)) {
                if (DashboardFragment.notinternet != null) {
                    DashboardFragment.notinternet.setVisibility(View.GONE);
                }
                if (taskStart == null) {
                    taskStart = new SyncStart();
                    taskStart.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this, true);
                }
            } else {
                if (DashboardFragment.notinternet != null) {
                    DashboardFragment.notinternet.setVisibility(View.VISIBLE);
                }

                if (DashboardFragment.updateProgress != null)
                    DashboardFragment.updateProgress.setVisibility(View.GONE);
            }
        } else {
            if (DashboardFragment.notinternet != null) {
                DashboardFragment.notinternet.setVisibility(View.VISIBLE);
            }

            if (DashboardFragment.updateProgress != null)
                DashboardFragment.updateProgress.setVisibility(View.GONE);
        }

        // Rescheduled unconditionally, so the chain continues until onStop removes it.
        handler.postDelayed(this, 20000);
    }


}
