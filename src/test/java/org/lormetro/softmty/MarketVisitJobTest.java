/*
 * Robolectric tests of market visits against BackendTest's server: the drawer item and the teams
 * list, the group map, the visit report and how the report is saved online, refused or queued
 * offline. Each test adds an event, opens a screen with a hand-built intent or one captured from
 * the previous screen, and waits with waitUntil and idle for loaders and image fetches. Offline
 * saves land in the Pending* tables, and runUploadService runs UploadPendingDataService until it
 * stops itself to send them. The server is reached, blocked per service with setUnreachable,
 * stopped or restarted to test each path, and the pending image counts kept in static loader
 * fields are reset by reflection where earlier tests could leave them set.
 */
package org.lormetro.softmty;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.loaders.AddEventDataLoader;
import org.lormetro.softmty.data.loaders.EventDataLoader;
import org.lormetro.softmty.data.loaders.UploadVisitLoader;
import org.lormetro.softmty.ui.MainActivity;
import org.lormetro.softmty.ui.MarketVisitDetailsActivity;
import org.lormetro.softmty.ui.MarketVisitMapActivity;
import org.lormetro.softmty.ui.MarketVisitTeamsActivity;
import org.lormetro.softmty.ui.PhotoActivity;
import org.lormetro.softmty.util.UploadPendingDataService;
import org.lormetro.softmty.util.Utils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Market visits: teams, group map, visit report (checks, photos, rating, comment) and its upload, online and offline. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketVisitJobTest extends BackendTest {

    /**
     * Application context used for intents, the content resolver and the shadowed system services.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void drawerShowsTheItemForTheImagesStateAndOpensTheTeams() throws Exception {
        // One more image is still on its way: the drawer offers the visits as downloading.
        setPendingImages(AddEventDataLoader.class, 1);
        // addEvent returns the stored event's id, checked later as the map intent's extra.
        String eventId = addEvent("EXPO27ANA");
        // Starts the home screen with the same extras the event list would send.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, homeIntent()).setup().get();
        NavigationView drawer = home.findViewById(R.id.navigation);
        Menu menu = drawer.getMenu();
        // About 20 rounds of 50 ms of looper time and 50 ms of real time, so background loaders
        // finish and their results are delivered on the main thread.
        for (int i = 0; i < 20; i++) { // lets the drawer's loaders finish
            idle(50);
            Thread.sleep(50);
        }
        // With one image still pending, only the not-downloaded item may be shown.
        assertTrue(menu.findItem(R.id.navigation_market_visit_not_downloaded).isVisible());
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertShownWhole(drawer, "drawer-images-downloading");

        // Once it is in, the loader's broadcast swaps the item.
        new AddEventDataLoader(ctx, "EXPO27ANA").onSuccess();
        // Lets the broadcast from onSuccess reach the drawer.
        idle(100);
        assertTrue(menu.findItem(R.id.navigation_market_visit_downloaded).isVisible());
        assertFalse(menu.findItem(R.id.navigation_market_visit_not_downloaded).isVisible());

        // The downloaded item opens the teams list.
        menu.performIdentifierAction(R.id.navigation_market_visit_downloaded, 0);
        // Advances the clock so the work posted by the drawer item runs.
        idle(300);
        Intent teamsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(MarketVisitTeamsActivity.class.getName(), teamsIntent.getComponent().getClassName());
        MarketVisitTeamsActivity teams = Robolectric.buildActivity(MarketVisitTeamsActivity.class, teamsIntent).setup().get();
        RecyclerView list = teams.findViewById(R.id.recycler_market_visit_teams);
        // Two groups are bound once the list has two children.
        waitUntil("the groups", () -> list.getChildCount() == 2);
        assertEquals("Ruta Centro", text(list.getChildAt(0), R.id.tv_market_visit_group_name));
        assertEquals("Ruta San Pedro", text(list.getChildAt(1), R.id.tv_market_visit_group_name));
        saveScreen(teams, "market-visit-teams");

        // The second row is Ruta San Pedro, which must open the map for group 5.
        list.getChildAt(1).performClick();
        Intent mapIntent = shadowOf(teams).getNextStartedActivity();
        assertEquals(MarketVisitMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        assertEquals(5L, mapIntent.getLongExtra("group_id", 0));
        assertEquals("Ruta San Pedro", mapIntent.getStringExtra("group_name"));
        assertEquals(eventId, mapIntent.getStringExtra("event_id"));
    }

    @Test
    public void groupMapPinsTheStopsInOrderFitsThemAndOpensAVisit() throws Exception {
        addEvent("EXPO27ANA");
        // A map for group 4 of event 12, built directly instead of through the teams list.
        Intent intent = new Intent(ctx, MarketVisitMapActivity.class)
                .putExtra("group_name", "Ruta Centro").putExtra("group_id", 4L).putExtra("event_id", "12");
        ActivityController<MarketVisitMapActivity> controller = Robolectric.buildActivity(MarketVisitMapActivity.class, intent).setup();
        MarketVisitMapActivity activity = controller.get();
        GoogleMap map = mapOf(activity);
        // Group 4 has two stops; the markers are added asynchronously.
        waitUntil("the pins", () -> map.getMarkers().size() == 2);
        Marker second = map.getMarkers().get(1);
        // Marker titles join the client visit id and the client name with #; the id is what the
        // info-window click opens later, as 10 shows.
        assertEquals("9#Abarrotes La Esperanza", map.getMarkers().get(0).getTitle());
        assertEquals("10#Farmacia San Pedro", second.getTitle());
        LatLng center = map.getCameraPosition().target; // the middle of the two stops
        // Centre latitude (25.6714 + 25.6576) / 2 = 25.6645 and longitude (-100.3097 + -100.37) /
        // 2 = -100.33985.
        assertEquals((25.6714 + 25.6576) / 2, center.latitude, 1e-6);
        assertEquals((-100.3097 + -100.37) / 2, center.longitude, 1e-6);

        // Clicking the marker shows its info window, whose name and address are read next.
        map.clickMarker(second);
        saveScreen(activity, "market-visit-map");
        assertEquals("Farmacia San Pedro", text(map.getInfoWindowView(), R.id.tv_event_name));
        assertEquals("Av. Vasconcelos 300, San Pedro Garza García", text(map.getInfoWindowView(), R.id.tv_event_location));
        // The info-window click opens the visit report for client visit 10 with the group and
        // event carried over.
        map.clickInfoWindow(second);
        Intent visit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketVisitDetailsActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals(10L, visit.getLongExtra("client_visit_id", 0));
        assertEquals("Ruta Centro", visit.getStringExtra("group_name"));
        assertEquals("12", visit.getStringExtra("event_id"));
        // Turned, the screen still shows one map.
        controller.recreate();
        // One child means the map container holds a single map after being recreated.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.group_visit_map_fragment)).getChildCount());
    }

    @Test
    public void visitReportShowsTheClientItsImagesDevelopmentsAndChecks() {
        addEvent("EXPO27ANA");
        // Client visit 9 is the visit with both checks, the images and a development.
        MarketVisitDetailsActivity report = openVisit(9);
        assertEquals("Abarrotes La Esperanza", text(report, R.id.client_visit_name));
        assertEquals("Tienda de barrio, cliente desde 2019.", text(report, R.id.client_visit_description));
        // Each image pager must end up with exactly one page.
        waitUntil("the image pagers", () -> pages(report, R.id.viewpager_picture_success) == 1
                && pages(report, R.id.viewpager_information) == 1);
        ListView checks = report.findViewById(R.id.options_list);
        assertEquals("Exhibidor colocado", text(checks.getChildAt(0), android.R.id.text1));
        assertEquals("Precios visibles", text(checks.getChildAt(1), android.R.id.text1));

        report.findViewById(R.id.photo_view).performClick();
        Intent photo = shadowOf(report).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        // The photo tap passes the image's full URL to PhotoActivity in the extra named by the
        // report.
        assertEquals("http://app.server.example/uploads/c9a1e2b4-0000-4000-8000-000000000009/fachada.jpg",
                photo.getStringExtra(MarketVisitDetailsActivity.EXTRA_PHOTO_URL));
        PhotoActivity photoScreen = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
        waitUntil("the photo", () -> { // Picasso's fit() waits for a drawn frame
            idle(20);
            return ((ImageView) photoScreen.findViewById(R.id.iv_photo)).getDrawable() != null;
        });

        // The toggle reveals the development list, which loads asynchronously.
        report.findViewById(R.id.development_toggle).performClick();
        ListView developments = report.findViewById(R.id.development_list);
        waitUntil("the developments", () -> developments.getChildCount() == 1);
        developments.performItemClick(developments.getChildAt(0), 0, 0);
        // The development dialog is a DialogFragment added under the tag develop.
        waitUntil("the development dialog", () -> report.getFragmentManager().findFragmentByTag("develop") != null);
        Dialog dialog = ((DialogFragment) report.getFragmentManager().findFragmentByTag("develop")).getDialog();
        assertEquals("Exhibidor de mostrador", text(dialog.findViewById(R.id.dialog_title)));
        assertEquals("Exhibidor de cartón junto a la caja.", text(dialog.findViewById(R.id.dialog_content)));
    }

    @Test
    public void savingOnlineSendsTheVisitItsChecksAndPhotoThenShowsItSent() throws Exception {
        addEvent("EXPO27ANA");
        MarketVisitDetailsActivity report = openVisit(9);
        // Four stars and a comment, with both checks and one photo.
        fillVisit(report, 4, "Buena visita");
        report.findViewById(R.id.btn_save).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls in real time, up to 1500 times 20 ms (30 s), for the checks call, before taking
        // the server lock below.
        for (int i = 0; i < 1500 && server.received("CloudWS_Set_Visita_Check").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The photo upload is held at the server: the progress dialog stays while it runs.
        synchronized (server.data()) {
            waitUntil("the photo upload", () -> !server.received("CloudWS_Set_Visita_Imagen").isEmpty());
            assertTrue(progress.isShowing());
        }
        // Once the lock is released the photo upload can end and the dialog must close.
        waitUntil("the dialog to close", () -> !progress.isShowing());

        // Map.of equality means the call carried exactly these five fields and no others.
        assertEquals(Map.of("cliente_visita_id", "9", "evento_id", "12", "usuario_id", "501",
                "comentario", "Buena visita", "calificacion", "4"), server.received("CloudWS_Set_Visita").get(0));
        // Both check ids go comma-joined in one call; the check and image calls carry the same
        // encuesta_id.
        assertEquals(Map.of("cliente_visita_exito_id", "55,56", "encuesta_id", "9001"), server.received("CloudWS_Set_Visita_Check").get(0));
        assertEquals(Map.of("encuesta_id", "9001", "comentario", "Exhibidor lleno", "imagen", "tienda.jpg"),
                server.received("CloudWS_Set_Visita_Imagen").get(0));
        assertSentReport(report);
        saveScreen(report, "market-visit-sent");
        // A fresh report for the same visit shows it sent too, so the sent state is stored, not
        // only shown.
        assertSentReport(openVisit(9));
    }

    @Test
    public void savingWithoutRatingOrCommentSendsZeroAndNothingElse() {
        addEvent("EXPO27ANA");
        MarketVisitDetailsActivity report = openVisit(10);
        // Saved with nothing filled in.
        report.findViewById(R.id.btn_save).performClick();
        waitUntil("the visit to be sent", () -> !ShadowDialog.getLatestDialog().isShowing()
                && report.findViewById(R.id.tv_visit_already_answered).getVisibility() == View.VISIBLE);
        // An empty rating goes as 0 and an empty comment as an empty string; no checks and no
        // image call follow.
        assertEquals("0", server.received("CloudWS_Set_Visita").get(0).get("calificacion"));
        assertEquals("", server.received("CloudWS_Set_Visita").get(0).get("comentario"));
        assertTrue(server.received("CloudWS_Set_Visita_Check").isEmpty());
        assertTrue(server.received("CloudWS_Set_Visita_Imagen").isEmpty());
    }

    @Test
    public void aVisitTheServerRefusesStaysOpenToSendAgain() {
        addEvent("EXPO27ANA");
        synchronized (server.data()) {
            // Every user on the server gets id 999, so the visit sent as user 501 is refused.
            server.data().getAsJsonArray("usuario").forEach(u -> ((JsonObject) u).addProperty("id_usuario", 999));
        }
        MarketVisitDetailsActivity report = openVisit(9);
        report.findViewById(R.id.btn_save).performClick();
        waitUntil("the refusal", () -> !server.received("CloudWS_Set_Visita").isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        // After the refusal the report stays editable and not marked sent, so the visit can be
        // sent again.
        assertTrue(report.findViewById(R.id.btn_save).isEnabled());
        assertEquals(View.GONE, report.findViewById(R.id.tv_visit_already_answered).getVisibility());
        // A refused visit sends none of its checks.
        assertTrue(server.received("CloudWS_Set_Visita_Check").isEmpty());
    }

    @Test
    public void checksTheNetworkDropsAfterTheVisitAreQueuedAndSentLater() {
        addEvent("EXPO27ANA");
        // Only the checks service is cut, so the visit itself goes through.
        server.setUnreachable("CloudWS_Set_Visita_Check", true);
        MarketVisitDetailsActivity report = openVisit(9);
        ((ListView) report.findViewById(R.id.options_list)).getChildAt(0).performClick();
        report.findViewById(R.id.btn_save).performClick();
        // The visit counts as sent even though its checks could not be.
        assertSentReport(report);
        // The unsent checks are queued as one row.
        waitUntil("the checks to be queued", () -> count(EventtoContract.PendingVisitChecks.CONTENT_URI) == 1);
        server.setUnreachable("CloudWS_Set_Visita_Check", false);
        // With the service reachable again, the upload service sends the queued checks.
        runUploadService();
        // The resend is the second checks call the server has recorded, carrying only check 55.
        assertEquals(Map.of("cliente_visita_exito_id", "55", "encuesta_id", "9001"), server.received("CloudWS_Set_Visita_Check").get(1));
    }

    @Test
    public void atMostFivePhotosAreTaken() throws Exception {
        addEvent("EXPO27ANA");
        MarketVisitDetailsActivity report = openVisit(9);
        // Seven photos, f0 to f6, in one gallery pick.
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(photoFile("f0.jpg")));
        for (int i = 1; i < 7; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(photoFile("f" + i + ".jpg"))));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        pickFromGallery(report, picked);
        report.findViewById(R.id.btn_upload_photo).performClick();
        idle(100);
        // Only five are kept, and both photo buttons are disabled at that limit.
        assertEquals(5, ((ListView) report.findViewById(R.id.photoup_list)).getCount());
        assertFalse(report.findViewById(R.id.btn_use_docs).isEnabled());
        assertFalse(report.findViewById(R.id.btn_use_camera).isEnabled());
    }

    @Test
    public void aCheckRowReusedForTheOtherCheckShowsAndTicksThatOne() {
        addEvent("EXPO27ANA");
        MarketVisitDetailsActivity report = openVisit(9);
        ListView checks = report.findViewById(R.id.options_list);
        // The first check row, ticked and then rebound to the second check.
        View row = checks.getChildAt(0);
        row.performClick();
        checks.getAdapter().getView(1, row, checks);     // the row reused for the second check
        // The rebound row must show the second check's own state, still unticked.
        assertFalse(((Checkable) row.findViewById(R.id.check)).isChecked());
        // This click must tick the second check, not the first, so both end up sent.
        row.performClick();
        report.findViewById(R.id.btn_save).performClick();
        waitUntil("the visit to be sent", () -> !server.received("CloudWS_Set_Visita_Check").isEmpty()
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("55,56", server.received("CloudWS_Set_Visita_Check").get(0).get("cliente_visita_exito_id"));
    }

    @Test
    public void aPhotoRowReusedForAPhotoWithoutPathShowsNoThumbnail() throws Exception {
        addEvent("EXPO27ANA");
        MarketVisitDetailsActivity report = openVisit(9);
        // A photo on the device, then one of a cloud app, which has no file path.
        ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(photoFile("f0.jpg")));
        // A content Uri under another app's authority, which has no file path.
        clip.addItem(new ClipData.Item(Uri.parse("content://com.example.cloud/photos/1")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        pickFromGallery(report, picked);
        report.findViewById(R.id.btn_upload_photo).performClick();
        ListView photos = report.findViewById(R.id.photoup_list);
        // Waits for the first photo's thumbnail so the reused row starts out with a drawable.
        waitUntil("the thumbnail", () -> { // Picasso's fit() waits for a drawn frame
            idle(20);
            return photos.getChildAt(0) != null && ((ImageView) photos.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() != null;
        });
        View row = photos.getChildAt(0);
        photos.getAdapter().getView(1, row, photos);     // the row reused for the second photo
        // The row rebound to the photo without a path must lose the first photo's thumbnail.
        assertNull(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable());
    }

    @Test
    public void offlineVisitIsQueuedWithItsChecksAndCameraPhotoAndSentOnceOnline() throws Exception {
        addEvent("EXPO27ANA");
        // Offline from the start, so the save has to queue everything.
        setOnline(false);
        MarketVisitDetailsActivity report = openVisit(9);
        ((ListView) report.findViewById(R.id.options_list)).getChildAt(1).performClick();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(camera);
        // Registers an activity that handles ACTION_IMAGE_CAPTURE so the camera button finds a
        // handler.
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // Installs MediaScanProvider under the media authority to answer the framework's scan call
        // for the camera output.
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        report.findViewById(R.id.btn_use_camera).performClick();
        IntentForResult shot = shadowOf(report).getNextStartedActivityForResult();
        // Writes a JPEG at the path that was scanned, so the photo file exists when the camera
        // result comes back.
        writeJpeg(new File(MediaScanProvider.scanned));
        shadowOf(report).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ((TextView) report.findViewById(R.id.comment)).setText("Sin luz");
        // Adds the camera photo with its comment to the report.
        report.findViewById(R.id.btn_upload_photo).performClick();
        ((RatingBar) report.findViewById(R.id.rating_bar)).setRating(2);
        ((TextView) report.findViewById(R.id.evaluation_comment)).setText("Cerrado a medias");
        report.findViewById(R.id.btn_save).performClick();
        // The visit, its checks and its photo are each queued once, and the report shows the visit
        // sent.
        waitUntil("the photo to be queued", () -> count(EventtoContract.PendingVisitImage.CONTENT_URI) == 1
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, count(EventtoContract.PendingVisitUser.CONTENT_URI));
        assertEquals(1, count(EventtoContract.PendingVisitChecks.CONTENT_URI));
        assertSentReport(report);
        assertSentReport(openVisit(9));
        // Nothing reached the server while offline.
        assertTrue(server.received("CloudWS_Set_Visita").isEmpty());

        setOnline(true);
        // Online, but the backend can't be reached: the visit, its checks and its photo stay queued.
        int port = server.port();
        server.stop();
        runUploadService();
        // One visit, one checks row and one photo: 1 + 1 + 1 = 3 rows left queued.
        assertEquals(3, count(EventtoContract.PendingVisitUser.CONTENT_URI) + count(EventtoContract.PendingVisitChecks.CONTENT_URI)
                + count(EventtoContract.PendingVisitImage.CONTENT_URI));
        // Restarted on the same port, so the address the app uses still reaches it; the field is
        // replaced with the new server.
        server = BackendServer.start(port);
        // The checks' send drops after the visit's: they stay queued, now under the encuesta_id.
        server.setUnreachable("CloudWS_Set_Visita_Check", true);
        runUploadService();
        // The visit and the photo are sent; only the checks row remains.
        assertEquals(1, count(EventtoContract.PendingVisitChecks.CONTENT_URI));
        server.setUnreachable("CloudWS_Set_Visita_Check", false);
        runUploadService();
        assertEquals(Map.of("cliente_visita_id", "9", "evento_id", "12", "usuario_id", "501",
                "comentario", "Cerrado a medias", "calificacion", "2"), server.received("CloudWS_Set_Visita").get(0));
        List<Map<String, String>> checks = server.received("CloudWS_Set_Visita_Check");
        // The last checks call is the one sent from the queue: check 56 under encuesta 9001.
        assertEquals(Map.of("cliente_visita_exito_id", "56", "encuesta_id", "9001"), checks.get(checks.size() - 1));
        assertEquals("Sin luz", server.received("CloudWS_Set_Visita_Imagen").get(0).get("comentario"));
        assertEquals("9001", server.received("CloudWS_Set_Visita_Imagen").get(0).get("encuesta_id"));
        // Every queue is empty once all three parts are sent.
        assertEquals(0, count(EventtoContract.PendingVisitUser.CONTENT_URI) + count(EventtoContract.PendingVisitChecks.CONTENT_URI)
                + count(EventtoContract.PendingVisitImage.CONTENT_URI));
    }

    @Test
    public void queuedVisitsOfTwoEventsGoWithTheirOwnUserAndAreAllCleared() {
        addEvent("FORO25ANA");
        addEvent("EXPO27ANA");
        setOnline(false);
        // Queued while offline, one visit for event 13 and one for event 12.
        queueVisit(13, 9, "");
        queueVisit(12, 9, "");
        setOnline(true);
        runUploadService();
        List<Map<String, String>> sent = server.received("CloudWS_Set_Visita");
        // Sent in queue order, each with its own event's user: 601 for event 13 and 501 for event
        // 12.
        assertEquals(Arrays.asList("13:601", "12:501"), Arrays.asList(
                sent.get(0).get("evento_id") + ":" + sent.get(0).get("usuario_id"),
                sent.get(1).get("evento_id") + ":" + sent.get(1).get("usuario_id")));
        assertEquals(0, count(EventtoContract.PendingVisitUser.CONTENT_URI));
    }

    @Test
    public void aQueuedVisitTheServerRefusesTakesItsChecksWithIt() {
        addEvent("EXPO27ANA");
        synchronized (server.data()) {
            server.data().getAsJsonArray("usuario").forEach(u -> ((JsonObject) u).addProperty("id_usuario", 999));
        }
        setOnline(false);
        // Queues the visit with check 55 ticked.
        queueVisit(12, 9, "55");
        setOnline(true);
        runUploadService();
        // The visit is tried once; after the refusal its checks are not sent and are removed from
        // the queue.
        assertEquals(1, server.received("CloudWS_Set_Visita").size());
        assertTrue(server.received("CloudWS_Set_Visita_Check").isEmpty());
        assertEquals(0, count(EventtoContract.PendingVisitChecks.CONTENT_URI));
    }

    @Test
    public void addAndRefreshReplaceTheVisitDataAndEndDownloadedEvenIfAnImageFails() throws Exception {
        synchronized (server.data()) {
            // The second client's image now names a file the server lacks, so one image fetch
            // fails.
            server.data().getAsJsonArray("clientes").get(1).getAsJsonObject().addProperty("imagen", "no-such.jpg");
        }
        // The image counts are shared by the whole process: earlier tests may have left fetches whose callbacks never ran.
        setPendingImages(AddEventDataLoader.class, 0);
        setPendingImages(EventDataLoader.class, 0);
        String eventId = addEvent("EXPO27ANA");
        // Picasso hands its results over in batches after a delay: the clock moves on while waiting.
        waitUntil("the added event's images to be done", () -> {
            idle(200);
            return Utils.getImagesDownloaded(ctx);
        });
        // Clears the flag so the next wait reflects only the refresh below.
        Utils.setImagesDownloaded(ctx, false);
        // Runs the refresh loader directly on the test thread.
        new EventDataLoader(ctx, Integer.parseInt(eventId)).loadInBackground();
        waitUntil("the images to be done", () -> Utils.getImagesDownloaded(ctx));
        // The development images are stored again despite the failed client image.
        assertEquals(2, count(EventtoContract.CustomerDevelopmentImages.CONTENT_URI));
    }

    @Test
    public void aDeniedStoragePermissionIsAskedForAgain() {
        addEvent("EXPO27ANA");
        MarketVisitDetailsActivity report = openVisit(9);
        // The report asks for storage permission on open; the request is kept to tell it apart
        // from the next.
        Object asked = shadowOf(report).getLastRequestedPermission();
        // Both storage permissions are denied.
        report.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denial leads to a new request, with write storage asked first.
        assertNotSame(asked, shadowOf(report).getLastRequestedPermission());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(report).getLastRequestedPermission().requestedPermissions[0]);
    }

    // ---- helpers ----

    /** Sets the loader's process-wide count of image fetches still on their way. */
    private static void setPendingImages(Class<?> loader, int count) throws Exception {
        // totalImages is static, so it is set with a null target.
        Field pending = loader.getDeclaredField("totalImages");
        pending.setAccessible(true);
        pending.setInt(null, count);
    }

    /**
     * The platform's media provider, as far as starting the camera needs it: for an app targeting
     * API 28 the framework hands the camera a content: Uri for the file: output, through MediaStore.scanFile.
     */
    public static class MediaScanProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test reads the path after
         * the camera start.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            scanned = path;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Nothing else is used: the other operations return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private MarketVisitDetailsActivity openVisit(long clientVisitId) {
        Intent intent = new Intent(ctx, MarketVisitDetailsActivity.class)
                .putExtra("client_visit_id", clientVisitId).putExtra("group_name", "Ruta Centro").putExtra("event_id", "12");
        // Opens the report for event 12 under the group Ruta Centro.
        MarketVisitDetailsActivity report = Robolectric.buildActivity(MarketVisitDetailsActivity.class, intent).setup().get();
        ListView checks = report.findViewById(R.id.options_list);
        // The report is ready once the checks are laid out and the client name is filled in.
        waitUntil("the visit", () -> checks.getChildCount() > 0 && text(report, R.id.client_visit_name).length() > 0);
        return report;
    }

    /** Ticks both checks, picks a photo from the gallery with a comment, and rates the visit. */
    private void fillVisit(MarketVisitDetailsActivity report, int stars, String comment) throws IOException {
        ListView checks = report.findViewById(R.id.options_list);
        checks.getChildAt(0).performClick();
        checks.getChildAt(1).performClick();
        // A single pick sends the photo as the result's data, not as ClipData.
        pickFromGallery(report, new Intent().setData(Uri.fromFile(photoFile("tienda.jpg"))));
        ((TextView) report.findViewById(R.id.comment)).setText("Exhibidor lleno");
        report.findViewById(R.id.btn_upload_photo).performClick();
        ((RatingBar) report.findViewById(R.id.rating_bar)).setRating(stars);
        ((TextView) report.findViewById(R.id.evaluation_comment)).setText(comment);
    }

    /** The gallery button, then the gallery's answer with these photos. */
    private static void pickFromGallery(MarketVisitDetailsActivity report, Intent picked) {
        report.findViewById(R.id.btn_use_docs).performClick();
        // The gallery start is captured and answered with RESULT_OK and these photos, as if it had
        // been launched.
        IntentForResult gallery = shadowOf(report).getNextStartedActivityForResult();
        shadowOf(report).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
    }

    private void assertSentReport(MarketVisitDetailsActivity report) {
        // A sent report shows the already-answered text and disables saving and rating.
        waitUntil("the report to show the visit sent", () ->
                report.findViewById(R.id.tv_visit_already_answered).getVisibility() == View.VISIBLE);
        assertFalse(report.findViewById(R.id.btn_save).isEnabled());
        assertFalse(report.findViewById(R.id.rating_bar).isEnabled());
    }

    /** What UploadVisitLoader queues offline for a visit of the event. */
    private void queueVisit(long eventId, long clientVisitId, String checkedIds) {
        Bundle params = new Bundle();
        params.putLong("event_id", eventId);
        params.putLong("client_visit_id", clientVisitId);
        params.putString(UploadVisitLoader.PREFIX_CLIENT_VISIT_COMMENT, "");
        params.putString(UploadVisitLoader.PREFIX_CHECKED_ITEMS_IDS, checkedIds);
        new UploadVisitLoader(ctx, params).loadInBackground();
    }

    /** Runs the upload service as the system does when it is started. */
    private void runUploadService() {
        Intent start = new Intent(ctx, UploadPendingDataService.class);
        // startCommand(0, 1) passes no flags and start id 1; the wait ends only when the service
        // stops itself.
        UploadPendingDataService service = Robolectric.buildService(UploadPendingDataService.class, start)
                .create().startCommand(0, 1).get();
        waitUntil("the upload service", () -> shadowOf(service).isStoppedBySelf());
    }

    private void setOnline(boolean online) {
        // Online is a connected Wi-Fi network; offline is no active network at all.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private File photoFile(String name) throws IOException {
        // Written to the cache directory, so the photo has a real file path.
        File file = new File(ctx.getCacheDir(), name);
        writeJpeg(file);
        return file;
    }

    private static void writeJpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 20 by 20 blank bitmap compressed at quality 90 gives a small but valid JPEG.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static GoogleMap mapOf(MarketVisitMapActivity activity) {
        // The map fragment sits in the child fragment manager of the fragment tagged
        // map_fragment_visit.
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("map_fragment_visit").getChildFragmentManager().findFragmentById(R.id.frame_fragment);
        GoogleMap[] map = new GoogleMap[1];
        // The array lets the callback set the result; the map is read right after, so the callback
        // must have run synchronously, otherwise this returns null.
        mapFragment.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private int count(Uri uri) {
        // Counts every row of the table.
        try (Cursor c = ctx.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static int pages(Activity activity, int pagerId) {
        // The page count of the pager's adapter.
        return ((ViewPager) activity.findViewById(pagerId)).getAdapter().getCount();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        // The view must be a TextView, or the cast fails.
        return ((TextView) view).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs what becomes due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The extras EventListFragment sends MainActivity for the stored event. */
    private Intent homeIntent() {
        // Only the first stored event is read; the column indexes below follow this projection's
        // order.
        try (Cursor c = ctx.getContentResolver().query(EventtoContract.Event.CONTENT_URI,
                new String[]{"event_id", "event_name", "location_latitude", "location_longitude", "location.location_id"},
                null, null, null)) {
            c.moveToFirst();
            return new Intent(ctx, MainActivity.class)
                    .putExtra("event_name", c.getString(1))
                    .putExtra("event_id", c.getString(0))
                    .putExtra("location_id", c.getLong(4))
                    .putExtra("location_latitude", c.getDouble(2))
                    .putExtra("location_longitude", c.getDouble(3));
        }
    }
}
