package org.lormetro.softmty;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.ui.MainActivity;
import org.lormetro.softmty.ui.MarketVisitMapActivity;
import org.lormetro.softmty.ui.MarketVisitTeamsActivity;
import org.lormetro.softmty.util.Utils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Market visits: teams, group map, visit report (checks, photos, rating, comment) and its upload, online and offline. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketVisitJobTest extends BackendTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void drawerOpensTheTeamsAndATeamOpensItsMap() throws Exception {
        String eventId = addEvent("EXPO27ANA");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, homeIntent()).setup().get();
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < 40; i++) {
            idle(100);
            Thread.sleep(50);
        }
        System.out.println("DL=" + Utils.getImagesDownloaded(ctx) + " dl=" + menu.findItem(R.id.navigation_market_visit_downloaded).isVisible()
                + " notdl=" + menu.findItem(R.id.navigation_market_visit_not_downloaded).isVisible());
        menu.performIdentifierAction(R.id.navigation_market_visit_downloaded, 0);
        idle(300);
        Intent teamsIntent = shadowOf(home).getNextStartedActivity();
        System.out.println("NEXT " + teamsIntent);
        MarketVisitTeamsActivity teams = Robolectric.buildActivity(MarketVisitTeamsActivity.class, teamsIntent).setup().get();
        RecyclerView list = teams.findViewById(R.id.recycler_market_visit_teams);
        waitUntil("the groups", () -> list.getChildCount() == 2);
        System.out.println("G0 " + ((TextView) list.getChildAt(0).findViewById(R.id.tv_market_visit_group_name)).getText());
        saveScreen(teams, "visit-teams");
        list.getChildAt(0).performClick();
        Intent mapIntent = shadowOf(teams).getNextStartedActivity();
        System.out.println("MAP " + mapIntent + " " + mapIntent.getExtras());
    }

    @Test
    public void exploreMap() throws Exception {
        addEvent("EXPO27ANA");
        Intent i = new Intent(ctx, MarketVisitMapActivity.class).putExtra("group_name", "Ruta Centro").putExtra("group_id", 4L).putExtra("event_id", "12");
        MarketVisitMapActivity act = Robolectric.buildActivity(MarketVisitMapActivity.class, i).setup().get();
        android.support.v4.app.Fragment f = act.getSupportFragmentManager().findFragmentByTag("map_fragment_visit");
        com.google.android.gms.maps.SupportMapFragment smf = (com.google.android.gms.maps.SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.frame_fragment);
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        smf.getMapAsync(m -> map[0] = m);
        waitUntil("pins", () -> map[0].getMarkers().size() == 2);
        for (com.google.android.gms.maps.model.Marker m : map[0].getMarkers()) System.out.println("PIN " + m.getTitle() + " " + m.getSnippet() + " " + m.getPosition().latitude + "," + m.getPosition().longitude);
        System.out.println("CAM " + map[0].getCameraPosition().target.latitude + "," + map[0].getCameraPosition().target.longitude + " z" + map[0].getCameraPosition().zoom);
        map[0].clickMarker(map[0].getMarkers().get(1));
        System.out.println("WIN " + ((TextView) map[0].getInfoWindowView().findViewById(R.id.tv_event_name)).getText());
        idle(100);
        saveScreen(act, "visit-map");
        map[0].clickInfoWindow(map[0].getMarkers().get(1));
        Intent next = shadowOf(act).getNextStartedActivity();
        System.out.println("DET " + next + " " + next.getExtras());
        org.lormetro.softmty.ui.MarketVisitDetailsActivity d = Robolectric.buildActivity(org.lormetro.softmty.ui.MarketVisitDetailsActivity.class, next).setup().get();
        for (int k = 0; k < 30; k++) { idle(100); Thread.sleep(50); }
        dump(d.getWindow().getDecorView(), "");
        saveScreen(d, "visit-details");
    }

    @Test
    public void exploreSave() throws Exception {
        addEvent("EXPO27ANA");
        Intent i = new Intent(ctx, org.lormetro.softmty.ui.MarketVisitDetailsActivity.class).putExtra("client_visit_id", 9L).putExtra("group_name", "Ruta Centro").putExtra("event_id", "12");
        org.lormetro.softmty.ui.MarketVisitDetailsActivity d = Robolectric.buildActivity(org.lormetro.softmty.ui.MarketVisitDetailsActivity.class, i).setup().get();
        android.widget.ListView checks = d.findViewById(R.id.options_list);
        waitUntil("checks", () -> checks.getChildCount() == 2);
        checks.getChildAt(0).performClick();
        checks.getChildAt(1).performClick();
        d.findViewById(R.id.btn_use_docs).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
        System.out.println("REQ " + req.intent + " " + req.requestCode);
        java.io.File photo = new java.io.File(ctx.getCacheDir(), "tienda.jpg");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) { bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out); }
        shadowOf(d).receiveResult(req.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        ((TextView) d.findViewById(R.id.comment)).setText("Exhibidor lleno");
        d.findViewById(R.id.btn_upload_photo).performClick();
        ((android.widget.RatingBar) d.findViewById(R.id.rating_bar)).setRating(4);
        ((TextView) d.findViewById(R.id.evaluation_comment)).setText("Buena visita");
        d.findViewById(R.id.btn_save).performClick();
        waitUntil("sent", () -> d.findViewById(R.id.tv_visit_already_answered).getVisibility() == android.view.View.VISIBLE);
        for (int k = 0; k < 40; k++) { idle(100); Thread.sleep(50); }
        System.out.println("VISITA " + server.received("CloudWS_Set_Visita"));
        System.out.println("CHECK " + server.received("CloudWS_Set_Visita_Check"));
        System.out.println("IMG " + server.received("CloudWS_Set_Visita_Imagen"));
        System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " " + (org.robolectric.shadows.ShadowDialog.getLatestDialog() == null ? "" : org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        dump(d.getWindow().getDecorView(), "");
        saveScreen(d, "visit-sent");
    }

    @Test
    public void exploreOffline() throws Exception {
        addEvent("EXPO27ANA");
        shadowOf((android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent i = new Intent(ctx, org.lormetro.softmty.ui.MarketVisitDetailsActivity.class).putExtra("client_visit_id", 9L).putExtra("group_name", "Ruta Centro").putExtra("event_id", "12");
        org.lormetro.softmty.ui.MarketVisitDetailsActivity d = Robolectric.buildActivity(org.lormetro.softmty.ui.MarketVisitDetailsActivity.class, i).setup().get();
        android.widget.ListView checks = d.findViewById(R.id.options_list);
        waitUntil("checks", () -> checks.getChildCount() == 2);
        checks.getChildAt(1).performClick();
        d.findViewById(R.id.btn_use_docs).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
        java.io.File photo = new java.io.File(ctx.getCacheDir(), "tienda.jpg");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) { bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out); }
        shadowOf(d).receiveResult(req.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        ((TextView) d.findViewById(R.id.comment)).setText("Sin luz");
        d.findViewById(R.id.btn_upload_photo).performClick();
        ((android.widget.RatingBar) d.findViewById(R.id.rating_bar)).setRating(2);
        ((TextView) d.findViewById(R.id.evaluation_comment)).setText("Cerrado a medias");
        d.findViewById(R.id.btn_save).performClick();
        waitUntil("sent", () -> d.findViewById(R.id.tv_visit_already_answered).getVisibility() == android.view.View.VISIBLE);
        for (int k = 0; k < 20; k++) { idle(100); Thread.sleep(50); }
        System.out.println("PV " + count(EventtoContract.PendingVisitUser.CONTENT_URI) + " PC " + count(EventtoContract.PendingVisitChecks.CONTENT_URI) + " PI " + count(EventtoContract.PendingVisitImage.CONTENT_URI));
        shadowOf((android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(android.net.NetworkInfo.class.cast(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED)));
        org.robolectric.android.controller.ServiceController<org.lormetro.softmty.util.UploadPendingDataService> svc = Robolectric.buildService(org.lormetro.softmty.util.UploadPendingDataService.class, new Intent(ctx, org.lormetro.softmty.util.UploadPendingDataService.class)).create().startCommand(0, 1);
        for (int k = 0; k < 40; k++) { idle(100); Thread.sleep(50); }
        System.out.println("VISITA " + server.received("CloudWS_Set_Visita"));
        System.out.println("CHECK " + server.received("CloudWS_Set_Visita_Check"));
        System.out.println("IMG " + server.received("CloudWS_Set_Visita_Imagen"));
        System.out.println("PV " + count(EventtoContract.PendingVisitUser.CONTENT_URI) + " PC " + count(EventtoContract.PendingVisitChecks.CONTENT_URI) + " PI " + count(EventtoContract.PendingVisitImage.CONTENT_URI));
    }

    private int count(android.net.Uri uri) {
        try (Cursor c = ctx.getContentResolver().query(uri, null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    private void dump(android.view.View v, String indent) {
        String extra = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        if (v instanceof android.widget.AdapterView) extra += " count=" + ((android.widget.AdapterView) v).getCount();
        if (v instanceof android.support.v4.view.ViewPager) extra += " pages=" + ((android.support.v4.view.ViewPager) v).getAdapter().getCount();
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("V" + indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " en=" + v.isEnabled() + extra);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), indent + " ");
    }

    private static void idle(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The extras EventListFragment sends MainActivity for the stored event. */
    private Intent homeIntent() {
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
