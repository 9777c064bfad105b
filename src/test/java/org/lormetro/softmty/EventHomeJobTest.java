/*
 * Drives MainActivity under Robolectric through one event that addEvent stores and launch starts
 * with the extras the event list sends, then checks the five pager tabs, the venue map, the drawer
 * and the toolbar against the seed data in server.data(). Tests edit that seed under its own lock
 * before opening or refreshing, so the app's loaders read the edited rows. Asynchronous work is
 * awaited before any view is read: waitUntil polls a condition, settle and idleFor advance the
 * main looper, and loadersDone drains the AsyncTask pool before delivering results. After each
 * recreate the activity field is replaced, and helpers such as page look through it, so views must
 * be fetched again after a turn.
 */
package org.lormetro.softmty;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.fragment.list.SessionLiveListFragment;
import org.lormetro.softmty.ui.MainActivity;
import org.lormetro.softmty.ui.MapFragmentActivity;
import org.lormetro.softmty.util.NetworkOperations;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event home: MainActivity opened on a downloaded event as EventListFragment opens it, with its
 * five tabs (summary and weather, programme, live, speakers, profile), the venue map, its drawer
 * and toolbar, against the backend replacement.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventHomeJobTest extends BackendTest {

    /**
     * Pager positions in tab order, used both as indicator child indexes in showTab and as the
     * page suffix in page().
     */
    private static final int SUMMARY = 0, PROGRAMME = 1, LIVE = 2, SPEAKERS = 3, PROFILE = 4;

    /**
     * Kept so a test can recreate the activity as a screen turn does; set by launch.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Reassigned after every controller.recreate(), because the old instance is destroyed and its
     * fragments and views no longer belong to the running screen.
     */
    private MainActivity activity;

    @Test
    public void summaryShowsTheEventAndTheVenueWeatherInEitherUnit() throws Exception {
        open("EXPO27ANA");
        View summary = page(SUMMARY).getView();
        // Waits for both the event name and the weather city, because the event rows and the
        // weather arrive by separate loads and either can finish first.
        waitUntil("the summary", () -> text(summary, R.id.tv_event_name).length() > 0
                && text(summary, R.id.tv_current_temperature_city).length() > 0);
        settle();
        assertEquals("Expo Software Monterrey 2027", activity.getSupportActionBar().getTitle().toString());
        assertEquals("EXPO SOFTWARE MONTERREY 2027", text(summary, R.id.tv_event_name));
        assertEquals("From Wednesday, March 10th, 2027 to Thursday, March 11th, 2027", text(summary, R.id.tv_event_date));
        assertEquals("CINTERMEX", text(summary, R.id.tv_event_location));
        assertEquals("Av. Fundidora 501, Obrera, Monterrey, N.L.", text(summary, R.id.tv_event_address));
        assertEquals("Dos días de conferencias y talleres sobre desarrollo de software.", text(summary, R.id.tv_event_description));
        saveScreen(activity, "home-summary");

        // Seed: now 24.6 °C, first day 14.2..28.3 °C; the app asks for four days.
        assertEquals(4, ((RecyclerView) summary.findViewById(R.id.recycler_weather)).getAdapter().getItemCount());
        // Readings are shown without decimals, so 24.6 °C appears as "24" and the first day's 14.2
        // and 28.3 appear as "14°" and "28°".
        assertWeather(summary, "Monterrey, MX", "24", "°C", "14°", "28°");
        // Switches the same readings to Fahrenheit; settle lets the view redraw before the values
        // are read.
        summary.findViewById(R.id.toggle_imperial).performClick();
        settle();
        assertWeather(summary, "Monterrey, MX", "75", "°F", "57°", "82°");
        // Turned, the activity is made again: its summary keeps the unit once the weather loads again.
        activity = controller.recreate().get();
        // The recreated activity has new pages, so the summary view is looked up again rather than
        // reusing the destroyed one.
        View back = page(SUMMARY).getView();
        waitUntil("the weather again", () -> text(back, R.id.tv_current_temperature_city).length() > 0);
        settle();
        assertWeather(back, "Monterrey, MX", "75", "°F", "57°", "82°");
        // Toggling again on the recreated screen proves the restored unit state is the one the
        // toggle flips, returning to Celsius.
        back.findViewById(R.id.toggle_imperial).performClick();
        settle();
        assertWeather(back, "Monterrey, MX", "24", "°C", "14°", "28°");
    }

    @Test
    public void offlineTheSummaryShowsTheWeatherStoredWithTheEvent() throws Exception {
        // Stores the event without launching, so the seed edit below cannot reach the event
        // already stored.
        addEvent("EXPO27ANA");
        synchronized (server.data()) {
            // Sets the current temperature on the server side to 31; the later "24" therefore
            // proves the summary read the stored copy and not the server.
            server.data().getAsJsonArray("clima").get(0).getAsJsonObject().addProperty("temp", 31.0);
        }
        // Counts the weather requests so far; an unchanged count after launch shows no weather
        // request was made while offline.
        int weatherCalls = server.received("weather").size();
        // Clearing the active network info makes the connectivity check report no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        View summary = page(SUMMARY).getView();
        waitUntil("the stored weather", () -> text(summary, R.id.tv_current_temperature_city).length() > 0);
        assertEquals("24", text(summary, R.id.tv_current_temperature_number));
        assertEquals(weatherCalls, server.received("weather").size());
    }

    @Test
    public void mapButtonAsksForLocationThenOpensTheVenuePinWithItsRideButton() throws Exception {
        open("EXPO27ANA");
        View summary = page(SUMMARY).getView();
        waitUntil("the summary", () -> text(summary, R.id.tv_event_address).length() > 0);

        // Without the location permission, the first click only starts the permission request and
        // opens no map.
        summary.findViewById(R.id.ib_map).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // Nothing else was started by that click, so the map waits for the permission.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        summary.findViewById(R.id.ib_map).performClick();
        Intent mapIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapFragmentActivity.class.getName(), mapIntent.getComponent().getClassName());

        // The map activity is built from the exact intent the summary sent, so its extras carry
        // the venue coordinates.
        FragmentActivity mapActivity = Robolectric.buildActivity(MapFragmentActivity.class, mapIntent).setup().get();
        android.support.v4.app.Fragment mapFragment = mapActivity.getSupportFragmentManager().findFragmentByTag("map_fragment");
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment.getChildFragmentManager().getFragments().get(0)).getMapAsync(m -> map[0] = m);
        Marker pin = map[0].getMarkers().get(0);
        // The pin sits at the coordinates launch passed as location_latitude and
        // location_longitude, compared within 1e-6.
        assertEquals(25.6782, pin.getPosition().latitude, 1e-6);
        assertEquals(-100.2847, pin.getPosition().longitude, 1e-6);

        // Clicking the pin fills its info window with the event name and address and shows the
        // ride button.
        map[0].clickMarker(pin);
        View window = map[0].getInfoWindowView();
        assertEquals("EXPO SOFTWARE MONTERREY 2027", text(window, R.id.tv_event_name));
        assertEquals("Av. Fundidora 501, Obrera, Monterrey, N.L.", text(window, R.id.tv_event_location));
        View ride = mapFragment.getView().findViewById(R.id.btn_ride_uber);
        assertEquals(View.VISIBLE, ride.getVisibility());
        ride.performClick();
        // The ride link carries the pin's coordinates as its dropoff query parameters, checked as
        // the strings the app writes.
        Uri rideUri = shadowOf(mapActivity).getNextStartedActivity().getData();
        assertEquals("25.6782", rideUri.getQueryParameter("dropoff[latitude]"));
        assertEquals("-100.2847", rideUri.getQueryParameter("dropoff[longitude]"));
    }

    @Test
    public void turnedTheProgrammeStillOpensASessionAndASpeaker() throws Exception {
        // Waits for the first refresh first, so its reload cannot replace the list while the rows
        // below are clicked.
        openAfterTheFirstRefresh("EXPO27ANA");
        // Turned before the programme tab is ever shown, so the tab's list and its click handlers
        // are made by the recreated activity.
        activity = controller.recreate().get();
        showTab(PROGRAMME);
        ListFragment list = listed(page(PROGRAMME).getChildFragmentManager(), "fragment_session_list", 5);
        Fragment details = openFirstSession(list);
        waitUntil("the session's details", () -> hasText(details.getView(), "Registro y bienvenida"));
        backToTheList(list);
        // Row 1 is used because its session has a speaker; row 0's session has none and would open
        // nothing.
        list.getListView().getChildAt(1).findViewById(R.id.rl_speaker_wrapper).performClick();
        settle();
        assertTrue(page(PROGRAMME).getChildFragmentManager().findFragmentByTag("sessions_speaker").isVisible());
    }

    @Test
    public void programmeGroupsSessionsUnderDayHeadersFiltersThemAndOpensOne() throws Exception {
        // The first silent refresh reloads the whole programme: it ends before any filter is picked.
        openAfterTheFirstRefresh("EXPO27ANA");
        showTab(PROGRAMME);
        // Waits until all five seed sessions are in the adapter.
        ListFragment list = listed(page(PROGRAMME).getChildFragmentManager(), "fragment_session_list", 5);
        saveScreen(activity, "home-programme");
        // Only the first row of each day shows a header: rows 0 to 2 fall on the first day, so
        // only row 0 shows one, and row 3 opens the second day.
        assertEquals("March 10th, 2027", header(list, 0));
        assertNull(header(list, 1));
        assertNull(header(list, 2));
        assertEquals("March 11th, 2027", header(list, 3));
        // Session numbers restart each day, so the second day's first session is numbered 1 again.
        assertEquals("Session 1", text(row(list, 3), R.id.tv_session_number));
        // A row view reused for the session without a speaker opens no speaker, and reused again
        // for one with a speaker shows its arrow.
        View reused = row(list, 1);
        // Rebinds row 1's view to session 0, which has no speaker, as a ListView does when it
        // recycles rows.
        list.getListAdapter().getView(0, reused, list.getListView());
        // performClick returns false when no click listener is set, so the rebind must have
        // removed the speaker listener row 1 had set.
        assertFalse(reused.findViewById(R.id.rl_speaker_wrapper).performClick());
        list.getListAdapter().getView(1, reused, list.getListView());
        // Binding a session with a speaker back onto the same view must show a drawable that is
        // not transparent.
        assertNotEquals(PixelFormat.TRANSPARENT, ((ImageView) reused.findViewById(R.id.iv_arrow_speaker)).getDrawable().getOpacity());

        // Dates: the second day scrolls the list to its first session.
        View root = list.getView();
        ListView choices = root.findViewById(R.id.list_schedule);
        // Saved to notice when the reload replaces the adapter with a new object.
        Object unfiltered = list.getListAdapter();
        root.findViewById(R.id.btn_show_dates).performClick();     // reloads the sessions too
        waitUntil("the reloaded programme", () -> list.getListAdapter() != unfiltered);
        settle();
        assertEquals("Mar 11th", text(choices.getChildAt(2), R.id.tv_date_schedule));
        shadowOf(choices).performItemClick(2);
        // 900 ms lets the scroll to the chosen day finish; the first visible row is then 3, the
        // row whose header showed the second day.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(3, list.getListView().getFirstVisiblePosition());

        // Tracks: one track, then all of them again.
        root.findViewById(R.id.btn_show_tracks).performClick();
        // The track choices load asynchronously, so the label is awaited at its position before it
        // is clicked.
        waitForChoice(choices, 2, "Talleres");
        shadowOf(choices).performItemClick(2);
        // Two of the five sessions belong to the picked track.
        waitUntil("the workshops", () -> list.getListAdapter().getCount() == 2);
        assertEquals("Talleres", text(root, R.id.tv_session_type_select));
        assertEquals("TALLER: PRUEBAS DE INTERFAZ", text(row(list, 0), R.id.tv_session_name));
        root.findViewById(R.id.btn_show_tracks).performClick();
        settle();
        // Choice 0 stands for all tracks; the count returns to all five sessions.
        shadowOf(choices).performItemClick(0);
        waitUntil("all tracks", () -> list.getListAdapter().getCount() == 5);
        assertEquals("All", text(root, R.id.tv_session_type_select));

        // A session opens its details in the tab; Back returns to the list, whose rows still
        // match the header once the rows the details wrote have reloaded; after a track too.
        Fragment details = openFirstSession(list);
        waitUntil("the session's details", () -> hasText(details.getView(), "Registro y bienvenida"));
        backToTheList(list);
        // After Back and the reload that follows, the list holds all sessions again, matching the
        // "All" label.
        assertEquals(5, list.getListAdapter().getCount());
        root.findViewById(R.id.btn_show_tracks).performClick();
        waitForChoice(choices, 2, "Talleres");
        shadowOf(choices).performItemClick(2);
        waitUntil("the workshops", () -> list.getListAdapter().getCount() == 2);
        openFirstSession(list);
        backToTheList(list);
        // Repeated under a track filter: the reload after Back must keep the filter, so two rows
        // remain and the label stays.
        assertEquals(2, list.getListAdapter().getCount());
        assertEquals("Talleres", text(root, R.id.tv_session_type_select));

        // A session's speaker opens in the tab in place of the list; Back brings the list back.
        list.getListView().getChildAt(0).findViewById(R.id.rl_speaker_wrapper).performClick();
        settle();
        // The speaker opens in the programme page's own child manager, with the list no longer
        // visible until Back.
        assertTrue(page(PROGRAMME).getChildFragmentManager().findFragmentByTag("sessions_speaker").isVisible());
        assertFalse(list.isVisible());
        activity.onBackPressed();
        settle();
        assertTrue(list.isVisible());
    }

    /**
     * Opens row 0's session and checks the list is hidden, not removed, so Back can show it again
     * unchanged.
     */
    private Fragment openFirstSession(ListFragment list) {
        // Settling first lets the list lay out its rows, so getChildAt(0) is not null.
        settle();
        list.getListView().getChildAt(0).findViewById(R.id.rl_session_wrapper).performClick();
        settle();
        Fragment details = page(PROGRAMME).getChildFragmentManager().findFragmentByTag("fragment_session_details");
        assertTrue(details.isVisible() && list.isHidden());
        return details;
    }

    /**
     * Checks that Back pops the details and unhides the list, then drains the loaders, because the
     * details wrote rows that trigger a reload of the list.
     */
    private void backToTheList(ListFragment list) {
        activity.onBackPressed();
        assertFalse(list.isHidden());
        assertNull(page(PROGRAMME).getChildFragmentManager().findFragmentByTag("fragment_session_details"));
        loadersDone();
    }

    @Test
    public void liveListsTheSessionsRunningNow() throws Exception {
        // Sessions 101 and 102 today all day, the others yesterday and tomorrow.
        shiftSessions(-1, 0, 0, 1, 1);
        open("EXPO27ANA");
        showTab(LIVE);
        // The live list shows the two running sessions, 101 then 102.
        ListFragment live = listed(page(LIVE).getChildFragmentManager(), "session_fragment_live", 2);
        assertEquals("Arquitecturas móviles sin conexión", text(row(live, 0), R.id.tv_session_name_live));
        assertEquals("Taller: pruebas de interfaz", text(row(live, 1), R.id.tv_session_name_live));

        // A session and a speaker open in the tab in place of the list; Back brings the list back.
        live.getListView().getChildAt(0).findViewById(R.id.rl_session_wrapper_live).performClick();
        settle();
        assertTrue(page(LIVE).getChildFragmentManager().findFragmentByTag("fragment_session_live_details").isVisible());
        assertFalse(live.isVisible());
        // Back pops the details pushed into the live page's manager and the list becomes visible
        // again.
        activity.onBackPressed();
        settle();
        assertTrue(live.isVisible());
        live.getListView().getChildAt(0).findViewById(R.id.rl_speaker_wrapper_live).performClick();
        settle();
        assertFalse(live.isVisible());
        activity.onBackPressed();
        settle();
        assertTrue(live.isVisible());
    }

    @Test
    public void liveRowReusedForTheSessionWithoutSpeakerOpensNoSpeaker() throws Exception {
        // Sessions 100 and 101 today, the others tomorrow; session 100 comes first, so row 0 has
        // no speaker and row 1 has one.
        shiftSessions(0, 0, 1, 1, 1);     // sessions 100, which has no speaker, and 101 run now
        open("EXPO27ANA");
        showTab(LIVE);
        ListFragment live = listed(page(LIVE).getChildFragmentManager(), "session_fragment_live", 2);
        View reused = row(live, 1);
        // Rebinds the view built for row 1, which had a speaker listener, to row 0, which has no
        // speaker.
        live.getListAdapter().getView(0, reused, live.getListView());
        assertEquals("Registro y bienvenida", text(reused, R.id.tv_session_name_live));
        // No listener must remain after the rebind, so the click reports nothing handled.
        assertFalse(reused.findViewById(R.id.rl_speaker_wrapper_live).performClick());
    }

    @Test
    public void backFromTheSingleRunningSessionReturnsToTheLiveListForGood() throws Exception {
        // Session 100 yesterday, 101 today, 102 to 104 tomorrow: a single running session, which
        // the live tab opens on its own.
        shiftSessions(-1, 0, 1, 1, 1);     // only session 101 runs now
        open("EXPO27ANA");
        assertLiveDetails("Arquitecturas móviles sin conexión");
        activity.onBackPressed();
        settle();
        // Back shows the one-row list instead of leaving the activity.
        ListFragment live = listed(page(LIVE).getChildFragmentManager(), "session_fragment_live", 1);
        assertFalse(live.isHidden());
        assertNull(page(LIVE).getChildFragmentManager().findFragmentByTag("fragment_session_live_details"));
        ((SessionLiveListFragment) live).updateSessionsLiveData();     // as the refresh does
        loadersDone();
        assertNull(page(LIVE).getChildFragmentManager().findFragmentByTag("fragment_session_live_details"));
        // Back was consumed by the live page, so the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void liveOpensTheNextSessionWhenNoneRuns() throws Exception {
        // Nothing is shifted, so every session lies in the future and the live tab opens the
        // earliest, session 100.
        open("EXPO27ANA");     // the seed's event is in 2027: session 100 is the next, alone
        assertLiveDetails("Registro y bienvenida");
    }

    @Test
    public void liveOpensTheLastSessionWhenAllHaveEnded() throws Exception {
        // Every session two or three days ago, so all have ended and the live tab opens the latest
        // of them.
        shiftSessions(-3, -3, -3, -2, -2);
        open("EXPO27ANA");
        assertLiveDetails("Taller: sincronización");
    }

    @Test
    public void speakerDetailsMailTweetAndOpenLinkedIn() throws Exception {
        // Registers an app that answers text/plain sends under the package the tweet button
        // targets, so that button finds it installed.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new android.content.pm.ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), twitter);
        open("EXPO27ANA");
        showTab(SPEAKERS);
        ListFragment list = listed(page(SPEAKERS).getChildFragmentManager(), "fragment_speakers_list", 3);
        ListView speakers = list.getListView();
        // Speakers are clicked by the visible name, matched upper-cased as the list shows it,
        // rather than by a fixed position.
        shadowOf(speakers).performItemClick(shadowOf(speakers).findIndexOfItemContainingText("MARIANA LÓPEZ"));
        settle();
        // The details replace the list inside the speakers page.
        assertFalse(list.isVisible());
        View details = page(SPEAKERS).getView();
        assertEquals("Nube Norte", text(details, R.id.tv_speaker_company));
        assertTrue(hasText(details, "Diez años construyendo apps móviles."));
        saveScreen(activity, "home-speaker");

        details.findViewById(R.id.btn_mail).performClick();
        // The started intent is a chooser; the mail intent itself is read from its EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.fromParts("mailto", "mariana.lopez@example.com", null), mail.getData());

        details.findViewById(R.id.btn_twitter).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        // The tweet is sent straight to the registered package rather than through a chooser.
        assertEquals("com.twitter.android", tweet.getPackage());
        // The app adds "@" to the stored handle; the seed's handles already carry one.
        assertEquals("@marianalopez_dev", tweet.getStringExtra(Intent.EXTRA_TEXT));

        details.findViewById(R.id.btn_linkedin).performClick();
        settle();
        // The profile link opens in a web fragment added to the activity's own manager, not to the
        // page's child manager.
        Fragment web = activity.getFragmentManager().findFragmentByTag(MainActivity.FRAG_TAG_SOCIAL);
        WebView webView = (WebView) ((ViewGroup) web.getView()).findViewById(R.id.web_view);
        assertEquals("http://www.linkedin.com/in/marianalopez", shadowOf(webView).getLastLoadedUrl());
        activity.onBackPressed();
        settle();
        // Back removes the web fragment first, leaving the speaker details in place.
        assertNull(activity.getFragmentManager().findFragmentByTag(MainActivity.FRAG_TAG_SOCIAL));

        // Back closes the details and returns to the list with the event's title; then it leaves.
        activity.onBackPressed();
        // The second Back pops the details from the page's back stack, restoring the list and the
        // event title.
        assertEquals(0, page(SPEAKERS).getChildFragmentManager().getBackStackEntryCount());
        assertTrue(list.isVisible());
        assertEquals("Expo Software Monterrey 2027", activity.getSupportActionBar().getTitle().toString());
        assertFalse(activity.isFinishing());
        // With nothing left to pop, a third Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void speakersListEmptiesWhenARefreshBringsNone() throws Exception {
        openAfterTheFirstRefresh("EXPO27ANA");
        showTab(SPEAKERS);
        ListFragment list = listed(page(SPEAKERS).getChildFragmentManager(), "fragment_speakers_list", 3);
        synchronized (server.data()) {
            // Every speaker in the seed is marked through ponente_inactivo, so the refresh brings
            // no speaker to list.
            server.data().getAsJsonArray("ponente").forEach(p -> ((JsonObject) p).addProperty("ponente_inactivo", 0)); // withdrawn
        }
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The refresh dialog closes before the loaders finish, so loadersDone is needed before the
        // empty list can be checked.
        waitUntil("the refresh", () -> !ShadowDialog.getLatestDialog().isShowing());
        loadersDone();
        assertEquals(0, list.getListAdapter().getCount());
        assertEquals(0, list.getListView().getChildCount());
        // With no rows the list shows its empty view holding the no_speakers text.
        assertEquals(activity.getString(R.string.no_speakers), ((TextView) list.getListView().getEmptyView()).getText().toString());
    }

    @Test
    public void profileShowsTheUserAndTheQrCodeOfTheirUrl() throws Exception {
        open("EXPO27ANA");
        showTab(PROFILE);
        View profile = page(PROFILE).getView();
        // The profile fields fill asynchronously, so the name is awaited before any field is read.
        waitUntil("the profile", () -> text(profile, R.id.et_name).length() > 0);
        assertEquals("Ana", text(profile, R.id.et_name));
        assertEquals("Ruiz", text(profile, R.id.et_last_name));
        assertEquals("ana.ruiz@example.com", text(profile, R.id.tv_email));
        assertEquals("Nube Norte", text(profile, R.id.et_company));
        assertEquals("Desarrolladora", text(profile, R.id.et_position));
        // The phone prefix and number are separate fields and are joined here with a space for one
        // comparison.
        assertEquals("+52 8112345678", text(profile, R.id.et_phone_prefix) + " " + text(profile, R.id.et_phone));

        Bitmap qr = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
        // Copies the ARGB pixels of the QR image so ZXing can read them as a luminance source.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded text must equal the URL NetworkOperations builds for the id 501.
        assertEquals(NetworkOperations.buildUserQRUrl(501), decoded);
    }

    @Test
    public void fiveTabsPageWithTheirIcons() throws Exception {
        open("EXPO27ANA");
        ViewGroup tabs = activity.findViewById(R.id.indicator);
        ViewPager pager = activity.findViewById(R.id.pager);
        String[] titles = activity.getResources().getStringArray(R.array.pages);
        assertEquals(5, tabs.getChildCount());
        // Walks the tabs from the last to the first, checking each title against the pages array,
        // a top compound drawable (index 1), and that the click moves the pager.
        for (int i = 4; i >= 0; i--) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertEquals(titles[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
            showTab(i);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(page(i).isVisible());
        }
        // The programme's page makes its view again as the activity is made again, the live and
        // speakers' pages as they come back: each still holds one list.
        activity = controller.recreate().get();
        // Showing the speakers tab brings back the pages whose lists are made as they return.
        showTab(SPEAKERS);
        int[] pages = {PROGRAMME, LIVE, SPEAKERS};
        String[] tags = {"fragment_session_list", "session_fragment_live", "fragment_speakers_list"};
        for (int i = 0; i < pages.length; i++) {
            String tag = tags[i];
            List<Fragment> fragments = new ArrayList<>(activity.getFragmentManager().getFragments());
            fragments.addAll(page(pages[i]).getChildFragmentManager().getFragments());
            assertEquals(tag, 1, fragments.stream().filter(f -> tag.equals(f.getTag())).count());
        }
    }

    @Test
    public void drawerShowsOnlyTheItemsTheEventHasDataFor() throws Exception {
        // The code names the event whose stored data decides which drawer items are visible.
        open("FORO25SOFIA");     // event 13: one document, sponsor, place, number; no itinerary, no visits
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation)).getMenu();
        int[] shown = {R.id.navigation_documents, R.id.navigation_sponsors, R.id.navigation_points_interest,
                R.id.navigation_emergency_numbers};
        // Lets the first silent refresh run; the drawer is then awaited rather than checked at
        // once, because loaders update it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));     // the first silent refresh
        // The market-visit item shown from the stored state at start goes once its loader finds no groups.
        waitUntil("the drawer items with data, and none without", () -> {
            for (int id : shown) if (!menu.findItem(id).isVisible()) return false;
            return !menu.findItem(R.id.navigation_itinerary).isVisible()
                    && !menu.findItem(R.id.navigation_market_visit_not_downloaded).isVisible()
                    && !menu.findItem(R.id.navigation_market_visit_downloaded).isVisible();
        });

        // The toolbar's home button opens the drawer.
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // Clicks every image button in the toolbar; the home button is one of them and is found by
        // type since it has no id here.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // One second lets the drawer open fully before the screenshot and the visibility check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        saveScreen(activity, "home-drawer");     // the drawer slides in while drawn
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void turningTheScreenBeforeTheFirstRefreshLeavesNoLoadingDialogShowing() {
        open("EXPO27ANA");
        // The turn happens before the first refresh has run, so that refresh starts on the
        // recreated activity while dialogs from the old one may still exist.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));     // the first silent refresh
        waitUntil("the loading dialogs closed", () -> {
            // Every dialog ever shown is checked, not only the latest, since either activity may
            // have opened one.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) return false;
            return true;
        });
    }

    @Test
    public void theRefreshMovesTheLiveTabOnOnceTheRunningSessionsHaveEnded() throws Exception {
        // The default zone is restored in finally, because the test changes it for the whole JVM.
        TimeZone deviceZone = TimeZone.getDefault();
        try {
            // The device's zone is one where it is now 23:30: sessions 101 and 102 run all day today.
            int zone = Math.floorMod(23 * 60 + 30 - (int) (System.currentTimeMillis() / 60000 % 1440), 1440);
            // Folds the offset into -720..720, so 810 becomes -630, UTC-10:30, where 10:00 UTC is
            // 23:30 local.
            zone = zone > 720 ? zone - 1440 : zone;
            TimeZone.setDefault(new SimpleTimeZone(zone * 60000, "device"));
            shiftSessions(-1, 0, 0, 1, 1);
            open("EXPO27ANA");
            showTab(LIVE);
            listed(page(LIVE).getChildFragmentManager(), "session_fragment_live", 2);
            // An hour later it is tomorrow: the refresh after opening shows the next session, 103.
            TimeZone.setDefault(new SimpleTimeZone((zone + 60) * 60000, "device"));
            // The one second lets the refresh run under the new zone, and the live tab then opens
            // the next session.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertLiveDetails("Datos en el borde");
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Requires that no event be stored yet, since launch reads the first event row it finds.
     */
    private void open(String code) {
        addEvent(code);
        launch();
    }

    /**
     * Opens the event once its first silent refresh has ended: the dialog closes on the loader's
     * broadcast, before the loader's result reloads the tabs, so the loaders are waited for too.
     */
    private void openAfterTheFirstRefresh(String code) {
        open(code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the first refresh", () -> !ShadowDialog.getLatestDialog().isShowing());
        loadersDone();
    }

    /** Starts MainActivity with the extras EventListFragment sends for the stored event. */
    private void launch() {
        // Reads the event addEvent stored; with no row, moveToFirst returns false and the reads
        // below throw.
        Cursor c = app().getContentResolver().query(EventtoContract.Event.CONTENT_URI, new String[]{"event_id",
                "event_name", "location_latitude", "location_longitude", "location.location_id"}, null, null, null);
        c.moveToFirst();
        Intent intent = new Intent(app(), MainActivity.class)
                .putExtra("event_name", c.getString(c.getColumnIndexOrThrow("event_name")))
                .putExtra("event_id", c.getString(c.getColumnIndexOrThrow("event_id")))
                .putExtra("location_id", c.getLong(c.getColumnIndexOrThrow("location_id")))
                .putExtra("location_latitude", c.getDouble(c.getColumnIndexOrThrow("location_latitude")))
                .putExtra("location_longitude", c.getDouble(c.getColumnIndexOrThrow("location_longitude")));
        c.close();
        // setup() takes the activity through create, start, resume and visible, so its pager and
        // first pages exist on return.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Moves sessions 100..104 to these days from today, the ones on day 0 lasting all day. */
    private void shiftSessions(int... days) {
        synchronized (server.data()) {
            // Edited under the lock on server.data(), the same lock the other seed edits take
            // before the backend reads the seed.
            for (JsonElement e : server.data().getAsJsonArray("sesion")) {
                JsonObject session = e.getAsJsonObject();
                // Index 0 is session 100; sessions outside 100 to 99 + days.length are skipped and
                // keep their dates.
                int index = session.get("sesion_id").getAsInt() - 100;
                if (index < 0 || index >= days.length) continue;
                // Days are counted from the device's current date in the default zone, the zone
                // the app uses to decide what runs now.
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, days[index]);
                session.addProperty("sesion_dia", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
                // Only sessions moved to today get all-day times, so they run whenever the test
                // runs; other sessions keep their seed hours.
                if (days[index] == 0) {
                    session.addProperty("sesion_hora_ini", "00:00:00");
                    session.addProperty("sesion_hora_fin", "23:59:00");
                }
            }
        }
    }

    /** Waits until the live tab shows, opened by itself, the details of this session, which load after they open. */
    private void assertLiveDetails(String session) {
        // The live tab is shown first, since the details are looked for in that page's child
        // manager.
        showTab(LIVE);
        waitUntil(session + " in the live details", () -> {
            Fragment details = page(LIVE).getChildFragmentManager().findFragmentByTag("fragment_session_live_details");
            // The fragment, its view and the loaded text are checked in turn, because the details
            // open before their session text arrives.
            return details != null && details.getView() != null && hasText(details.getView(), session);
        });
    }

    /**
     * Reads the current reading from the summary and the minimum and maximum from the first
     * forecast row on screen.
     */
    private void assertWeather(View summary, String city, String degrees, String units, String min, String max) {
        assertEquals(city, text(summary, R.id.tv_current_temperature_city));
        assertEquals(degrees, text(summary, R.id.tv_current_temperature_number));
        assertEquals(units, text(summary, R.id.tv_current_temperature_units));
        // getChildAt(0) is the first laid-out row, so the list must have been laid out, as settle
        // ensures.
        View firstDay = ((RecyclerView) summary.findViewById(R.id.recycler_weather)).getChildAt(0);
        assertEquals(min, text(firstDay, R.id.tv_min_temperature));
        assertEquals(max, text(firstDay, R.id.tv_max_temperature));
    }

    private void showTab(int position) {
        ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(position).performClick();
        settle();
    }

    /** Waits until the track choices are loaded, with that label at that position (after the header). */
    private static void waitForChoice(ListView choices, int position, String label) {
        // The child at that position may be missing until the choices load, so it is checked for
        // null before its label is read.
        waitUntil(label + " among the choices", () -> choices.getChildAt(position) != null
                && label.equals(text(choices.getChildAt(position), R.id.tv_date_schedule)));
    }

    /** Waits until the loaders' worker threads are idle, then delivers their results. */
    private static void loadersDone() {
        // Under Robolectric AsyncTask work runs on this pool, so an idle pool with an empty queue
        // means every loader has finished its background part.
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil("the loaders", () -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty());
        // Results are posted to the main looper, so settle is what delivers them to the fragments.
        settle();
    }

    /** Lets the layout and animation frames run. */
    private static void settle() {
        // Advances the paused main looper by 100 ms, running any task and frame due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Fragment page(int position) {
        // Finds a pager page by the tag its adapter gives each page it adds, made from the pager
        // id and the position; null until that page has been made.
        return activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The list fragment added to that manager under this tag, once it shows that many rows. */
    private ListFragment listed(FragmentManager manager, String tag, int rows) {
        // The fragment is looked up once, so it must already be in the manager; the wait then
        // covers only its rows.
        ListFragment list = (ListFragment) manager.findFragmentByTag(tag);
        waitUntil(tag, () -> list.getListAdapter() != null && list.getListAdapter().getCount() == rows);
        settle();
        return list;
    }

    private static View row(ListFragment list, int position) {
        // Builds a fresh row with no view to reuse, so it reads the adapter's binding rather than
        // the views on screen, and tests can reuse it for another position.
        return list.getListAdapter().getView(position, null, list.getListView());
    }

    /** The day header of a programme row, or null when the row has none. */
    private static String header(ListFragment list, int position) {
        View header = row(list, position).findViewById(R.id.tv_date_header);
        // Headers are hidden, not removed, on rows that do not open a day, so visibility alone
        // decides the result.
        return header.getVisibility() == View.VISIBLE ? ((TextView) header).getText().toString() : null;
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view found is not a TextView, and fails when no view
        // has that id under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean hasText(View view, String text) {
        // Matches the whole text exactly, not a part of it.
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().equals(text);
        // Depth-first through the children, stopping at the first match.
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = hasText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
