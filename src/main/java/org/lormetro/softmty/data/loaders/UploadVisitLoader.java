/*
 * Uploads a client visit's rating and comment, then its checked items, and reports the outcome as
 * an integer under prefix_status_code in the returned Bundle. Input comes from the params Bundle:
 * event_id, client_visit_id and the three PREFIX_ keys. Online, a reply with statuscode 0 carries
 * an encuesta_id; the visit is then marked sent, the id is returned under prefix_encuesta_id and
 * used to send the checks. Offline, the visit and its checks are queued in pending tables and the
 * visit is marked sent as well. The codes used are 0 for success or queued, 1 for a network or
 * parse error, and 3 for an error reported by the server.
 */
package org.lormetro.softmty.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.io.IOException;

import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadVisitLoader extends AsyncTaskLoader<Bundle> {

    /**
     * Keys under which the caller puts the rating (int), the comment (String) and the checked item
     * ids (String) into params.
     */
    public static final String PREFIX_CLIENT_VISIT_RATING = "prefix_client_visit_rating";
    public static final String PREFIX_CLIENT_VISIT_COMMENT = "prefix_client_visit_comment";
    public static final String PREFIX_CHECKED_ITEMS_IDS = "prefix_client_visit_checks";
    private Bundle params;

    public UploadVisitLoader(Context context, Bundle params) {
        super(context);
        this.params = params;
    }

    @Override
    public Bundle loadInBackground() {
        String[] USER_PROJECTION = {
                "_id",
                "id_user",
        };
        Bundle outBundle = new Bundle();

        // Stays 0 when no user row exists for the event, and the upload or queueing then goes
        // ahead with that id.
        long userId = 0;
        ContentResolver mContentResolver = getContext().getContentResolver();
        // The user registered in the visit's event.
        Cursor cursor = mContentResolver.query(EventtoContract.User.CONTENT_URI,
                USER_PROJECTION, "fk_event_id = ?", new String[]{String.valueOf(params.getLong("event_id"))}, null);
        if(cursor != null && cursor.moveToFirst()){
            int userIdIndex = cursor.getColumnIndexOrThrow("id_user");
            userId = cursor.getLong(userIdIndex);
        }
        if (cursor != null) {
            cursor.close();
        }

        long eventId = params.getLong("event_id");
        long visitId = params.getLong("client_visit_id");
        String comment = params.getString(PREFIX_CLIENT_VISIT_COMMENT);
        int rating = params.getInt(PREFIX_CLIENT_VISIT_RATING);
        final String checkedItems = params.getString(PREFIX_CHECKED_ITEMS_IDS);

        if (Utils.isOnline(getContext())) {
            try {
                final String result = NetworkOperations.uploadPendingClientVisit(eventId,
                        visitId, userId, comment, rating);
                JSONObject rootNode = new JSONObject(result);
                JSONObject responseNode = rootNode.getJSONObject("response");
                int statuscode = responseNode.getInt("statuscode");
                // Only statuscode 0 counts as success; any other value gives status 3 without
                // touching local data.
                if (statuscode == 0) {
                    JSONObject resultset = responseNode.getJSONObject("resultset");
                    final String encuestaId = resultset.getString("encuesta_id");

                    ContentValues values = new ContentValues();
                    values.put("client_visit_visit_info_sent_status",
                            1);
                    // The visit is marked sent before the checks go out, so a failure while
                    // sending checks does not change the status code 0 reported to the caller.
                    getContext().getContentResolver().update(EventtoContract
                                    .ClientVisit.buildItemUri(visitId),
                            values, null, null);
                    outBundle.putString("prefix_encuesta_id", encuestaId);
                    outBundle.putInt("prefix_status_code", 0);

                    // Send Checks to the server
                    try {
                        // An empty string means no items were checked, so nothing is sent.
                        if (checkedItems.length()>0) {
                            NetworkOperations.sendPendingChecks(checkedItems, encuestaId);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The checks wait under the visit's encuesta_id, which the service sends
                        // them with.
                        ContentValues checkValues = new ContentValues();
                        checkValues.put("client_visit_success_ids", checkedItems);
                        checkValues.put("client_visit_poll_id", encuestaId);
                        mContentResolver.insert(EventtoContract.PendingVisitChecks.CONTENT_URI, checkValues);
                    }

                } else {
                    outBundle.putInt("prefix_status_code", 3); //Error reported by the server
                }
            } catch (IOException | JSONException e) {
                // Also reached when the reply lacks response, statuscode, resultset or
                // encuesta_id, since each lookup throws JSONException. In that case the visit is
                // not marked sent.
                outBundle.putInt("prefix_status_code", 1); //Network or parsing error
                e.printStackTrace();
            }
        } else {
            // Queues the same five values the online upload sends.
            ContentValues values = new ContentValues();
            values.put("visit_client_user_id", userId);
            values.put("visit_client_rate", rating);
            values.put("visit_client_id",
                    visitId);
            values.put("visit_event_id", eventId);
            values.put("visit_client_comment", comment);
            mContentResolver.insert(EventtoContract.PendingVisitUser.CONTENT_URI, values);
            // The checks wait under the visit id, as the photos do, until the service gets
            // the visit's encuesta_id.
            if (checkedItems.length() > 0) {
                ContentValues checkValues = new ContentValues();
                checkValues.put("client_visit_success_ids", checkedItems);
                checkValues.put("client_visit_poll_id", visitId);
                mContentResolver.insert(EventtoContract.PendingVisitChecks.CONTENT_URI, checkValues);
            }
            // A queued visit is marked sent too, as the report already shows it, so it is not
            // filled in and queued again.
            ContentValues sentValues = new ContentValues();
            sentValues.put("client_visit_visit_info_sent_status", 1);
            mContentResolver.update(EventtoContract.ClientVisit.buildItemUri(visitId), sentValues, null, null);
            // Queuing is reported as 0 just like an online success; the caller can tell them apart
            // only because prefix_encuesta_id is missing.
            outBundle.putInt("prefix_status_code", 0);
        }
        return outBundle;
    }
}
