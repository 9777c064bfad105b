/*
 * Posts a comment on a session for the user registered in a given event, then copies the server's
 * comment list into the local store. loadInBackground first reads the user's email from the user
 * table by event id and returns FAIL if no such row exists. Online, it sends the comment and calls
 * retrieveCommentData. That method downloads the session's comments, builds one insert per
 * comment, and puts a delete of the old rows at the front through deleteOldCommentData before
 * applying the batch. Offline, the comment is queued in the pending comments table and
 * INTERNET_ERROR is returned.
 */
package org.lormetro.softmty.data.loaders;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;

import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCommentLoader extends BaseDataLoader {

    final String comment;
    final long eventId;
    final long sessionId;
    /**
     * Projection for the user lookup; only user_email is read from it.
     */
    private static final String[] USER_COLS = {
            "_id",
            "user_email"};

    public SendCommentLoader(Context context, long eventId, String comment, long sessionId) {
        super(context);
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.comment = comment;
    }

    @Override
    public Register loadInBackground() {
        Register outReg;
        String where = "fk_event_id = " + eventId;
        Cursor cursor = mContext.getContentResolver().query(EventtoContract.User.CONTENT_URI,
                USER_COLS, where, null, null);
        // Only the first matching user row is used, and the cursor is closed here because the
        // network steps that follow do not need it.
        if (cursor != null && cursor.moveToFirst()) {
            int userEmailIndex = cursor.getColumnIndexOrThrow("user_email");
            String userEmail = cursor.getString(userEmailIndex);
            cursor.close();

            if (Utils.isOnline(mContext)) {
                // Send the comment and refresh the stored comments
                try {
                    NetworkOperations.sendComment(sessionId, comment, userEmail);
                    // The refresh runs only after the send returns. Failures inside it are caught
                    // and logged there, so the result stays SUCCESS even when the local list is
                    // not refreshed.
                    retrieveCommentData(sessionId);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only a failed send reaches this point, since retrieveCommentData handles its
                    // own exceptions.
                    return Register.FAIL;
                }
                outReg = Register.SUCCESS;
            } else {
                ContentValues values = new ContentValues();
                values.put("session_comment", comment);
                values.put("user_email", userEmail);
                values.put("session_id", sessionId);
                mContext.getContentResolver().insert(EventtoContract.PendingSessionComment.CONTENT_URI, values);
                // The comment is kept with its email and session id, and the caller learns that it
                // was queued rather than sent.
                outReg = Register.INTERNET_ERROR;
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Reached when the query returns null or no user row exists for the event.
            outReg = Register.FAIL;
        }
        return  outReg;
    }

    /**
     * Expects a response object holding statuscode and statusmessage. A statuscode of 1 is treated
     * as an error and its message is stored through Utils.setErrorMessage. Any other code requires
     * a resultset with a calificacion array. JSON and I/O failures happen before the batch is
     * applied, so they leave the stored comments as they were.
     */
    private void retrieveCommentData(long sessionId){
        try {
            //Get the data from the calificacion
            String result = NetworkOperations.getCommentsData(sessionId);

            JSONObject jsonResponse = new JSONObject(result);
            jsonResponse = jsonResponse.getJSONObject("response");

            int statusCode = jsonResponse.getInt("statuscode");
            String statusMessage = jsonResponse.getString("statusmessage");

            if(statusCode == 1){
                Utils.setErrorMessage(mContext, statusMessage);
            }else{
                JSONObject resultSet =  jsonResponse.getJSONObject("resultset");
                ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

                JSONArray commentsArray = resultSet.getJSONArray("calificacion");
                int commentsLength = commentsArray.length();
                for(int i =0;i < commentsLength; i++){
                    JSONObject commentObject = commentsArray.getJSONObject(i);

                    long commentId = commentObject.getLong("sesion_comentario_id");
                    String commentDescription = commentObject.getString("comentario");
                    String commentName = commentObject.getString("nombre");
                    String commentLastName = commentObject.getString("apellidos");
                    String commentEmail = commentObject.getString("correo");
                    String commentDateCreation = commentObject.getString("fecha_creacion");

                    ContentProviderOperation.Builder operationBuilder
                            = ContentProviderOperation.newInsert(EventtoContract.SessionComment.CONTENT_URI);
                    operationBuilder.withValue("comment_id", commentId);
                    operationBuilder.withValue("fk_session_id", sessionId);
                    // org.json returns the text "null" for a JSON null, so each such field is
                    // stored as an empty string; real values pass through unchanged.
                    commentDescription = commentDescription.equals("null") ? "" : commentDescription;
                    operationBuilder.withValue("comment_description", commentDescription);
                    commentName = commentName.equals("null") ? "" : commentName;
                    operationBuilder.withValue("comment_name", commentName);
                    commentLastName = commentLastName.equals("null") ? "" : commentLastName;
                    operationBuilder.withValue("comment_last_name", commentLastName);
                    commentEmail = commentEmail.equals("null") ? "" : commentEmail;
                    operationBuilder.withValue("comment_email", commentEmail);
                    commentDateCreation = commentDateCreation.equals("null") ? "" : commentDateCreation;
                    operationBuilder.withValue("comment_date", commentDateCreation);

                    batch.add(operationBuilder.build());
                }

                ContentResolver mContentResolver = mContext.getContentResolver();
                //delete previous data
                deleteOldCommentData(sessionId, batch);
                // The delete at index 0 runs first, then every insert; for example, 3 server
                // comments give a batch of 4 operations.
                mContentResolver.applyBatch("org.lormetro.softmty.data.EventtoProvider", batch);
            }
        } catch (IOException | RemoteException | OperationApplicationException | JSONException e) {
            e.printStackTrace();
        }
    }

    // The delete goes ahead of the inserts in their batch, so a failing insert rolls it back.
    private void deleteOldCommentData(long sessionId, ArrayList<ContentProviderOperation> batch) {
        // Builds the selection suffix; for example, sessionId 42 gives " = 42", so the delete
        // matches fk_session_id = 42.
        String EQUALS_SESSION_ID = " = " + sessionId;
        // For sessionId -1 the delete is built without the session clause in its selection.
        if(sessionId != -1){
            batch.add(0, ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI)
                    .withSelection("fk_session_id" +  EQUALS_SESSION_ID, null).build());
        } else{
            batch.add(0, ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI)
                    .withSelection("", null).build());
        }

    }
}
