/*
 * Downloads the comments of one session and replaces the stored rows in the SessionComment table
 * through a single provider batch. loadInBackground checks connectivity and turns the boolean from
 * retrieveCommentData into a Register code. retrieveCommentData builds one insert per comment,
 * then deleteOldCommentData puts the delete at the front of the batch.
 */
package org.lormetro.softmty.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;

import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoaderComments extends AsyncTaskLoader<BaseDataLoader.Register> {

    private final Context mContext;
    /**
     * Session whose comments are fetched; the value -1 changes which rows deleteOldCommentData
     * selects.
     */
    private final long mSessionId;

    public LoaderComments(Context context, long sessionId) {
        super(context);
        mContext = context;
        mSessionId = sessionId;
    }

    @Override
    public BaseDataLoader.Register loadInBackground() {
        BaseDataLoader.Register data;
        // Offline maps to SERVER_ERROR, while every failure inside retrieveCommentData, whether a
        // server error status or an exception, collapses into FAIL.
        if (!Utils.isOnline(mContext)) {
            data = BaseDataLoader.Register.SERVER_ERROR;
        } else {
            if (retrieveCommentData(mSessionId)) {
                data = BaseDataLoader.Register.SUCCESS;
            } else {
                data = BaseDataLoader.Register.FAIL;
            }
        }
        return data;
    }

    /**
     * Returns true only after the batch has been applied; any I/O, JSON, remote or batch error is
     * logged and gives false.
     */
    private boolean retrieveCommentData(long sessionId) {

        boolean success = false;
        try {
            String result = NetworkOperations.getCommentsData(sessionId);
            JSONObject jsonResponse = new JSONObject(result);
            jsonResponse = jsonResponse.getJSONObject("response");


            int statusCode = jsonResponse.getInt("statuscode");
            String statusMessage = jsonResponse.getString("statusmessage");
            // An error ocurred on web server
            if (statusCode == 1) {
                // Here the status is checked before resultset is read, so an error response needs
                // no resultset.
                Utils.setErrorMessage(mContext, statusMessage);
                success = false;
            } else {
                // Old comments are removed only after the whole list has parsed, so a malformed
                // entry leaves the stored comments as they were.
                JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                // Getting the array of comments
                JSONArray commentsArray = resultSet.getJSONArray("calificacion");

                long commentId;
                long commentSessionId;
                String commentDescription;
                String commentEmail;
                String commentDateCreation;
                String commentName;


                final int commentsLength = commentsArray.length();
                for (int i = 0; i < commentsLength; i++) {

                    JSONObject commentObject = commentsArray.getJSONObject(i);
                    // comment_id and fk_session_id come from each comment object, not from the
                    // session id this loader was given.
                    commentId = commentObject.getLong("sesion_comentario_id");
                    commentSessionId = commentObject.getLong("id_ses");
                    commentDescription = commentObject.getString("comentario");
                    commentEmail = commentObject.getString("correo");
                    commentDateCreation = commentObject.getString("fecha_creacion");
                    commentName = commentObject.getString("nombre");


                    ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.SessionComment.CONTENT_URI);
                    operationBuilder.withValue("comment_id", commentId);
                    operationBuilder.withValue("fk_session_id", commentSessionId);
                    // org.json's getString turns a JSON null into the text "null", so these checks
                    // store an empty string instead; a field whose text is literally null is
                    // blanked as well.
                    operationBuilder.withValue("comment_description", (commentDescription.equals("null")) ? "" : commentDescription);
                    operationBuilder.withValue("comment_email", (commentEmail.equals("null")) ? "" : commentEmail);
                    operationBuilder.withValue("comment_date", (commentDateCreation.equals("null")) ? "" : commentDateCreation);
                    operationBuilder.withValue("comment_name", (commentName.equals("null")) ? "" : commentName);
                    batch.add(operationBuilder.build());

                }

                ContentResolver mContentResolver = mContext.getContentResolver();

                // The delete is keyed on the loader's session id, while the inserted rows carry
                // the session id from each JSON entry.
                deleteOldCommentData(sessionId, batch);
                // Applied against the provider authority string; a failed operation throws
                // OperationApplicationException and the method returns false.
                mContentResolver.applyBatch("org.lormetro.softmty.data.EventtoProvider", batch);

                // Data retrieved successfully
                success = true;
            }
        } catch (IOException | RemoteException | OperationApplicationException | JSONException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Queues the delete ahead of the inserts, so a failing insert rolls it back with the batch.
     */
    private void deleteOldCommentData(long sessionId, ArrayList<ContentProviderOperation> batch) {
        // -1 is handled as a case with no specific session: the selection passed is empty instead
        // of an fk_session_id match.
        if (sessionId != -1) {
            // The id is concatenated into the selection rather than bound, so session 42 yields
            // fk_session_id = 42 with no selection args.
            String EQUALS_SESSION_ID = " = " + sessionId;
            batch.add(0, ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI)
                    .withSelection("fk_session_id" + EQUALS_SESSION_ID, null).build());
        }else{
            batch.add(0, ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI)
                    .withSelection("", null).build());

        }
    }
}
