/*
 * Sends a user's question about a session to the server, or queues it locally when offline.
 * getEventId first resolves the event id from the session row, and that id is used to look up the
 * user id. The question is then posted and the reply parsed; SUCCESS is returned when the reply
 * holds a resultset object under response. Offline, the user id, session id and text go into the
 * pending questions table and INTERNET_ERROR is returned.
 */
package org.lormetro.softmty.data.loaders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.IOException;

import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendQuestionLoader extends BaseDataLoader {

    final String mQuestion;
    final long sessionId;

    public SendQuestionLoader(Context context, String question, long sessionId) {
        super(context);
        mQuestion = question;
        this.sessionId = sessionId;
    }

    @Override
    public Register loadInBackground() {
        Register outReg;
        // May be null when the session row is missing; it is passed to Utils.getUserID as is.
        String mEventId = getEventId(sessionId);
        long userId = Utils.getUserID(mContext, mEventId);

        if (Utils.isOnline(mContext)) {
            // Send the question to the server
            String result = null;
            try {
                result = NetworkOperations.sendQuestionData(userId, sessionId,mQuestion);
                // A reply without response or resultset throws JSONException, so it ends as FAIL,
                // just like an I/O error.
                JSONObject jsonResponse = new JSONObject(result).getJSONObject("response").
                        getJSONObject("resultset");
                if(jsonResponse != null){
                    outReg = Register.SUCCESS;
                } else{
                    outReg = Register.FAIL;
                }
            } catch (IOException e) {
                Log.e("Authorize", "Error Http response " + e.getLocalizedMessage());
                outReg = Register.FAIL;
            } catch (JSONException e) {
                Log.e("Authorize", "Error Parsing Http response " + e.getLocalizedMessage());
                outReg = Register.FAIL;
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("question_user_id", userId);
            values.put("question_session_id", sessionId);
            values.put("question_content", mQuestion);
            mContext.getContentResolver().insert(EventtoContract.PendingSessionQuestion.CONTENT_URI, values);
            outReg = Register.INTERNET_ERROR;
        }

        return outReg;
    }

    /**
     * Queries the session's single item URI and reads fk_event_id as a string. Returns null when
     * the cursor is null or empty, and closes the cursor in both cases.
     */
    private String getEventId(long sessionId) {
        String outId = null;

        String[] COLS = {"session._id",
                "session.fk_event_id"};

        ContentResolver mContentResolver = mContext.getContentResolver();
        Cursor sessions = mContentResolver.query(EventtoContract.Session.buildItemUri(sessionId),
                COLS, null, null, null);

        boolean eventExist = sessions != null && sessions.moveToFirst();
        if (eventExist) {
            int eventIdIndex = sessions.getColumnIndexOrThrow("fk_event_id");
            outId = sessions.getString(eventIdIndex);
        }
        if (sessions != null) {
            sessions.close();
        }

        return outId;
    }

}
