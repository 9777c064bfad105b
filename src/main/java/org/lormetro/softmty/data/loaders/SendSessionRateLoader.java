/*
 * Records a user's rating of a session. The user's id_user is read from the user table by event
 * id, and the result is FAIL when no user row exists. Online, the rate is sent and then saved in
 * the local session row, so the local value changes only after the send returns. Offline, the
 * user, session and rate are queued in the pending rates table and INTERNET_ERROR is returned.
 */
package org.lormetro.softmty.data.loaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.IOException;

import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;

public class SendSessionRateLoader extends BaseDataLoader {

    final long sessionId;
    final long eventId;
    final long rate;
    private static final String[] USER_COLS = {
            "_id",
            "id_user"};

    public SendSessionRateLoader(Context context, long sessionId, long eventId, long rate) {
        super(context);
        this.sessionId = sessionId;
        this.eventId = eventId;
        this.rate = rate;
    }

    @Override
    public Register loadInBackground() {
        Register outReg;
        try {
            String where = "fk_event_id = " + eventId;
            Cursor cursor = mContext.getContentResolver().query(EventtoContract.User.CONTENT_URI,
                    USER_COLS, where, null, null);

            if(cursor!= null && cursor.moveToFirst()){
                int userIdIndex = cursor.getColumnIndexOrThrow("id_user");
                long userId = cursor.getLong(userIdIndex);
                cursor.close();

                if(Utils.isOnline(mContext)){
                    // If this throws IOException, the local update below is skipped and the catch
                    // returns FAIL.
                    NetworkOperations.sendSessionRate(sessionId, userId, rate);
                    ContentValues values = new ContentValues();
                    values.put("session_rate", rate);
                    mContext.getContentResolver().update(EventtoContract.Session
                            .buildItemUri(sessionId), values, null, null);
                    outReg = Register.SUCCESS;
                }else{
                    ContentValues values = new ContentValues();
                    values.put("id_user_event", userId);
                    values.put("session_id", sessionId);
                    values.put("session_rate", rate);
                    mContext.getContentResolver().insert(EventtoContract.PendingSessionRate.CONTENT_URI, values);
                    outReg = Register.INTERNET_ERROR;
                }
            }else{
                if (cursor != null) {
                    cursor.close();
                }
                outReg = Register.FAIL;
            }
        } catch (IOException e) {
            // Only sendSessionRate throws IOException here, so on this path the rate was neither
            // stored locally nor queued.
            e.printStackTrace();
            outReg = Register.FAIL;
        }
        return outReg;
    }
}
