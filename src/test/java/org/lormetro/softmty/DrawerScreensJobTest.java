/*
 * Robolectric tests that open each screen of MainActivity's drawer for an event downloaded from
 * the backend replacement, then check what the screen shows and the intents it starts. Most tests
 * follow one path: addEvent fills the provider, startMain launches MainActivity offline,
 * fromDrawer selects a drawer item and builds the activity it asks for, and waitUntil polls until
 * the loaders' results reach the views. The fields main and screenController carry the activities
 * from these helpers to the test bodies and to returnFromBrowser, so startMain must run before
 * fromDrawer. Tests change the server's JSON only inside a block synchronized on server.data(),
 * the object removeFromServer also locks.
 */
package org.lormetro.softmty;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.loaders.EventDataLoader;
import org.lormetro.softmty.data.loaders.OthersDataLoader;
import org.lormetro.softmty.fragment.list.SponsorGridFragment;
import org.lormetro.softmty.ui.DocumentsActivity;
import org.lormetro.softmty.ui.EmergencyNumbersActivity;
import org.lormetro.softmty.ui.ItineraryActivity;
import org.lormetro.softmty.ui.MainActivity;
import org.lormetro.softmty.ui.MapFragmentActivity;
import org.lormetro.softmty.ui.NotificationsActivity;
import org.lormetro.softmty.ui.PointsInterestActivity;
import org.lormetro.softmty.ui.SponsorsActivity;
import org.lormetro.softmty.util.Utils;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's screens of MainActivity (issue 12), each opened from its drawer item against the backend replacement. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerScreensJobTest extends BackendTest {

    /**
     * The application context that every helper uses for provider queries, strings, the package
     * manager and the connectivity service.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by startMain; fromDrawer picks drawer items on it, and returnFromBrowser falls back to
     * it when the callback does not resolve to the open screen.
     */
    private ActivityController<MainActivity> main;
    /**
     * The last screen built by fromDrawer, kept for lifecycle steps after the screen opens. It
     * stays null in a test that never calls fromDrawer, because JUnit makes a new instance for
     * each test method.
     */
    private ActivityController<? extends Activity> screenController;

    @Test
    public void notificationsListTheEventsAlertsAndOpeningOneMarksItRead() {
        NotificationsActivity screen = open(addEvent("EXPO27ANA"), R.id.navigation_notifications, NotificationsActivity.class);
        ListView list = ((ListFragment) screen.getFragmentManager().findFragmentById(R.id.frame_notifications_list)).getListView();
        // The list fills from a loader on a worker thread, so its rows appear only after some
        // main-looper turns.
        waitUntil("the event's two alerts", () -> list.getChildCount() == 2);
        assertEquals("Bienvenida", text(list.getChildAt(0), R.id.tv_notification));
        assertEquals("Cambio de sala", text(list.getChildAt(1), R.id.tv_notification));

        // Clicks the second row, passing the adapter's id for position 1 as the list's own click
        // would.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // Runs the pending fragment transaction so the detail dialog exists before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = screen.getFragmentManager().findFragmentByTag("notificatiol_detail_dialog_fragment").getView();
        assertEquals("El taller de pruebas pasa a la Sala B.", text(dialog, R.id.tv_notification_detail));
        assertEquals("10:45 AM 10-03-2027", text(dialog, R.id.tv_notification_date));
        // The read flag comes back through a reloaded cursor, so it is polled; the first alert,
        // never opened, must still read 0.
        waitUntil("the alert read on the list", () -> readFlag(list, 1) == 1);
        assertEquals(0, readFlag(list, 0));
    }

    @Test
    public void alertsWithdrawnOnTheServerLeaveTheListAfterARefresh() {
        String eventId = addEvent("EXPO27ANA");
        NotificationsActivity screen = open(eventId, R.id.navigation_notifications, NotificationsActivity.class);
        ListView list = ((ListFragment) screen.getFragmentManager().findFragmentById(R.id.frame_notifications_list)).getListView();
        waitUntil("the event's two alerts", () -> list.getChildCount() == 2);

        // Drops the alerts of this event from the server data, then runs the sync synchronously on
        // the test thread, as a refresh would.
        removeFromServer("alertas", eventId);
        new OthersDataLoader(ctx, eventId).loadInBackground();
        // Both counts are checked, so the adapter has emptied and the ListView has also laid out
        // its rows again.
        waitUntil("the empty list", () -> list.getAdapter().getCount() == 0 && list.getChildCount() == 0);
        assertEquals(ctx.getString(R.string.error_no_notifications), ((TextView) list.getEmptyView()).getText().toString());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }

    @Test
    public void itineraryShowsFlightsHotelAndTransfersInTimeOrder() {
        // A second transfer on the arrival day, in the afternoon.
        synchronized (server.data()) {
            // Added before addEvent downloads the event, so the extra transfer is stored with the
            // rest. The result is 7 rows instead of the 6 the other itinerary tests wait for, with
            // 01:00 PM after 09:00 AM on the 9th.
            itinerary().getAsJsonArray("traslados").add(JsonParser.parseString(
                    "{fecha: '2027-03-09 00:00:00', hora: '13:00:00', origen: 'Hotel Parque Fundidora', destino: 'Cintermex', observaciones: ''}"));
        }
        ListView list = itineraryList(open(addEvent("EXPO27ANA"), R.id.navigation_itinerary, ItineraryActivity.class));
        waitUntil("the itinerary", () -> list.getAdapter().getCount() == 7);
        // Only the first row of each day carries the day, so "09 March" precedes the outbound
        // flight, and the later rows of that day show just their check-in or transfer time.
        assertEquals("[09 March AM 901, Check-in, 09:00 AM, 01:00 PM, 11 March AM 918, 06:30 PM, 12 March Check-out]", rows(list).toString());
        // The hotel's observations show under their header.
        View checkIn = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.tv_hotel_observations).getVisibility());
        assertEquals("Desayuno incluido", text(checkIn, R.id.tv_hotel_observations));
    }

    @Test
    public void itineraryRefreshReloadsItOnceAndOfflineSaysSo() {
        ItineraryActivity screen = open(addEvent("EXPO27ANA"), R.id.navigation_itinerary, ItineraryActivity.class);
        ListView list = itineraryList(screen);
        // Six rows: the two flights, check-in, check-out and the two transfers the stock server
        // data holds.
        waitUntil("the itinerary", () -> list.getAdapter().getCount() == 6);

        synchronized (server.data()) {
            // Renames the first return flight so the refresh can be told apart from the rows
            // loaded before it.
            itinerary().getAsJsonObject("vuelos").getAsJsonArray("regreso").get(0).getAsJsonObject().addProperty("no_vuelo", "AM 920");
        }
        shadowOf(screen).clickMenuItem(R.id.refresh);
        String refreshed = "[09 March AM 901, Check-in, 09:00 AM, 11 March AM 920, 06:30 PM, 12 March Check-out]";
        // Comparing the whole row list catches a refresh that appends the reloaded entries to the
        // old ones instead of replacing them.
        waitUntil("the changed return flight, each entry once", () -> rows(list).toString().equals(refreshed));
        // Leaving the screen and coming back shows it as it was.
        screenController.pause().stop().restart().start().resume();
        waitUntil("the same itinerary", () -> rows(list).toString().equals(refreshed));

        // With no active network, the refresh only shows the no_internet toast; the next assertion
        // checks that the menu item has no spinning action view.
        goOffline();
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertEquals(ctx.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // No load runs offline, so the refresh item does not spin on.
        assertNull(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh).getActionView());
    }

    @Test
    public void aRefreshWithAnEntryItCannotReadKeepsTheItinerary() {
        ItineraryActivity screen = open(addEvent("EXPO27ANA"), R.id.navigation_itinerary, ItineraryActivity.class);
        ListView list = itineraryList(screen);
        waitUntil("the itinerary", () -> list.getAdapter().getCount() == 6);
        synchronized (server.data()) {
            // Removes the hotel's observaciones field, so the refreshed itinerary holds an entry
            // lacking a field the stock data has.
            itinerary().getAsJsonArray("hoteles").get(0).getAsJsonObject().remove("observaciones");
        }
        // Counts the itinerary requests before the refresh, so the wait below can tell that a new
        // request has reached the server.
        int asked = server.received("CloudWS_Get_Itinerarios").size();
        shadowOf(screen).clickMenuItem(R.id.refresh);
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits both for the request and for the worker pool to be idle, so the provider has been
        // written, or not, before it is queried.
        waitUntil("the refresh", () -> server.received("CloudWS_Get_Itinerarios").size() > asked && loaders.getActiveCount() == 0);
        // After the refresh, the hotel table still holds one row.
        try (Cursor hotels = ctx.getContentResolver().query(EventtoContract.Hotel.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, hotels.getCount());
        }
    }

    @Test
    public void sponsorsGridOpensTheDetailWhoseMailWebAndFacebookButtonsWork() throws Exception {
        SponsorsActivity screen = open(addEvent("EXPO27ANA"), R.id.navigation_sponsors, SponsorsActivity.class);
        SponsorGridFragment grid = sponsorGrid(screen);
        // A view built for grid position 2 shows the third sponsor's name without tapping it.
        assertEquals("CÓDIGO REGIO", text(grid.getGridView().getAdapter().getView(2, null, grid.getGridView()), R.id.tv_sponsor_name));

        View detail = sponsorDetail(grid, 2);
        // Saves the sponsor dialog to target/screens/dialog-sponsor.png and fails if any of its
        // texts is cut or ellipsized.
        assertShownWhole(((DialogFragment) grid.getChildFragmentManager().findFragmentByTag("sponsor_detail_dialog_fragment")).getDialog(), "dialog-sponsor");
        assertEquals("CÓDIGO REGIO", text(detail, R.id.tv_sponsor_name));
        assertEquals("Desarrollo a la medida.", text(detail, R.id.tv_sponsor_description));
        // The sponsor at position 2 shows no Twitter button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_twitter).getVisibility());

        sponsorDetail(grid, 0).findViewById(R.id.btn_mail).performClick();
        // The intent the screen starts wraps the mail intent in EXTRA_INTENT; the assertions below
        // read that inner intent.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contacto@nubenorte.example.com", mail.getData().getSchemeSpecificPart());

        // Each pass opens the first sponsor's detail again, taps one button, and checks the URL
        // the social_fragment's WebView loaded; back must remove that fragment before the next
        // pass.
        for (int button : new int[]{R.id.btn_web, R.id.btn_facebook}) {
            sponsorDetail(grid, 0).findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment web = screen.getFragmentManager().findFragmentByTag("social_fragment");
            assertEquals(button == R.id.btn_web ? "http://nubenorte.example.com" : "http://www.facebook.com/nubenorte",
                    shadowOf((WebView) web.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
            screen.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(screen.getFragmentManager().findFragmentByTag("social_fragment"));
        }
        // Turned, the screen still shows one grid.
        screenController.recreate();
        // After recreate the sponsor frame must hold exactly one child, so no second grid fragment
        // is added on top of the restored one.
        assertEquals(1, ((ViewGroup) screenController.get().findViewById(R.id.frame_sponsors_list)).getChildCount());
    }

    @Test
    public void sponsorTwitterGoesToAnInstalledClient() {
        ResolveInfo client = new ResolveInfo();
        client.activityInfo = new ActivityInfo();
        client.activityInfo.packageName = "com.twitter.android";
        client.activityInfo.name = "com.twitter.android.PostActivity";
        // Registers an activity for text/plain intents, so the app sees a Twitter client installed
        // and hands the tweet to it.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), client);
        SponsorsActivity screen = open(addEvent("EXPO27ANA"), R.id.navigation_sponsors, SponsorsActivity.class);

        sponsorDetail(sponsorGrid(screen), 0).findViewById(R.id.btn_twitter).performClick();
        Intent tweet = shadowOf(screen).getNextStartedActivity();
        // The tweet goes to the client's package, with the sponsor's handle as its text.
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("@nubenorte", tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Without a Twitter client, a first sponsor tweet logs in through the browser, and the login comes
     * back to the sponsor screen, whose tweet dialog stores it and posts; the next tweet needs no login.
     */
    @Test
    public void sponsorTweetWithoutAClientLogsInFromTheSponsorScreenAndPosts() throws Exception {
        SponsorsActivity screen = open(addEvent("EXPO27ANA"), R.id.navigation_sponsors, SponsorsActivity.class);
        sponsorDetail(sponsorGrid(screen), 0).findViewById(R.id.btn_twitter).performClick();
        // The tweet is typed and sent before any login; the login starts from this send, and the
        // post is made once the login returns.
        sendTweet(screen, "gracias por la Expo");
        // The started intent's data is the authorization page on the server; authorize reads its
        // redirect, and returnFromBrowser delivers that callback the way a browser would.
        returnFromBrowser(authorize(waitForStart(screen).getData().toString()));
        waitUntil("the sponsor's tweet on the server", () -> server.received("statuses/update").size() == 1);
        // The posted status is the dialog's prefilled handle followed by the typed text.
        assertEquals("@nubenorte gracias por la Expo", server.received("statuses/update").get(0).get("status"));
        waitUntil("the dialog closed", () -> screen.getFragmentManager().findFragmentByTag("post_tweet_dialog_fragment") == null);
        // The login is stored, so the second tweet below goes straight to the server.
        assertTrue(Utils.isTwitterLoggedInAlready(ctx));

        sponsorDetail(sponsorGrid(screen), 0).findViewById(R.id.btn_twitter).performClick();
        sendTweet(screen, "otra vez");
        waitUntil("the second tweet on the server", () -> server.received("statuses/update").size() == 2);
        assertEquals("@nubenorte otra vez", server.received("statuses/update").get(1).get("status"));
        // No browser is started for the second tweet.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A speaker's tweet without a client logs in through MainActivity, where its dialog is shown. */
    @Test
    public void speakerTweetWithoutAClientLogsInThroughMainActivity() throws Exception {
        startMain(addEvent("EXPO27ANA"));
        // Calls MainActivity's handler directly with a speaker's handle, so the tweet dialog is
        // hosted by MainActivity rather than by a drawer screen.
        main.get().onSocialNetworkClicked("@marianalopez_dev", R.id.btn_twitter);
        sendTweet(main.get(), "gran charla");
        // screenController is null in this test, so returnFromBrowser delivers the callback to
        // main.
        returnFromBrowser(authorize(waitForStart(main.get()).getData().toString()));
        waitUntil("the tweet on the server", () -> server.received("statuses/update").size() == 1);
        assertEquals("@marianalopez_dev gran charla", server.received("statuses/update").get(0).get("status"));
    }

    @Test
    public void pointsOfInterestFilterByCategoryAndOpenOnTheMap() {
        // A category with no places yet.
        synchronized (server.data()) {
            // A category with no places, added before the download, makes the spinner's fourth
            // entry, after "All".
            server.data().getAsJsonArray("tipo_poi").add(JsonParser.parseString("{lugar_interes_tipo_id: 5, evento_id: 12, nombre: 'Hoteles'}"));
        }
        // refresh runs the full download, which brings the points of interest that addEvent alone
        // does not.
        PointsInterestActivity screen = open(refresh(addEvent("EXPO27ANA")), R.id.navigation_points_interest, PointsInterestActivity.class);
        Spinner categories = screen.findViewById(R.id.spinner_point_interest_categories);
        RecyclerView places = screen.findViewById(R.id.recycler_points_interest);
        waitUntil("all the places", () -> places.getChildCount() == 3);
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("All", text(categories.getAdapter().getView(0, null, categories), android.R.id.text1));

        // Index 3 is the category just added, so no places must be left; index 2 then shows the
        // one museum.
        categories.setSelection(3);
        waitUntil("no hotels", () -> places.getAdapter().getItemCount() == 0 && places.getChildCount() == 0);
        categories.setSelection(2);
        waitUntil("the museum", () -> places.getChildCount() == 1);
        assertEquals("Museo de Historia Mexicana", text(places.getChildAt(0), R.id.tv_point_interest_name));

        places.getChildAt(0).performClick();
        // Builds the map activity from the intent the tapped place started.
        ActivityController<MapFragmentActivity> mapController = Robolectric.buildActivity(MapFragmentActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        MapFragmentActivity map = mapController.get();
        SupportMapFragment mapFragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentByTag("map_fragment")
                .getChildFragmentManager().findFragmentById(R.id.frame_fragment);
        List<GoogleMap> maps = new ArrayList<>();
        // The test reads maps.get(0) right after this call, so it relies on the callback running
        // within getMapAsync.
        mapFragment.getMapAsync(maps::add);
        assertEquals("Museo de Historia Mexicana", maps.get(0).getMarkers().get(0).getTitle());
        // Compares latitude with a tolerance of 1e-6 degrees, since it is a double.
        assertEquals(25.6721, maps.get(0).getMarkers().get(0).getPosition().latitude, 1e-6);
        // Turned, the screen still shows one map.
        mapController.recreate();
        // After recreate, the pager frame must hold one child, so the restored map fragment is not
        // added twice.
        assertEquals(1, ((ViewGroup) mapController.get().findViewById(R.id.pager_fragment)).getChildCount());
    }

    @Test
    public void emergencyNumbersListAndATapDialsIt() {
        EmergencyNumbersActivity screen = open(refresh(addEvent("EXPO27ANA")), R.id.navigation_emergency_numbers, EmergencyNumbersActivity.class);
        RecyclerView numbers = screen.findViewById(R.id.recycler_emergency_numbers);
        waitUntil("the two numbers", () -> numbers.getChildCount() == 2);
        // Child 1 is the second number in the list, the venue's medical service.
        assertEquals("Servicio médico del recinto", text(numbers.getChildAt(1), R.id.tv_emergency_number_title));

        numbers.getChildAt(1).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's scheme-specific part is the number as the list shows it, spaces kept.
        assertEquals("81 8369 6969", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void documentsOpenThePdfInTheDocumentViewer() {
        DocumentsActivity screen = open(addEvent("EXPO27ANA"), R.id.navigation_documents, DocumentsActivity.class);
        ListView list = ((ListFragment) screen.getFragmentManager().findFragmentById(R.id.frame_documents_list)).getListView();
        waitUntil("the event's two documents", () -> list.getChildCount() == 2);

        // Opening a document replaces the list fragment in the same frame with a WebView that
        // loads the PDF through the Google Docs viewer.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment viewer = screen.getFragmentManager().findFragmentById(R.id.frame_documents_list);
        assertEquals("http://docs.google.com/viewer?embedded=true&url=http://app.server.example/sites/portal/documentos/mapa-cintermex.pdf",
                shadowOf((WebView) viewer.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the viewer, so the frame holds the list fragment again.
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.frame_documents_list) instanceof ListFragment);
        // Turning the event's screen does not open the documents again.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void aSyncTheNetworkCutsShortKeepsTheDocuments() {
        String eventId = addEvent("EXPO27ANA");
        // Makes only the alerts request unreachable, so the sync fails partway while the documents
        // it already fetched stay stored.
        server.setUnreachable("CloudWS_Get_Alertas", true);
        new OthersDataLoader(ctx, eventId).loadInBackground();
        DocumentsActivity screen = open(eventId, R.id.navigation_documents, DocumentsActivity.class);
        ListView list = ((ListFragment) screen.getFragmentManager().findFragmentById(R.id.frame_documents_list)).getListView();
        waitUntil("the event's two documents", () -> list.getChildCount() == 2);
    }

    @Test
    public void anEventWithoutDocumentsHidesTheDrawerItemAndSaysThereAreNone() {
        addEvent("EXPO27ANA");
        // Removes the server's documentos rows with evento_id 13 before FORO25ANA is downloaded,
        // so the drawer must hide the documents item.
        removeFromServer("documentos", "13");
        String eventId = addEvent("FORO25ANA");
        startMain(eventId);
        NavigationView drawer = main.get().findViewById(R.id.navigation);
        // The itinerary item turning visible shows that the drawer's items have been worked out,
        // so the hidden documents item can be checked.
        waitUntil("the drawer items worked out", () -> drawer.getMenu().findItem(R.id.navigation_itinerary).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.navigation_documents).isVisible());

        // fromDrawer selects the hidden item directly on MainActivity, so the screen still opens
        // and must show the no-documents text.
        DocumentsActivity screen = fromDrawer(R.id.navigation_documents, DocumentsActivity.class);
        ListView list = ((ListFragment) screen.getFragmentManager().findFragmentById(R.id.frame_documents_list)).getListView();
        waitUntil("the empty list", () -> list.getEmptyView() instanceof TextView
                && ctx.getString(R.string.error_no_documents).equals(((TextView) list.getEmptyView()).getText().toString()));
    }

    /**
     * Requires an event id already in the provider, as addEvent returns.
     */
    private <T extends Activity> T open(String eventId, int drawerItem, Class<T> screen) {
        startMain(eventId);
        return fromDrawer(drawerItem, screen);
    }

    /** Starts MainActivity with the extras EventListFragment passes. */
    private void startMain(String eventId) {
        Intent intent = new Intent(ctx, MainActivity.class);
        // Reads the four values by position 0 to 3 in this projection, so the extras below depend
        // on its order.
        try (Cursor c = ctx.getContentResolver().query(EventtoContract.Event.buildItemUri(Long.parseLong(eventId)),
                new String[]{"event_name", "location.location_id", "location_latitude", "location_longitude"}, null, null, null)) {
            c.moveToFirst();
            intent.putExtra("event_name", c.getString(0)).putExtra("event_id", eventId).putExtra("location_id", c.getLong(1))
                    .putExtra("location_latitude", c.getDouble(2)).putExtra("location_longitude", c.getDouble(3));
        }
        // Offline, MainActivity's first (silent) refresh only works out the drawer items from the
        // provider, and downloads nothing while the screens under test read it.
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the active network so it can be restored once MainActivity has finished its
        // offline start.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        goOffline();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // One second of idling lets MainActivity's first refresh work out the drawer before the
        // network returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Restoring the saved network lets later loads and refreshes in the test go online again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /** Selects the drawer item and starts the screen it asks for. */
    private <T extends Activity> T fromDrawer(int drawerItem, Class<T> screen) {
        NavigationView drawer = main.get().findViewById(R.id.navigation);
        main.get().onNavigationItemSelected(drawer.getMenu().findItem(drawerItem));
        // Idles so MainActivity can close the drawer and start the screen it asks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // Fails when the drawer item starts a different activity than the test expects.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        // Kept so tests can drive this screen's lifecycle and returnFromBrowser can deliver a
        // callback to it.
        screenController = controller;
        return controller.get();
    }

    /** The full download of MainActivity's refresh menu (EventDataLoader), which brings points of interest and emergency numbers. */
    private String refresh(String eventId) {
        // EventDataLoader takes the id as an int, so the string id is parsed here.
        new EventDataLoader(ctx, Integer.parseInt(eventId)).loadInBackground();
        return eventId;
    }

    private void goOffline() {
        // A null active network is what the app reads as being offline.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private JsonObject itinerary() {
        // The first itinerary in the server data; callers change it only inside a synchronized
        // block.
        return server.data().getAsJsonArray("itinerarios").get(0).getAsJsonObject();
    }

    private void removeFromServer(String table, String eventId) {
        // Removes through the iterator while walking the array, under the same lock the other
        // edits take.
        synchronized (server.data()) {
            for (Iterator<JsonElement> it = server.data().getAsJsonArray(table).iterator(); it.hasNext(); ) {
                // Compares evento_id as a string, so a number in the JSON matches the decimal id
                // the caller passes.
                if (it.next().getAsJsonObject().get("evento_id").getAsString().equals(eventId)) {
                    it.remove();
                }
            }
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int readFlag(ListView list, int position) {
        // The adapter's item is its cursor moved to that position, so the column is read for that
        // row.
        Cursor c = (Cursor) list.getAdapter().getItem(position);
        return c.getInt(c.getColumnIndexOrThrow("notification_read"));
    }

    private static ListView itineraryList(ItineraryActivity screen) {
        // The itinerary uses a support-library ListFragment, unlike the notification and document
        // screens, which use the platform one.
        return ((android.support.v4.app.ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frame_itinerary)).getListView();
    }

    /** Each itinerary row as shown: the day when it starts one, then the flight number, the hotel's check-in/out or the transfer time. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a fresh view for each position, so rows scrolled off screen are read as well.
            View row = adapter.getView(i, null, list);
            // The day shows only on the first row of a day: for the stock data, row 0 gives "09
            // March AM 901" and row 1 gives "Check-in".
            String day = row.findViewById(R.id.tv_itinerary_date).getVisibility() == View.VISIBLE ? text(row, R.id.tv_itinerary_date) + " " : "";
            // Flight rows give their number, hotel rows their description, and any other row is a
            // transfer that gives its time.
            String what = row.findViewById(R.id.wrapper_flights).getVisibility() == View.VISIBLE ? text(row, R.id.tv_itinerary_number)
                    : row.findViewById(R.id.wrapper_hotels).getVisibility() == View.VISIBLE ? text(row, R.id.tv_itinerary_description)
                    : text(row, R.id.tv_transportation_time);
            rows.add(day + what);
        }
        return rows;
    }

    private static SponsorGridFragment sponsorGrid(SponsorsActivity screen) {
        SponsorGridFragment grid = (SponsorGridFragment) screen.getFragmentManager().findFragmentById(R.id.frame_sponsors_list);
        // Also waits for the grid's loader to deliver the event's three sponsors before a test
        // taps one.
        waitUntil("the event's three sponsors", () -> grid.getGridView().getAdapter().getCount() == 3);
        return grid;
    }

    /** Taps a sponsor in the grid and returns the view of the detail dialog it opens. */
    private static View sponsorDetail(SponsorGridFragment grid, int position) {
        GridView view = grid.getGridView();
        // Clicks with a freshly built view for the position, so sponsors not laid out in the grid
        // can be tapped too.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getItemIdAtPosition(position));
        // Runs the fragment transaction so the detail dialog exists when it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildFragmentManager().findFragmentByTag("sponsor_detail_dialog_fragment").getView();
    }

    /** Types the text after what the shown tweet dialog holds, and sends it. */
    private static void sendTweet(Activity host, String text) {
        // Shows any dialog still waiting on the main looper before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) host.getFragmentManager().findFragmentByTag("post_tweet_dialog_fragment")).getView();
        ((EditText) dialog.findViewById(R.id.et_tweet)).append(text);
        dialog.findViewById(R.id.btn_send_tweet).performClick();
    }

    private static Intent waitForStart(Activity activity) {
        // A one-slot array lets the lambda keep the intent it takes; getNextStartedActivity
        // removes that intent from the queue.
        Intent[] started = new Intent[1];
        waitUntil("an activity started", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** What the browser does with Twitter's authorization page: the server sends it on to the login's callback. */
    private static String authorize(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the callback URL can be read from the Location header
        // instead of being requested.
        connection.setInstanceFollowRedirects(false);
        // Sends the request and waits for the status; the response body is never read.
        connection.getResponseCode();
        return connection.getHeaderField("Location");
    }

    /** What the browser does with the callback: the one activity that it resolves to, with no chooser, gets it. */
    private void returnFromBrowser(String callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(callback)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Asks the package manager which activities accept the browsable callback; exactly one
        // must, as when no chooser would show.
        List<ResolveInfo> handlers = ctx.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, handlers.size());
        // The open screen gets the callback when the callback resolves to it; otherwise
        // MainActivity gets it, and the next line checks that it is the one resolved.
        ActivityController<? extends Activity> target = screenController != null
                && screenController.get().getClass().getName().equals(handlers.get(0).activityInfo.name) ? screenController : main;
        assertEquals(handlers.get(0).activityInfo.name, target.get().getClass().getName());
        // Delivers the callback the way the system delivers a new intent to an activity already
        // running: pause, onNewIntent, resume.
        target.pause().newIntent(intent).resume();
    }
}
