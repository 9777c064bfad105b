/*
 * Sends a user's poll answers for a session, packed into a single request URL, on a background
 * loader thread. The URL is built from the user id looked up for the event and the two parallel
 * lists of question ids and answers. When online it is sent at once. Otherwise it is stored in the
 * pending poll table with the session id, so a later sync can replay it.
 */
package org.lormetro.softmty.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;

public class SendAnswersPollLoader extends AsyncTaskLoader<Boolean> {

    private final Context mContext;
    private final ArrayList<Integer> mQuestionsIdsArray;
    private final ArrayList<Integer> mAnswersArray;
    private final long mSessionId;
    private final String mEventId;

    public SendAnswersPollLoader(Context context, String eventId, ArrayList<Integer> questionsIdsArray,
                                 ArrayList<Integer> answersArray, long sessionId) {
        super(context);
        mContext = context;
        mQuestionsIdsArray = questionsIdsArray;
        mAnswersArray = answersArray;
        mEventId = eventId;
        mSessionId = sessionId;
    }

    @Override
    public Boolean loadInBackground() {
        long userId = Utils.getUserID(mContext, mEventId);
        Boolean outBoolean = null;
        // The URL is built before the connectivity check because both branches need it: the online
        // branch sends it and the offline branch stores it as is.
        String answersUrl = NetworkOperations
                .buildSendAnswersUrl(userId, mQuestionsIdsArray, mAnswersArray);

        if (Utils.isOnline(mContext)) {
            try {
                NetworkOperations.sendPollData(answersUrl);
                outBoolean = true;
            } catch (IOException e) {
                Log.e("Authorize", "Error Http response " + e.getLocalizedMessage());
                outBoolean = false;
            }
        } else {
            // Offline: keep the answers to send them later
            ContentValues values = new ContentValues();
            values.put("fk_session_id", mSessionId);
            values.put("poll_answer", answersUrl);
            mContext.getContentResolver().insert(EventtoContract.PendingSessionPoll.CONTENT_URI, values);
            // Queuing counts as success, so the caller gets false only when the send throws an
            // IOException.
            outBoolean = true;
        }
        return outBoolean;
    }
}
