/*
 * Drives the session details screen end to end under Robolectric against a local backend. Each
 * test starts MainActivity for a downloaded event and opens a session from the programme tab. It
 * then rates the session, writes and shares notes, opens its presentation, posts comments and live
 * questions, answers its poll, or does all of these offline and uploads them later. The helpers
 * share the activity held in main, which start sets, so every test calls start, directly or
 * through open, before any other helper. Results are checked on the screen, in the parameters that
 * server.received reports for each endpoint, and in the session's row of the app's content
 * provider.
 */
package org.lormetro.softmty;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.fragment.QuestionsPagerFragment;
import org.lormetro.softmty.fragment.SessionDetailsFragment;
import org.lormetro.softmty.fragment.dialog.CommentDialogFragment;
import org.lormetro.softmty.fragment.dialog.QuestionDialogFragment;
import org.lormetro.softmty.ui.MainActivity;
import org.lormetro.softmty.ui.SplashActivity;
import org.lormetro.softmty.util.UploadPendingDataService;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session details (issue 11), opened from the programme tab of the event EXPO27ANA (user 501, event 12). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionDetailsJobTest extends BackendTest {

    private static final String SESSION_101 = "Arquitecturas móviles sin conexión"; // 101: a PDF, two poll questions, one comment

    /**
     * Set by start and read by every helper that needs the activity, its fragment manager or its
     * window; it stays null until start has run.
     */
    private MainActivity main;

    /**
     * Sending with zero stars must be refused with a message and no backend call. Four stars then
     * go out once, with the session and user ids, and are also written to the local session row.
     */
    @Test
    public void ratingIsSentAndKeptAndNoStarsIsRefused() {
        View v = open(SESSION_101).getView();
        v.findViewById(R.id.btn_send_session_rate).performClick();
        // The refusal may show as a toast or as a view in the window, so shows checks both.
        waitUntil("the please-rate snack", () -> shows(main.getString(R.string.please_rate_session)));
        assertTrue(server.received("CloudWS_Set_Calificaciones").isEmpty());

        ((RatingBar) v.findViewById(R.id.rating_session)).setRating(4);
        v.findViewById(R.id.btn_send_session_rate).performClick();
        // A disabled send button is what marks the rating as handled; the backend call is checked
        // only after that.
        waitUntil("the rating sent", () -> !v.findViewById(R.id.btn_send_session_rate).isEnabled());
        assertEquals(params("sesion_id", "101", "id_usuario", "501", "calificacion", "4"), server.received("CloudWS_Set_Calificaciones"));
        // Read back through the content provider, so this checks the stored value and not the
        // widget.
        assertEquals("4", sessionColumn(101, "session_rate"));
    }

    /**
     * Notes open in a hidden wrapper, are shared as plain text and are saved into the session's
     * notes column.
     */
    @Test
    public void notesAreWrittenInTheStickerKeptWithTheSessionAndShared() {
        View v = open(SESSION_101).getView();
        v.findViewById(R.id.btn_notes).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.notes_wrapper).getVisibility());
        ((EditText) v.findViewById(R.id.et_notes)).setText("Revisar la cola sin red");
        // Registers an app that handles plain-text ACTION_SEND intents, so the package manager has
        // a target for the share.
        ResolveInfo shareApp = new ResolveInfo();
        shareApp.activityInfo = new ActivityInfo();
        shareApp.activityInfo.packageName = "com.example.share";
        shareApp.activityInfo.name = "com.example.share.ShareActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), shareApp);

        v.findViewById(R.id.btn_share).performClick();
        // The shadow records the started intent instead of launching it; the action is ACTION_SEND
        // itself, with the typed notes as EXTRA_TEXT.
        Intent shared = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Revisar la cola sin red", shared.getStringExtra(Intent.EXTRA_TEXT));
        // The save is waited for, because the column may be written after the share has already
        // started.
        waitUntil("the notes kept with the session", () -> "Revisar la cola sin red".equals(sessionColumn(101, "session_notes")));
    }

    /**
     * Session 101's PDF opens in the embedded web viewer, and 102's file is changed to a .pptx so
     * that it is refused with a toast. The third session's button is expected to be disabled.
     */
    @Test
    public void presentationOpensThePdfAndOtherFilesOrNoneAreNotOpened() {
        // Locks the backend's data while it is edited, because the server may be reading it on
        // another thread.
        synchronized (server.data()) {
            server.data().getAsJsonArray("sesion").get(2).getAsJsonObject().addProperty("sesion_pdf", "taller.pptx"); // 102
        }
        View v = open(SESSION_101).getView();
        v.findViewById(R.id.btn_see_presentation).performClick();
        // Runs the pending transaction so that the presentation fragment exists before it is
        // looked up by tag.
        main.getFragmentManager().executePendingTransactions();
        WebView web = main.getFragmentManager().findFragmentByTag(MainActivity.FRAG_TAG_SOCIAL).getView().findViewById(R.id.web_view);
        // The PDF's full address is passed as the url parameter of the embedded viewer.
        assertEquals("http://docs.google.com/viewer?embedded=true&url=http://app.server.example/sites/portal/presentaciones/arquitecturas.pdf",
                shadowOf(web).getLastLoadedUrl());

        // The first back closes the presentation and the second leaves the details for the
        // programme, so tap can start from the list.
        main.onBackPressed(); // closes the presentation
        main.getFragmentManager().executePendingTransactions();
        main.onBackPressed(); // back to the programme
        v = tap("Taller: pruebas de interfaz").getView();
        v.findViewById(R.id.btn_see_presentation).performClick();
        assertEquals(main.getString(R.string.no_found_typefile), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertFalse(tap("Taller: sincronización").getView().findViewById(R.id.btn_see_presentation).isEnabled());
    }

    /**
     * The session's one existing comment is listed. An empty comment is refused with a toast, and
     * a new one is sent once and added to the list at once, after which a success message dialog
     * is shown.
     */
    @Test
    public void commentsAreListedAndANewOneShowsAtOnceButAnEmptyOneIsRefused() throws Exception {
        SessionDetailsFragment details = open(SESSION_101);
        waitUntil("the session's comment", () -> comments(details).equals(Arrays.asList("¿Habrá grabación de la sesión?")));
        // btn_ask_question is the button labelled write_comment, and it opens the comment dialog.
        Button button = details.getView().findViewById(R.id.btn_ask_question);
        assertEquals(main.getString(R.string.write_comment), button.getText().toString());
        button.performClick();
        // Both dialogs use the same tag, so dialog also checks the class to tell them apart.
        DialogFragment dialog = dialog(details, CommentDialogFragment.class);
        assertShownWhole(dialog.getDialog(), "dialog-comment");
        dialog.getView().findViewById(R.id.btn_send_comment).performClick();
        assertEquals(main.getString(R.string.no_empty_comment), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.getView().findViewById(R.id.et_comment)).setText("Muy útil, gracias");
        dialog.getView().findViewById(R.id.btn_send_comment).performClick();
        // Waiting for two rows shows the list updated without a refresh.
        waitUntil("the new comment listed", () -> comments(details).size() == 2);
        assertEquals(Arrays.asList("¿Habrá grabación de la sesión?", "Muy útil, gracias"), comments(details));
        assertEquals(params("sesion_id", "101", "comentario", "Muy útil, gracias", "correo", "ana.ruiz@example.com"), server.received("CloudWS_Set_Comentarios"));
        assertEquals(main.getString(R.string.question_correctly_sent), message(details));
        assertShownWhole(((DialogFragment) details.getFragmentManager().findFragmentByTag("message_dialog_fragment")).getDialog(), "dialog-message");
    }

    /**
     * After the backend marks the only comment with estatus 0, a menu refresh must leave the list
     * empty rather than keep the old row.
     */
    @Test
    public void commentsListEmptiesWhenARefreshBringsNone() {
        SessionDetailsFragment details = open(SESSION_101);
        waitUntil("the session's comment", () -> comments(details).size() == 1);
        synchronized (server.data()) {
            server.data().getAsJsonArray("comentarios").get(0).getAsJsonObject().addProperty("estatus", 0); // hidden by the organisers
        }
        // Counts the earlier fetches so the wait below sees a new fetch and not the one made on
        // opening.
        int fetched = server.received("CloudWS_Get_Comentarios").size();
        shadowOf(main).clickMenuItem(R.id.refresh);
        waitUntil("the comments fetched again", () -> server.received("CloudWS_Get_Comentarios").size() > fetched);
        waitUntil("the emptied list", () -> comments(details).isEmpty());
    }

    /**
     * btn_comment is the button labelled ask_question, and it opens the live question dialog. An
     * empty question is refused; a filled one is sent once with the user and session ids.
     */
    @Test
    public void liveQuestionIsSentButAnEmptyOneIsRefused() throws Exception {
        SessionDetailsFragment details = open(SESSION_101);
        Button button = details.getView().findViewById(R.id.btn_comment);
        assertEquals(main.getString(R.string.ask_question), button.getText().toString());
        button.performClick();
        DialogFragment dialog = dialog(details, QuestionDialogFragment.class);
        assertShownWhole(dialog.getDialog(), "dialog-question");
        dialog.getView().findViewById(R.id.btn_send_question).performClick();
        assertEquals(main.getString(R.string.no_empty_question), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.getView().findViewById(R.id.et_question)).setText("¿Cómo se resuelven los conflictos?");
        dialog.getView().findViewById(R.id.btn_send_question).performClick();
        // message returns null until the dialog is showing, so this waits for the result and not
        // just for the fragment.
        waitUntil("the question's result", () -> message(details) != null);
        assertEquals(main.getString(R.string.success_comment_sent_content_ok), message(details));
        assertEquals(params("id", "501", "id_sesion", "101", "pregunta", "¿Cómo se resuelven los conflictos?"), server.received("CloudWS_Set_Pregunta_Usuario"));
    }

    /**
     * With the device still online but the backend stopped, both the comment and the question end
     * in the service_unavailable message.
     */
    @Test
    public void commentAndLiveQuestionThatCannotBeSentAreReportedAsNotSent() {
        SessionDetailsFragment details = open(SESSION_101);
        details.getView().findViewById(R.id.btn_ask_question).performClick();
        DialogFragment comment = dialog(details, CommentDialogFragment.class);
        ((EditText) comment.getView().findViewById(R.id.et_comment)).setText("Muy útil, gracias");
        // Only the server stops; the connectivity state is left as it is, which keeps this case
        // apart from the offline queue.
        server.stop(); // online, but the backend can't be reached
        comment.getView().findViewById(R.id.btn_send_comment).performClick();
        waitUntil("the comment's result", () -> message(details) != null);
        assertEquals(main.getString(R.string.service_unavailable), message(details));
        ((DialogFragment) details.getFragmentManager().findFragmentByTag("message_dialog_fragment")).dismiss();

        details.getView().findViewById(R.id.btn_comment).performClick();
        DialogFragment dialog = dialog(details, QuestionDialogFragment.class);
        ((EditText) dialog.getView().findViewById(R.id.et_question)).setText("¿Habrá una segunda parte?");
        dialog.getView().findViewById(R.id.btn_send_question).performClick();
        waitUntil("the question's result", () -> message(details) != null);
        assertEquals(main.getString(R.string.service_unavailable), message(details));
    }

    /**
     * A session without questions hides the poll button entirely. With one of its two questions
     * answered the poll is refused with a toast; with both answered, one call carries the answers.
     */
    @Test
    public void pollIsOfferedOnlyWithQuestionsAndEveryQuestionMustBeAnswered() throws Exception {
        start();
        assertEquals(View.GONE, tap("Taller: pruebas de interfaz").getView().findViewById(R.id.btn_answer_poll).getVisibility());
        main.onBackPressed();
        SessionDetailsFragment details = tap(SESSION_101);
        QuestionsPagerFragment poll = openPoll(details);
        assertShownWhole(poll.getDialog(), "dialog-poll");
        answer(poll, 0, R.id.question_one, "¿Le fue útil la sesión?");
        poll.getView().findViewById(R.id.btn_send_answers).performClick();
        assertEquals(main.getString(R.string.please_answer_all), ShadowToast.getTextOfLatestToast());

        answer(poll, 1, R.id.question_two, "¿Aplicará lo aprendido en su trabajo?");
        poll.getView().findViewById(R.id.btn_send_answers).performClick();
        waitUntil("the answers sent", () -> main.getString(R.string.answers_correctly_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Each pair is a question id and the chosen answer id. The first option on page 0 gives
        // 61-611 and the second option on page 1 gives 62-622; the offline test's third and first
        // options give 61-613 and 62-621.
        assertEquals(params("id", "501", "resp", "61-611,62-622"), server.received("CloudWS_Set_Respuestas"));
    }

    /**
     * While offline, the rating, comment, question and poll answers must produce no backend calls.
     * One upload attempt fails while the server is down, and the next app start uploads each of
     * them exactly once.
     */
    @Test
    public void offlineRatingCommentQuestionAndAnswersAreQueuedAndUploadedOnceOnline() throws Exception {
        SessionDetailsFragment details = open(SESSION_101);
        View v = details.getView();
        // Keeps the current network info so it can be restored; a null active network is what
        // makes the app see itself as offline.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ((RatingBar) v.findViewById(R.id.rating_session)).setRating(3);
        v.findViewById(R.id.btn_send_session_rate).performClick();
        waitUntil("the rating queued", () -> !v.findViewById(R.id.btn_send_session_rate).isEnabled());
        v.findViewById(R.id.btn_ask_question).performClick();
        DialogFragment comment = dialog(details, CommentDialogFragment.class);
        ((EditText) comment.getView().findViewById(R.id.et_comment)).setText("Comentario sin red");
        comment.getView().findViewById(R.id.btn_send_comment).performClick();
        // The queued comment shows the success_question_sent_content_fail message, and the queued
        // question shows success_comment_sent_content_ok.
        waitUntil("the comment queued", () -> main.getString(R.string.success_question_sent_content_fail).equals(message(details)));
        v.findViewById(R.id.btn_comment).performClick();
        DialogFragment question = dialog(details, QuestionDialogFragment.class);
        ((EditText) question.getView().findViewById(R.id.et_question)).setText("Pregunta sin red");
        question.getView().findViewById(R.id.btn_send_question).performClick();
        waitUntil("the question queued", () -> main.getString(R.string.success_comment_sent_content_ok).equals(message(details)));
        QuestionsPagerFragment poll = openPoll(details);
        answer(poll, 0, R.id.question_three, "¿Le fue útil la sesión?");
        answer(poll, 1, R.id.question_one, "¿Aplicará lo aprendido en su trabajo?");
        poll.getView().findViewById(R.id.btn_send_answers).performClick();
        waitUntil("the answers queued", () -> main.getString(R.string.answers_correctly_sent).equals(ShadowToast.getTextOfLatestToast()));
        // None of the four endpoints may have a call yet, so each item sits in the local queue.
        for (String call : new String[]{"Calificaciones", "Comentarios", "Pregunta_Usuario", "Respuestas"}) {
            assertTrue(call, server.received("CloudWS_Set_" + call).isEmpty());
        }

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Online, but the backend can't be reached: nothing is lost, all stays queued for the next start.
        int port = server.port();
        server.stop();
        // Runs the upload service directly with the server down; it must stop itself, and the
        // later checks show nothing was dropped.
        UploadPendingDataService failed = Robolectric.buildService(UploadPendingDataService.class,
                new Intent(main, UploadPendingDataService.class)).create().startCommand(0, 1).get();
        waitUntil("the failed upload", () -> shadowOf(failed).isStoppedBySelf());
        server = BackendServer.start(port);
        // Starting the splash activity from the launcher intent must start the upload service; the
        // shadow records that service intent, and it is then run by hand.
        Intent launcher = main.getPackageManager().getLaunchIntentForPackage("org.lormetro.softmty");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent upload = shadowOf(splash).getNextStartedService();
        assertEquals(UploadPendingDataService.class.getName(), upload.getComponent().getClassName());
        UploadPendingDataService service = Robolectric.buildService(UploadPendingDataService.class, upload).create().startCommand(0, 1).get();
        waitUntil("the queue uploaded", () -> shadowOf(service).isStoppedBySelf());
        // One question call shows that the failed attempt and the retry did not send it twice.
        assertEquals(1, server.received("CloudWS_Set_Pregunta_Usuario").size());
        assertEquals(params("sesion_id", "101", "id_usuario", "501", "calificacion", "3"), server.received("CloudWS_Set_Calificaciones"));
        assertEquals(params("sesion_id", "101", "comentario", "Comentario sin red", "correo", "ana.ruiz@example.com"), server.received("CloudWS_Set_Comentarios"));
        assertEquals(params("id", "501", "resp", "61-613,62-621"), server.received("CloudWS_Set_Respuestas"));
        assertEquals(params("id", "501", "id_sesion", "101", "pregunta", "Pregunta sin red"), server.received("CloudWS_Set_Pregunta_Usuario"));
        // The details fragment opened before going offline must now list the uploaded comment.
        waitUntil("the uploaded comment listed", () -> comments(details).contains("Comentario sin red"));
    }

    /** Downloads the event and starts MainActivity with the extras EventListFragment passes. */
    private void start() {
        // addEvent returns the id that the app expects in the event_id extra.
        String eventId = addEvent("EXPO27ANA");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("event_name", "Expo Software Monterrey 2027").putExtra("event_id", eventId)
                .putExtra("location_id", 3L).putExtra("location_latitude", 25.6782).putExtra("location_longitude", -100.2847);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The refresh starts a second after MainActivity starts, so the clock is moved on first;
        // otherwise the latest dialog would not be the refresh one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog refreshing = ShadowDialog.getLatestDialog();
        waitUntil("the refresh one second after the start", () -> !refreshing.isShowing());
    }

    /**
     * Each test opens its first session this way; later sessions in the same test go through tap
     * alone, because start must run only once.
     */
    private SessionDetailsFragment open(String sessionName) {
        start();
        return tap(sessionName);
    }

    /** Goes to the programme tab and taps the session's row; returns the details once they show the session. */
    private SessionDetailsFragment tap(String sessionName) {
        ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(1).performClick();
        // The programme page is found by the tag a FragmentPagerAdapter gives its pages:
        // "android:switcher:", the pager id and the position 1.
        Fragment programme = main.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ListView sessions = programme.getChildFragmentManager().findFragmentByTag("fragment_session_list").getView().findViewById(android.R.id.list);
        // More than one row means the list has loaded beyond any placeholder before it is
        // searched.
        waitUntil("the session list", () -> sessions.getCount() > 1);
        // An array lets the lambda store the found row, since local variables it captures must be
        // effectively final.
        View[] row = new View[1];
        waitUntil("the session's row", () -> (row[0] = row(sessions, sessionName)) != null);
        row[0].findViewById(R.id.rl_session_wrapper).performClick();
        // Requires the details to be resumed and to show this session's name, so an older details
        // fragment for another session does not match.
        waitUntil("the session details", () -> {
            Fragment f = programme.getChildFragmentManager().findFragmentByTag("fragment_session_details");
            return f != null && f.isResumed() && sessionName.equalsIgnoreCase(((TextView) f.getView().findViewById(R.id.tv_session_name)).getText().toString());
        });
        return (SessionDetailsFragment) programme.getChildFragmentManager().findFragmentByTag("fragment_session_details");
    }

    /** Scrolls the list row by row until the session's row shows; null when none does. */
    private static View row(ListView list, String sessionName) {
        for (int position = 0; position < list.getCount(); position++) {
            list.setSelection(position);
            settled();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_session_name);
                if (name != null && sessionName.equalsIgnoreCase(name.getText().toString())) {
                    // Returns a live child view that may be recycled on the next scroll, so the
                    // caller clicks it straight away.
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Lets the clock run a few frames, so that views are laid out. */
    private static boolean settled() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private static DialogFragment dialog(SessionDetailsFragment details, Class<? extends DialogFragment> type) {
        // Runs the pending show transaction so that the dialog fragment is added before the
        // lookup.
        details.getFragmentManager().executePendingTransactions();
        Fragment dialog = details.getFragmentManager().findFragmentByTag("post_question_dialog_fragment");
        assertEquals(type, dialog.getClass());
        return (DialogFragment) dialog;
    }

    /** The content of the message dialog now showing over the details, or null. */
    private static String message(SessionDetailsFragment details) {
        // Returns null when there is no fragment, when it has no view yet, or when its dialog has
        // been dismissed, so the tests can wait for a new message.
        Fragment message = details.getFragmentManager().findFragmentByTag("message_dialog_fragment");
        return message == null || message.getView() == null || !((DialogFragment) message).getDialog().isShowing() ? null
                : ((TextView) message.getView().findViewById(R.id.tv_message_content)).getText().toString();
    }

    private static QuestionsPagerFragment openPoll(SessionDetailsFragment details) {
        // The button shows only once the session's questions are known, so the test waits for it
        // to become visible before clicking it.
        View button = details.getView().findViewById(R.id.btn_answer_poll);
        waitUntil("the poll button", () -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        waitUntil("the poll", () -> details.getChildFragmentManager().findFragmentByTag("questions_pager_fragment") != null);
        // The poll is shown as a child of the details; the pending transaction is run so that its
        // view and pager exist before they are used.
        details.getChildFragmentManager().executePendingTransactions();
        return (QuestionsPagerFragment) details.getChildFragmentManager().findFragmentByTag("questions_pager_fragment");
    }

    /** Swipes the poll to the page, checks that it asks the question and picks the answer. */
    private static void answer(QuestionsPagerFragment poll, int page, int answerId, String question) {
        ((ViewPager) poll.getView().findViewById(R.id.pager)).setCurrentItem(page);
        // The pager creates page fragments during layout, so the looper runs before the page is
        // looked up by its switcher tag.
        settled();
        View view = poll.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
        assertEquals(question, ((TextView) view.findViewById(R.id.tv_question_title)).getText().toString());
        view.findViewById(answerId).performClick();
    }

    /** The texts the comments list shows. */
    private static List<String> comments(SessionDetailsFragment details) {
        // Only laid-out RecyclerView children are read, so the looper runs first, and rows
        // scrolled out of view are not included.
        settled();
        RecyclerView list = details.getView().findViewById(R.id.recycler_comments);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_comment_content)).getText().toString());
        }
        return texts;
    }

    /** Whether a toast or a view on the activity's window shows the text. */
    private boolean shows(String text) {
        // A Snackbar is a view in the window, so the window check finds it when the toast check
        // does not.
        return text.equals(ShadowToast.getTextOfLatestToast()) || hasText(main.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        // isShown requires this view and all its ancestors to be visible, so hidden texts do not
        // match. The search is depth first and stops at the first match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The calls an endpoint received when it got exactly one, with these parameters. */
    private static List<Map<String, String>> params(String... keysAndValues) {
        // Takes keys and values in pairs, so an odd count throws on the missing value. Map
        // equality ignores order, so the insertion order only affects how failures print.
        Map<String, String> call = new java.util.LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            call.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-element list, so comparing it with server.received also checks that the endpoint
        // got exactly one call.
        return Arrays.asList(call);
    }

    private static String sessionColumn(long sessionId, String column) {
        // Queries the single-session URI with its id and the requested column. The
        // try-with-resources block closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                EventtoContract.Session.buildItemUri(sessionId), new String[]{"session._id", column}, null, null, null)) {
            // Column 1 is the requested column; the result is null when no row matches the id.
            return c.moveToFirst() ? c.getString(1) : null;
        }
    }
}
