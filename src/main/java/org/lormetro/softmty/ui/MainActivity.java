/*
 * Hosts one event's main screen: a navigation drawer, a pager fragment, and the refresh of the
 * event's data. onCreate reads the event id and name from the launch extras, adds the pager
 * fragment under a fixed tag and posts a silent refresh. refresh shows a blocking progress dialog,
 * disables the tabs and runs the data loaders. A manual refresh runs the event-data loader, which
 * on success chains to the others-data loader; a silent refresh goes straight to the others-data
 * loader. When the others-data loader finishes, the dialog and animation stop, the pager pages are
 * told to reload, and six cursor loaders decide which drawer items are visible. Callbacks from the
 * list fragments and adapters are forwarded to the pager fragment, which is looked up by its tag
 * each time.
 */
package org.lormetro.softmty.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.lormetro.softmty.R;
import org.lormetro.softmty.TrackingApp;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.SessionCursorAdapter;
import org.lormetro.softmty.data.adapter.SessionLiveBaseAdapter;
import org.lormetro.softmty.data.adapter.SpeakerCursorAdapter;
import org.lormetro.softmty.data.loaders.BaseDataLoader;
import org.lormetro.softmty.data.loaders.EventDataLoader;
import org.lormetro.softmty.data.loaders.OthersDataLoader;
import org.lormetro.softmty.fragment.EventtoPagerFragment;
import org.lormetro.softmty.fragment.SessionDetailsFragment;
import org.lormetro.softmty.fragment.WebFragment;
import org.lormetro.softmty.fragment.dialog.SendTweetDialogFragment;
import org.lormetro.softmty.fragment.list.SessionLiveListFragment;
import org.lormetro.softmty.fragment.list.SpeakersListFragment;
import org.lormetro.softmty.fragment.pager.QuestionFragment;
import org.lormetro.softmty.util.Utils;
import org.lormetro.softmty.widget.Toolbar;

/**
 * Activity that handles navigation between sections of the app
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        SessionCursorAdapter.OnSessionSelectedListener, SessionLiveBaseAdapter.OnSessionLiveSelectedListener,
        SpeakersListFragment.OnSpeakerSelectedListener, SpeakerCursorAdapter.OnSocialClickListener,
        SessionDetailsFragment.OnSessionDetailButtonClickListener, QuestionFragment.OnAnswerSelectedListener,
        LoaderManager.LoaderCallbacks<BaseDataLoader.Register> {

    /**
     * Delay before a selected drawer item is acted on, so the drawer's closing animation can run
     * before another screen starts.
     */
    private static final long DRAWER_CLOSE_DELAY_MS = 250;
    /**
     * Created while the activity is constructed on the main thread, so its delayed runnables run
     * on the UI thread.
     */
    private final Handler mDrawerActionHandler = new Handler();
    /**
     * Holds only the startup silent refresh, so onDestroy can clear it without touching the drawer
     * handler.
     */
    private final Handler mRefreshHandler = new Handler();

    /**
     * Bundle key under which onSaveInstanceState stores mNavItemId and onCreate reads it back.
     */
    private static final String KEY_NAVIGATION_ITEM_ID = "navigation_item_id";

    /**
     * Every method that forwards work to the pager fragment finds it by this tag, so it must match
     * the tag used when the fragment is added in onCreate.
     */
    private static final String FRAG_TAG_EVENTTO_PAGER  = "eventto_pager_fragment";
    /**
     * Shared tag for web fragments stacked over the pager; onBackPressed checks for a fragment
     * with this tag first and pops the back stack instead of handling pager pages.
     */
    public static final String FRAG_TAG_SOCIAL = "social_fragment";

    /**
     * onResume looks the tweet dialog up by this tag to complete the Twitter login, so the dialog
     * must be shown with it.
     */
    public static final String POST_TWEET_DIALOG_FRAGMENT = "post_tweet_dialog_fragment";
    /**
     * Used both as the local broadcast action and as the boolean extra key inside that broadcast.
     */
    public static final String KEY_FINISHED_DOWNLOADING_IMAGES = "finished_downloading_images";
    /**
     * Loader ids 0 to 7 are taken by the drawer cursor loaders, so these two ids must stay outside
     * that range or restartLoader would replace one loader with another.
     */
    private static final int LOADER_OTHERS_DATA = 8;
    private static final int LOADER_EVENT_DATA = 9;

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private BroadcastReceiver mImagesDownloadedReceiver;
    private BroadcastReceiver mUpdateCommentsReceiver;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Launch extras; navigate copies them into every intent it builds and throws if they are null,
     * so this activity must be started with extras.
     */
    private Bundle extras;
    private Context mContext;

    /**
     * Kept as a string and parsed where a number is needed: to a long for session fragments, to an
     * int for the event loader, and concatenated into the drawer loaders' selections.
     */
    private String mEventId;
    /**
     * Starts empty but is replaced by the "event_name" extra when extras exist, which can be null;
     * the title is only set when it is non-null.
     */
    private String mEventName = "";

    /**
     * Id of the last drawer item the user picked, saved across recreation.
     */
    private int mNavItemId;
    /**
     * Menu item whose action view carries the spinning refresh icon; null until the options menu
     * is first created.
     */
    private MenuItem refreshItem;
    private ProgressDialog mProgressDialog;
    private UpdateDataBroadcastReceiver mUpdateReceiverIcon;
    private IntentFilter mIntentFilterUpdateIcon;
    /**
     * True from the start of a refresh until stopLoadAnimation runs; while true, further refresh
     * calls do nothing.
     */
    private boolean isAlreadyRefreshing;
    /**
     * Set when a speaker detail is pushed so the next back press restores the event name as the
     * toolbar title.
     */
    private boolean isShowingSpeakerDetail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The application keeps a reference to this instance so that the static
        // UpdateDataBroadcastReceiver can reach it.
        mContext = this;
        TrackingApp application = (TrackingApp) getApplicationContext();
        application.mainActivity = this;

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // A fresh start selects the event item; a recreated activity restores the item saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            mNavItemId = R.id.navigation_event;
        } else {
            mNavItemId = savedInstanceState.getInt(KEY_NAVIGATION_ITEM_ID);
        }

        mNavigationView = (NavigationView) findViewById(R.id.navigation);
        if (mNavigationView == null) {
            throw new IllegalStateException("Layout requires a NavigationView " +
                    "with id 'nav_view'");
        }

        // Connecting NavigationView events with the object
        mNavigationView.setNavigationItemSelectedListener(this);

        // Selecting default option
        mNavigationView.getMenu().findItem(mNavItemId).setChecked(true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The event id and name from the extras are also stored through Utils as the last opened
        // event.
        extras = getIntent().getExtras();
        if (extras !=null) {
            mEventId = extras.getString("event_id");
            mEventName = extras.getString("event_name");
            Utils.setLastEventData(this, mEventId, mEventName);
        }

        if (toolbar != null && mEventName !=null) {
            setTitle(mEventName);
        }

        FragmentManager fm = getFragmentManager();
        // Only a fresh start adds the pager; after recreation the FragmentManager restores the
        // existing fragment under the same tag, and adding another would stack a second pager.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            EventtoPagerFragment mainPagerFragment = (EventtoPagerFragment) EventtoPagerFragment.newInstance(extras);
            ft.add(R.id.pager_fragment, mainPagerFragment, FRAG_TAG_EVENTTO_PAGER);
            ft.commit();
        }

        // First silent refresh one second after start. onDestroy drops it, and a recreated
        // activity posts its own.
        mRefreshHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refresh(true);
            }
        }, 1000);

        // The toggle links the toolbar's navigation icon to the drawer; syncState after setting
        // the listener makes the icon match whether the drawer is currently open.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.navigation_drawer_open,R.string.navigation_drawer_close
        );

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        // After recreation the restored item's screen is already open: it is not opened again,
        // and only the event item is checked again.
        navigate(savedInstanceState == null ? mNavItemId : R.id.navigation_event);

        // Registered with this filter in onResume and removed in onPause; its onReceive only stops
        // the refresh animation.
        mUpdateReceiverIcon = new UpdateDataBroadcastReceiver();
        mIntentFilterUpdateIcon = new IntentFilter("org.lormetro.komeeting.UPDATE_DATA");

        // Exactly one of the two market-visit items is shown, chosen by the broadcast's boolean
        // extra, which defaults to false.
        mImagesDownloadedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean finished = intent.getExtras().getBoolean(KEY_FINISHED_DOWNLOADING_IMAGES, false);
                mNavigationView.getMenu().findItem(R.id.navigation_market_visit_downloaded).setVisible(finished);
                mNavigationView.getMenu().findItem(R.id.navigation_market_visit_not_downloaded).setVisible(!finished);
            }
        };

        // A comments update only needs the session lists redrawn, not a full data reload.
        mUpdateCommentsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateCommentViews();
            }
        };

        // Sets the initial market-visit items from the stored flag, since a download-finished
        // broadcast may have been sent while no receiver was registered.
        boolean finished = Utils.getImagesDownloaded(this);
        mNavigationView.getMenu().findItem(R.id.navigation_market_visit_downloaded).setVisible(finished);
        mNavigationView.getMenu().findItem(R.id.navigation_market_visit_not_downloaded).setVisible(!finished);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate on every creation, so the other-events item is shown whatever the
        // menu resource declares.
        mNavigationView.getMenu().findItem(R.id.navigation_other_events).setVisible(true);
    }

    /**
     * Each handled id starts its own activity carrying the same extras. Any other id, such as the
     * event item, starts nothing, so calling this with the event item only re-checks it at the
     * end.
     */
    private void navigate(final int itemId) {
        if (extras == null) {
            throw new IllegalArgumentException("Extras can not be null");
        }

        Intent intent = new Intent();
        intent.putExtras(extras);
        switch (itemId) {
            case R.id.navigation_notifications:
                intent.setClass(this, NotificationsActivity.class);
                startActivity(intent);
                break;
            case R.id.navigation_itinerary:
                intent.setClass(this, ItineraryActivity.class);
                startActivity(intent);
                break;
            case R.id.navigation_emergency_numbers:
                intent.setClass(this, EmergencyNumbersActivity.class);
                startActivity(intent);
                break;
            case R.id.navigation_sponsors:
                intent.setClass(this, SponsorsActivity.class);
                startActivity(intent);
                break;
            case R.id.navigation_points_interest:
                intent.setClass(this, PointsInterestActivity.class);
                startActivity(intent);
                break;
            case R.id.navigation_documents:
                intent.setClass(this, DocumentsActivity.class);
                startActivity(intent);
                break;
            case R.id.navigation_market_visit_not_downloaded:
            case R.id.navigation_market_visit_downloaded:
                intent.setClass(this, MarketVisitTeamsActivity.class);
                startActivity(intent);
                break;
            case R.id.navigation_other_events:
                intent.setClass(this, EventsActivity.class);
                // This activity is finished before the events list starts, so the list replaces it
                // instead of opening on top of it.
                finish();
                startActivity(intent);
                break;
        }

        // The event item is checked again because every other item opens a separate screen, while
        // this activity itself shows the event.
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.getMenu().findItem(R.id.navigation_event).setChecked(true);
    }

    /**
     * Restarts the drawer cursor loaders with ids 0 to 5; the flights loader then chains hotels
     * (6) and transportation (7). forceLoad makes each query run immediately, and each loader's
     * onLoadFinished shows or hides one drawer item.
     */
    private void setNavDrawerElementsVisible() {
        getLoaderManager().restartLoader(0, null, mAttachmentsLoader).forceLoad();
        getLoaderManager().restartLoader(1, null, mPlacesLoader).forceLoad();
        getLoaderManager().restartLoader(2, null, mEmergencyNumbersLoader).forceLoad();
        getLoaderManager().restartLoader(3, null, mSponsorsLoader).forceLoad();
        getLoaderManager().restartLoader(4, null, mFlightsLoader).forceLoad();
        getLoaderManager().restartLoader(5, null, mMarketVisitLoader).forceLoad();
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        // The chosen id is remembered for saving state, but the checked item is reset to the event
        // item because the chosen screen opens as a separate activity.
        mNavItemId = menuItem.getItemId();
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.getMenu().findItem(R.id.navigation_event).setChecked(true);

        // Let the drawer close before navigating
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // The item id is read when the runnable runs, after the delay, and is then used to pick
        // the screen to open.
        mDrawerActionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigate(menuItem.getItemId());
            }
        }, DRAWER_CLOSE_DELAY_MS);
        return true;
    }

    /**
     * Projections used only to test whether an event has any rows in each table; each selects the
     * row id and one id column, and no column is read by index.
     */
    private interface Query {
        String[] ATTACHMENTS_PROJECTION = new String[]{
                "document._id", // 0
                "id_arc", // 1
        };

        String[] PLACES_PROJECTION = new String[]{
                "points_interest._id", // 0
                "lugar_interes_id", // 1
        };

        String[] EMERGENCY_PROJECTION = new String[]{
                "emergency_numbers._id", // 0
                "contacto_emergencia_id", // 1
        };

        String[] MARKET_VISIT_PROJECTION = new String[]{
                "visit_group._id", // 0
                "group_id", // 1
        };

        String[] SPONSORS_PROJECTION = new String[]{
                "sponsor._id", // 0
                "pat_id", // 1
        };

        String[] FLIGHTS_PROJECTION = new String[]{
                "flight._id", // 0
                "fk_event_id", // 1
        };

        String[] HOTELS_PROJECTION = new String[]{
                "hotel._id", // 0
                "fk_event_id", // 1
        };

        String[] TRANS_PROJECTION = new String[]{
                "transportation._id", // 0
                "fk_event_id", // 1
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes, such as rotation, to keep its indicator in
        // step with the drawer.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last picked drawer item; onCreate reads it back under the same key.
        outState.putInt(KEY_NAVIGATION_ITEM_ID, mNavItemId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume's getIntent().getData() sees the OAuth
        // callback URI delivered to this running activity.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending startup refresh so it cannot run against a destroyed activity.
        mRefreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update-data receiver is registered with the system, while the two others use the
        // app-local broadcast manager; all three are removed in onPause.
        registerReceiver(mUpdateReceiverIcon, mIntentFilterUpdateIcon);
        LocalBroadcastManager.getInstance(this).registerReceiver(mImagesDownloadedReceiver, new IntentFilter(KEY_FINISHED_DOWNLOADING_IMAGES));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateCommentsReceiver, new IntentFilter("comments_updated"));

        if (!Utils.isTwitterLoggedInAlready(mContext)) {
            // Finish the Twitter login when returning from the OAuth callback
            Uri uri = getIntent().getData();
            // A URI with the app's OAuth callback prefix means the browser returned from Twitter
            // authorisation; the dialog that started the login finishes it with that URI.
            if (uri != null && uri.toString().startsWith("oauth://eventto")) {
                SendTweetDialogFragment tweetDialogFragment = (SendTweetDialogFragment) getFragmentManager()
                        .findFragmentByTag(POST_TWEET_DIALOG_FRAGMENT);
                tweetDialogFragment.postLogin(uri);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mUpdateReceiverIcon);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mImagesDownloadedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateCommentsReceiver);
    }

    @Override
    public void onSessionSelected(String sessionIdInternal, long sessionId) {
        // The event id is parsed to a long here, so a non-numeric id would throw
        // NumberFormatException; for example "42" becomes 42L.
        EventtoPagerFragment mainPagerFragment = (EventtoPagerFragment) getFragmentManager().findFragmentByTag(FRAG_TAG_EVENTTO_PAGER);
        mainPagerFragment.addSessionFragment(Long.parseLong(mEventId), sessionIdInternal, sessionId);
    }

    @Override
    public void onSessionSelectedLive(String sessionIdInternal, long sessionId) {
        // Same as onSessionSelected but opens the live-session view in the pager.
        EventtoPagerFragment mainPagerFragment = (EventtoPagerFragment) getFragmentManager().findFragmentByTag(FRAG_TAG_EVENTTO_PAGER);
        mainPagerFragment.addSessionLiveFragment(Long.parseLong(mEventId), sessionIdInternal, sessionId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Permission results are passed to the superclass unchanged, which hands them on to
        // fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSocialNetworkClicked(String socialString, int socialType) {
        // socialType is the id of the button that was clicked, and socialString is the handle,
        // address or URL for that network.
        switch (socialType) {
            case R.id.btn_twitter: {
                Intent twitterIntent = findTwitterClient();
                if (twitterIntent != null) {
                    // A value that already contains '@' is sent as is; anything else is first
                    // formatted through the mention string resource.
                    twitterIntent.putExtra(Intent.EXTRA_TEXT, socialString.contains("@") ? socialString : getString(R.string.mention, socialString));
                    startActivity(twitterIntent);
                } else {
                    // Without an installed Twitter client, the tweet is composed in a dialog,
                    // tagged so onResume can find it after the OAuth round trip.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    SendTweetDialogFragment newFragment = SendTweetDialogFragment.newInstance(socialString);
                    newFragment.show(ft, POST_TWEET_DIALOG_FRAGMENT);
                }
                break;
            }
            case R.id.btn_mail: {
                // The address goes into a mailto URI, so only email apps answer, and the chooser
                // lets the user pick one.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", socialString, null));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                break;
            }
            case R.id.btn_web:
            case R.id.btn_facebook:
            case R.id.btn_linkedin: {
                // Web-style links open in a WebFragment over the pager. The back-stack entry and
                // the shared tag let onBackPressed pop it before any pager handling.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment webFragment = WebFragment.newInstance(socialString, false, 0);
                ft.add(R.id.pager_fragment, webFragment, FRAG_TAG_SOCIAL);
                ft.addToBackStack(null);
                ft.commit();
                break;
            }
        }
    }

    /**
     * Returns a plain-text intent pinned to the first installed Twitter client, or null. The outer
     * loop over the prefix list sets priority: if packages for the second and fourth prefixes are
     * both installed, the second wins.
     */
    private Intent findTwitterClient() {
        String[] twitterApps = {
                "com.twitter.android",
                "com.twidroid",
                "com.handmark.tweetcaster",
                "com.thedeck.android",
                "com.levelup.touiteur",
                "com.levelup.touiteurpremium"
        };
        Intent tweetIntent = new Intent();
        tweetIntent.setType("text/plain");
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (int i = 0; i < twitterApps.length; i++) {
            for (ResolveInfo resolveInfo : list) {
                String p = resolveInfo.activityInfo.packageName;
                // startsWith matches any package whose name begins with a prefix, so an entry also
                // covers longer names that share it.
                if (p != null && p.startsWith(twitterApps[i])) {
                    tweetIntent.setPackage(p);
                    return tweetIntent;
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back handling in order: close the drawer, pop a stacked web fragment, pop a single live
        // event's details, reset a speaker title, pop the current page's child stack, and finally
        // finish when nothing is left to pop.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager fm = getFragmentManager();
            Fragment social = fm.findFragmentByTag(FRAG_TAG_SOCIAL);
            if (social != null) {
                fm.popBackStack();
            } else {
                EventtoPagerFragment mainPagerFragment = (EventtoPagerFragment) fm.findFragmentByTag(FRAG_TAG_EVENTTO_PAGER);
                // Built with the tag format that FragmentPagerAdapter gives its pages,
                // "android:switcher:" plus the pager view id and the item position, so this finds
                // the page now on screen.
                Fragment fragment = fm.findFragmentByTag("android:switcher:" + R.id.pager +":" +
                                mainPagerFragment.getPagerItemPosition());

                // The live page holds the live list and details in its child manager.
                SessionLiveListFragment sessionLiveListFragment = fragment == null ? null : (SessionLiveListFragment)
                        fragment.getChildFragmentManager().findFragmentByTag("session_fragment_live");
                SessionDetailsFragment sessionDetails = fragment == null ? null : (SessionDetailsFragment)
                        fragment.getChildFragmentManager().findFragmentByTag("fragment_session_live_details");

                if (sessionDetails != null && sessionDetails.isVisible() && sessionLiveListFragment != null) {
                    // With several live events, this check falls through and the details are
                    // popped by the general child back-stack pop below.
                    boolean isSingleLiveEvent = sessionLiveListFragment.getIsSigleLiveEvent();

                    // For a single live event, backing out of its details returns to the live
                    // list, which no longer opens the session by itself.
                    if (isSingleLiveEvent) {
                        sessionLiveListFragment.cancelOnClickOnSingleEvent();
                        fragment.getChildFragmentManager().popBackStack();
                        return;
                    }
                }

                // Only the title is reset here; the speaker fragment itself is removed by the
                // child back-stack pop below.
                if (isShowingSpeakerDetail) {
                    isShowingSpeakerDetail = false;
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(mEventName);
                    }
                }

                // If the current page has nothing left on its child back stack, the back press
                // closes the activity; a page without a view makes the back press do nothing.
                if (fragment != null && fragment.getView() != null) {
                    if(!fragment.getChildFragmentManager().popBackStackImmediate()) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Null-safe, because refresh can call it before the pager fragment has been added.
     */
    private void enableTabs(boolean enable) {
        EventtoPagerFragment mainPagerFragment = (EventtoPagerFragment) getFragmentManager().findFragmentByTag(FRAG_TAG_EVENTTO_PAGER);
        if(mainPagerFragment != null) {
            mainPagerFragment.enableTabs(enable);
        }
    }

    @Override
    public void onSpeakerSelected(String speakerName, String speakerPosition, String speakerCompany,
         String speakerCV, String speakerImageUrl, String speakerTwitter, String speakerEmail,
         String speakerLinkedIn) {
        EventtoPagerFragment mainPagerFragment = (EventtoPagerFragment) getFragmentManager().findFragmentByTag(FRAG_TAG_EVENTTO_PAGER);
        mainPagerFragment.addSpeakerFragment(speakerName, speakerPosition, speakerCompany,
                speakerCV, speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
        // Cleared by onBackPressed, which then restores the event title.
        isShowingSpeakerDetail = true;
    }

    @Override
    public void onSeePresentationClicked(String presentationURL, long sessionId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Opens the presentation with the second argument true and the session id, unlike social
        // links, which pass false and 0; it shares the social tag, so back press pops it the same
        // way.
        Fragment pdfReaderFragment = WebFragment.newInstance(presentationURL, true, sessionId);
        ft.add(R.id.pager_fragment, pdfReaderFragment, FRAG_TAG_SOCIAL);
        ft.addToBackStack(null);
        ft.commit();
    }

    //Updating data

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);

        // Only the first inflated refresh item is kept; later menu creations reuse that reference.
        if (refreshItem == null)
            refreshItem = menu.findItem(R.id.refresh);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.refresh:
                // A refresh from the menu is not silent, so it shows errors and reloads the full
                // event data.
                refresh(false);
                result = true;
                break;
            case R.id.home:
                // The home item is passed to the drawer toggle, which opens or closes the drawer.
                result = mDrawerToggle.onOptionsItemSelected(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Offline, the tabs and drawer items are refreshed from local data, and only a manual refresh
     * shows a toast. Online, the dialog and disabled tabs stay until stopLoadAnimation runs,
     * either from the others-data loader finishing or from UpdateDataBroadcastReceiver.
     */
    public void refresh(boolean isSilent) {
        if (!Utils.isOnline(this)) {
            if (!isSilent) {
                Toast.makeText(mContext, R.string.error_no_internet, Toast.LENGTH_SHORT).show();
            }

            enableTabs(true);
            setNavDrawerElementsVisible();
            return;
        }

        if (!isAlreadyRefreshing) {
            isAlreadyRefreshing = true;
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading_update_data));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            enableTabs(false);
            // The home button is disabled together with the tabs so the drawer cannot be used
            // during the refresh; stopLoadAnimation turns it back on.
            getSupportActionBar().setHomeButtonEnabled(false);

            // Connectivity is checked again here; a false result only happens if the device went
            // offline after the check above.
            boolean loadedAnimation = loadRefreshAnimation();

            if (loadedAnimation) {
                if (isSilent) {
                    // A silent refresh skips the others-data loader while Utils reports that data
                    // as already loading.
                    if (!Utils.isOthersLoading(mContext)) {
                        getLoaderManager().restartLoader(LOADER_OTHERS_DATA, null, this).forceLoad();
                    }
                } else {
                    // The pager is told a reload is starting before the event loader runs.
                    reloadingData();
                    getLoaderManager().restartLoader(LOADER_EVENT_DATA, null, this).forceLoad();
                }
            }
            else if (!isSilent){
                Toast.makeText(this, R.string.error_no_internet, Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("InflateParams")
    private boolean loadRefreshAnimation() {
        boolean refreshed;

        // There is internet
        if (Utils.isOnline(this)) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ImageView iv = (ImageView) inflater.inflate(R.layout.refresh_action_view, null);
            if (refreshItem != null && iv != null) {
                Animation rotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_refresh);
                // Spins until stopLoadAnimation clears the animation and removes the action view.
                rotation.setRepeatCount(Animation.INFINITE);
                iv.startAnimation(rotation);
                refreshItem.setActionView(iv);
            }

            refreshed = true;
        }
        else {
            refreshed = false;
        }

        return refreshed;
    }

    @Override
    public Loader<BaseDataLoader.Register> onCreateLoader(int i, Bundle bundle) {
        // The others loader takes the event id as a string, while the event loader needs it parsed
        // to an int.
        switch (i) {
            case LOADER_OTHERS_DATA: {
                return new OthersDataLoader(this, mEventId);
            }

            case LOADER_EVENT_DATA: {
                try {
                    int eventId = Integer.parseInt(mEventId);
                    return new EventDataLoader(this, eventId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<BaseDataLoader.Register> loader, BaseDataLoader.Register data) {
        switch (loader.getId()) {
            case LOADER_OTHERS_DATA: {
                // Finishing the others-data loader ends every refresh that reaches it, then
                // updates the pages with its own result and rechecks the drawer items.
                stopLoadAnimation();
                updateViews(data);
                setNavDrawerElementsVisible();
                break;
            }

            case LOADER_EVENT_DATA: {
                // Success chains to the others-data loader, whose completion stops the animation
                // and updates views. Failure stops at once but still passes SUCCESS to
                // updateViews, so the pages reload from the data already stored.
                if (data == BaseDataLoader.Register.SUCCESS) {
                    getLoaderManager().restartLoader(LOADER_OTHERS_DATA, null, this).forceLoad();
                } else {
                    stopLoadAnimation();
                    updateViews(BaseDataLoader.Register.SUCCESS);
                }

                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<BaseDataLoader.Register> loader) {
        //Do nothing
    }

    /**
     * Static, so the system can create it from the registered filter; it reaches the live activity
     * through the reference the application holds, set in onCreate.
     */
    public static class UpdateDataBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity mainActivity = ((TrackingApp) context.getApplicationContext()).mainActivity;
            mainActivity.stopLoadAnimation();
        }
    }

    /**
     * Undoes the refresh UI: the dialog, home button, tabs, busy flag and spinning icon. Returns
     * whether an action view was removed, though the shown callers ignore it.
     */
    private boolean stopLoadAnimation() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
        }
        enableTabs(true);

        isAlreadyRefreshing = false;
        boolean result;
        if (refreshItem != null && refreshItem.getActionView() != null) {
            refreshItem.getActionView().clearAnimation();
            refreshItem.setActionView(null);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private void updateViews(BaseDataLoader.Register data) {
        EventtoPagerFragment mainPagerFragment = (EventtoPagerFragment) getFragmentManager().findFragmentByTag(FRAG_TAG_EVENTTO_PAGER);

        if(mainPagerFragment != null) {
            // Only a SUCCESS result makes the pages reload; any other value leaves them as they
            // are.
            if (data == BaseDataLoader.Register.SUCCESS) {
                mainPagerFragment.updateSummaryData(mEventId);
                mainPagerFragment.updateSessionsData();
                mainPagerFragment.updateSessionsLiveData();
                mainPagerFragment.updateSpeakersData();
            }
        }
    }

    /**
     * Comment updates touch only the two session lists; the summary and speakers are left alone.
     */
    private void updateCommentViews() {
        EventtoPagerFragment mainPagerFragment = (EventtoPagerFragment) getFragmentManager().findFragmentByTag(FRAG_TAG_EVENTTO_PAGER);
        if (mainPagerFragment != null) {
            mainPagerFragment.updateSessionsData();
            mainPagerFragment.updateSessionsLiveData();
        }
    }

    private void reloadingData() {
        EventtoPagerFragment mainPagerFragment = (EventtoPagerFragment) getFragmentManager().findFragmentByTag(FRAG_TAG_EVENTTO_PAGER);

        if(mainPagerFragment != null) {
            // Called before the event loader starts, so the pager can prepare for the data reload.
            mainPagerFragment.reloadingData();
        }
    }

    @Override
    public void onAnswerSelected(int answerId) {
        EventtoPagerFragment mainPagerFragment = (EventtoPagerFragment) getFragmentManager().findFragmentByTag(FRAG_TAG_EVENTTO_PAGER);
        // Unlike updateViews, there is no null check here, so the pager fragment must already
        // exist when an answer is picked.
        mainPagerFragment.setAnswerToQuestion(answerId);
    }

    /**
     * One entry is added for each of flights, hotels and transportation that has rows for this
     * event. For example, no flights, some hotels and no transport gives a size of 1, so the
     * itinerary item is shown.
     */
    private ArrayList<Integer> itineraryItems = new ArrayList<>();

    private LoaderManager.LoaderCallbacks<Cursor> mAttachmentsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle data) {
            // The event id is bound as a selection argument. The item is visible only if the
            // cursor has a first row; an empty or null cursor hides it.
            return new CursorLoader(mContext, EventtoContract.Document.CONTENT_URI,
                    Query.ATTACHMENTS_PROJECTION, "fk_event_id = ?", new String[]{mEventId}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            boolean visible = data != null && data.moveToFirst();
            mNavigationView.getMenu().findItem(R.id.navigation_documents).setVisible(visible);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // do nothing
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mPlacesLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle data) {
            // The id is concatenated unquoted, so the table's event column is compared directly
            // with the id's text.
            String WHERE = "evento_id=" + mEventId;
            return new CursorLoader(mContext, EventtoContract.PointInterest.CONTENT_URI,
                    Query.PLACES_PROJECTION, WHERE, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            boolean visible = data != null && data.moveToFirst();
            mNavigationView.getMenu().findItem(R.id.navigation_points_interest).setVisible(visible);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // do nothing
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mEmergencyNumbersLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle args) {
            String WHERE = "evento_id=" + mEventId;
            return new CursorLoader(mContext, EventtoContract.EmergencyNumber.CONTENT_URI,
                    Query.EMERGENCY_PROJECTION, WHERE, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            boolean visible = data != null && data.moveToFirst();
            mNavigationView.getMenu().findItem(R.id.navigation_emergency_numbers).setVisible(visible);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // do nothing
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mMarketVisitLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Here the id is compared as a quoted string, unlike the unquoted comparisons in the
            // places and emergency loaders.
            String WHERE = "evento_id = '" + mEventId + "'";
            return new CursorLoader(mContext, EventtoContract.VisitGroup.CONTENT_URI,
                    Query.MARKET_VISIT_PROJECTION, WHERE, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Both market-visit items stay hidden when the event has no visit groups.
            boolean visible = data != null && data.moveToFirst();
            // Only the one of the two items that matches the images' state is shown.
            boolean finished = Utils.getImagesDownloaded(mContext);
            mNavigationView.getMenu().findItem(R.id.navigation_market_visit_downloaded).setVisible(visible && finished);
            mNavigationView.getMenu().findItem(R.id.navigation_market_visit_not_downloaded).setVisible(visible && !finished);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // do nothing
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mSponsorsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle args) {
            String WHERE = "fk_event_id=" + mEventId;
            return new CursorLoader(mContext, EventtoContract.Sponsor.CONTENT_URI,
                    Query.SPONSORS_PROJECTION, WHERE, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            boolean visible = data != null && data.moveToFirst();
            mNavigationView.getMenu().findItem(R.id.navigation_sponsors).setVisible(visible);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // do nothing
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mFlightsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle data) {
            String WHERE = "fk_event_id = '" + mEventId + "'";
            // Cleared only here because flights is the first loader in the flights, hotels,
            // transportation chain; the two later loaders only add entries.
            itineraryItems.clear();
            return new CursorLoader(mContext, EventtoContract.Flight.CONTENT_URI,
                    Query.FLIGHTS_PROJECTION, WHERE, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null && data.moveToFirst()) {
                itineraryItems.add(1);
            }

            // Hotels start only after flights finish, so the clear above always comes before any
            // entry is added for this run.
            getLoaderManager().restartLoader(6, null, mHotelsLoader).forceLoad();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // do nothing
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mHotelsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle params) {
            String WHERE = "fk_event_id = '" + mEventId + "'";
            return new CursorLoader(mContext, EventtoContract.Hotel.CONTENT_URI,
                    Query.HOTELS_PROJECTION, WHERE, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null && data.moveToFirst()) {
                itineraryItems.add(1);
            }

            // Transportation runs last, so its onLoadFinished sees the results of all three
            // queries.
            getLoaderManager().restartLoader(7, null, mTransportationLoader).forceLoad();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // do nothing
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> mTransportationLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle params) {
            String WHERE = "fk_event_id = '" + mEventId + "'";
            return new CursorLoader(mContext, EventtoContract.Transportation.CONTENT_URI,
                    Query.TRANS_PROJECTION, WHERE, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null && data.moveToFirst()) {
                itineraryItems.add(1);
            }

            // An empty list hides the itinerary item, so it is shown only if at least one of the
            // three tables has rows for this event.
            boolean visible = itineraryItems != null && itineraryItems.size() > 0;
            mNavigationView.getMenu().findItem(R.id.navigation_itinerary).setVisible(visible);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // do nothing
        }
    };
}
