package org.lormetro.softmty.data.loaders;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader used to load Others Data (Questions, Notifications, Documents, Sponsors, Sponsor Categories)
 * Based on {@link org.lormetro.softmty.data.loaders.BaseDataLoader}
 *
 * @see org.lormetro.softmty.data.loaders.BaseDataLoader
 */
public class OthersDataLoader extends BaseDataLoader {

    /**
     * KEY_BROADCAST : String used to send broadcast
     */
    public static final String KEY_BROADCAST = "org.lormetro.komeeting.UPDATE_DATA";
    /**
     * Event id that scopes every delete and insert below. It may be null (loadInBackground then
     * skips the sync); an empty string makes both loaders do nothing.
     */
    private final String mEventId;

    /**
     * Shared by notification and sponsor parsing. It parses server stamps with the device default
     * zone, so the stored epoch millis depend on the device time zone.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public OthersDataLoader(Context context, String eventId) {
        super(context);
        mEventId = eventId;
    }

    @Override
    public Register loadInBackground() {
        final Register register;
        if (!Utils.isOnline(mContext)) {
            register = Register.SERVER_ERROR;
        } else {
            if (mEventId != null) {
                register = putOthersData(mEventId);
                // Runs after putOthersData and before the broadcast, so listeners are notified
                // once, after both data sets have been written. Its return value is discarded.
                getItineraryData(mEventId);
                sendBroadcast(); // Notify listeners when sync finishes
                postProgress(100);
            } else {
                // Listeners are still notified on a null event id, so a waiting screen clears its
                // loading state.
                sendBroadcast(); // Notify listeners when sync finishes
                register = Register.FAIL;
            }
        }
        return register;
    }

    /**
     * sendBroadcast() : Method used to send Broadcast
     */
    private void sendBroadcast() {
        // Clears the flag set in putOthersData before notifying, so a receiver that checks it sees
        // the sync as finished.
        Utils.setOthersLoading(mContext, false);

        // Notify listeners that sync finished
        Intent intent = new Intent(KEY_BROADCAST);
        // The intent carries no extras; receivers must re-query the provider for the new data.
        mContext.sendBroadcast(intent);
    }

    /**
     * putOthersData(String eventId) : Method used to load Questions, Notifications, Documents, Sponsors, Sponsor Categories Data from server
     *
     * @param eventId Event ID
     * @return Status of putting the data
     */
    private Register putOthersData(String eventId) {

        // Three requests run in a fixed order: questions, then documents and sponsors, then
        // notifications. Each section's deletes wait until every response has parsed, and then go
        // ahead of all the inserts in the one batch applied at the end. If a later request throws,
        // or an insert fails, nothing is deleted and none of the inserts are written.
        try {
                // An empty id skips the network, leaves the loading flag unset and falls through
                // to FAIL.
                if (eventId.length() != 0) {

                    // Cleared again only in sendBroadcast.
                    Utils.setOthersLoading(mContext, true);

                    /** Get Questions Data **/
                    String resultQuestions = NetworkOperations.getQuestionData(eventId);
                    // One batch shared by all three sections and applied once at the end.
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

                    JSONObject jsonResponse = new JSONObject(resultQuestions);
                    // The status fields sit inside "response", next to "resultset".
                    jsonResponse = jsonResponse.getJSONObject("response");
                    // "resultset" must exist even when the status reports an error. If it is
                    // missing, JSONException ends the whole method with SERVER_ERROR.
                    JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                    // Only statuscode 1 counts as failure. Its message is stored and this
                    // section's old rows are kept.
                    boolean isValidCode = isValidStatusCode(jsonResponse) == Register.SUCCESS;
                    final boolean isValidQuestions = isValidCode;
                    if (isValidCode) {
                        // Old questions and answers are deleted at the end, so a malformed
                        // "sesion" leaves both tables with only the questions read before it.
                        // A JSONException here is absorbed: questions added before the bad entry
                        // stay in the batch, and the later sections still run.
                        try {
                            JSONArray session = resultSet.getJSONArray("sesion");
                            putQuestionData(session, eventId, batch);
                        } catch(JSONException e) {}
                    }


                    /** Get Documents and Sponsors Data **/
                    String resultDocuments = NetworkOperations.getSessionDocumentData(eventId);
                    JSONObject documentsResponse = new JSONObject(resultDocuments);
                    documentsResponse = documentsResponse.getJSONObject("response");
                    resultSet = documentsResponse.getJSONObject("resultset");

                    isValidCode = isValidStatusCode(documentsResponse) == Register.SUCCESS;
                    final boolean isValidDocuments = isValidCode;
                    if (isValidCode) {

                        // All three arrays are required. A missing one throws, so the method
                        // returns SERVER_ERROR with nothing deleted or inserted.
                        JSONArray document = resultSet.getJSONArray("documentos");
                        JSONArray sponsor = resultSet.getJSONArray("patrocinadores");
                        JSONArray sponsorCategory = resultSet.getJSONArray("categoria_patrocinadores");

                        putDocumentData(document, eventId, batch);
                        putSponsorData(sponsor, eventId, batch);
                        putSponsorCategoryData(sponsorCategory, eventId, batch);

                    }

                    /** Get Notifications Data **/
                    String resultNotifications = NetworkOperations.getNotificationsData(eventId);
                    JSONObject notificationsResponse = new JSONObject(resultNotifications);
                    notificationsResponse = notificationsResponse.getJSONObject("response");
                    resultSet = notificationsResponse.getJSONObject("resultset");

                    isValidCode = isValidStatusCode(notificationsResponse) == Register.SUCCESS;
                    if (isValidCode) {

                        JSONArray notifications = resultSet.getJSONArray("alertas");
                        putNotificationData(notifications, eventId, batch);

                    }

                    if (isValidQuestions) {
                        deleteOldQuestionData(eventId, batch);
                    }
                    if (isValidDocuments) {
                        deleteOldDocumentSponsorData(eventId, batch);
                    }
                    if (isValidCode) {
                        deleteOldNotificationData(eventId, batch);
                    }

                    ContentResolver mContentResolver = mContext.getContentResolver();
                    // The authority string must match the provider that owns these URIs.
                    // The deletes queued above run first, in the same transaction as the inserts.
                    mContentResolver.applyBatch("org.lormetro.softmty.data.EventtoProvider", batch);
                    return Register.SUCCESS;
                }

        } catch (IOException | NullPointerException | RemoteException | OperationApplicationException e) {
            e.printStackTrace();

            return Register.APP_ERROR;
        } catch (JSONException e) {
            e.printStackTrace();

            return Register.SERVER_ERROR;
        }

        // Reached when the event id is empty.
        return Register.FAIL;

    }

    /**
     * isValidStatusCode(JSONObject jsonResponse) : Method used get Status Code, and see Error Message in case errors raise
     *
     * @param jsonResponse JSONObject used to get status code
     * @return FAIL if the server reported an error, SUCCESS otherwise
     * @throws JSONException
     */
    private Register isValidStatusCode(JSONObject jsonResponse) throws JSONException {
        // Both keys are required; a missing one throws JSONException to the caller. Any code other
        // than 1, including 0, is treated as success.
        int statusCode = jsonResponse.getInt("statuscode");
        String statusMessage = jsonResponse.getString("statusmessage");

        if (statusCode == 1) {
            Utils.setErrorMessage(mContext, statusMessage);

            return Register.FAIL;
        }
        return Register.SUCCESS;
    }

    /**
     * deleteOldNotificationData(String eventId) : Actualiza las notificaciones,
     * borra registros viejos.
     *
     */
    private void deleteOldNotificationData(String eventId, ArrayList<ContentProviderOperation> batch) {
        // The id is concatenated into the selection with no selection args. For example, "42"
        // gives "fk_event_id = 42".
        final String EQUALS_EVENT_ID = " = " + eventId;

        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.Notification.CONTENT_URI).withSelection(
                "fk_event_id" + EQUALS_EVENT_ID,
                null).build());
    }

    /**
     * deleteOldQuestionData(String eventId) : Actualiza las Preguntas,
     * borra registros viejos.
     *
     */
    private void deleteOldQuestionData(String eventId, ArrayList<ContentProviderOperation> batch) {
        final String EQUALS_EVENT_ID = " = " + eventId;

        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.Question.CONTENT_URI).withSelection(
                "fk_event_id" + EQUALS_EVENT_ID,
                null).build());
        // Answers are cleared together with questions because putQuestionData inserts both.
        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.Answer.CONTENT_URI).withSelection(
                "fk_event_id" + EQUALS_EVENT_ID,
                null).build());
    }

    /**
     * deleteOldDocumentSponsorData(String eventId) : Actualiza los documentos y patrocinadores,
     * borra registros viejos.
     *
     */
    private void deleteOldDocumentSponsorData(String eventId, ArrayList<ContentProviderOperation> batch) {
        final String EQUALS_EVENT_ID = " = " + eventId;

        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.Document.CONTENT_URI).withSelection(
                "fk_event_id" + EQUALS_EVENT_ID,
                null).build());
        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.Sponsor.CONTENT_URI).withSelection(
                "fk_event_id" + EQUALS_EVENT_ID,
                null).build());
        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.SponsorCategory.CONTENT_URI).withSelection(
                "fk_event_id" + EQUALS_EVENT_ID,
                null).build());

    }

    /**
     * putQuestionData(JSONArray session, String eventIdStr, ArrayList<ContentProviderOperation> batch)
     * Método que joinea (realiza el mergeo, llenado de información) con las preguntas.
     *
     * @param session Objeto JSON que contiene la información de las preguntas.
     * @param eventIdStr Identificador del evento.
     * @param batch Lote de operaciones que se realizaran en la BD.
     * @throws JSONException
     */
    private void putQuestionData(JSONArray session, String eventIdStr, ArrayList<ContentProviderOperation> batch)
            throws JSONException {
        // Expected shape: an array of sessions, each with "preguntas", each question with
        // "respuestas".
        int sessionlength = session.length();
        for (int i = 0; i < sessionlength; i++) {
            JSONObject mJSONSession = session.getJSONObject(i);

            long sessionId = mJSONSession.getLong("sesion_id");

            JSONArray questions = mJSONSession.getJSONArray("preguntas");
            for (int j = 0; j < questions.length(); j++) {
                JSONObject mJSONQuestion = questions.getJSONObject(j);

                long questionId = mJSONQuestion.getLong("pregunta_id");
                String questionDescription = mJSONQuestion.getString("pregunta_desc");
                JSONArray answerArray = mJSONQuestion.getJSONArray("respuestas");

                ContentProviderOperation.Builder questionBuilder = ContentProviderOperation.
                        newInsert(EventtoContract.Question.CONTENT_URI);


                // Stored as the raw string here. Documents, sponsors and categories store the
                // parsed long.
                questionBuilder.withValue("fk_event_id", eventIdStr);
                questionBuilder.withValue("question_session_id", sessionId);
                questionBuilder.withValue("question_id", questionId);
                questionBuilder.withValue("question_description", questionDescription);

                // The answers' operations enter the batch ahead of their question's. They link to
                // it by the server question id, not by a batch back-reference.
                putAnswerData(answerArray, questionId, eventIdStr, batch);

                batch.add(questionBuilder.build());
            }

        }
    }

    /**
     * putNotificationData(JSONArray notificationArray, String eventIdStr, ArrayList<ContentProviderOperation> batch)
     * Método que joinea (realiza el mergeo, llenado de información) con las notificaciones.
     *
     * @param notificationArray Objeto JSON que contiene la información de las notificaciones.
     * @param eventIdStr Identificador del evento.
     * @param batch Lote de operaciones que se realizaran en la BD.
     * @throws JSONException
     */
    private void putNotificationData(JSONArray notificationArray, String eventIdStr, ArrayList<ContentProviderOperation> batch)
            throws JSONException {
        for (int i = 0; i < notificationArray.length(); i++) {
            JSONObject mJSONNotification = notificationArray.getJSONObject(i);


            // All four keys are required; a missing one aborts the whole notification section.
            long notificationId = mJSONNotification.getLong("id_push");
            String notificationTitle = mJSONNotification.getString("mensaje");
            String notificaionDescription = mJSONNotification.getString("descripcion");
            String notificationDateString = mJSONNotification.getString("fecha");

            ContentProviderOperation.Builder notificationBuilder = ContentProviderOperation.
                    newInsert(EventtoContract.Notification.CONTENT_URI);

            notificationBuilder.withValue("fk_event_id", eventIdStr);
            notificationBuilder.withValue("notification_id", notificationId);
            notificationBuilder.withValue("notification_message", notificationTitle);
            notificationBuilder.withValue("notification_description", notificaionDescription);
            // Every synced notification is inserted as unread. Old rows were deleted first, so
            // read state does not survive a sync.
            notificationBuilder.withValue("notification_read", false);

            // An unparseable "fecha" just leaves notification_time_ago out of the insert; the
            // notification is still stored.
            try {
                final Date d = dateFormat.parse(notificationDateString);
                notificationBuilder.withValue("notification_time_ago",
                        d.getTime());
            } catch (ParseException ignore) { }

            batch.add(notificationBuilder.build());
        }
    }

    /**
     * putAnswerData(JSONArray answerArray, long questionId, String eventIdStr,
     * ArrayList<ContentProviderOperation> batch) :
     * Método  que joinea (realiza el mergeo, llenado de información) con las respuestas.
     * Recibe como parametros el Array JSON, el id de la pregunta, el identificador del evento.
     *
     * @param answerArray Objeto JSON que contiene la información de las respuestas.
     * @param questionId Identificador de la pregunta a la que se le asignaran las respuestas.
     * @param eventIdStr Identificador del evento.
     * @param batch Lote de operaciones que se realizaran en la BD.
     * @throws JSONException
     */
    private void putAnswerData(JSONArray answerArray, long questionId, String eventIdStr, ArrayList<ContentProviderOperation> batch)
            throws JSONException {
        for (int i = 0; i < answerArray.length(); i++) {
            JSONObject mJSONAnswer = answerArray.getJSONObject(i);

            long answerId = mJSONAnswer.getLong("respuesta_id");
            String answerDescription = mJSONAnswer.getString("respuesta_desc");

            ContentProviderOperation.Builder answerBuilder = ContentProviderOperation.
                    newInsert(EventtoContract.Answer.CONTENT_URI);

            answerBuilder.withValue("fk_event_id", eventIdStr);
            answerBuilder.withValue("answer_id", answerId);
            answerBuilder.withValue("answer_question_id", questionId);
            answerBuilder.withValue("answer_description", answerDescription);

            batch.add(answerBuilder.build());

        }
    }

    /**
     * putDocumentData(JSONArray documentArray, String eventId,
     * ArrayList<ContentProviderOperation> batch) :
     * Método  que joinea (realiza el mergeo, llenado de información) con los documentos.
     * Recibe como parametros el Array JSON y el identificador del evento.
     *
     * @param documentArray Objeto JSON que contiene la información de los documentos.
     * @param eventId Identificador del evento.
     * @param batch Lote de operaciones que se realizaran en la BD.
     * @throws JSONException
     */
    private void putDocumentData(JSONArray documentArray, String eventId, ArrayList<ContentProviderOperation> batch)
            throws JSONException {

        int documentLenght = documentArray.length();

        for (int i = 0; i < documentLenght; i++) {
            JSONObject documents = documentArray.getJSONObject(i);

            // A non-numeric event id throws NumberFormatException, which none of putOthersData's
            // catch clauses handles.
            long event_id = Long.parseLong(eventId);
            long documentId = documents.getLong("id_arc");
            String documentName = documents.getString("nombre").trim();
            String documentDesc = documents.getString("desc").trim();
            // Unlike name and description, the file name is not trimmed.
            String documentFileName = documents.getString("archivo");

            // Stores the full URL built from the file name, not the bare name.
            String documentFile = NetworkOperations.buildEventDocumentsURL(documentFileName);

            ContentProviderOperation.Builder documentBuilder = ContentProviderOperation.
                    newInsert(EventtoContract.Document.CONTENT_URI);

            documentBuilder.withValue("id_arc", documentId);
            documentBuilder.withValue("fk_event_id", event_id).
                            withValue("nombre", documentName).
                            withValue("desc", documentDesc).
                            withValue("archivo", documentFile);

            batch.add(documentBuilder.build());

        }

    }

    /**
     * putSponsorData(JSONArray sponsorArray, String eventIdStr,
     * ArrayList<ContentProviderOperation> batch) :
     * Método  que joinea (realiza el mergeo, llenado de información) con los patrocinadores.
     * Recibe como parametros el Array JSON y el identificador del evento.
     *
     * @param sponsorArray Objeto JSON que contiene la información de los patrocinadores.
     * @param eventIdStr Identificador del evento.
     * @param batch Lote de operaciones que se realizaran en la BD.
     * @throws JSONException
     */
    private void putSponsorData(JSONArray sponsorArray, String eventIdStr, ArrayList<ContentProviderOperation> batch)
            throws JSONException {

        int sponsorlenght = sponsorArray.length();
        for (int i = 0; i < sponsorlenght; i++) {

            JSONObject mJSONSponsor = sponsorArray.getJSONObject(i);

            long eventId = Long.parseLong(eventIdStr);
            long sponsorId  = mJSONSponsor.getLong("pat_id");
            String sponsorName  = mJSONSponsor.getString("nombre").trim();
            String sponsorDesc  = mJSONSponsor.getString("desc").trim();
            String sponsorLogoImg  = mJSONSponsor.getString("imagen");

            // Stores the built image URL, not the raw "imagen" value.
            String sponsorLogo = NetworkOperations.buildSponsorImage(sponsorLogoImg);

            // Kept as a trimmed string in fk_categoria. It matches "categoria", which
            // putSponsorCategoryData stores as a long.
            String sponsorCat = mJSONSponsor.getString("categoria").trim();
            String sponsorActiveString  = mJSONSponsor.getString("activo").trim();
            String sponsorTwitter  = mJSONSponsor.getString("twitter").trim();
            String sponsorEmail  = mJSONSponsor.getString("email").trim();
            String sponsorWeb  = mJSONSponsor.getString("url").trim();
            String sponsorFacebook = mJSONSponsor.getString("facebook").trim();

            ContentProviderOperation.Builder sponsorBuilder = ContentProviderOperation.
                    newInsert(EventtoContract.Sponsor.CONTENT_URI);

            sponsorBuilder.withValue("pat_id", sponsorId);
            sponsorBuilder.withValue("fk_event_id", eventId).
                    withValue("nombre", sponsorName).
                    withValue("desc", sponsorDesc).
                    withValue("imagen", sponsorLogo).
                    withValue("fk_categoria", sponsorCat).
                    withValue("twitter", sponsorTwitter).
                    withValue("email", sponsorEmail).
                    withValue("url", sponsorWeb).
                    withValue("facebook", sponsorFacebook);

            // "activo" is read as a timestamp. It becomes epoch millis when it parses, and 0 for
            // any other text.
            try {
                final Date d = dateFormat.parse(sponsorActiveString);
                sponsorBuilder.withValue("activo", d.getTime());
            } catch (ParseException ex) {
                sponsorBuilder.withValue("activo", 0);
            }

            batch.add(sponsorBuilder.build());

        }

    }

    /**
     * putSponsorCategoryData(JSONArray sponsorCategoryArray, String eventIdStr,
     * ArrayList<ContentProviderOperation> batch) :
     * Método  que joinea (realiza el mergeo, llenado de información) con las categorías de patrocinadores.
     * Recibe como parametros el Array JSON y el identificador del evento.
     *
     * @param sponsorCategoryArray Objeto JSON que contiene la información de las categorías de patrocinadores.
     * @param eventIdStr Identificador del evento.
     * @param batch Lote de operaciones que se realizaran en la BD.
     * @throws JSONException
     */
    private void putSponsorCategoryData(JSONArray sponsorCategoryArray, String eventIdStr, ArrayList<ContentProviderOperation> batch)
            throws JSONException {

        int sponsorlength = sponsorCategoryArray.length();
        for (int i = 0; i < sponsorlength; i++) {

            JSONObject mJSONSponsorCategory = sponsorCategoryArray.getJSONObject(i);

            long eventId = Long.parseLong(eventIdStr);
            // Both "categoria" and "orden" must be numeric; otherwise JSONException aborts the
            // section.
            long sponsorCategoryId = mJSONSponsorCategory.getLong("categoria");
            long sponsorCategoryOrder = mJSONSponsorCategory.getLong("orden");
            String sponsorCategoryName = mJSONSponsorCategory.getString("nombre").trim();

            ContentProviderOperation.Builder sponsorCategoryBuilder = ContentProviderOperation.
                    newInsert(EventtoContract.SponsorCategory.CONTENT_URI);

            sponsorCategoryBuilder.withValue("categoria", sponsorCategoryId);
            sponsorCategoryBuilder.withValue("fk_event_id", eventId).
                    withValue("nombre", sponsorCategoryName).
                    withValue("orden", sponsorCategoryOrder);

            batch.add(sponsorCategoryBuilder.build());

        }

    }

    /**
     * getItineraryData(String eventId) : get Itinerary Data from Server
     *
     * @param eventId Event ID
     * @return Register : Success Status
     */
    private Register getItineraryData(String eventId) {

        // Uses its own batch, applied independently of putOthersData's. A failure here does not
        // undo the data already written there.
        try {
            if (eventId.length() != 0) {

                // The itinerary is requested per user of this event.
                long userId = Utils.getUserID(mContext, eventId);

                String resultItinerary = NetworkOperations.getItineraryData(eventId, userId);

                JSONObject jsonResponse = new JSONObject(resultItinerary);
                jsonResponse = jsonResponse.getJSONObject("response");
                JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                int statusCode = jsonResponse.getInt("statuscode");
                String statusMessage = jsonResponse.getString("statusmessage");

                // Same rule as isValidStatusCode: only statuscode 1 is a failure.
                boolean isValidCode = statusCode != 1;
                if (isValidCode) { // Acutalizar items

                    // Old flights, hotels and transports are removed only after parsing, so a JSON
                    // or date failure leaves them as they were.
                    // "vuelos" is an object holding two arrays, departures in "salida" and returns
                    // in "regreso".
                    JSONObject flights = resultSet.getJSONObject("vuelos");
                    JSONArray departures = flights.getJSONArray("salida");
                    JSONArray returns = flights.getJSONArray("regreso");
                    JSONArray hotels = resultSet.getJSONArray("hoteles");
                    JSONArray transportation = resultSet.getJSONArray("traslados");

                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

                    // The boolean marks the direction: departures false, returns true.
                    putFlightData(departures, false, eventId, batch);
                    putFlightData(returns, true, eventId, batch);
                    putHotelData(hotels, eventId, batch);
                    putTransportationData(transportation, eventId, batch);

                    ContentResolver mContentResolver = mContext.getContentResolver();
                    deleteOldItineraryData(eventId, batch);
                    mContentResolver.applyBatch("org.lormetro.softmty.data.EventtoProvider", batch);

                } else { // Mostrar mensajes de error y salir
                    // The message is stored for display. The loading flag is not touched here.
                    Utils.setErrorMessage(mContext, statusMessage);
                    return Register.FAIL;

                }
                return Register.SUCCESS;
            }
        } catch (IOException | NullPointerException | RemoteException | ParseException | OperationApplicationException e) {
            e.printStackTrace();

            return Register.APP_ERROR;
        } catch (JSONException e) {
            e.printStackTrace();

            return Register.SERVER_ERROR;
        }

        return Register.FAIL;

    }

    /**
     * putFlightData(JSONArray flightsArray, boolean isReturn, String eventId,
     * ArrayList<ContentProviderOperation> batch) : Put Flights Data on DB
     * @param flightsArray JSONArray containing Flights Data
     * @param isReturn boolean : Whether it is a return Flight or not
     * @param eventId Event ID
     * @param batch ArrayList With ContentProviderOperation, used to batch add Data
     */
    private void putFlightData(JSONArray flightsArray, boolean isReturn,
                               String eventId, ArrayList<ContentProviderOperation> batch)
            throws JSONException, ParseException {

        int totalFlights = flightsArray.length();
        for (int i = 0; i < totalFlights; i++) {

            JSONObject flight = flightsArray.getJSONObject(i);

            String code = flight.getString("clave").trim();
            String rawDate = flight.getString("fecha").trim();
            // Keeps the part before the first space, e.g. "<date> <time>" yields "<date>". A value
            // without a space makes indexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException, which is not caught.
            String date = rawDate.substring(0, rawDate.indexOf(" ")).trim();

            String airline = flight.getString("aerolinea").trim();
            String flightNumber = flight.getString("no_vuelo").trim();
            String flightFrom = flight.getString("ciudad_sale").trim();
            String flightFromTime = flight.getString("hora_sale").trim();
            String flightTo = flight.getString("ciudad_llega").trim();
            String flightToTime = flight.getString("hora_llega").trim();

            // Only the day is kept as epoch millis; the clock times are stored separately as text.
            final Date mDate = dateFormatItinerary.parse(date);
            long dateLong = mDate.getTime();

            ContentProviderOperation.Builder flightBuilder = ContentProviderOperation.
                    newInsert(EventtoContract.Flight.CONTENT_URI);

            flightBuilder.withValue("fk_event_id", eventId)
                    .withValue("flight_code", code)
                    .withValue("flight_date", dateLong)
                    .withValue("flight_airline", airline)
                    .withValue("flight_number", flightNumber)
                    .withValue("flight_from", flightFrom)
                    .withValue("flight_from_time", parseTime(flightFromTime))
                    .withValue("flight_to", flightTo)
                    .withValue("flight_to_time", parseTime(flightToTime))
                    .withValue("is_return", isReturn);

            batch.add(flightBuilder.build());

        }

    }

    /**
     * putHotelData(JSONArray hotels, String eventId, ArrayList<ContentProviderOperation> batch) : Put Hotels Data on DB
     * @param hotels JSONArray containing Hotels Data
     * @param eventId Event ID
     * @param batch ArrayList With ContentProviderOperation, used to batch add Data
     */
    private void putHotelData(JSONArray hotels, String eventId, ArrayList<ContentProviderOperation> batch)
            throws JSONException, ParseException {

        int totalHotels = hotels.length();
        for (int i = 0; i < totalHotels; i++) {

            JSONObject hotel = hotels.getJSONObject(i);

            String hotelName = hotel.getString("nombre").trim();
            String hotelAddress = hotel.getString("direccion").trim();
            // All spaces are removed, e.g. "12 34 56" becomes "123456".
            String hotelPhone = hotel.getString("telefono").trim().replace(" ","");
            // Hotel dates are parsed whole, without the substring used for flights and transports.
            String checkInDate = hotel.getString("fecha").trim();
            String checkOutDate = hotel.getString("fecha_salida").trim();
            String confirmation = hotel.getString("no_confirmacion").trim();
            String observations = hotel.getString("observaciones").trim();

            final Date mDateCheckIn = dateFormatItinerary.parse(checkInDate);
            long dateCheckInLong = mDateCheckIn.getTime();
            final Date mDateCheckOut = dateFormatItinerary.parse(checkOutDate);
            long dateCheckOutLong = mDateCheckOut.getTime();

            ContentProviderOperation.Builder hotelBuilder = ContentProviderOperation.
                    newInsert(EventtoContract.Hotel.CONTENT_URI);

            hotelBuilder.withValue("fk_event_id", eventId)
                    .withValue("hotel_name", hotelName)
                    .withValue("hotel_address", hotelAddress)
                    .withValue("hotel_phone", hotelPhone)
                    .withValue("check_in_date", dateCheckInLong)
                    .withValue("check_out_date", dateCheckOutLong)
                    .withValue("confirmation_number", confirmation)
                    .withValue("observations", observations);

            batch.add(hotelBuilder.build());

        }

    }

    /**
     * putTransportationData(JSONArray transportation, String eventId, ArrayList<ContentProviderOperation> batch) : Put Transportations Data on DB
     * @param transportation JSONArray containing Transportations Data
     * @param eventId Event ID
     * @param batch ArrayList With ContentProviderOperation, used to batch add Data
     */
    private void putTransportationData(JSONArray transportation, String eventId, ArrayList<ContentProviderOperation> batch)
            throws JSONException, ParseException {

        int totalTransports = transportation.length();
        for (int i = 0; i < totalTransports; i++) {

            JSONObject transport = transportation.getJSONObject(i);

            String rawDate = transport.getString("fecha").trim();
            // Same first-space split as flights, with the same failure when no space is present.
            String date = rawDate.substring(0, rawDate.indexOf(" ")).trim();
            String time = transport.getString("hora").trim();
            String transportFrom = transport.getString("origen").trim();
            String transportTo = transport.getString("destino").trim();
            String observations = transport.getString("observaciones").trim();

            final Date mDate = dateFormatItinerary.parse(date);
            long dateLong = mDate.getTime();

            ContentProviderOperation.Builder transportationBuilder = ContentProviderOperation.
                    newInsert(EventtoContract.Transportation.CONTENT_URI);

            transportationBuilder.withValue("fk_event_id", eventId)
                    .withValue("transportation_date", dateLong)
                    .withValue("transportation_time", parseTime(time))
                    .withValue("transportation_from", transportFrom)
                    .withValue("transportation_to", transportTo)
                    .withValue("observations", observations);

            batch.add(transportationBuilder.build());

        }

    }

    /**
     * deleteOldItineraryData(String eventId) :
     * Actualiza el Itinerario, borra registros viejos de Vuelos, Hoteles, Transportación.
     *
     * @param eventId Event ID
     */
    private void deleteOldItineraryData(String eventId, ArrayList<ContentProviderOperation> batch) {

        final String EQUALS_EVENT_ID = " = " + eventId;

        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.Flight.CONTENT_URI).withSelection(
                "fk_event_id" + EQUALS_EVENT_ID,
                null).build());
        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.Hotel.CONTENT_URI).withSelection(
                "fk_event_id" + EQUALS_EVENT_ID,
                null).build());
        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.Transportation.CONTENT_URI).withSelection(
                "fk_event_id" + EQUALS_EVENT_ID,
                null).build());

    }

    // Converts a 24-hour "HH:mm:ss" time to "hh:mm a"; returns the input unchanged if it cannot be parsed
    private String parseTime(String time) {
        try {
            final SimpleDateFormat formatDateInput = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            final SimpleDateFormat formatDateOutput = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            // The input must include seconds. "14:05" fails here and is returned as given, while
            // "14:05:00" becomes "02:05 PM" with an English default locale.
            final Date date = formatDateInput.parse(time);
            time = formatDateOutput.format(date);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return (time);
    }

}
