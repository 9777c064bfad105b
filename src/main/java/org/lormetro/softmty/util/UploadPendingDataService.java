/*
 * Drains the app's offline queues by reading pending rows through the ContentResolver, sending
 * each row with NetworkOperations and deleting the rows that are handled. onHandleIntent runs six
 * upload steps in a fixed order on the IntentService worker thread. A visit step that the server
 * accepts passes the server's encuesta_id to the image and check helpers for that visit. After
 * comments are sent, the comments of each touched session are fetched again and rewritten locally
 * in one batch, and a local broadcast tells listeners to reload.
 */
package org.lormetro.softmty.util;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;

import org.lormetro.softmty.data.EventtoContract;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends locally queued ratings, comments, poll answers, questions, client visits and checks to the
 * server on the IntentService worker thread, and deletes each pending row once it is sent.
 */
public class UploadPendingDataService extends IntentService {

    /**
     * Action of the local broadcast sent by uploadPendingComments after the affected sessions'
     * comments have been fetched again.
     */
    public static final String KEY_ACTION_COMMENTS_UPDATED = "comments_updated";

    /**
     * Projections for the pending tables. "_id" picks the row to delete once it is sent; a visit's
     * images are deleted by their visit id.
     */
    private static final String[] COLS_PENDING_USER_VISIT = {
            "_id",
            "visit_client_user_id",
            "visit_client_id",
            "visit_client_rate",
            "visit_event_id",
            "visit_client_comment"
    };

    /**
     * Rating rows give the session, the event user id and the rate that go to sendSessionRate.
     */
    private static final String[] COLS_PENDING_SESSION_RATE = {
            "_id",
            "session_id",
            "id_user_event",
            "session_rate",
    };

    /**
     * Comment rows carry the session id, the author's email and the text, read in that order into
     * sendComment.
     */
    private static final String[] COLS_PENDING_SESSION_COMMENT = {
            "_id",
            "session_id",
            "user_email",
            "session_comment"
    };

    /**
     * Shared by the check step and the visit check helper; the poll id column holds either a local
     * visit id or a server encuesta_id.
     */
    private static final String[] COLS_PENDING_VISIT_CHECKS = {
            "_id",
            "client_visit_poll_id",
            "client_visit_success_ids"
    };

    /**
     * Image rows are matched to their visit through fk_client_visit_id and carry a file uri and a
     * comment for sendPendingImage.
     */
    private static final String[] COLS_PENDING_VISIT_IMAGES = {
            "_id",
            "fk_client_visit_id",
            "client_visit_image_file_uri",
            "client_image_comment"
    };

    /**
     * Each poll row holds a whole answer string that is sent unchanged.
     */
    private static final String[] COLS_PENDING_SESSION_POLL = {
            "_id",
            "poll_answer"
    };

    /**
     * Question rows give the session, the user and the question text.
     */
    private static final String[] COLS_PENDING_SESSION_QUESTION = {
            "_id",
            "question_session_id",
            "question_user_id",
            "question_content"
    };

    /**
     * IntentService uses this name for its worker thread.
     */
    public UploadPendingDataService() {
        super("UploadPendingDataService");
    }

    /**
     * A null intent does nothing. Each step catches its own IOException, so a failed send in one
     * queue does not stop the later steps. Visits run before the check step, so checks re-queued
     * under an encuesta_id by uploadPendingVisitChecks are picked up by uploadPendingChecks in the
     * same run.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            ContentResolver mContentResolver = getContentResolver();
            uploadPendingSessionRates(mContentResolver);
            uploadPendingComments(mContentResolver);
            uploadPendingSessionPolls(mContentResolver);
            uploadPendingSessionQuestions(mContentResolver);
            uploadPendingUserVisits(mContentResolver);
            uploadPendingChecks(mContentResolver);
            stopSelf();
        }
    }

    /**
     * Sends every pending client visit, one request per row. When the response has statuscode 0,
     * the resultset's encuesta_id is passed on so that the visit's images and checks are sent
     * under the server's id. Any other status code drops the visit's queued checks.
     */
    private void uploadPendingUserVisits(ContentResolver mContentResolver) {
        Cursor cursorUserVisit  = mContentResolver.query(
                EventtoContract.PendingVisitUser.CONTENT_URI,
                COLS_PENDING_USER_VISIT,
                null,
                null,
                null
        );
        if (cursorUserVisit != null && cursorUserVisit.moveToFirst()) {
            while (!cursorUserVisit.isAfterLast()) {
                // Column indexes are looked up again for every row. getColumnIndexOrThrow throws
                // if the projection above loses one of these names.
                int clientVisitUserIdIndex =
                        cursorUserVisit.getColumnIndexOrThrow("visit_client_user_id");
                int clientVisitIdIndex =
                        cursorUserVisit.getColumnIndexOrThrow("visit_client_id");
                int clientVisitRateIndex =
                        cursorUserVisit.getColumnIndexOrThrow("visit_client_rate");
                int clientVisitEventIdIndex =
                        cursorUserVisit.getColumnIndexOrThrow("visit_event_id");
                int clientVisitUserCommentIndex =
                        cursorUserVisit.getColumnIndexOrThrow("visit_client_comment");

                long clientVisitEventId = cursorUserVisit.getLong(clientVisitEventIdIndex);
                String clientVisitComment = cursorUserVisit.getString(clientVisitUserCommentIndex);
                int clientVisitRate = cursorUserVisit.getInt(clientVisitRateIndex);
                long clientVisitId = cursorUserVisit.getLong(clientVisitIdIndex);
                long clientVisitUserId = cursorUserVisit.getLong(clientVisitUserIdIndex);
                try {
                    // The raw response text is kept so it can be parsed after the row is deleted.
                    String result = NetworkOperations.uploadPendingClientVisit(
                            clientVisitEventId,
                            clientVisitId,
                            clientVisitUserId,
                            clientVisitComment,
                            clientVisitRate
                    );
                    // Once the server has answered, even with a refusal, the visit is not sent again. A
                    // visit whose send threw stays queued for the next run.
                    mContentResolver.delete(EventtoContract.PendingVisitUser.buildItemUri(cursorUserVisit.getLong(
                            cursorUserVisit.getColumnIndexOrThrow("_id"))), null, null);
                    // Parsing happens after the delete. A malformed body throws JSONException,
                    // which leaves the visit row already gone, while its images and checks stay
                    // queued under the local visit id.
                    JSONObject rootNode = new JSONObject(result);
                    JSONObject responseNode = rootNode.getJSONObject("response");
                    if (responseNode.getInt("statuscode") == 0) {
                        JSONObject resultSet = responseNode.getJSONObject("resultset");
                        // encuesta_id is read as text and handed to both helpers as it is.
                        String encuestaId = resultSet.getString("encuesta_id");
                        // Pending images and checks are looked up by the local visit id.
                        uploadPendingVisitImages(encuestaId, clientVisitId, mContentResolver);
                        uploadPendingVisitChecks(encuestaId, clientVisitId, mContentResolver);
                    } else {
                        // A refused visit is not sent again, so the checks queued with it under its
                        // visit id are dropped too, not sent by the check step under that id.
                        mContentResolver.delete(EventtoContract.PendingVisitChecks.CONTENT_URI,
                                "client_visit_poll_id = ?", new String[]{String.valueOf(clientVisitId)});
                    }
                } catch (IOException | JSONException e) {
                    // IOException from the send and JSONException from parsing are both caught
                    // here, so the loop moves on to the next visit.
                    e.printStackTrace();
                }
                cursorUserVisit.moveToNext();
            }
        }
    }

    /**
     * Sends each image queued for one visit with the server's encuesta_id. The where clause is
     * built by string concatenation of the numeric id, so visit 42 gives "fk_client_visit_id =
     * 42".
     */
    private void uploadPendingVisitImages(String encuestaId, long clientVisitId, ContentResolver mContentResolver) {
        String where = "fk_client_visit_id"
                + " = " +  clientVisitId;
        Cursor cursorVisitImages  = mContentResolver.query(
                EventtoContract.PendingVisitImage.CONTENT_URI,
                COLS_PENDING_VISIT_IMAGES,
                where,
                null,
                null
        );
        if (cursorVisitImages != null && cursorVisitImages.moveToFirst()) {

            while (!cursorVisitImages.isAfterLast()) {
                // The try wraps a single image, so one IOException skips only that image and the
                // loop continues.
                try {
                    int imageUriIndex =
                            cursorVisitImages.getColumnIndexOrThrow("client_visit_image_file_uri");
                    int imageCommentIndex =
                            cursorVisitImages.getColumnIndexOrThrow("client_image_comment");

                    String imageUri = cursorVisitImages.getString(imageUriIndex);
                    String imageComment = cursorVisitImages.getString(imageCommentIndex);
                    NetworkOperations.sendPendingImage(imageUri, imageComment, encuestaId);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                cursorVisitImages.moveToNext();
            }
            // Runs once after the loop and removes every image row matched by the same where
            // clause in one call.
            mContentResolver.delete(EventtoContract.PendingVisitImage.CONTENT_URI, where, null);
        }
    }

    /**
     * Sends the checks queued offline with one visit, whose poll id column holds the visit id until
     * the server gives the encuesta_id, and deletes each one. A check list whose send threw is
     * queued again under the encuesta_id, which the check step sends.
     */
    private void uploadPendingVisitChecks(String encuestaId, long clientVisitId, ContentResolver mContentResolver) {
        // The visit id is bound as a selection argument here, while the image helper concatenates
        // it into its where clause.
        String[] whereArgs = {String.valueOf(clientVisitId)};
        Cursor cursorVisitChecks = mContentResolver.query(EventtoContract.PendingVisitChecks.CONTENT_URI,
                COLS_PENDING_VISIT_CHECKS, "client_visit_poll_id = ?", whereArgs, null);
        if (cursorVisitChecks != null && cursorVisitChecks.moveToFirst()) {
            while (!cursorVisitChecks.isAfterLast()) {
                String checksIds = cursorVisitChecks.getString(
                        cursorVisitChecks.getColumnIndexOrThrow("client_visit_success_ids"));
                try {
                    // Checks go under the server's encuesta_id, not under the visit id stored in
                    // the row.
                    NetworkOperations.sendPendingChecks(checksIds, encuestaId);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    ContentValues checkValues = new ContentValues();
                    checkValues.put("client_visit_success_ids", checksIds);
                    checkValues.put("client_visit_poll_id", encuestaId);
                    mContentResolver.insert(EventtoContract.PendingVisitChecks.CONTENT_URI, checkValues);
                }
                // Runs whether or not the send threw. On failure, the copy inserted just above
                // under encuesta_id replaces this row, so the list stays queued once.
                mContentResolver.delete(EventtoContract.PendingVisitChecks.buildItemUri(cursorVisitChecks.getLong(
                        cursorVisitChecks.getColumnIndexOrThrow("_id"))), null, null);
                cursorVisitChecks.moveToNext();
            }
        }
    }

    /**
     * Sends every pending session rating and deletes each one sent. A rating whose send threw
     * stays queued for the next run.
     */
    private void uploadPendingSessionRates(ContentResolver mContentResolver) {
        // The query has no selection, so every queued rating is read, in the provider's default
        // order.
        Cursor cursorSessionRate  = mContentResolver.query(
                EventtoContract.PendingSessionRate.CONTENT_URI,
                COLS_PENDING_SESSION_RATE,
                null,
                null,
                null
        );
        if (cursorSessionRate != null && cursorSessionRate.moveToFirst()) {

            while (!cursorSessionRate.isAfterLast()) {
                try {
                    int sessionIdIndex =
                            cursorSessionRate.getColumnIndexOrThrow("session_id");
                    int userIdIndex =
                            cursorSessionRate.getColumnIndexOrThrow("id_user_event");
                    int sessionRateIndex =
                            cursorSessionRate.getColumnIndexOrThrow("session_rate");

                    long sessionId = cursorSessionRate.getLong(sessionIdIndex);
                    // The rate is read as a long and passed along with the session and user ids.
                    long sessionRate = cursorSessionRate.getLong(sessionRateIndex);
                    long userId = cursorSessionRate.getLong(userIdIndex);
                    // The delete is reached only when sendSessionRate returns without throwing.
                    NetworkOperations.sendSessionRate(sessionId, userId, sessionRate);
                    mContentResolver.delete(EventtoContract.PendingSessionRate.buildItemUri(cursorSessionRate.getLong(
                            cursorSessionRate.getColumnIndexOrThrow("_id"))), null, null);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                cursorSessionRate.moveToNext();
            }
        }
    }

    /**
     * Sends every queued comment and records each session that had at least one successful send.
     * It then refreshes those sessions' comments from the server and announces the change with a
     * local broadcast.
     */
    private void uploadPendingComments(ContentResolver mContentResolver) {
        Cursor cursorSessionComment  = mContentResolver.query(
                EventtoContract.PendingSessionComment.CONTENT_URI,
                COLS_PENDING_SESSION_COMMENT,
                null,
                null,
                null
        );

        if (cursorSessionComment != null && cursorSessionComment.moveToFirst()) {
            // Holds each session id at most once, in the order of its first successful send, so
            // each session is fetched only once.
            ArrayList<Long> sessionIds = new ArrayList<>();
            while (!cursorSessionComment.isAfterLast()) {
                try {
                    int sessionIdIndex =
                            cursorSessionComment.getColumnIndexOrThrow("session_id");
                    int sessionCommentIndex =
                            cursorSessionComment.getColumnIndexOrThrow("session_comment");
                    int sessionEmailIndex =
                            cursorSessionComment.getColumnIndexOrThrow("user_email");

                    long sessionId = cursorSessionComment.getLong(sessionIdIndex);
                    String comment = cursorSessionComment.getString(sessionCommentIndex);
                    String userEmail = cursorSessionComment.getString(sessionEmailIndex);

                    NetworkOperations.sendComment(sessionId, comment, userEmail);
                    mContentResolver.delete(EventtoContract.PendingSessionComment.buildItemUri(cursorSessionComment.getLong(
                            cursorSessionComment.getColumnIndexOrThrow("_id"))), null, null);
                    // For example, sent comments on sessions 5, 5 and 7 leave [5, 7], which means
                    // two fetches afterwards.
                    if (!sessionIds.contains(sessionId)) {
                        sessionIds.add(sessionId);
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                cursorSessionComment.moveToNext();
            }
            // A comment whose send threw stays queued for the next run.
            for (int i = 0; i < sessionIds.size(); i++) {
                long sessionId = sessionIds.get(i);
                // Each fetch rewrites that session's stored comments, so the local list includes
                // what was just sent as the server returns it.
                retrieveCommentData(sessionId);
            }
            // Sent whenever the pending table had at least one row, even if every send threw and
            // no session was refreshed.
            Intent intentBroadcast = new Intent(KEY_ACTION_COMMENTS_UPDATED);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentBroadcast);
        }
    }

    /**
     * Sends each pending check list with its poll id converted to text and deletes each one sent. A
     * check list whose send threw stays queued for the next run.
     */
    private void uploadPendingChecks(ContentResolver mContentResolver) {
        // No selection is used, so this step picks up rows keyed by visit ids and rows re-queued
        // under encuesta_ids.
        Cursor cursorVisitChecks  = mContentResolver.query(
                EventtoContract.PendingVisitChecks.CONTENT_URI,
                COLS_PENDING_VISIT_CHECKS,
                null,
                null,
                null
        );
        if (cursorVisitChecks != null && cursorVisitChecks.moveToFirst()) {
            while (!cursorVisitChecks.isAfterLast()) {
                try {
                    int checksIDsIndex =
                            cursorVisitChecks.getColumnIndexOrThrow("client_visit_success_ids");
                    int pollIdIndex =
                            cursorVisitChecks.getColumnIndexOrThrow("client_visit_poll_id");
                    // The poll id is read as a number and turned back into text, so a stored 981
                    // is sent as "981".
                    long pollId = cursorVisitChecks.getLong(pollIdIndex);
                    String checksIDS = cursorVisitChecks.getString(checksIDsIndex);
                    NetworkOperations.sendPendingChecks(checksIDS, String.valueOf(pollId));
                    mContentResolver.delete(EventtoContract.PendingVisitChecks.buildItemUri(cursorVisitChecks.getLong(
                            cursorVisitChecks.getColumnIndexOrThrow("_id"))), null, null);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                cursorVisitChecks.moveToNext();
            }
        }
    }

    /**
     * Poll answers are sent as stored, one request per row, and each one sent is deleted. An
     * answer whose send threw stays queued for the next run.
     */
    private void uploadPendingSessionPolls(ContentResolver mContentResolver) {
        Cursor cursorSessionPoll  = mContentResolver.query(
                EventtoContract.PendingSessionPoll.CONTENT_URI,
                COLS_PENDING_SESSION_POLL,
                null,
                null,
                null
        );

        if (cursorSessionPoll != null && cursorSessionPoll.moveToFirst()) {

            while (!cursorSessionPoll.isAfterLast()) {
                try {
                    int pollAnswerIndex =
                            cursorSessionPoll.getColumnIndexOrThrow("poll_answer");

                    // The stored answer string is the whole payload of sendPollData.
                    String pollAnswer = cursorSessionPoll.getString(pollAnswerIndex);
                    NetworkOperations.sendPollData(pollAnswer);
                    mContentResolver.delete(EventtoContract.PendingSessionPoll.buildItemUri(cursorSessionPoll.getLong(
                            cursorSessionPoll.getColumnIndexOrThrow("_id"))), null, null);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                cursorSessionPoll.moveToNext();
            }
        }
    }

    /**
     * Sends each pending question with its user and session id and deletes each one sent. A
     * question whose send threw stays queued for the next run.
     */
    private void uploadPendingSessionQuestions(ContentResolver mContentResolver) {
        Cursor cursorSessionQuestion  = mContentResolver.query(
                EventtoContract.PendingSessionQuestion.CONTENT_URI,
                COLS_PENDING_SESSION_QUESTION,
                null,
                null,
                null
        );

        if (cursorSessionQuestion != null && cursorSessionQuestion.moveToFirst()) {

            while (!cursorSessionQuestion.isAfterLast()) {
                try {
                    int sessionIdIndex =
                            cursorSessionQuestion.getColumnIndexOrThrow("question_session_id");
                    int userIdIndex =
                            cursorSessionQuestion.getColumnIndexOrThrow("question_user_id");
                    int questionIndex =
                            cursorSessionQuestion.getColumnIndexOrThrow("question_content");

                    String mQuestion = cursorSessionQuestion.getString(questionIndex);
                    long userId = cursorSessionQuestion.getLong(userIdIndex);
                    long sessionId = cursorSessionQuestion.getLong(sessionIdIndex);
                    // The arguments go in the order user, session, text, which differs from the
                    // order in which the columns were read.
                    NetworkOperations.sendQuestionData(userId, sessionId, mQuestion);
                    mContentResolver.delete(EventtoContract.PendingSessionQuestion.buildItemUri(cursorSessionQuestion.getLong(
                            cursorSessionQuestion.getColumnIndexOrThrow("_id"))), null, null);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                cursorSessionQuestion.moveToNext();
            }
        }
    }

    /**
     * Fetches one session's comments and, unless statuscode is 1, replaces the stored ones in a
     * single batch. Status 1 passes the server's statusmessage to Utils.setErrorMessage and leaves
     * local rows untouched. Any other code is treated as success.
     */
    private void retrieveCommentData(long sessionId) {
        try {
            String result = NetworkOperations.getCommentsData(sessionId);
            JSONObject jsonResponse = new JSONObject(result);
            jsonResponse = jsonResponse.getJSONObject("response");
            int statusCode = jsonResponse.getInt("statuscode");
            String statusMessage = jsonResponse.getString("statusmessage");
            if (statusCode == 1) {
                Utils.setErrorMessage(this, statusMessage);
            } else {
                // Old rows are deleted only once the response body has been read, so a missing
                // "resultset" or field leaves this session's local comments as they were.
                JSONObject resultSet = jsonResponse.getJSONObject("resultset");
                ArrayList<ContentProviderOperation> batch = new ArrayList<>();
                // The comments arrive in the resultset's "calificacion" array, and each element
                // becomes one insert.
                JSONArray commentsArray = resultSet.getJSONArray("calificacion");
                int commentsLength = commentsArray.length();
                for (int i = 0; i < commentsLength; i++) {
                    JSONObject commentObject = commentsArray.getJSONObject(i);
                    // sesion_comentario_id becomes comment_id, and the session is stored as
                    // fk_session_id so that later deletes can find the row.
                    long commentId = commentObject.getLong("sesion_comentario_id");
                    String commentDescription = commentObject.getString("comentario");
                    String commentName = commentObject.getString("nombre");
                    String commentLastName = commentObject.getString("apellidos");
                    String commentEmail = commentObject.getString("correo");
                    String commentDateCreation = commentObject.getString("fecha_creacion");

                    ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
                            .newInsert(EventtoContract.SessionComment.CONTENT_URI);
                    operationBuilder.withValue("comment_id", commentId);
                    operationBuilder.withValue("fk_session_id", sessionId);
                    // The server sends missing values as the literal text "null"
                    if (commentDescription.equals("null")) commentDescription = "";
                    operationBuilder.withValue("comment_description", commentDescription);
                    if (commentName.equals("null")) commentName = "";
                    operationBuilder.withValue("comment_name", commentName);
                    if (commentLastName.equals("null")) commentLastName = "";
                    operationBuilder.withValue("comment_last_name", commentLastName);
                    if (commentEmail.equals("null")) commentEmail = "";
                    operationBuilder.withValue("comment_email", commentEmail);
                    if (commentDateCreation.equals("null")) commentDateCreation = "";
                    operationBuilder.withValue("comment_date", commentDateCreation);
                    // Every insert is built before anything reaches the provider, so a
                    // JSONException on any element stops the method before any local change.
                    batch.add(operationBuilder.build());
                }
                ContentResolver mContentResolver = getContentResolver();
                // Prepends the delete for this session at index 0, ahead of all the inserts.
                deleteOldCommentData(sessionId, batch);
                // The delete and the inserts go to the provider as one applyBatch call under this
                // authority string.
                mContentResolver.applyBatch("org.lormetro.softmty.data.EventtoProvider", batch);
            }
        } catch (IOException | RemoteException | OperationApplicationException | JSONException e) {
            // Errors are only printed. The caller goes on with the other sessions and still sends
            // its broadcast.
            e.printStackTrace();
        }
    }

    /**
     * Removes the stored comments of one session before fresh ones are inserted. The delete goes
     * ahead of the inserts in their batch, so a failing insert rolls it back.
     */
    private void deleteOldCommentData(long sessionId, ArrayList<ContentProviderOperation> batch) {
        // Builds a delete for one session's comments. For session 12 the selection is
        // "fk_session_id = 12", inserted at index 0 of the batch.
        if (sessionId != -1) {
            String EQUALS_SESSION_ID = " = " + sessionId;
            batch.add(0, ContentProviderOperation.newDelete(
                    EventtoContract.SessionComment.CONTENT_URI).withSelection(
                    "fk_session_id"
                            + EQUALS_SESSION_ID,
                    null).build());
        } else {
            // A session id of -1 takes this branch instead, and its delete has no fk_session_id
            // condition.
            batch.add(0, ContentProviderOperation.newDelete(
                    EventtoContract.SessionComment.CONTENT_URI).withSelection("", null).build());
        }
    }

}
