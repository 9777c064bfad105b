package org.lormetro.softmty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.lormetro.softmty.data.loaders.AddEventDataLoader;
import org.lormetro.softmty.data.loaders.OthersDataLoader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh backend replacement (stubs/server) that the app reaches through the JVM's http proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /** One port for the whole run: twitter4j reads the proxy settings once. */
    private static int port;

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Picasso's static singleton outlives the test that built it, with its stopped dispatcher: start afresh.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        server = BackendServer.start(port);
        port = server.port();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Lets the loaders still at work finish before the next test's data comes in. */
    @After
    public void stopServer() {
        // Idle for a while: a task that ends may hand on to the next (AsyncTask's serial executor, a loader's result).
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long[] idleSince = {0};
        waitUntil("the loaders", () -> {
            boolean idle = loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty();
            idleSince[0] = !idle ? 0 : idleSince[0] == 0 ? System.currentTimeMillis() : idleSince[0];
            return idle && System.currentTimeMillis() - idleSince[0] >= 200;
        });
        server.stop();
    }

    /** Downloads an event by its code into the provider through the app's loaders, as AddEventActivity does; returns its id. */
    protected static String addEvent(String code) {
        Context context = RuntimeEnvironment.getApplication();
        Bundle result = new AddEventDataLoader(context, code).loadInBackground();
        String eventId = String.valueOf(result.getLong("event_id"));
        new OthersDataLoader(context, eventId).loadInBackground();
        return eventId;
    }

    /** Runs the main looper until the condition holds, while the loaders' worker threads do their work. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Saves what the activity's window shows as target/screens/NAME.png. */
    protected static File saveScreen(Activity activity, String name) throws IOException {
        return saveScreen(activity.getWindow().getDecorView(), name);
    }

    /** Saves what the dialog's window shows as target/screens/NAME.png and checks that each of its texts shows whole. */
    protected static void assertShownWhole(Dialog dialog, String name) throws IOException {
        assertShownWhole(dialog.getWindow().getDecorView(), name);
    }

    /** Saves what the view shows as target/screens/NAME.png and checks that each of its texts shows whole. */
    protected static void assertShownWhole(View root, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        saveScreen(root, name);
        assertTrue(name + " is shown", root.isShown());
        assertWhole(name, root);
    }

    private static void assertWhole(String name, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getLayout() != null) {
            TextView text = (TextView) view;
            Layout layout = text.getLayout();
            int width = text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
            int height = text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom();
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            float needed = shown == null ? 0 : text.getPaint().measureText(shown.toString());
            assertTrue(name + ": \"" + shown + "\" is cut", layout.getEllipsisCount(layout.getLineCount() - 1) == 0
                    && layout.getLineCount() <= text.getMaxLines() && layout.getHeight() <= height
                    && (layout.getLineCount() > 1 || needed <= width));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertWhole(name, ((ViewGroup) view).getChildAt(i));
        }
    }

    private static File saveScreen(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
