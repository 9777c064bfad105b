/*
 * Pulls each event's data from the web services, rewrites the local content provider tables with
 * it, and prefetches the visit images. onPerformSync picks either one event code from the sync
 * extras or every stored event's code, and hands each code through syncEvent to getDataEvent.
 * getDataEvent downloads the event JSON, and its helpers fetch further feeds for points of
 * interest, emergency numbers, visits and per-session comments, turning every section into
 * ContentProviderOperation deletes and inserts. The helpers only append to two lists passed down
 * from getDataEvent, and nothing reaches the provider until those lists are applied as one batch
 * with every delete ahead of every insert. Each image fetch started along the way raises a static
 * counter that the Picasso callbacks lower, and reaching zero sends a local broadcast and marks
 * the images as downloaded.
 */
package org.lormetro.softmty.data.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.loaders.BaseDataLoader;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as the framework's sync adapter and also serves as the Picasso callback for every image
 * fetch it starts, so one instance both writes the tables and counts down the downloads.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter implements Callback {

    // Number of images still being downloaded, counted up on the sync thread and down on Picasso's
    // callback thread
    private static final AtomicInteger totalImages = new AtomicInteger();
    // Define a variable to contain a content resolver instance
    private final ContentResolver mContentResolver;

    /**
     * Set up the sync adapter
     *
     * @param context
     * @param autoInitialize
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        // Both constructors keep the resolver from the given context; it serves the event queries
        // in onPerformSync and the single applyBatch call in getDataEvent.
        super(context, autoInitialize);
        /*
         * If your app uses a content resolver, get an instance of it
         * from the incoming Context
         */
        mContentResolver = context.getContentResolver();
    }

    /**
     * Set up the sync adapter, allowing parallel syncs to be configured
     *
     * @param context
     * @param autoInitialize
     * @param allowParallelSyncs
     */
    public SyncAdapter(Context context, boolean autoInitialize,
                       boolean allowParallelSyncs) {
        // Same as the two-argument form, but passes allowParallelSyncs on to the framework; the
        // image counter is static, so parallel syncs in one process share it.
        super(context, autoInitialize, allowParallelSyncs);
        /*
         * If your app uses a content resolver, get an instance of it
         * from the incoming Context
         */
        mContentResolver = context.getContentResolver();
    }

    /*
     * Specify the code you want to run in the sync adapter. The entire
     * sync adapter runs in a background thread, so you don't have to set
     * up your own background processing.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        //Get eventId from bundle extra
        long mEventId = extras.getLong("event_id", -1);

        // An event_id extra narrows the sync to that one event; without the extra, getLong returns
        // the default -1 and every stored event is synced.
        if (mEventId != -1) {
            String[] COLS = new String[]{"event._id", "event_code"};
            Cursor mEventsCursor = mContentResolver.query(EventtoContract.Event.buildItemUri(mEventId),
                    COLS,
                    null,
                    null,
                    "event._id ASC");
            // Only the first row is used. A missing event, or a null cursor, leaves the sync doing
            // nothing but closing the cursor.
            if (mEventsCursor != null && mEventsCursor.moveToFirst()) {
                // Get column indexes from the cursor
                final int eventCodeIndex = mEventsCursor.getColumnIndexOrThrow("event_code");

                //Get event info from the database
                final String eventCode = mEventsCursor.getString(eventCodeIndex);

                //Get data from webservices
                syncEvent(eventCode, syncResult);
                // The cursor is closed only after syncEvent returns, so it stays open through the
                // whole network fetch and batch apply for this event.
                mEventsCursor.close();
            } else if (mEventsCursor != null) {
                mEventsCursor.close();
            }
        } else {
            String[] COLS = new String[]{"event._id", "event_name", "event_code"};
            // The whole event table, ordered by local _id, decides both which events are synced
            // and the order in which they are synced.
            Cursor mEventsCursor = mContentResolver.query(EventtoContract.Event.CONTENT_URI,
                    COLS,
                    null,
                    null,
                    "event._id ASC");
            // moveToFirst both checks that there is at least one row and positions the cursor for
            // the isAfterLast loop below.
            if (mEventsCursor != null && mEventsCursor.moveToFirst()) {
                // Get column indexes from the cursor
                ArrayList<String> eventCodes = new ArrayList<>();
                // Every code is copied out and the cursor is closed before any network call, so no
                // cursor stays open across the slow syncs.
                while (!mEventsCursor.isAfterLast()) {
                    // The index is looked up again on every row; getColumnIndexOrThrow throws
                    // IllegalArgumentException if the projection lacks event_code.
                    final int eventCodeIndex = mEventsCursor.getColumnIndexOrThrow("event_code");

                    //Get event info from the database
                    final String eventCode = mEventsCursor.getString(eventCodeIndex);

                    eventCodes.add(eventCode);

                    // Moving past the last row makes isAfterLast true, which ends the loop.
                    mEventsCursor.moveToNext();
                }
                mEventsCursor.close();

                int total = 10; //Keep 10% of the progress at the start
                // moveToFirst succeeded, so at least one code was added and the size in the
                // division below is never 0. With 3 events each one is worth 90 / 3 = 30, and with
                // 7 events it is 90 / 7 = 12 by integer division.
                int eventCodesSize = eventCodes.size();

                //90% of the progress is for the events data, is divided between the events we have
                int remaining = 90 / eventCodesSize;
                // Events are synced one after another on this thread, and each has its own batch,
                // so when one event fails, the events before it are already written.
                for (int i = 0; i < eventCodesSize; i++) {

                    //Getting the next event code
                    final String mEventCode = eventCodes.get(i);

                    //Get data from webservices
                    syncEvent(mEventCode, syncResult);

                    // With 3 events total goes 10, 40, 70, 100; with 7 events it ends at 10 + 7 *
                    // 12 = 94, because the share was truncated.
                    total += remaining;
                }
            } else if (mEventsCursor != null) {
                // An empty table gives a cursor whose moveToFirst fails; the cursor is closed here
                // and nothing is synced.
                mEventsCursor.close();
            }
        }
    }

    /**
     * Gets one event's data from the webservices. A failure goes to syncResult, and the framework
     * retries a network one.
     */
    private void syncEvent(String eventCode, SyncResult syncResult) {
        // getDataEvent reports the failures it catches as a Register value instead of throwing,
        // and only the two error kinds below change the sync statistics.
        BaseDataLoader.Register result = getDataEvent(eventCode);
        // APP_ERROR covers network, provider and null-pointer failures alike, so all of them are
        // counted in numIoExceptions, which the framework treats as a soft error.
        if (result == BaseDataLoader.Register.APP_ERROR) syncResult.stats.numIoExceptions++;
        // SERVER_ERROR comes from unreadable JSON and goes to numParseExceptions, which the
        // framework counts as a hard error; FAIL and SUCCESS change no counter.
        if (result == BaseDataLoader.Register.SERVER_ERROR) syncResult.stats.numParseExceptions++;
    }

    /**
     * Get Event Activity
     */
    private BaseDataLoader.Register getDataEvent(final String mEventCode) {

        try {
            // One request carries the whole event: event rows, users, session types, sessions,
            // speakers and locations all come from its single resultset.
            String result = NetworkOperations.getEventData(mEventCode);

            // Text that is not a JSON object makes this constructor throw JSONException, which
            // ends in SERVER_ERROR.
            JSONObject jsonResponse = new JSONObject(result);
            // Every feed in this class wraps its payload in a response object that holds a
            // statuscode and, when data is present, a resultset.
            jsonResponse = jsonResponse.getJSONObject("response");

            int statusCode = jsonResponse.getInt("statuscode");

            // Status 1 ends this event's sync with FAIL before anything is queued, so the stored
            // rows stay as they are and syncEvent counts no error.
            if (statusCode == 1) {
                return BaseDataLoader.Register.FAIL;
            } else {
                // Once the status is not 1, a resultset is required; a missing one throws
                // JSONException and returns SERVER_ERROR.
                JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                // An empty resultset object is treated like status 1: FAIL, with nothing queued.
                if (resultSet.length() == 0) {
                    return BaseDataLoader.Register.FAIL;
                }

                // These two lists are filled by every put and retrieve helper below, including the
                // network steps nested inside them, and are applied only once, at the end.
                ArrayList<ContentProviderOperation> batchAdd = new ArrayList<ContentProviderOperation>();
                // Deletes and inserts are kept in separate lists so that every delete can be
                // placed ahead of every insert when the batch is built.
                ArrayList<ContentProviderOperation> batchDelete = new ArrayList<ContentProviderOperation>();

                // putEventData returns true unless it throws, so the remaining sections are queued
                // whenever it returns; its nested calls have already queued deletes and inserts
                // for points of interest, emergency numbers and visits.
                if (putEventData(resultSet, mEventCode, batchAdd, batchDelete)) {
                    // Each section helper throws JSONException on a missing key, which skips the
                    // applyBatch call and returns SERVER_ERROR, so one broken section discards
                    // everything queued for this event.
                    putUserRegister(resultSet, batchAdd);
                    putSessionTypeData(resultSet, batchAdd);
                    // putSessionData also makes one comments request per session, adding that
                    // session's comment deletes to batchDelete as it goes.
                    putSessionData(resultSet, batchAdd, batchDelete);
                    putSpeakerData(resultSet, batchAdd);
                    putLocationData(resultSet, batchAdd);
                }
                // Deletes are applied before any insert, so the fresh rows never meet the old ones.
                // Both go in one batch, one transaction, so if an insert throws, the deletes are
                // undone too and the method returns APP_ERROR.
                batchDelete.addAll(batchAdd);
                // The batch goes through the content resolver to the provider registered under
                // this literal authority, not through the ContentProviderClient or the authority
                // argument that onPerformSync received.
                mContentResolver.applyBatch("org.lormetro.softmty.data.EventtoProvider", batchDelete);

                // SUCCESS is returned even when a nested step such as points of interest or
                // comments failed and was dropped, because those steps catch their own errors.
                return BaseDataLoader.Register.SUCCESS;
            }

        } catch (IOException | NullPointerException | RemoteException | OperationApplicationException e) {
            // A NullPointerException raised anywhere in fetching, parsing or queuing is reported
            // as APP_ERROR, the same as network and provider failures.
            e.printStackTrace();
            return BaseDataLoader.Register.APP_ERROR;
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing key anywhere outside the self-contained nested steps
            // ends here; the batch was never applied, so the stored event stays as it was.
            return BaseDataLoader.Register.SERVER_ERROR;
        }
    }

    /**
     * EVENTO
     */
    private boolean putEventData(JSONObject jsonresponse, String mEventCode, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) throws JSONException, IOException, RemoteException, OperationApplicationException {
        // One event request can return several events; each one gets its own deletes, nested feeds
        // and insert.
        JSONArray eventArray = jsonresponse.getJSONArray("evento");
        int eventLenght = eventArray.length();

        for (int i = 0; i < eventLenght; i++) {
            JSONObject event = eventArray.getJSONObject(i);

            long eventId = event.getLong("evento_id");
            // The old rows for this id are queued before the nested feeds run, so their deletes
            // come after these in batchDelete. For example, for event 42 the filters read event_id
            // = 42 and fk_event_id = 42.
            deleteOldData((int) eventId, batchDelete);

            // Points of interest, emergency numbers and visits each come from a separate request
            // per event, and each step catches its own network and JSON errors, so a failure there
            // does not stop this event's own insert.
            retrievePointsInterestData(eventId, batchAdd, batchDelete);

            retrieveEmergencyData(eventId, batchAdd, batchDelete);

            retrieveVisitData(eventId, batchAdd, batchDelete);

            String eventName = event.getString("evento_nombre");
            // Start and end dates are stored as the text the server sends, without parsing or a
            // null test.
            String dateStart = event.getString("evento_fecha_ini");
            String dateEnd = event.getString("evento_fecha_fin");
            String eventDescription = event.getString("evento_desc");
            String eventImageName = event.getString("evento_imagen");
            // The image columns hold full URLs built from the file names, not the bare names.
            String eventImage = NetworkOperations.buildImageUrl(eventImageName);
            String eventImageThumbName = event.getString("evento_imagen_thumb");
            String eventImageThumb = NetworkOperations.buildThumbImageUrl(eventImageThumbName);
            long locationID = event.getLong("cc_id");
            int event_active = event.getInt("evento_inactivo");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.
                    newInsert(EventtoContract.Event.CONTENT_URI);

            // A JSON null comes back from getString as the word null, and that word is stored as
            // an empty string; the same pattern repeats in the helpers below. event_code holds the
            // re-encoded form from parseEvent, and images_downloaded starts at 0 for each fresh
            // row.
            operationBuilder.withValue("event_id", eventId)
                    .withValue("event_code", parseEvent(mEventCode))
                    .withValue("event_name", eventName.equals("null") ? "" : eventName)
                    .withValue("event_start_date", dateStart)
                    .withValue("event_end_date", dateEnd)
                    .withValue("event_description", eventDescription.equals("null") ? "" : eventDescription)
                    .withValue("event_image_url", eventImage.equals("null") ? "" : eventImage)
                    .withValue("event_imagen_thumb", eventImageThumb.equals("null") ? "" : eventImageThumb)
                    .withValue("location_id", locationID)
                    .withValue("event_active", event_active)
                    .withValue("images_downloaded", 0);

            batchAdd.add(operationBuilder.build());
        }
        return true;
    }

    /**
     * POINT INTEREST
     */
    private void retrievePointsInterestData(long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        // What this step queues is dropped again if its response breaks off, so the stored points
        // stay as they are.
        int added = batchAdd.size(), deleted = batchDelete.size();
        try {
            // This feed is requested by the numeric event id, unlike the event feed, which is
            // requested by code.
            String result = NetworkOperations.getPointsInterest(eventId);
            JSONObject jsonResponse = new JSONObject(result);
            jsonResponse = jsonResponse.getJSONObject("response");

            int statusCode = jsonResponse.getInt("statuscode");

            // Only a status other than 1 replaces the stored points; on status 1 no delete is
            // queued, so the old rows stay.
            if (statusCode != 1) {
                // The delete is queued before the resultset is read, which is why the catch must
                // trim it back out if parsing fails.
                deleteOldPointsData(eventId, batchDelete);

                JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                // Categories are queued before the points, which refer to them through
                // lugar_interes_tipo_id.
                putPointsInterestCategoryData(eventId, resultSet, batchAdd);
                putPointsInterestData(resultSet, batchAdd);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // subList(...).clear() removes only the tail that this call added and keeps earlier
            // steps' operations; for example, with 12 inserts queued on entry and 17 now, entries
            // 12 to 16 are removed.
            batchAdd.subList(added, batchAdd.size()).clear();
            batchDelete.subList(deleted, batchDelete.size()).clear();
        }
    }

    /**
     * Builds one insert per category, tagged with the event id passed in rather than an id read
     * from each category object.
     */
    private void putPointsInterestCategoryData(long eventId, JSONObject resultSet,
                                               ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        // A missing tipo_poi array throws JSONException, which the caller rolls back together with
        // the points delete.
        JSONArray pointsInterestCategoryArray = resultSet.getJSONArray("tipo_poi");
        int pointsInterestCategoryArrayLenght = pointsInterestCategoryArray.length();
        for (int i = 0; i < pointsInterestCategoryArrayLenght; i++) {
            JSONObject pointInterestCategoryObject = pointsInterestCategoryArray.getJSONObject(i);

            long pointInterestCategoryId = pointInterestCategoryObject.getLong("lugar_interes_tipo_id");
            String pointInterestCategoryName = pointInterestCategoryObject.getString("nombre");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.PointInterestCategory.CONTENT_URI);

            // Add an "all" category before the first real one
            if (i == 0) {
                // The extra category uses id 0 and the localized tracks_all label; it is created
                // inside the loop at i == 0, so it exists only when the feed sends at least one
                // real category.
                ContentProviderOperation.Builder operationBuilderInternal = ContentProviderOperation.newInsert(EventtoContract.PointInterestCategory.CONTENT_URI);
                operationBuilderInternal.withValue("evento_id", eventId);
                operationBuilderInternal.withValue("lugar_interes_tipo_id", 0);
                operationBuilderInternal.withValue("nombre", getContext().getResources().getString(R.string.tracks_all));
                batchAdd.add(operationBuilderInternal.build());
            }

            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("lugar_interes_tipo_id", pointInterestCategoryId);
            operationBuilder.withValue("nombre", pointInterestCategoryName.equals("null") ? "" : pointInterestCategoryName);
            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Each point keeps the evento_id from its own object, while the delete that cleared the old
     * points was filtered by the eventId passed to the caller.
     */
    private void putPointsInterestData(JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray pointsInterestArray = resultSet.getJSONArray("poi");
        int pointsInterestArrayLenght = pointsInterestArray.length();
        for (int i = 0; i < pointsInterestArrayLenght; i++) {
            JSONObject pointInterestObject = pointsInterestArray.getJSONObject(i);
            long pointInterestId = pointInterestObject.getLong("lugar_interes_id");
            long pointInterestTypeId = pointInterestObject.getLong("lugar_interes_tipo_id");
            long pointInterestEventId = pointInterestObject.getLong("evento_id");
            String pointInterestName = pointInterestObject.getString("nombre");
            String pointInterestAddress = pointInterestObject.getString("direccion");
            // getDouble throws JSONException on a missing or non-numeric coordinate, and the
            // caller's catch then drops this step's queued work.
            double pointInterestLatitude = pointInterestObject.getDouble("latitud");
            double pointInterestLongitude = pointInterestObject.getDouble("longitud");
            int pointInterestStatus = pointInterestObject.getInt("estatus");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.PointInterest.CONTENT_URI);
            operationBuilder.withValue("lugar_interes_id", pointInterestId);
            operationBuilder.withValue("lugar_interes_tipo_id", pointInterestTypeId);
            operationBuilder.withValue("evento_id", pointInterestEventId);
            operationBuilder.withValue("nombre", pointInterestName.equals("null") ? "" : pointInterestName);
            operationBuilder.withValue("direccion", pointInterestAddress.equals("null") ? "" : pointInterestAddress);
            operationBuilder.withValue("latitud", pointInterestLatitude);
            operationBuilder.withValue("longitud", pointInterestLongitude);
            operationBuilder.withValue("estatus", pointInterestStatus);
            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * EMERGENCY NUMBER
     */
    private void retrieveEmergencyData(long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        try {
            // Like the points feed, this request goes by event id, and status 1 leaves the stored
            // numbers untouched because no delete is queued.
            String result = NetworkOperations.getEmergencyNumbers(eventId);

            JSONObject jsonResponse = new JSONObject(result);
            jsonResponse = jsonResponse.getJSONObject("response");

            int statusCode = jsonResponse.getInt("statuscode");

            if (statusCode != 1) {
                // The old numbers are queued for deletion only on a status other than 1, before
                // the contact array is read.
                deleteOldEmergencyData(eventId, batchDelete);

                JSONObject resultSet = jsonResponse.getJSONObject("resultset");
                JSONArray emergencyNumbersArray = resultSet.getJSONArray("contactos_emergencia");
                int emergencyNumbersLength = emergencyNumbersArray.length();
                for (int i = 0; i < emergencyNumbersLength; i++) {
                    JSONObject emergencyNumberObject = emergencyNumbersArray.getJSONObject(i);
                    long emergencyNumberId = emergencyNumberObject.getLong("contacto_emergencia_id");
                    // The stored evento_id comes from each contact object, while the delete used
                    // the id passed in.
                    long emergencyNumberEventId = emergencyNumberObject.getLong("evento_id");
                    String emergencyNumberName = emergencyNumberObject.getString("nombre");
                    String emergencyNumberDescription = emergencyNumberObject.getString("descripcion");
                    String emergencyNumberPhone = emergencyNumberObject.getString("telefono");
                    int emergencyNumberStatus = emergencyNumberObject.getInt("estatus");

                    ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.EmergencyNumber.CONTENT_URI);
                    operationBuilder.withValue("contacto_emergencia_id", emergencyNumberId);
                    operationBuilder.withValue("evento_id", emergencyNumberEventId);
                    operationBuilder.withValue("nombre", emergencyNumberName.equals("null") ? "" : emergencyNumberName);
                    operationBuilder.withValue("descripcion", emergencyNumberDescription.equals("null") ? "" : emergencyNumberDescription);
                    operationBuilder.withValue("telefono", emergencyNumberPhone.equals("null") ? "" : emergencyNumberPhone);
                    operationBuilder.withValue("estatus", emergencyNumberStatus);
                    batchAdd.add(operationBuilder.build());
                }
            }

        } catch (IOException | JSONException e) {
            // Network and JSON failures are logged here, and the event's sync carries on.
            e.printStackTrace();
        }
    }

    /**
     * Users are tied to the first event in the resultset through getEventId, not to an id inside
     * each user object.
     */
    private void putUserRegister(JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws IOException, JSONException {
        try {
            JSONArray RegUserJsonArray = resultSet.getJSONArray("usuario");
            int jsonlenght = RegUserJsonArray.length();

            long mEventId = getEventId(resultSet);

            for (int i = 0; i < jsonlenght; i++) {
                JSONObject jsonuser = RegUserJsonArray.getJSONObject(i);

                long idUser = jsonuser.getLong("id_usuario");
                String userPosition = jsonuser.getString("puesto");
                String userName = jsonuser.getString("nombre");
                String lastName = jsonuser.getString("apellidos");
                String userEmail = jsonuser.getString("email");
                String userCompnay = jsonuser.getString("empresa");
                String phonePrefix = jsonuser.getString("lada");
                String phone = jsonuser.getString("telefono");
                String countryStr = jsonuser.getString("pais");
                //Get country array and select index
                String[] countryArray = getContext().getResources().getStringArray(R.array.countries);

                // Each user becomes one insert on the user table, tied to that first event id.
                ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.User.CONTENT_URI);
                operationBuilder.withValue("fk_event_id", mEventId)
                        .withValue("id_user", idUser)
                        .withValue("user_name", userName)
                        .withValue("user_last_name", lastName)
                        .withValue("user_email", userEmail)
                        .withValue("user_company", userCompnay)
                        .withValue("user_position", userPosition)
                        .withValue("user_phone_prefix", phonePrefix)
                        .withValue("user_phone", phone);

                // The country arrives as text and is stored as its position in the countries
                // resource array, so the stored number depends on that array's order; a match on
                // the third entry stores 2. A name that is not in the array leaves user_country
                // unset.
                for (int j = 0; j < countryArray.length; j++) {
                    String country = countryArray[j];
                    if (country.equals(countryStr)) {
                        // If the array holds the same name twice, the first match wins, because
                        // the loop stops here.
                        operationBuilder.withValue("user_country", j);
                        //Finish the loop to reduce processing
                        j = countryArray.length;
                    }
                }

                batchAdd.add(operationBuilder.build());
            }
        } catch (SQLException e) {
            // A missing or broken user array is not caught here: like a broken section below, it
            // fails the event's sync before any delete is applied, so the stored users stay.
            e.printStackTrace();
        }
    }

    /**
     * Session types are also tied to the first event through getEventId.
     */
    private void putSessionTypeData(JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        //Get sessiontype array
        JSONArray sessiontypeArray = resultSet.getJSONArray("tipo_sesion");
        // An empty tipo_sesion array queues nothing, but the delete queued earlier for this
        // event's session types still runs.
        int sessiontypelenght = sessiontypeArray.length();
        long mEventId = getEventId(resultSet);

        for (int i = 0; i < sessiontypelenght; i++) {
            JSONObject sessiontypeJSON = sessiontypeArray.getJSONObject(i);
            Long sessionTypeId = sessiontypeJSON.getLong("ses_tipo_id");
            String sessionTypeName = sessiontypeJSON.getString("ses_tipo_nombre");
            int sessionTypeActive = sessiontypeJSON.getInt("ses_tipo_inactivo");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.SessionType.CONTENT_URI);
            operationBuilder.withValue("sessiontype_id", sessionTypeId)
                    .withValue("sessiontype_name", sessionTypeName.equals("null") ? "" : sessionTypeName)
                    .withValue("sessiontype_active", sessionTypeActive)
                    .withValue("fk_event_id", mEventId);
            batchAdd.add(operationBuilder.build());
        }
    }

    private void putSessionData(JSONObject jsonresponse, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) throws JSONException, OperationApplicationException, RemoteException, IOException {
        // Each session carries its own evento_id, so every row is tied to the event named inside
        // it rather than to getEventId.
        JSONArray sessionArray = jsonresponse.getJSONArray("sesion");
        int sessionLenght = sessionArray.length();

        for (int i = 0; i < sessionLenght; i++) {
            JSONObject session = sessionArray.getJSONObject(i);
            long sessionId = session.getLong("sesion_id".trim());

            // A comments request is made for each session before the rest of the session is read;
            // a failure there is rolled back inside retrieveCommentData and does not stop the
            // session.
            retrieveCommentData(sessionId, batchAdd, batchDelete);

            long eventId = session.getLong("evento_id");
            String speakerIdStr = session.getString("ponente_id");
            // The session type id is read as text and trimmed, so padding from the feed is not
            // stored.
            String sessionTypeId = session.getString("sesion_tipo_id").trim();

            long speakerId = 0;
            try {
                // A ponente_id that is not a number, such as a JSON null read as the text null,
                // leaves speakerId at 0, which matches the placeholder speaker queued by
                // putSpeakerData.
                speakerId = Long.parseLong(speakerIdStr);
            } catch (NumberFormatException ignored) {
            }

            String sessionDate = session.getString("sesion_dia");
            String sessionName = session.getString("sesion_nombre");
            String sessionDescription = session.getString("sesion_desc");
            String sessionTimeStart = session.getString("sesion_hora_ini");
            String sessionTimeEnd = session.getString("sesion_hora_fin");
            String sessionRoom = session.getString("sesion_sala");
            int sessionActive = session.getInt("sesion_inactivo");
            String sessionPDF = session.getString("sesion_pdf");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Session.CONTENT_URI);
            operationBuilder.withValue("session_id", sessionId);

            // A pdf value of zero or one character leaves session_pdf unset; a longer value is
            // turned into a document URL first.
            if (sessionPDF != null && sessionPDF.length() > 1) {
                sessionPDF = NetworkOperations.buildSessionDocumentURL(sessionPDF);
                operationBuilder.withValue("session_pdf", sessionPDF.equals("null") ? "" : sessionPDF);
            }
            // fk_session_type is stored as the trimmed text rather than a number, and session_rate
            // starts at 0 for every synced session.
            operationBuilder.withValue("fk_event_id", eventId)
                    .withValue("fk_session_type", sessionTypeId.equals("null") ? "" : sessionTypeId)
                    .withValue("fk_speaker_id", speakerId)
                    .withValue("session_date", sessionDate.equals("null") ? "" : sessionDate)
                    .withValue("session_name", sessionName.equals("null") ? "" : sessionName)
                    .withValue("session_description", sessionDescription.equals("null") ? "" : sessionDescription)
                    .withValue("session_start", sessionTimeStart.equals("null") ? "" : sessionTimeStart)
                    .withValue("session_end", sessionTimeEnd.equals("null") ? "" : sessionTimeEnd)
                    .withValue("session_room", sessionRoom.equals("null") ? "" : sessionRoom)
                    .withValue("session_rate", 0)
                    .withValue("session_active", sessionActive);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Speakers are tied to the first event through getEventId, including the placeholder row.
     */
    private void putSpeakerData(JSONObject jsonresponse, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray speakerArray = jsonresponse.getJSONArray("ponente");
        int speakerLenght = speakerArray.length();

        long mEventId = getEventId(jsonresponse);
        // Placeholder speaker with id 0 for sessions without speaker
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.
                newInsert(EventtoContract.Speaker.CONTENT_URI);

        // The placeholder is queued even when the ponente array is empty, with empty text and
        // speaker_active 0, so a session whose speaker id parsed to 0 still has a speaker row.
        operationBuilder.withValue("speaker_id", 0)
                .withValue("fk_event_id", mEventId)
                .withValue("speaker_name", "")
                .withValue("speaker_position", "")
                .withValue("speaker_company", "")
                .withValue("speaker_cv", "")
                .withValue("speaker_email", "")
                .withValue("speaker_twitter", "")
                .withValue("speaker_linkedin", "")
                .withValue("speaker_picture", "")
                .withValue("speaker_active", 0);

        batchAdd.add(operationBuilder.build());

        for (int i = 0; i < speakerLenght; i++) {
            JSONObject speaker = speakerArray.getJSONObject(i);

            long speakerId = speaker.getLong("ponente_id");
            String speakerName = speaker.getString("ponente_nombre");
            String speakerPosition = speaker.getString("ponente_puesto");
            String speakerCompany = speaker.getString("ponente_empresa");
            String speakerCV = speaker.getString("ponente_curriculo");
            String speakerEmail = speaker.getString("ponente_email");
            String speakerTwitter = speaker.getString("ponente_twitter");
            String speakerLinkedin = speaker.getString("ponente_linkedin");
            String speakerPictureBase = speaker.getString("ponente_foto");
            // speaker_picture stores the URL built from the photo name, not the name.
            String speakerPicture = NetworkOperations.buildSpeakerPictureURL(speakerPictureBase);
            int speakerActive = speaker.getInt("ponente_inactivo");

            // Each row needs a fresh builder, because the placeholder's builder has already been
            // turned into an operation.
            operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Speaker.CONTENT_URI);

            operationBuilder.withValue("speaker_id", speakerId)
                    .withValue("fk_event_id", mEventId)
                    .withValue("speaker_name", speakerName.equals("null") ? "" : speakerName)
                    .withValue("speaker_position", speakerPosition.equals("null") ? "" : speakerPosition)
                    .withValue("speaker_company", speakerCompany.equals("null") ? "" : speakerCompany)
                    .withValue("speaker_cv", speakerCV.equals("null") ? "" : speakerCV)
                    .withValue("speaker_email", speakerEmail.equals("null") ? "" : speakerEmail)
                    .withValue("speaker_twitter", speakerTwitter.equals("null") ? "" : speakerTwitter)
                    .withValue("speaker_linkedin", speakerLinkedin.equals("null") ? "" : speakerLinkedin)
                    .withValue("speaker_picture", speakerPicture.equals("null") ? "" : speakerPicture)
                    .withValue("speaker_active", speakerActive);

            batchAdd.add(operationBuilder.build());
        }
    }

    private void putLocationData(JSONObject jsonresponse, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        // Locations are tied to the first event through getEventId and keep their id from cc_id.
        JSONArray locationArray = jsonresponse.getJSONArray("cc");
        int locationLenght = locationArray.length();

        long mEventId = getEventId(jsonresponse);
        for (int i = 0; i < locationLenght; i++) {
            JSONObject location = locationArray.getJSONObject(i);

            long locationId = location.getLong("cc_id");
            // Name and address are trimmed before the null test, so surrounding spaces never reach
            // the table.
            String locationName = location.getString("cc_nombre").trim();
            String locationAddress = location.getString("cc_direccion").trim();
            double locationLatitude = location.getDouble("cc_gps_lat");
            double locationLongitude = location.getDouble("cc_gps_lng");
            int locationActive = location.getInt("cc_inactivo");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Location.CONTENT_URI);

            operationBuilder.withValue("location_id", locationId)
                    .withValue("fk_event_id", mEventId)
                    .withValue("location_name", locationName.equals("null") ? "" : locationName)
                    .withValue("location_address", locationAddress.equals("null") ? "" : locationAddress)
                    .withValue("location_latitude", locationLatitude)
                    .withValue("location_longitude", locationLongitude)
                    .withValue("location_active", locationActive);

            // Two weather requests are made per location on this sync thread, and their raw JSON
            // text is stored as is in the row.
            try {
                String currentWeatherJSON = NetworkOperations.getCurrentWeather(locationLatitude, locationLongitude);
                String forecastJSON = NetworkOperations.getWeatherForecast(locationLatitude, locationLongitude);

                operationBuilder.withValue("location_weather_current", currentWeatherJSON);
                operationBuilder.withValue("location_weather_forecast", forecastJSON);

            } catch (IOException e) {
                // A weather failure is only logged: the location row is still inserted, just
                // without the two weather columns.
                e.printStackTrace();
            }

            batchAdd.add(operationBuilder.build());
        }
    }

    private void retrieveCommentData(long sessionId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        // What this step queues is dropped again if its response breaks off, so the stored
        // comments stay as they are.
        int added = batchAdd.size(), deleted = batchDelete.size();
        try {
            // Called once per session, so the number of comment requests grows with the number of
            // sessions.
            String result = NetworkOperations.getCommentsData(sessionId);

            JSONObject jsonResponse = new JSONObject(result);

            jsonResponse = jsonResponse.getJSONObject("response");

            int statusCode = jsonResponse.getInt("statuscode");

            // Status 1 leaves this session's stored comments alone, because no delete is queued.
            if (statusCode != 1) {

                // The old comments are queued for deletion before the has check, so a resultset
                // without calificacion clears the session's comments and adds none.
                deleteOldCommentData(sessionId, batchDelete);

                JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                if (resultSet.has("calificacion")) {
                    JSONArray commentsArray = resultSet.getJSONArray("calificacion");

                    int commentsLength = commentsArray.length();

                    for (int i = 0; i < commentsLength; i++) {
                        JSONObject commentObject = commentsArray.getJSONObject(i);

                        long commentId = commentObject.getLong("sesion_comentario_id");
                        String commentDescription = commentObject.getString("comentario");
                        String commentName = commentObject.getString("nombre");
                        String commentLastName = commentObject.getString("apellidos");
                        String commentEmail = commentObject.getString("correo");
                        String commentDateCreation = commentObject.getString("fecha_creacion");

                        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.SessionComment.CONTENT_URI);


                        // Comments are keyed to the session id passed in, not to an id read from
                        // the comment object.
                        operationBuilder.withValue("comment_id", commentId);
                        operationBuilder.withValue("fk_session_id", sessionId);
                        operationBuilder.withValue("comment_description",
                                commentDescription.equals("null") ? "" : commentDescription);

                        operationBuilder.withValue("comment_name",
                                commentName.equals("null") ? "" : commentName);
                        operationBuilder.withValue("comment_last_name",
                                commentLastName.equals("null") ? "" : commentLastName);
                        operationBuilder.withValue("comment_email",
                                commentEmail.equals("null") ? "" : commentEmail);
                        operationBuilder.withValue("comment_date",
                                commentDateCreation.equals("null") ? "" : commentDateCreation);

                        batchAdd.add(operationBuilder.build());
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // The same tail trim as in the points step, which keeps the operations that the
            // session and earlier steps queued.
            batchAdd.subList(added, batchAdd.size()).clear();
            batchDelete.subList(deleted, batchDelete.size()).clear();
        }
    }

    /**
     * VISIT MODULE
     */
    private void retrieveVisitData(long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete) {
        int added = batchAdd.size(), deleted = batchDelete.size();
        try {
            // One request per event returns the resultset that holds all eight visit sections read
            // below.
            String result = NetworkOperations.getVisitData(eventId);
            JSONObject jsonResponse = new JSONObject(result);
            jsonResponse = jsonResponse.getJSONObject("response");

            int statusCode = jsonResponse.getInt("statuscode");

            if (statusCode != 1) {
                // The old visit rows are queued for deletion before any visit section is parsed.
                // If a later section throws, the deletes and inserts this step queued are dropped
                // again, so the stored visit data stays as it is.
                deleteOldVisitData(eventId, batchDelete);

                JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                // The sections are read in this order, and any missing array throws into the
                // catch, so all eight must be present for the new visit data to be kept.
                putClientVisitData(eventId, resultSet, batchAdd);
                putVisitGroupData(eventId, resultSet, batchAdd);
                putVisitMergerData(eventId, resultSet, batchAdd);
                putCustomerDevelopmentData(eventId, resultSet, batchAdd);
                putCustomerDevelopmentImagesData(eventId, resultSet, batchAdd);
                putCustomerInfoData(eventId, resultSet, batchAdd);
                putSuccessImageData(eventId, resultSet, batchAdd);
                putVisitCheckData(eventId, resultSet, batchAdd);

            }
        } catch (IOException | JSONException e) {
            // Image downloads already started by the sections before the failure keep running
            // after this trim; their rows are dropped, but their callbacks still lower the image
            // counter.
            e.printStackTrace();
            batchAdd.subList(added, batchAdd.size()).clear();
            batchDelete.subList(deleted, batchDelete.size()).clear();
        }
    }

    /**
     * One insert per client visit, tied to the eventId that filtered the visit delete.
     */
    private void putClientVisitData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray clientVisitArray = resultSet.getJSONArray("clientes");
        int clientVisitArrayLenght = clientVisitArray.length();
        for (int i = 0; i < clientVisitArrayLenght; i++) {
            JSONObject clientVisitObject = clientVisitArray.getJSONObject(i);

            long clientVisitId = clientVisitObject.getLong("cliente_visita_id");
            String clientVisitName = clientVisitObject.getString("nombre");
            String clientVisitDescription = clientVisitObject.getString("descripcion");
            String clientVisitAddress = clientVisitObject.getString("direccion");
            double clientVisitLatitude = clientVisitObject.getDouble("latitud");
            double clientVisitLongitude = clientVisitObject.getDouble("longitud");
            String clientVisitImageUUID = clientVisitObject.getString("uuid_imagen");
            String clientVisitImageName = clientVisitObject.getString("imagen");
            int clientVisitStatus = clientVisitObject.getInt("estatus");

            // The download is queued as soon as the row is parsed, before the batch is applied, so
            // it runs whether or not this event's batch is written later.
            addImageAndQueue(clientVisitImageUUID, clientVisitImageName);

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.ClientVisit.CONTENT_URI);
            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("client_visit_id", clientVisitId);
            operationBuilder.withValue("client_visit_name", clientVisitName.equals("null") ? "" : clientVisitName);
            operationBuilder.withValue("client_visit_description", clientVisitDescription.equals("null") ? "" : clientVisitDescription);
            operationBuilder.withValue("client_visit_address", clientVisitAddress.equals("null") ? "" : clientVisitAddress);
            operationBuilder.withValue("client_visit_latitude", clientVisitLatitude);
            operationBuilder.withValue("client_visit_longitude", clientVisitLongitude);
            operationBuilder.withValue("client_visit_image_uuid", clientVisitImageUUID.equals("null") ? "" : clientVisitImageUUID);
            operationBuilder.withValue("client_visit_image", clientVisitImageName.equals("null") ? "" : clientVisitImageName);
            // client_visit_image_created and client_visit_visit_info_sent_status are set to 0 on
            // every sync.
            operationBuilder.withValue("client_visit_image_created", 0);
            operationBuilder.withValue("client_visit_status", clientVisitStatus);
            operationBuilder.withValue("client_visit_visit_info_sent_status", 0);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Queue an image for download and count it as pending
     */
    private void addImageAndQueue(String imageUUID, String imageName) {
        // The count goes up before fetch is called, so a fast callback cannot take it to zero
        // while this image is still uncounted.
        totalImages.incrementAndGet();
        String visitImageURL = NetworkOperations.buildVisitImageURL(imageUUID, imageName);
        // fetch downloads into Picasso's cache without a target and reports back through onSuccess
        // or onError on this instance.
        Picasso.with(getContext()).load(visitImageURL).fetch(this);
    }

    /**
     * Groups are tied to the eventId that filtered the visit delete.
     */
    private void putVisitGroupData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray visitGroupArray = resultSet.getJSONArray("grupo_visitas");
        int visitGroupArrayLength = visitGroupArray.length();
        for (int i = 0; i < visitGroupArrayLength; i++) {
            JSONObject groupObject = visitGroupArray.getJSONObject(i);

            long groupId = groupObject.getLong("grupo_visita_id");
            String groupName = groupObject.getString("nombre");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.VisitGroup.CONTENT_URI);
            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("group_id", groupId);
            operationBuilder.withValue("group_name", groupName.equals("null") ? "" : groupName);

            batchAdd.add(operationBuilder.build());
        }
    }

    private void putVisitMergerData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray visitMergerArray = resultSet.getJSONArray("visitas");
        int visitMegerArrayLenght = visitMergerArray.length();
        for (int i = 0; i < visitMegerArrayLenght; i++) {
            JSONObject visitMergerObject = visitMergerArray.getJSONObject(i);

            long visitId = visitMergerObject.getLong("cliente_visita_id");
            long groupID = visitMergerObject.getLong("grupo_visita_id");
            // Each row links one client visit to one group, together with its orden value.
            long mergeOrder = visitMergerObject.getLong("orden");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.VisitMerger.CONTENT_URI);
            operationBuilder.withValue("evento_id", eventId);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("fk_group_id", groupID);
            operationBuilder.withValue("orden", mergeOrder);

            batchAdd.add(operationBuilder.build());
        }
    }

    private void putCustomerDevelopmentData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        // Feature rows are keyed by fk_evento_id, the column that the visit delete uses for this
        // table.
        JSONArray featuresArray = resultSet.getJSONArray("features");
        int featuresArrayLenght = featuresArray.length();
        for (int i = 0; i < featuresArrayLenght; i++) {
            JSONObject featureObject = featuresArray.getJSONObject(i);

            long visitFeatureId = featureObject.getLong("cliente_visita_feature_id");
            long visitId = featureObject.getLong("cliente_visita_id");
            String visitFeatureName = featureObject.getString("nombre");
            String visitFeatureDescription = featureObject.getString("descripcion");
            long visitFeatureOrder = featureObject.getLong("orden");

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.CustomerDevelopment.CONTENT_URI);
            operationBuilder.withValue("fk_evento_id", eventId);
            operationBuilder.withValue("customer_development_id", visitFeatureId);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("customer_development_name", visitFeatureName);
            operationBuilder.withValue("customer_development_description", visitFeatureDescription);
            operationBuilder.withValue("customer_development_order", visitFeatureOrder);

            batchAdd.add(operationBuilder.build());
        }
    }

    private void putCustomerDevelopmentImagesData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray featureImagesArray = resultSet.getJSONArray("features_img");
        int featureImagesArrayLenght = featureImagesArray.length();
        for (int i = 0; i < featureImagesArrayLenght; i++) {
            JSONObject featureImageObject = featureImagesArray.getJSONObject(i);

            long visitFeatureId = featureImageObject.getLong("cliente_visita_feature_id");
            long visitFeatureImageId = featureImageObject.getLong("cliente_visita_feature_imagen_id");
            String visitFeatureImageUUID = featureImageObject.getString("uuid");
            String visitFeatureImageName = featureImageObject.getString("archivo");

            // Each feature image is downloaded like the client images, and its row keeps the uuid,
            // the file name and the feature id it belongs to.
            addImageAndQueue(visitFeatureImageUUID, visitFeatureImageName);

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.CustomerDevelopmentImages.CONTENT_URI);
            operationBuilder.withValue("fk_customer_development_id", visitFeatureId);
            operationBuilder.withValue("customer_development_image_id", visitFeatureImageId);
            operationBuilder.withValue("customer_development_image_uudi", visitFeatureImageUUID);
            operationBuilder.withValue("customer_development_image_name", visitFeatureImageName);
            operationBuilder.withValue("customer_development_image_created", 0);
            operationBuilder.withValue("fk_evento_id", eventId);

            batchAdd.add(operationBuilder.build());
        }
    }

    private void putCustomerInfoData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray customerInfoArray = resultSet.getJSONArray("clientes_imagenes");
        int customerInfoArrayLenght = customerInfoArray.length();
        for (int i = 0; i < customerInfoArrayLenght; i++) {
            JSONObject customerInfoObject = customerInfoArray.getJSONObject(i);

            long visitId = customerInfoObject.getLong("cliente_visita_id");
            long customerInfoImageId = customerInfoObject.getLong("cliente_visita_imagen_id");
            String customerInfoImageUUID = customerInfoObject.getString("uuid");
            String customerInfoImageName = customerInfoObject.getString("archivo");

            // Each image here also raises the pending count before its row is queued.
            addImageAndQueue(customerInfoImageUUID, customerInfoImageName);

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.CustomerInfo.CONTENT_URI);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("customer_info_image_id", customerInfoImageId);
            operationBuilder.withValue("customer_info_image_uudi", customerInfoImageUUID);
            operationBuilder.withValue("customer_info_image_name", customerInfoImageName);
            operationBuilder.withValue("customer_info_image_created", 0);
            operationBuilder.withValue("evento_id", eventId);

            batchAdd.add(operationBuilder.build());
        }
    }

    private void putSuccessImageData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray successImageArray = resultSet.getJSONArray("clientes_exito_imagenes");
        int successImageArrayLenght = successImageArray.length();
        for (int i = 0; i < successImageArrayLenght; i++) {
            JSONObject successImageObject = successImageArray.getJSONObject(i);

            long visitId = successImageObject.getLong("cliente_visita_id");
            long successImageId = successImageObject.getLong("cliente_visita_exito_imagen_id");
            String successImageUUID = successImageObject.getString("uuid");
            String successImageName = successImageObject.getString("archivo");

            // Success images follow the same pattern: start the download, then queue the row with
            // created set to 0.
            addImageAndQueue(successImageUUID, successImageName);

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.SuccessImage.CONTENT_URI);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("success_image_id", successImageId);
            operationBuilder.withValue("success_image_uudi", successImageUUID);
            operationBuilder.withValue("success_image_name", successImageName);
            operationBuilder.withValue("success_image_created", 0);
            operationBuilder.withValue("evento_id", eventId);

            batchAdd.add(operationBuilder.build());
        }
    }

    private void putVisitCheckData(long eventId, JSONObject resultSet, ArrayList<ContentProviderOperation> batchAdd) throws JSONException {
        JSONArray visitCheckArray = resultSet.getJSONArray("cliente_checks");
        int visitCheckArrayLenght = visitCheckArray.length();
        for (int i = 0; i < visitCheckArrayLenght; i++) {
            JSONObject visitCheckObject = visitCheckArray.getJSONObject(i);

            long visitId = visitCheckObject.getLong("cliente_visita_id");
            long visitCheckId = visitCheckObject.getLong("cliente_visita_exito_id");
            String visitCheckName = visitCheckObject.getString("nombre");
            long visitCheckOrder = visitCheckObject.getLong("orden");

            // Each check keeps its orden value and is linked to its client visit and to this
            // event.
            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.VisitCheck.CONTENT_URI);
            operationBuilder.withValue("fk_client_visit_id", visitId);
            operationBuilder.withValue("check_id", visitCheckId);
            operationBuilder.withValue("check_name", visitCheckName);
            operationBuilder.withValue("check_order", visitCheckOrder);
            operationBuilder.withValue("evento_id", eventId);

            batchAdd.add(operationBuilder.build());
        }
    }

    /**
     * Delete old data before populate data
     *
     * @param mEventId
     */
    private void deleteOldData(int mEventId, ArrayList<ContentProviderOperation> batchDelete) {
        // An id of -1 switches each of the six deletes to an empty selection instead of an id
        // filter; otherwise the event table is filtered on event_id and the other five tables on
        // fk_event_id.
        if (mEventId != -1) {
            String EQUALS_EVENT_ID = " = " + mEventId;
            //Delete event table row
            // EVENTS TABLE
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Event.CONTENT_URI).
                    withSelection("event_id" + EQUALS_EVENT_ID, null).build());
            //Delete session type table row
            // SESSIONTYPE TABLE
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionType.CONTENT_URI).
                    withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
            //Delete location table row
            // LOCATION TABLE
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Location.CONTENT_URI).
                    withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
            //Delete sessions rows
            // DELETE SESSION TABLE
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Session.CONTENT_URI).
                    withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
            //Delete speaker rows
            // DELETE SPEAKER TABLE
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Speaker.CONTENT_URI).
                    withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
            //Delete user info
            // DELETE USER TABLE
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.User.CONTENT_URI).
                    withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
        } else {
            // What an empty selection matches is decided by the provider that receives the delete.
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Event.CONTENT_URI).withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionType.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Location.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Session.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Speaker.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.User.CONTENT_URI).
                    withSelection("", null).build());
        }
    }

    /**
     * Delete old points info
     */
    private void deleteOldPointsData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {
        // The same switch on -1 as in deleteOldData; for event 42 both tables get the filter
        // evento_id = 42.
        if (mEventId != -1) {
            String EQUALS_EVENT_ID = " = " + mEventId;
            //Delete points of interest category rows
            // DELETE LUGAR_INTERES_TIPO TABLE
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterestCategory.CONTENT_URI).
                    withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            //Delete points of interest rows
            // DELETE LUGAR_INTERES TABLE
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterest.CONTENT_URI).
                    withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterestCategory.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterest.CONTENT_URI).
                    withSelection("", null).build());
        }
    }

    /**
     * Emergency numbers
     */
    private void deleteOldEmergencyData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {
        // The same switch on -1, for the emergency number table only.
        if (mEventId != -1) {
            String EQUALS_EVENT_ID = " = " + mEventId;
            // DELETE EMERGENCY NUMBER TABLE
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.EmergencyNumber.CONTENT_URI).
                    withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
        } else {
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.EmergencyNumber.CONTENT_URI).
                    withSelection("", null).build());
        }
    }

    /**
     * Delete old visit data
     *
     * @param mEventId
     * @param batchDelete
     */
    private void deleteOldVisitData(long mEventId, ArrayList<ContentProviderOperation> batchDelete) {
        // Eight tables are cleared for the event; the customer development images delete binds the
        // id as an argument, which gives the same filter as the concatenated ones.
        if (mEventId != -1) {
            String EQUALS_EVENT_ID = " = " + mEventId;
            //Delete client visit
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.ClientVisit.CONTENT_URI).
                    withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            //Delete visit group
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitGroup.CONTENT_URI).
                    withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            //Delete Customer Development
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopment.CONTENT_URI).
                    withSelection("fk_evento_id" + EQUALS_EVENT_ID, null).build());
            //Delete Customer Development images
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopmentImages.CONTENT_URI).
                    withSelection("fk_evento_id = ?", new String[]{String.valueOf(mEventId)}).build());
            //Delete Customer Info
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerInfo.CONTENT_URI).
                    withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            //Delete Success image
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SuccessImage.CONTENT_URI).
                    withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            //Delete visit checks
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitCheck.CONTENT_URI).
                    withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
            //Delete visit merges
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitMerger.CONTENT_URI).
                    withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
        } else {
            // The same eight tables, each with an empty selection.
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.ClientVisit.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopment.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopmentImages.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerInfo.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SuccessImage.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitCheck.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitGroup.CONTENT_URI).
                    withSelection("", null).build());

            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitMerger.CONTENT_URI).
                    withSelection("", null).build());
        }
    }

    /**
     * Delete old comments data
     *
     * @param sessionId Session ID
     */
    private void deleteOldCommentData(long sessionId, ArrayList<ContentProviderOperation> batchDelete) {
        // For session 7 the filter reads fk_session_id = 7.
        if (sessionId != -1) {

            String EQUALS_SESSION_ID = " = " + sessionId;

            //Delete comment rows
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI).
                    withSelection("fk_session_id" + EQUALS_SESSION_ID, null).build());

        } else {

            // The -1 case falls back to an empty selection, as the other delete helpers do.
            batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI).
                    withSelection("", null).build());

        }
    }

    /**
     * UTF-8 is required on every Java platform, so encoding is expected to succeed. The code
     * comes stored, already encoded, so it is decoded first and keeps its stored value.
     */
    private String parseEvent(String mEventCode) {
        // encodedCode starts empty so that the catch branch still has a value to return.
        String encodedCode = "";
        try {
            // Decoding and then encoding normalizes the code: abc stays abc, while a%20b decodes
            // to a b and is re-encoded as a+b, because URLEncoder writes a space as a plus.
            encodedCode = URLEncoder.encode(URLDecoder.decode(mEventCode, "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedCode = encodedCode.replace(" ", "%20");
        }
        return encodedCode;
    }

    /**
     * Picasso calls this once for each fetch started in addImageAndQueue.
     */
    @Override
    public void onSuccess() {
        // The counter is static, so every adapter instance in the process shares it. The broadcast
        // fires each time the count drops to 0 here, for a failed image too (see onError).
        boolean finishedDownloading = totalImages.decrementAndGet() == 0;

        if (finishedDownloading) {
            Intent intent = new Intent("finished_downloading_images");
            // You can also include some extra data.
            intent.putExtra("finished_downloading_images", true);
            // LocalBroadcastManager keeps the broadcast inside this app's process; it carries a
            // true boolean under the same key as the action.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            // The downloaded flag is set only when a callback brings the count to 0.
            Utils.setImagesDownloaded(getContext(), true);
        }
    }

    @Override
    public void onError() {
        // A failed image still counts as done, so the count can come back to zero.
        onSuccess();
    }

    /**
     * Shared by the user, session type, speaker and location helpers, which therefore all take the
     * first event's id; an empty evento array gives 0.
     */
    private long getEventId(JSONObject jsonresponse) throws JSONException {
        JSONArray eventArray = jsonresponse.getJSONArray("evento");
        int eventLenght = eventArray.length();
        // With two events, 5 and 9, in the array, every caller gets 5.
        return eventLenght > 0 ? eventArray.getJSONObject(0).getLong("evento_id") : 0;
    }
}
