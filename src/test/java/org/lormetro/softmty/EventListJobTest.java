/*
 * Robolectric tests that drive the event list end to end against the backend that BackendTest
 * exposes as server, whose data() is a JSON object of table arrays and whose received(name) lists
 * the parameter maps of each call made to that service. Each test seeds the server's data, adds
 * events through BackendTest.addEvent, then works the screens with the private helpers and checks
 * the outcome through the app's content provider via count. Every edit to the server's data
 * happens while holding the monitor of server.data(). Screens are started with startEvents, and
 * waitUntil polls the asynchronous loads before any assertion.
 */
package org.lormetro.softmty;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.sync.GenericAccountService;
import org.lormetro.softmty.data.sync.SyncService;
import org.lormetro.softmty.data.sync.SyncUtils;
import org.lormetro.softmty.ui.AddEventActivity;
import org.lormetro.softmty.ui.EventsActivity;
import org.lormetro.softmty.ui.MainActivity;
import org.lormetro.softmty.util.Utils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: my events, add an event by code, open it, refresh and sync, delete, back from the drawer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventListJobTest extends BackendTest {

    /**
     * Authority that the sync is requested and started under; ShadowContentResolver.getStatus only
     * finds the request made by SyncUtils when this matches it.
     */
    private static final String AUTHORITY = "org.lormetro.softmty.data.EventtoProvider";

    @Test
    public void myEventsShowPastNowAndNextHeadersAndThumbnails() throws Exception {
        // 86400000 ms is one day, so event 14 runs from a day before now to a day after, which
        // makes it the current event.
        addServerEvent(14, new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L));
        // Without a code on the server pointing at event 14, addEvent("HOY26") would have nothing
        // to download.
        addServerCode("HOY26", 14);
        addEvent("EXPO27ANA");
        addEvent("HOY26");
        addEvent("FORO25ANA");
        EventsActivity events = startEvents().get();
        // Three events were added, so the list must settle at exactly three rows before the rows
        // are read.
        ListView list = waitForRows(events, 3);

        // Rows come out past, now, next (FORO, HOY, EXPO), not in the order added (EXPO, HOY,
        // FORO), and each shows its own time header.
        assertRow(list, 0, "FORO CLOUD CDMX 2025", R.string.time_event_last);
        assertRow(list, 1, "HOY EN LA NUBE", R.string.time_event_now);
        assertRow(list, 2, "EXPO SOFTWARE MONTERREY 2027", R.string.time_event_next);
        // Thumbnails load asynchronously, so the test waits until the server has seen a request
        // for both poster paths.
        waitUntil("the thumbnails requested", () -> !server.received("/sites/portal/posters/expo27_t.png").isEmpty()
                && !server.received("/sites/portal/posters/foro25_t.png").isEmpty());
        saveScreen(events, "event_list");
    }

    @Test
    public void addEventByCodeStoresItWithItsPlacesNumbersAndVisitsAndListsIt() throws Exception {
        ActivityController<EventsActivity> events = startEvents();
        AddEventActivity add = submitCode(events.get(), "EXPO27ANA");
        // The add screen finishes only on success, so this wait is also the success check.
        waitUntil("the add screen to close", add::isFinishing);
        // The documents arrive in a later load; waiting for both of them and for the loading flag
        // to clear keeps the counts below from racing that load.
        waitUntil("the others data (documents)", () -> count(EventtoContract.Document.CONTENT_URI, "fk_event_id = 12") == 2
                && !Utils.isOthersLoading(app()));

        assertEquals(1, count(EventtoContract.Event.CONTENT_URI, "event_code = 'EXPO27ANA'"));
        assertEquals(3, count(EventtoContract.PointInterest.CONTENT_URI, "evento_id = 12"));
        assertEquals(2, count(EventtoContract.EmergencyNumber.CONTENT_URI, "evento_id = 12"));
        assertEquals(3, count(EventtoContract.ClientVisit.CONTENT_URI, "client_visits.evento_id = 12")); // 2 clients in 3 group visits
        assertEquals(3, count(EventtoContract.VisitCheck.CONTENT_URI, "evento_id = 12"));

        // Pausing and resuming makes the list reload and pick up the event just stored.
        events.pause().resume();
        assertRow(waitForRows(events.get(), 1), 0, "EXPO SOFTWARE MONTERREY 2027", R.string.time_event_next);
    }

    @Test
    public void addEventRefusesAnEmptyCodeAnUnknownCodeAnAddedCodeAndNoConnection() {
        EventsActivity events = startEvents().get();

        AddEventActivity add = submitCode(events, "");
        // An empty code never reaches the server; the screen shows a toast and animates the code
        // field.
        assertEquals(add.getString(R.string.no_empty_code_enter), ShadowToast.getTextOfLatestToast());
        assertNotNull("the code field shakes", add.findViewById(R.id.txtaddkey_event).getAnimation());

        add = submitCode(events, "NOEXISTE");
        // The refusal text comes from the server's answer, so it is matched literally rather than
        // as a string resource.
        waitUntil("the server's refusal", () -> "The event code is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // A null where clause counts every stored event, so nothing at all was saved.
        assertEquals(0, count(EventtoContract.Event.CONTENT_URI, null));

        // A code that URL-encoding changes: it is stored encoded and must still be recognised.
        addServerCode("FERIA 26/B", 13);
        addEvent("FERIA 26/B");
        // Download calls so far; comparing with this after the next submits proves no new download
        // was made.
        int downloads = server.received("CloudWS_Get_Evento").size();
        add = submitCode(events, "FERIA 26/B");
        waitUntil("the already added message", () -> events.getString(R.string.event_already_exist).equals(ShadowToast.getTextOfLatestToast()));
        // Submitting a code that is already added empties the field and shows the message without
        // downloading again.
        assertEquals("", ((EditText) add.findViewById(R.id.txtaddkey_event)).getText().toString());
        assertEquals(downloads, server.received("CloudWS_Get_Evento").size());

        // No active network info means offline; the add screen must refuse before calling the
        // server.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submitCode(events, "EXPO27ANA");
        assertEquals(events.getString(R.string.no_internet_connection_again), ShadowToast.getTextOfLatestToast());
        assertEquals(downloads, server.received("CloudWS_Get_Evento").size());
    }

    @Test
    public void serverErrorsTakeTheAddScreensErrorPaths() {
        EventsActivity events = startEvents().get();
        // The server answers 500: retrieveData throws, the loader reports APP_ERROR (no message).
        JsonObject ana = row("usuario", "clave", "EXPO27ANA");
        synchronized (server.data()) {
            // Swapping the number for an object corrupts the event id of the EXPO27ANA
            // registration on the server.
            ana.add("evento_id", new JsonObject());
        }
        AddEventActivity add = submitCode(events, "EXPO27ANA");
        waitUntil("the error path", () -> "".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(0, count(EventtoContract.Event.CONTENT_URI, null));

        // An answer the app can't read: SERVER_ERROR, service_unavailable.
        synchronized (server.data()) {
            // Restores the number so the registration is found again; only the event's own data is
            // left unreadable.
            ana.addProperty("evento_id", 12);
            row("evento", "evento_id", "12").addProperty("evento_inactivo", "no");
        }
        submitCode(events, "EXPO27ANA");
        waitUntil("service unavailable", () -> events.getString(R.string.service_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(EventtoContract.Event.CONTENT_URI, null));
    }

    @Test
    public void openingAnEventRegistersTheDeviceAndOpensItsHome() {
        addEvent("EXPO27ANA");
        Intent home = openFirstEvent(startEvents().get());

        // Opening an event sends the device token; the first recorded call must carry the user id
        // and the app's key.
        waitUntil("the device token sent", () -> !server.received("CloudWS_Insert_Token").isEmpty());
        Map<String, String> sent = server.received("CloudWS_Insert_Token").get(0);
        assertEquals("501", sent.get("id_usr"));
        assertEquals(Utils.getFCMKey(app()), sent.get("token"));

        // The intent is only captured, so its target and extras are checked directly.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("12", home.getStringExtra("event_id"));
        assertEquals("Expo Software Monterrey 2027", home.getStringExtra("event_name"));
        assertEquals(3L, home.getLongExtra("location_id", 0));
        assertEquals(25.6782, home.getDoubleExtra("location_latitude", 0), 1e-6);
    }

    @Test
    public void refreshMenuBringsTheServersChanges() {
        // A code with a space and a slash, which URL encoding changes.
        addServerCode("EXPO 27/ANA", 12);
        addEvent("EXPO 27/ANA");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, openFirstEvent(startEvents().get())).setup().get();
        // Changed only after the event is stored, so the refresh must bring the new name and the
        // fourth point.
        changeOnServer();

        shadowOf(main).clickMenuItem(R.id.refresh);
        // The refresh shows a progress dialog that must be up at first and gone once it ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil("the refresh to end", () -> !progress.isShowing());
        assertEquals(1, count(EventtoContract.Event.CONTENT_URI, "event_name = 'Expo Renombrada'"));
        assertEquals(4, count(EventtoContract.PointInterest.CONTENT_URI, "evento_id = 12"));
        // A refresh must not rewrite the code: it stays in its encoded form, a space as + and the
        // slash as %2F.
        assertEquals("the code kept as stored", 1, count(EventtoContract.Event.CONTENT_URI, "event_code = 'EXPO+27%2FANA'"));
    }

    @Test
    public void syncRequestedThroughSyncUtilsRunsTheAdapterAgainstTheServer() throws Exception {
        addServerCode("EXPO 27/ANA", 12);
        addEvent("EXPO 27/ANA");
        // The shadow records the request instead of running the sync, so the test runs the adapter
        // itself below.
        SyncUtils.TriggerRefresh();
        ShadowContentResolver.Status requested = ShadowContentResolver.getStatus(GenericAccountService.GetAccount(), AUTHORITY);
        assertEquals(1, requested.syncRequests);
        // The request must be marked manual for the sync to be started as a user refresh.
        assertTrue(requested.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
        changeOnServer();

        // As the system does: bind the service declared for the sync action, start the sync on its binder.
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app().getPackageName());
        // The manifest must resolve the sync action to SyncService, or the system would never
        // reach the adapter.
        assertEquals(SyncService.class.getName(), app().getPackageManager().resolveService(bind, 0).serviceInfo.name);
        IBinder binder = Robolectric.buildService(SyncService.class, bind).create().get().onBind(bind);
        AtomicReference<SyncResult> finished = new AtomicReference<>();
        // Makes the binder call look as if it came from the system process, as a real sync start
        // does.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The sync context records the result from onFinished; a non-null value means the adapter
        // has finished.
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() {}
            @Override public void onFinished(SyncResult result) { finished.set(result); }
        }, AUTHORITY, GenericAccountService.GetAccount(), requested.syncExtras);

        waitUntil("the sync to finish", () -> finished.get() != null);
        assertEquals(1, count(EventtoContract.Event.CONTENT_URI, "event_name = 'Expo Renombrada'"));
        assertEquals(4, count(EventtoContract.PointInterest.CONTENT_URI, "evento_id = 12"));
        // The sync also stores the event's development images.
        assertEquals(2, count(EventtoContract.CustomerDevelopmentImages.CONTENT_URI, "fk_evento_id = 12"));
        assertEquals("the code kept as stored", 1, count(EventtoContract.Event.CONTENT_URI, "event_code = 'EXPO+27%2FANA'"));
    }

    @Test
    public void deleteRemovesEverySelectedEvent() {
        addEvent("EXPO27ANA");
        addEvent("FORO25ANA");
        EventsActivity events = startEvents().get();
        ListView list = waitForRows(events, 2);

        // The first long press starts the selection mode; the second adds the second row to the
        // selection.
        longPress(list, 0);
        longPress(list, 1);
        // The delete item lives in the contextual action bar, so it is found in the window's view
        // tree.
        actionItem(events, R.id.delete).performClick();

        waitUntil("both events deleted", () -> count(EventtoContract.Event.CONTENT_URI, null) == 0);
        waitUntil("the empty list", () -> events.getString(R.string.no_code_event_registered)
                .equals(((TextView) list.getEmptyView()).getText().toString()));
        // Deleting the events also removes the stored sessions.
        assertEquals(0, count(EventtoContract.Session.CONTENT_URI, null));
    }

    @Test
    public void drawersOtherEventsGoesBackToTheEventList() {
        addEvent("EXPO27ANA");
        Intent home = openFirstEvent(startEvents().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();

        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navigation_other_events, 0);
        // Advances the main looper 300 ms so the work posted by the drawer item runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), next.getComponent().getClassName());
        // The event list is started with the id of the event being left.
        assertEquals("12", next.getStringExtra("event_id"));
    }

    // ---------------------------------------------------------------------------------------------

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Marks the privacy policy as read before each start; setup() runs create, start and resume.
     */
    private static ActivityController<EventsActivity> startEvents() {
        Utils.setUserReadPrivacyPolicy(app(), true);
        return Robolectric.buildActivity(EventsActivity.class).setup();
    }

    private static ListView waitForRows(EventsActivity events, int rows) {
        // The ListView is the frame fragment's android.R.id.list.
        ListView list = events.findViewById(R.id.frame_event_list).findViewById(android.R.id.list);
        // Waits for an adapter holding exactly rows items; with a different final count this wait
        // fails.
        waitUntil(rows + " events listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** The row as the list shows it: its name, and the header shown above it. */
    private static void assertRow(ListView list, int position, String name, int header) {
        // A null convertView makes the adapter build a fresh row, so the check sees what it binds
        // for that position, not what is laid out on screen.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_event_name)).getText().toString());
        TextView headerView = row.findViewById(R.id.tv_header_time);
        assertEquals(View.VISIBLE, headerView.getVisibility());
        assertEquals(list.getContext().getString(header), headerView.getText().toString());
    }

    /** Menu add_event, then the code typed and OK pressed on the add screen. */
    private static AddEventActivity submitCode(EventsActivity events, String code) {
        shadowOf(events).clickMenuItem(R.id.add_event);
        // Robolectric does not launch the intent, so the add screen is built from it by hand; each
        // call creates a new AddEventActivity.
        Intent intent = shadowOf(events).getNextStartedActivity();
        assertEquals(AddEventActivity.class.getName(), intent.getComponent().getClassName());
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.txtaddkey_event)).setText(code);
        add.findViewById(R.id.btn_add_event).performClick();
        return add;
    }

    /** Taps the first event in the list; returns the activity it starts. */
    private static Intent openFirstEvent(EventsActivity events) {
        ListView list = waitForRows(events, 1);
        // The item click is passed a freshly built row and the adapter's id for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        return shadowOf(events).getNextStartedActivity();
    }

    private static void longPress(ListView list, int position) {
        // The long-click listener is called directly, with the row and id the list would pass.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
                position, list.getItemIdAtPosition(position));
    }

    /** The action mode's menu item as shown in the contextual bar. */
    private static View actionItem(EventsActivity events, int id) {
        View found = find(events.getWindow().getDecorView(), id);
        assertNotNull("action item shown", found);
        return found;
    }

    /**
     * Depth-first search for the ActionMenuItemView whose item has this id; returns the first
     * match, or null when the tree has none.
     */
    private static View find(View view, int id) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        // The instanceof test in the loop condition keeps leaf views from being cast; they have no
        // children to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int count(Uri uri, String where) {
        // The cursor is closed on return; a null cursor counts as zero rows.
        try (Cursor c = app().getContentResolver().query(uri, null, where, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /**
     * Scans the table's array, comparing the key as a string so numeric ids such as 13 match "13";
     * an absent row fails the test with the table and value.
     */
    private JsonObject row(String table, String key, String value) {
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray(table)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(table + " " + value);
    }

    /** A new event on the server, a copy of event 13 with these dates. */
    private void addServerEvent(int id, Date start, Date end) {
        // Same pattern as the server's date fields, formatted in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        synchronized (server.data()) {
            // deepCopy leaves event 13 untouched; only the copy gets the new id, name and dates.
            JsonObject event = row("evento", "evento_id", "13").deepCopy();
            event.addProperty("evento_id", id);
            event.addProperty("evento_nombre", "Hoy en la nube");
            event.addProperty("evento_fecha_ini", format.format(start));
            event.addProperty("evento_fecha_fin", format.format(end));
            server.data().getAsJsonArray("evento").add(event);
        }
    }

    /** A new registration on the server for the event, with this code. */
    private void addServerCode(String code, int eventId) {
        synchronized (server.data()) {
            // Copies an existing registration so the new one has every field the server expects,
            // then changes its code and event.
            JsonObject user = row("usuario", "clave", "FORO25SOFIA").deepCopy();
            user.addProperty("clave", code);
            user.addProperty("evento_id", eventId);
            // 900 plus the current count gives each new user a distinct id, for example 905 when
            // five users exist; the count grows by one per call.
            user.addProperty("id_usuario", 900 + server.data().getAsJsonArray("usuario").size());
            server.data().getAsJsonArray("usuario").add(user);
        }
    }

    /** Renames event 12 and adds it a point of interest. */
    private void changeOnServer() {
        synchronized (server.data()) {
            row("evento", "evento_id", "12").addProperty("evento_nombre", "Expo Renombrada");
            // A copy of point 40 stored as point 43, which the refresh and sync tests count as the
            // fourth point of event 12.
            JsonObject poi = row("poi", "lugar_interes_id", "40").deepCopy();
            poi.addProperty("lugar_interes_id", 43);
            server.data().getAsJsonArray("poi").add(poi);
        }
    }
}
