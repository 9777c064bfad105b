/*
 * Drives the app start under Robolectric. SplashActivity is built from the package's launcher
 * intent, and the test checks that it registered the sync account. The main looper is then
 * advanced so the splash hands over to EventsActivity, and the test checks the empty event list
 * and the privacy notice. The second test recreates the splash while it waits and checks that
 * exactly one start of EventsActivity is recorded.
 */
package org.lormetro.softmty;

import android.accounts.AccountManager;
import android.app.DialogFragment;
import android.app.ListFragment;
import android.widget.TextView;
import android.content.Intent;

import org.junit.Test;
import org.lormetro.softmty.data.sync.GenericAccountService;
import org.lormetro.softmty.ui.EventsActivity;
import org.lormetro.softmty.ui.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher intent runs SplashActivity, which creates the sync account and moves on to EventsActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends BackendTest {

    @Test
    public void launcherCreatesTheSyncAccountAndMovesOnToTheEventList() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.lormetro.softmty");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();

        // The account must be present right after setup, before any looper time passes.
        assertTrue(Arrays.asList(AccountManager.get(splash.get()).getAccountsByType("org.lormetro.softmty.account"))
                .contains(GenericAccountService.GetAccount()));

        // Advancing the main looper's clock by five seconds runs work the splash posted with a
        // delay, without waiting in real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        ActivityController<EventsActivity> controller = Robolectric.buildActivity(EventsActivity.class, next).setup();
        EventsActivity events = controller.get();
        ListFragment list = (ListFragment) events.getFragmentManager().findFragmentById(R.id.frame_event_list);
        // The empty view is polled until it shows the no-event text, because the list is not
        // filled by the time setup returns.
        waitUntil("the empty event list", () -> list.getListView().getEmptyView() instanceof TextView
                && events.getString(R.string.no_code_event_registered).equals(((TextView) list.getListView().getEmptyView()).getText().toString()));
        saveScreen(events, "start");

        // The privacy notice shows whole over the list until it is accepted.
        DialogFragment privacy = (DialogFragment) events.getFragmentManager().findFragmentByTag("frag_tag_privacy_policy");
        assertShownWhole(privacy.getDialog(), "dialog-privacy");
        privacy.getView().findViewById(R.id.btn_accept).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Accepting the notice must remove its fragment, not just hide the dialog.
        assertNull(events.getFragmentManager().findFragmentByTag("frag_tag_privacy_policy"));
        // Pausing and resuming checks that an accepted notice is not shown again when the activity
        // comes back.
        controller.pause().resume();
        assertNull(events.getFragmentManager().findFragmentByTag("frag_tag_privacy_policy"));
    }

    @Test
    public void aSplashTurnedWhileItWaitsOpensTheEventListOnce() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("org.lormetro.softmty");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // Recreation is done before any looper time passes, so it happens while the splash is
        // still waiting to hand over.
        splash.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(EventsActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // The next poll being null shows that only one start was recorded, not one for each splash
        // instance.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
