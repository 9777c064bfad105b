/*
 * Downloads one event's data, or the data of every stored event, from the server as JSON and turns
 * it into provider deletes and inserts that getDataEvent applies in one batch. loadInBackground
 * picks the mode from the fields the constructor set: a new event code, which is refused if
 * already stored; one stored event by row id; or all stored events, with progress posted from 10
 * toward 100. While putEventData parses each event, it makes further requests for points of
 * interest, emergency numbers and visits, and putSessionData makes one request per session for
 * comments. All of these append to the same two lists that getDataEvent passes down. Visit images
 * are prefetched through Picasso as they are parsed, and a static counter lowered in onSuccess and
 * onError announces by local broadcast when it returns to zero.
 */
package org.lormetro.softmty.data.loaders;

import static android.content.ContentProviderOperation.newInsert;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader that downloads event data from the server and replaces the matching rows in the provider,
 * applying its deletes and then its inserts in one batch. It also serves as the Picasso callback for the
 * visit images it prefetches.
 */
public class EventDataLoader extends BaseDataLoader implements Callback {


	/**
	 * Number of prefetches still pending. Only addImageAndQueue raises it and only onSuccess
	 * lowers it. Nothing here resets it, so its value carries over from one load to the next
	 * within the same process.
	 */
	private static int totalImages = 0;
	/**
	 * Set only by the first constructor. When it is non-null, loadInBackground treats the load as
	 * adding a new event under the code the user entered.
	 */
	private final String mEventCode;
	/**
	 * Row id of a stored event to refresh, or -1. With a null code and -1 here, loadInBackground
	 * refreshes every stored event.
	 */
	private final int mEventId;
	/**
	 * Loads the event with this code as a new one. A null code falls through to refreshing all
	 * stored events.
	 */
	public EventDataLoader(Context context, String eventCode) {
		super(context);
		mEventCode = eventCode;
		mEventId = -1;
	}

	/**
	 * Refreshes the stored event with this row id. Passing -1 refreshes all stored events instead.
	 */
	public EventDataLoader(Context context, int eventId) {
		super(context);
		mEventCode = null;
		mEventId = eventId;
	}

	/**
	 * Picks one of three modes by checking the fields in order: code, then row id, then neither.
	 * Each mode ends in one or more getDataEvent calls, and the value returned comes from the last
	 * of them or from a check that stops earlier.
	 */
	@Override
	public Register loadInBackground(){

		Register ret;
		// Being offline is reported as SERVER_ERROR before any query or request, so no stored data
		// is deleted or replaced.
		if (!Utils.isOnline(mContext)) {
			return Register.SERVER_ERROR;
		}

		if (mEventCode != null) { // Evento
			// eventCodeExist also stores an error message, so this FAIL comes with text that can
			// be shown. No request is made.
			if (eventCodeExist(mEventCode))
				return Register.FAIL;

			// The raw code the user entered goes to getDataEvent, and putEventData encodes it with
			// parseEvent before storing it.
			ret = getDataEvent(mEventCode);
			// Only this mode posts a final 100. The row-id mode posts no progress at all.
			postProgress(100);

		} else if (mEventId != -1) { // Evento

			final String[] COLS	= {
					"event._id",
					"event_code",
			};

			ContentResolver mContentResolver = mContext.getContentResolver();
			// Reads the event_code of the chosen row. The stored code is already URL-encoded, and
			// the decode and re-encode in parseEvent give the same text back, so the refreshed row
			// keeps its code.
			Cursor mEventsCursor =  mContentResolver.query(EventtoContract.Event.buildItemUri(mEventId),
					COLS, null, null, "event._id ASC");


			// A null cursor, or no row for this id, gives FAIL without any network request.
			if (mEventsCursor != null && mEventsCursor.moveToFirst()) {
				int eventCodeIndex = mEventsCursor.getColumnIndexOrThrow("event_code");
				final String eventCode = mEventsCursor.getString(eventCodeIndex);
				ret = getDataEvent(eventCode);
			} else {
				ret = Register.FAIL;
			}
			if (mEventsCursor != null) {
				mEventsCursor.close();
			}

		} else { // Eventos
			// Starts as SUCCESS, so an empty events table, or a null cursor, returns SUCCESS with
			// no request and no progress posted.
			ret = Register.SUCCESS;
			final String[] COLS	= {
					"event._id",
					"event_name",
					"event_code",
			};

			ContentResolver mContentResolver = mContext.getContentResolver();
			Cursor mEventsCursor =  mContentResolver.query(EventtoContract.Event.CONTENT_URI,
					COLS, null, null, "event._id ASC");


			if (mEventsCursor != null && mEventsCursor.moveToFirst()) {

				// Every code is collected before the first request. Each batch applied below
				// deletes and reinserts rows in the same event table this cursor was read from.
				ArrayList<String> eventCodes = new ArrayList<String>();
				while (!mEventsCursor.isAfterLast()) {
					int eventCodeIndex = mEventsCursor.getColumnIndexOrThrow("event_code");
					final String eventCode = mEventsCursor.getString(eventCodeIndex);
					eventCodes.add(eventCode);
					mEventsCursor.moveToNext();
				}


				// Progress starts at 10, and each event adds 90/totalEvents by integer division.
				// With 3 events each step is 30 and the run ends at 100; with 7 events each step
				// is 12 and it ends at 94. totalEvents is at least 1 here because moveToFirst
				// succeeded.
				int total = 10;
				postProgress(total);
				int totalEvents = eventCodes.size();
				int avance = (90/totalEvents);
				for (int i=0;i<totalEvents;i++){
					final String eventCode = eventCodes.get(i);
					// ret is overwritten on each pass, so only the last event's result is
					// returned. An earlier FAIL or error is not kept.
					ret = getDataEvent(eventCode);
					total += avance;
					postProgress(total);
				}

			}
			if (mEventsCursor != null) {
				mEventsCursor.close();
			}
		}
		return ret;
	}

	/**
	 * Fetches one event's dataset, checks its status, builds the delete and insert lists through
	 * putEventData and the other put methods, and applies them. Returns FAIL for status 1 or an
	 * empty resultset, SERVER_ERROR for a JSON error in the main dataset, and APP_ERROR for I/O
	 * errors, provider errors or a NullPointerException.
	 */
	private Register getDataEvent(String eventCode) {
		try {
			String result = NetworkOperations.getEventData(eventCode);

			// The body must be an object whose response object holds statuscode and statusmessage
			// and, on success, a resultset.
			JSONObject jsonResponse = new JSONObject(result);
			jsonResponse = jsonResponse.getJSONObject("response");

			//Get operation status
			int statusCode = jsonResponse.getInt("statuscode");
			String statusMessage = jsonResponse.getString("statusmessage");

			// Status 1 is the only value treated as a failure reported by the server. Any other
			// code goes on to read the resultset.
			if (statusCode == 1) {
				Utils.setErrorMessage(mContext,statusMessage);
				return Register.FAIL;
			}

			//Get dataset
			JSONObject resultSet = jsonResponse.getJSONObject("resultset");
			// An empty resultset stops before either list is built, so the rows already stored for
			// this event stay as they are.
			if (resultSet.length() == 0) {
				return Register.FAIL;
			}

			// Clear DB
			ArrayList<ContentProviderOperation> batchAdd = new ArrayList<ContentProviderOperation>();
			ArrayList<ContentProviderOperation> batchDelete = new ArrayList<ContentProviderOperation>();
			// putEventData returns true whenever it returns at all, so the five calls below run
			// unless an exception is thrown. By the time they run, its sub-requests have already
			// queued deletes and inserts for points of interest, emergency numbers and visits.
			boolean valid = putEventData(resultSet,eventCode, batchAdd, batchDelete);
			if(valid){

				// Each of these tags its rows with the first evento entry's id, read through
				// getEventId. The exception is putSessionData, which uses each session's own
				// evento_id.
				putUserRegister(resultSet,batchAdd);
				putSessionTypeData(resultSet,batchAdd);
				putSessionData(resultSet, batchAdd, batchDelete);
				// Speaker inserts come after session inserts within the same batch, so a session
				// row can name a speaker id before that speaker row has been inserted.
				putSpeakerData(resultSet, batchAdd);
				putLocationData(resultSet,batchAdd);
			}

			final ContentResolver resolver = mContext.getContentResolver();
			// Deletes are applied before the inserts, so rows put back under the same event,
			// session or point ids arrive after the old ones are gone. Both go in one batch, one
			// transaction, so a failing insert also undoes the deletes. Both lists are fully built
			// before they are applied. A JSONException thrown by any put method above jumps to the
			// catch below, and then neither list reaches the provider.
			batchDelete.addAll(batchAdd);
			// applyBatch hands every operation to the provider registered under this authority, so
			// every URI used in both lists must belong to that provider.
			resolver.applyBatch("org.lormetro.softmty.data.EventtoProvider", batchDelete);

			return Register.SUCCESS;
		}  catch (IOException | NullPointerException | RemoteException | OperationApplicationException e) {
			e.printStackTrace();
			return Register.APP_ERROR;
		}catch (JSONException e){
			e.printStackTrace();
			// Any missing key or wrong type in the main dataset ends up here. The sub-requests and
			// putUserRegister catch their own JSON errors, so those never reach this catch.
			return Register.SERVER_ERROR;
		}
	}

	/**
	 * Adds one User insert for each usuario entry, all tagged with the first event's id. The catch
	 * sits outside the loop, so a malformed entry ends the loop but keeps the inserts already
	 * added: earlier users are stored and later ones are not. A missing usuario array adds no
	 * users and does not stop the load.
	 */
	private void putUserRegister(JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws IOException {
		try {
			JSONArray RegUserJsonArray = resultSet.getJSONArray("usuario");
			final int jsonlenght = RegUserJsonArray.length();
			final long mEventId = getEventId(resultSet);
			for (int i = 0; i < jsonlenght; i++) {
				JSONObject jsonuser = RegUserJsonArray.getJSONObject(i);
				final long idUser = jsonuser.getLong("id_usuario");
				final String userPosition = jsonuser.getString("puesto");
				final String userName = jsonuser.getString("nombre");
				final String lastName = jsonuser.getString("apellidos");

				final String userEmail = jsonuser.getString("email");
				final String userCompnay = jsonuser.getString("empresa");
				final String PhonePrefix = jsonuser.getString("lada");
				final String phone = jsonuser.getString("telefono");
				final String country = jsonuser.getString("pais");
				final String[] countryArray = mContext.getResources().getStringArray(R.array.countries);


				Builder operationBuilder = newInsert(EventtoContract.User.CONTENT_URI);
				operationBuilder.withValue("fk_event_id", mEventId)
						.withValue("id_user", idUser)
						.withValue("user_name", userName)
						.withValue("user_last_name", lastName)
						.withValue("user_email", userEmail)
						.withValue("user_company", userCompnay)
						.withValue("user_position", userPosition)
						.withValue("user_phone_prefix", PhonePrefix)
						.withValue("user_phone", phone);

				// Stores the position of the first entry in the countries resource that equals the
				// pais text; a match on the third entry stores 2. Setting j to the length ends the
				// loop after that first match. If nothing matches, user_country is left unset for
				// that row.
				for (int j = 0; j < countryArray.length; j++){
					String countryStr = countryArray[j];
					if(countryStr.equals(country)){
						operationBuilder.withValue("user_country", j);
						j = countryArray.length;
					}
				}

				batchAdd.add(operationBuilder.build());
			}


		}catch (JSONException | SQLException e){
			e.printStackTrace();
		}
	}
	/**
	 * For each evento entry, queues deletes for that event's main rows, runs three further
	 * requests for the event, then queues the event insert. Every entry gets the same event_code,
	 * the encoded form of the code passed in.
	 */
	private boolean putEventData(JSONObject jsonresponse,String mEventCode,ArrayList<ContentProviderOperation> batchAdd,ArrayList<ContentProviderOperation> batchDelete) throws JSONException, IOException, RemoteException, OperationApplicationException {
		JSONArray eventArray = jsonresponse.getJSONArray("evento");
		final int eventLenght = eventArray.length();
		for(int i=0;i<eventLenght;i++) {

			JSONObject event = eventArray.getJSONObject(i);
			final long eventId = event.getLong("evento_id");

			// deleteOldData takes an int, so an id beyond the int range wraps. For example,
			// 4294967301 becomes 5, and the deletes then match event 5.
			deleteOldData((int)eventId,batchDelete);

			// Each call makes its own network request and appends to both lists. On a status-1
			// reply, or on an error before its delete is queued, a call appends nothing and the
			// event still loads.
			retrievePointsInterestData(eventId, batchAdd, batchDelete);
			retrieveEmergencyData(eventId, batchAdd, batchDelete);
			retrieveVisitData(eventId, batchAdd, batchDelete);

			final String eventName = event.getString("evento_nombre");
			final String dateStart = event.getString("evento_fecha_ini");
			final String dateEnd = event.getString("evento_fecha_fin");
			final String eventDescription = event.getString("evento_desc");

			final String eventImageName = event.getString("evento_imagen");
			final String eventImage = NetworkOperations.buildImageUrl(eventImageName);

			final String eventImageThumbName = event.getString("evento_imagen_thumb");
			final String eventImageThumb = NetworkOperations.buildThumbImageUrl(eventImageThumbName);

			final long locationID = event.getLong("cc_id");
			final int event_active = event.getInt("evento_inactivo");

			// getString returns a JSON null as the text "null". That text is stored as an empty
			// string, here and throughout the file.
			Builder operationBuilder = newInsert(EventtoContract.Event.CONTENT_URI);
			operationBuilder.withValue("event_id", eventId)
					.withValue("event_code", parseEvent(mEventCode))
					.withValue("event_name", eventName.equals("null")?"":eventName)
					.withValue("event_start_date", dateStart)
					.withValue("event_end_date", dateEnd)
					.withValue("event_description", eventDescription.equals("null")?"":eventDescription)
					.withValue("event_image_url", eventImage.equals("null")?"":eventImage)
					.withValue("event_imagen_thumb", eventImageThumb.equals("null")?"":eventImageThumb)
					.withValue("location_id", locationID)
					.withValue("event_active", event_active)
					.withValue("images_downloaded", 0);

			batchAdd.add(operationBuilder.build());

		}
		return true;
	}

	/**
	 * Queues one SessionType insert for each tipo_sesion entry, tagged with the first event's id.
	 * A missing array throws, which ends getDataEvent with SERVER_ERROR before anything is
	 * applied.
	 */
	private void putSessionTypeData(JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws JSONException{
		JSONArray sessiontypeArray = resultSet.getJSONArray("tipo_sesion");
		final int sessiontypelenght = sessiontypeArray.length();
		final long mEventId = getEventId(resultSet);
		for(int i=0;i<sessiontypelenght;i++){

			JSONObject sessiontypeJSON = sessiontypeArray.getJSONObject(i);

			final Long sessionTypeId = sessiontypeJSON.getLong("ses_tipo_id");
			final String sessionTypeName = sessiontypeJSON.getString("ses_tipo_nombre");
			final int sessionTypeActive = sessiontypeJSON.getInt("ses_tipo_inactivo");

			Builder operationBuilder = newInsert(EventtoContract.SessionType.CONTENT_URI);
			operationBuilder.withValue("sessiontype_id", sessionTypeId)
					.withValue("sessiontype_name", sessionTypeName.equals("null")?"":sessionTypeName)
					.withValue("sessiontype_active", sessionTypeActive)
					.withValue("fk_event_id", mEventId);

			batchAdd.add(operationBuilder.build());
		}

	}

	/**
	 * For each sesion entry, requests that session's comments and then queues the session insert,
	 * tagged with the session's own evento_id. The comment deletes and inserts therefore come
	 * before the session insert in the batch.
	 */
	private void putSessionData(JSONObject jsonresponse,ArrayList<ContentProviderOperation> batchAdd,ArrayList<ContentProviderOperation> batchDelete) throws JSONException, OperationApplicationException, RemoteException, IOException {
		JSONArray sessionArray = jsonresponse.getJSONArray("sesion");
		final int sessionLenght = sessionArray.length();
		for(int i=0;i<sessionLenght;i++){

			JSONObject session = sessionArray.getJSONObject(i);
			final long sessionId = session.getLong("sesion_id");

			// One request per session, so a dataset with N sessions makes N comment requests
			// before the batch is applied.
			retrieveCommentData(sessionId, batchAdd, batchDelete);

			final long eventId = session.getLong("evento_id");
			final String speakerIdStr = session.getString("ponente_id");
			final String sessionTypeId = session.getString("sesion_tipo_id").trim();
			// A ponente_id that is not a number, such as empty text or "null", leaves the value at
			// 0. That matches the placeholder speaker row with speaker_id 0 that putSpeakerData
			// inserts.
			long speakerId = 0;
			try{
				speakerId =  Long.parseLong(speakerIdStr);
			}catch (NumberFormatException ignored){
			}

			final String sessionDate = session.getString("sesion_dia");
			final String sessionName = session.getString("sesion_nombre");
			final String sessionDescription = session.getString("sesion_desc");
			final String sessionTimeStart = session.getString("sesion_hora_ini");
			final String sessionTimeEnd = session.getString("sesion_hora_fin");
			final String sessionRoom = session.getString("sesion_sala");
			final int sessionActive = session.getInt("sesion_inactivo");
			String sessionPDF = session.getString("sesion_pdf");

			Builder operationBuilder = newInsert(EventtoContract.Session.CONTENT_URI);
			operationBuilder.withValue("session_id", sessionId);
			// Only a value longer than one character is turned into a document URL. An empty or
			// one-character value leaves session_pdf unset for this row.
			if(sessionPDF!=null && sessionPDF.length() > 1){
				sessionPDF = NetworkOperations.buildSessionDocumentURL(sessionPDF);
				operationBuilder.withValue("session_pdf", sessionPDF.equals("null")? "" : sessionPDF);
			}
			// fk_session_type keeps the trimmed text id, so " 3 " is stored as "3".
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
	 * Queues a placeholder speaker with id 0 and empty fields first, then one insert for each
	 * ponente entry. All are tagged with the first event's id.
	 */
	private void putSpeakerData(JSONObject jsonresponse,ArrayList<ContentProviderOperation> batchAdd) throws JSONException{
		JSONArray speakerArray = jsonresponse.getJSONArray("ponente");
		final int speakerLenght = speakerArray.length();
		final long mEventId = this.getEventId(jsonresponse);


		// This row is added even when ponente is empty, so a session whose speaker id fell back to
		// 0 still has a speaker row with a matching id.
		Builder operationBuilder = newInsert(EventtoContract.Speaker.CONTENT_URI);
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

		for(int i=0;i<speakerLenght;i++){

			JSONObject speaker = speakerArray.getJSONObject(i);

			final long speakerId = speaker.getLong("ponente_id");
			final String speakerName = speaker.getString("ponente_nombre");
			final String speakerPosition = speaker.getString("ponente_puesto");
			final String speakerCompany = speaker.getString("ponente_empresa");
			final String speakerCV = speaker.getString("ponente_curriculo");
			final String speakerEmail = speaker.getString("ponente_email");
			final String speakerTwitter = speaker.getString("ponente_twitter");
			final String speakerLinkedin = speaker.getString("ponente_linkedin");

			// Only the file name comes from the server; buildSpeakerPictureURL turns it into the
			// URL that is stored.
			final String speakerPictureBase = speaker.getString("ponente_foto");
			final String speakerPicture = NetworkOperations.buildSpeakerPictureURL(speakerPictureBase);

			final int speakerActive = speaker.getInt("ponente_inactivo");
			operationBuilder = newInsert(EventtoContract.Speaker.CONTENT_URI);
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


	/**
	 * Queues one Location insert for each cc entry, making two weather requests per location from
	 * its coordinates. Name and address are trimmed before the "null" check, so a value of " null
	 * " is also stored as empty.
	 */
	private void putLocationData(JSONObject jsonresponse,ArrayList<ContentProviderOperation> batchAdd) throws JSONException{
		JSONArray locationArray = jsonresponse.getJSONArray("cc");
		final int locationLenght = locationArray.length();
		final long mEventId = this.getEventId(jsonresponse);

		for(int i=0;i<locationLenght;i++){

			JSONObject location = locationArray.getJSONObject(i);

			final long locationId = location.getLong("cc_id");
			final String locationName = location.getString("cc_nombre").trim();
			final String locationAddress = location.getString("cc_direccion").trim();
			final double locationLatitude = location.getDouble("cc_gps_lat");
			final double locationLongitude = location.getDouble("cc_gps_lng");
			final int locationActive = location.getInt("cc_inactivo");

			Builder operationBuilder = newInsert(EventtoContract.Location.CONTENT_URI);
			operationBuilder.withValue("location_id", locationId)
					.withValue("fk_event_id", mEventId)
					.withValue("location_name", locationName.equals("null") ? "" : locationName)
					.withValue("location_address", locationAddress.equals("null") ? "" : locationAddress)
					.withValue("location_latitude", locationLatitude)
					.withValue("location_longitude", locationLongitude)
					.withValue("location_active", locationActive);
			// Both weather calls share one try. If the forecast request fails, the current weather
			// is left out too, because its withValue has not run yet. The location row is still
			// queued, without either weather column.
			try {
				String currentWeatherJSON = NetworkOperations.getCurrentWeather(locationLatitude, locationLongitude);
				String forecastJSON = NetworkOperations.getWeatherForecast(locationLatitude, locationLongitude);
				operationBuilder.withValue("location_weather_current", currentWeatherJSON);
				operationBuilder.withValue("location_weather_forecast", forecastJSON);
			} catch (IOException e) {
				e.printStackTrace();
			}

			batchAdd.add(operationBuilder.build());

		}
	}

	/**
	 * Fetches points of interest for one event. Status 1 stores the message and queues nothing, so
	 * the stored points stay. Otherwise the delete is queued before resultset is read. If
	 * resultset or one of its arrays is then missing, the delete stays in the list while the
	 * inserts stop where parsing failed.
	 */
	private void retrievePointsInterestData(long eventId, ArrayList<ContentProviderOperation> batchAdd,ArrayList<ContentProviderOperation> batchDelete){

		try {
			String result = NetworkOperations.getPointsInterest(eventId);
			JSONObject jsonResponse = new JSONObject(result);
			jsonResponse = jsonResponse.getJSONObject("response");

			//Get operation status
			int statusCode = jsonResponse.getInt("statuscode");
			String statusMessage = jsonResponse.getString("statusmessage");

			if (statusCode == 1) {
				Utils.setErrorMessage(mContext,statusMessage);
			}else{

				deleteOldPointsData(eventId,batchDelete);

				JSONObject resultSet = jsonResponse.getJSONObject("resultset");

				putPointsInterestCategoryData(eventId,resultSet, batchAdd);
				putPointsInterestData(resultSet, batchAdd);
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For a non-empty tipo_poi array, queues an extra category with id 0, named from the
	 * tracks_all string, ahead of the server's categories. So n categories give n+1 rows, and an
	 * empty array gives none.
	 */
	private void putPointsInterestCategoryData(long eventId,JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

		// Guardar intereses
		JSONArray pointsInterestCategoryArray = resultSet.getJSONArray("tipo_poi");
		int pointsInterestCategoryArrayLenght = pointsInterestCategoryArray.length();

		for (int i = 0; i< pointsInterestCategoryArrayLenght ; i++) {

			JSONObject pointInterestCategoryObject = pointsInterestCategoryArray.getJSONObject(i);
			long pointInterestCategoryId = pointInterestCategoryObject.getLong("lugar_interes_tipo_id");
			String pointInterestCategoryName = pointInterestCategoryObject.getString("nombre");

			Builder operationBuilder = newInsert(EventtoContract.PointInterestCategory.CONTENT_URI);


			// Runs only on the first pass, so the id-0 row is added once and before the first real
			// category.
			if(i==0){

				Builder operationBuilderInternal = newInsert(EventtoContract.PointInterestCategory.CONTENT_URI);
				operationBuilderInternal.withValue("evento_id", eventId);
				operationBuilderInternal.withValue("lugar_interes_tipo_id", 0);
				operationBuilderInternal.withValue("nombre", mContext.getResources().getString(R.string.tracks_all));
				batchAdd.add(operationBuilderInternal.build());
			}

			operationBuilder.withValue("evento_id",eventId );
			operationBuilder.withValue("lugar_interes_tipo_id", pointInterestCategoryId );
			operationBuilder.withValue("nombre", pointInterestCategoryName.equals("null") ? "" : pointInterestCategoryName );
			batchAdd.add(operationBuilder.build());

		}
	}

	/**
	 * Each point keeps the evento_id from its own entry rather than the id of the event that was
	 * requested.
	 */
	private void putPointsInterestData(JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

		// Guardar intereses
		JSONArray pointsInterestArray = resultSet.getJSONArray("poi");
		int pointsInterestArrayLenght = pointsInterestArray.length();

		for (int i = 0; i< pointsInterestArrayLenght ; i++) {

			JSONObject pointInterestObject = pointsInterestArray.getJSONObject(i);
			long pointInterestId = pointInterestObject.getLong("lugar_interes_id");
			long pointInterestTypeId = pointInterestObject.getLong("lugar_interes_tipo_id");
			long pointInterestEventId = pointInterestObject.getLong("evento_id");
			String pointInterestName = pointInterestObject.getString("nombre");
			String pointInterestAddress = pointInterestObject.getString("direccion");
			double pointInterestLatitude = pointInterestObject.getDouble("latitud");
			double pointInterestLongitude = pointInterestObject.getDouble("longitud");
			int pointInterestStatus = pointInterestObject.getInt("estatus");

			Builder operationBuilder = newInsert(EventtoContract.PointInterest.CONTENT_URI);
			operationBuilder.withValue("lugar_interes_id", pointInterestId );
			operationBuilder.withValue("lugar_interes_tipo_id", pointInterestTypeId);
			operationBuilder.withValue("evento_id", pointInterestEventId );
			operationBuilder.withValue("nombre", pointInterestName.equals("null") ? "" : pointInterestName );
			operationBuilder.withValue("direccion", pointInterestAddress.equals("null") ? "" : pointInterestAddress);
			operationBuilder.withValue("latitud", pointInterestLatitude );
			operationBuilder.withValue("longitud", pointInterestLongitude);
			operationBuilder.withValue("estatus", pointInterestStatus );


			batchAdd.add(operationBuilder.build());
		}
	}

	/**
	 * Handles the reply the same way as the points-of-interest request. Status 1 keeps the stored
	 * numbers; otherwise their delete is queued before contactos_emergencia is parsed, and a parse
	 * error there stops the remaining inserts.
	 */
	private void retrieveEmergencyData(long eventId, ArrayList<ContentProviderOperation> batchAdd,ArrayList<ContentProviderOperation> batchDelete){

		try {
			String result = NetworkOperations.getEmergencyNumbers(eventId);
			JSONObject jsonResponse = new JSONObject(result);
			jsonResponse = jsonResponse.getJSONObject("response");

			//Get operation status
			int statusCode = jsonResponse.getInt("statuscode");
			String statusMessage = jsonResponse.getString("statusmessage");

			if (statusCode == 1) {
				Utils.setErrorMessage(mContext,statusMessage);
			}else{

				deleteOldEmergencyData(eventId,batchDelete);

				JSONObject resultSet = jsonResponse.getJSONObject("resultset");
				JSONArray emergencyNumbersArray = resultSet.getJSONArray("contactos_emergencia");
				int emergencyNumbersLength= emergencyNumbersArray.length();

				for (int i = 0; i< emergencyNumbersLength ; i++) {
					JSONObject emergencyNumberObject = emergencyNumbersArray.getJSONObject(i);
					long emergencyNumberId = emergencyNumberObject.getLong("contacto_emergencia_id");
					long emergencyNumberEventId = emergencyNumberObject.getLong("evento_id");
					String emergencyNumberName = emergencyNumberObject.getString("nombre");
					String emergencyNumberDescription = emergencyNumberObject.getString("descripcion");
					String emergencyNumberPhone = emergencyNumberObject.getString("telefono");
					int emergencyNumberStatus = emergencyNumberObject.getInt("estatus");

					Builder operationBuilder = newInsert(EventtoContract.EmergencyNumber.CONTENT_URI);
					operationBuilder.withValue("contacto_emergencia_id", emergencyNumberId );
					operationBuilder.withValue("evento_id", emergencyNumberEventId);
					operationBuilder.withValue("nombre", emergencyNumberName.equals("null")?"":emergencyNumberName );
					operationBuilder.withValue("descripcion", emergencyNumberDescription.equals("null")?"":emergencyNumberDescription);
					operationBuilder.withValue("telefono", emergencyNumberPhone.equals("null") ? "" : emergencyNumberPhone );
					operationBuilder.withValue("estatus", emergencyNumberStatus);

					batchAdd.add(operationBuilder.build());

				}

			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the calificacion list for one session. The delete is keyed only by fk_session_id, so
	 * it clears that session's comments whichever event they belong to.
	 */
	private void retrieveCommentData(long sessionId, ArrayList<ContentProviderOperation> batchAdd,ArrayList<ContentProviderOperation> batchDelete){

		try {
			String result = NetworkOperations.getCommentsData(sessionId);
			JSONObject jsonResponse = new JSONObject(result);
			jsonResponse = jsonResponse.getJSONObject("response");

			//Get operation status
			int statusCode = jsonResponse.getInt("statuscode");
			String statusMessage = jsonResponse.getString("statusmessage");

			if (statusCode == 1) {
				Utils.setErrorMessage(mContext,statusMessage);
			}else{

				deleteOldCommentData(sessionId,batchDelete);

				JSONObject resultSet = jsonResponse.getJSONObject("resultset");
				JSONArray commentsArray = resultSet.getJSONArray("calificacion");
				int commentsLength= commentsArray.length();

				for (int i = 0; i< commentsLength ; i++) {
					JSONObject commentObject = commentsArray.getJSONObject(i);
					long commentId = commentObject.getLong("sesion_comentario_id");
					String commentDescription = commentObject.getString("comentario");
					String commentName = commentObject.getString("nombre");
					String commentLastName = commentObject.getString("apellidos");
					String commentEmail = commentObject.getString("correo");
					String commentDateCreation = commentObject.getString("fecha_creacion");

					Builder operationBuilder = newInsert(EventtoContract.SessionComment.CONTENT_URI);
					operationBuilder.withValue("comment_id", commentId);
					operationBuilder.withValue("fk_session_id", sessionId);
					operationBuilder.withValue("comment_description", commentDescription.equals("null") ? "" : commentDescription);
					operationBuilder.withValue("comment_name", commentName.equals("null") ? "" : commentName);
					operationBuilder.withValue("comment_last_name", commentLastName.equals("null") ? "" : commentLastName);
					operationBuilder.withValue("comment_email", commentEmail.equals("null") ? "" : commentEmail);
					operationBuilder.withValue("comment_date", commentDateCreation.equals("null") ? "" : commentDateCreation);

					batchAdd.add(operationBuilder.build());

				}

			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches one event's visit dataset and fills eight tables in the order below. Each put method
	 * throws on a missing array, and the catch swallows it. The tables after the failing one then
	 * get no inserts, while all eight deletes stay queued.
	 */
	private void retrieveVisitData(long mEventId, ArrayList<ContentProviderOperation> batchAdd,ArrayList<ContentProviderOperation> batchDelete){

		try {
			String result = NetworkOperations.getVisitData(mEventId);
			JSONObject jsonResponse = new JSONObject(result);
			jsonResponse = jsonResponse.getJSONObject("response");

			//Get operation status
			int statusCode = jsonResponse.getInt("statuscode");
			String statusMessage = jsonResponse.getString("statusmessage");

			if (statusCode == 1) {
				Utils.setErrorMessage(mContext,statusMessage);
			}else{

				deleteOldVisitData(mEventId,batchDelete);

				JSONObject resultSet = jsonResponse.getJSONObject("resultset");

				// putClientVisitData and the three image methods also start Picasso prefetches.
				// Nothing here cancels them if getDataEvent later returns an error and the batch
				// is never applied.
				putClientVisitData(mEventId,resultSet, batchAdd);
				putVisitGroupData(mEventId,resultSet, batchAdd);
				putVisitMergerData(mEventId,resultSet, batchAdd);
				putCustomerDevelopmentData(mEventId,resultSet, batchAdd);
				putCustomerDevelopmentImagesData(mEventId,resultSet, batchAdd);
				putCustomerInfoData(mEventId,resultSet, batchAdd);
				putSuccessImageData(mEventId,resultSet, batchAdd);
				putVisitCheckData(mEventId,resultSet, batchAdd);
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Queues one ClientVisit insert for each clientes entry. The image-created and sent-status
	 * columns start at 0 on every reload, because the old rows are deleted rather than updated.
	 */
	private void putClientVisitData(long eventId,JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

		JSONArray clientVisitArray = resultSet.getJSONArray("clientes");
		int clientVisitArrayLenght = clientVisitArray.length();

		for (int i = 0; i< clientVisitArrayLenght ; i++) {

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

			// Each visit image is prefetched as soon as it is parsed, before the batch is
			// applied. A download can therefore complete before or after its row exists.
			addImageAndQueue(clientVisitImageUUID,clientVisitImageName);

			Builder operationBuilder = newInsert(EventtoContract.ClientVisit.CONTENT_URI);
			operationBuilder.withValue("evento_id", eventId );
			operationBuilder.withValue("client_visit_id", clientVisitId );
			operationBuilder.withValue("client_visit_name", clientVisitName.equals("null") ? "" : clientVisitName );
			operationBuilder.withValue("client_visit_description", clientVisitDescription.equals("null") ? "" : clientVisitDescription);
			operationBuilder.withValue("client_visit_address", clientVisitAddress.equals("null") ? "" : clientVisitAddress);
			operationBuilder.withValue("client_visit_latitude", clientVisitLatitude);
			operationBuilder.withValue("client_visit_longitude", clientVisitLongitude );
			// addImageAndQueue above received the raw uuid and name, before this "null" mapping,
			// so a "null" value still goes into the image URL and still raises the count.
			operationBuilder.withValue("client_visit_image_uuid", clientVisitImageUUID.equals("null") ? "" : clientVisitImageUUID );
			operationBuilder.withValue("client_visit_image", clientVisitImageName.equals("null") ? "" : clientVisitImageName );
			operationBuilder.withValue("client_visit_image_created", 0 );
			operationBuilder.withValue("client_visit_status", clientVisitStatus );
			operationBuilder.withValue("client_visit_visit_info_sent_status", 0);


			batchAdd.add(operationBuilder.build());
		}
	}

	/**
	 * Queues one VisitGroup row for each grupo_visitas entry, tagged with the requested event id.
	 */
	private void putVisitGroupData(long eventId,JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

		JSONArray visitGroupArray = resultSet.getJSONArray("grupo_visitas");
		int visitGroupArrayLength = visitGroupArray.length();

		for (int i = 0; i< visitGroupArrayLength ; i++) {

			JSONObject groupObject = visitGroupArray.getJSONObject(i);
			long groupId = groupObject.getLong("grupo_visita_id");
			String groupName = groupObject.getString("nombre");

			Builder operationBuilder = newInsert(EventtoContract.VisitGroup.CONTENT_URI);
			operationBuilder.withValue("evento_id", eventId );
			operationBuilder.withValue("group_id", groupId );
			operationBuilder.withValue("group_name", groupName.equals("null") ? "" : groupName );

			batchAdd.add(operationBuilder.build());
		}
	}

	/**
	 * Links visits to groups. Each visitas entry pairs a cliente_visita_id with a grupo_visita_id
	 * and a position from orden, so the same visit may appear in several groups.
	 */
	private void putVisitMergerData(long eventId,JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

		JSONArray visitMergerArray = resultSet.getJSONArray("visitas");
		int visitMegerArrayLenght = visitMergerArray.length();

		for (int i = 0; i< visitMegerArrayLenght ; i++) {

			JSONObject visitMergerObject = visitMergerArray.getJSONObject(i);
			long visitId = visitMergerObject.getLong("cliente_visita_id");
			long groupID = visitMergerObject.getLong("grupo_visita_id");
			long mergeOrder = visitMergerObject.getLong("orden");

			Builder operationBuilder = newInsert(EventtoContract.VisitMerger.CONTENT_URI);
			operationBuilder.withValue("evento_id", eventId );
			operationBuilder.withValue("fk_client_visit_id", visitId );
			operationBuilder.withValue("fk_group_id", groupID );
			operationBuilder.withValue("orden", mergeOrder);

			batchAdd.add(operationBuilder.build());
		}
	}

	/**
	 * Queues one row for each features entry, linked to its visit by cliente_visita_id and ordered
	 * by orden. Names and descriptions are stored as received, without the "null" to empty
	 * mapping, so a JSON null is stored as the text "null".
	 */
	private void putCustomerDevelopmentData(long eventId,JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

		JSONArray featuresArray = resultSet.getJSONArray("features");
		int featuresArrayLenght = featuresArray.length();

		for (int i = 0; i< featuresArrayLenght ; i++) {

			JSONObject featureObject = featuresArray.getJSONObject(i);
			long visitFeatureId = featureObject.getLong("cliente_visita_feature_id");
			long visitId = featureObject.getLong("cliente_visita_id");
			String visitFeatureName = featureObject.getString("nombre");
			String visitFeatureDescription = featureObject.getString("descripcion");
			long visitFeatureOrder = featureObject.getLong("orden");

			Builder operationBuilder = newInsert(EventtoContract.CustomerDevelopment.CONTENT_URI);
			operationBuilder.withValue("fk_evento_id", eventId );
			operationBuilder.withValue("customer_development_id", visitFeatureId );
			operationBuilder.withValue("fk_client_visit_id", visitId );
			operationBuilder.withValue("customer_development_name", visitFeatureName );
			operationBuilder.withValue("customer_development_description", visitFeatureDescription );
			operationBuilder.withValue("customer_development_order", visitFeatureOrder );

			batchAdd.add(operationBuilder.build());
		}
	}

	/**
	 * Each image row points to its feature by cliente_visita_feature_id and starts with created
	 * set to 0. The image is queued for prefetch as soon as its entry is parsed.
	 */
	private void putCustomerDevelopmentImagesData(long eventId,JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

		JSONArray featureImagesArray = resultSet.getJSONArray("features_img");
		int featureImagesArrayLenght = featureImagesArray.length();

		for (int i = 0; i< featureImagesArrayLenght ; i++) {

			JSONObject featureImageObject = featureImagesArray.getJSONObject(i);
			long visitFeatureId = featureImageObject.getLong("cliente_visita_feature_id");
			long visitFeatureImageId = featureImageObject.getLong("cliente_visita_feature_imagen_id");
			String visitFeatureImageUUID = featureImageObject.getString("uuid");
			String visitFeatureImageName = featureImageObject.getString("archivo");

			addImageAndQueue(visitFeatureImageUUID,visitFeatureImageName);

			Builder operationBuilder = newInsert(EventtoContract.CustomerDevelopmentImages.CONTENT_URI);
			operationBuilder.withValue("fk_customer_development_id", visitFeatureId );
			operationBuilder.withValue("customer_development_image_id", visitFeatureImageId );
			operationBuilder.withValue("customer_development_image_uudi", visitFeatureImageUUID );
			operationBuilder.withValue("customer_development_image_name", visitFeatureImageName );
			operationBuilder.withValue("customer_development_image_created", 0 );
			operationBuilder.withValue("fk_evento_id", eventId );

			batchAdd.add(operationBuilder.build());
		}
	}

	/**
	 * Same shape as the feature images, read from clientes_imagenes, but each row points directly
	 * to a visit by cliente_visita_id.
	 */
	private void putCustomerInfoData(long eventId,JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

		JSONArray customerInfoArray = resultSet.getJSONArray("clientes_imagenes");
		int customerInfoArrayLenght = customerInfoArray.length();

		for (int i = 0; i< customerInfoArrayLenght ; i++) {

			JSONObject customerInfoObject = customerInfoArray.getJSONObject(i);
			long visitId = customerInfoObject.getLong("cliente_visita_id");
			long customerInfoImageId = customerInfoObject.getLong("cliente_visita_imagen_id");
			String customerInfoImageUUID = customerInfoObject.getString("uuid");
			String customerInfoImageName = customerInfoObject.getString("archivo");

			addImageAndQueue(customerInfoImageUUID,customerInfoImageName);

			Builder operationBuilder = newInsert(EventtoContract.CustomerInfo.CONTENT_URI);
			operationBuilder.withValue("fk_client_visit_id", visitId );
			operationBuilder.withValue("customer_info_image_id", customerInfoImageId );
			operationBuilder.withValue("customer_info_image_uudi", customerInfoImageUUID );
			operationBuilder.withValue("customer_info_image_name", customerInfoImageName );
			operationBuilder.withValue("customer_info_image_created", 0 );
			operationBuilder.withValue("evento_id", eventId );

			batchAdd.add(operationBuilder.build());
		}
	}

	/**
	 * Same shape again, read from clientes_exito_imagenes, with each row pointing to its visit.
	 */
	private void putSuccessImageData(long eventId,JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

		JSONArray successImageArray = resultSet.getJSONArray("clientes_exito_imagenes");
		int successImageArrayLenght = successImageArray.length();

		for (int i = 0; i< successImageArrayLenght ; i++) {

			JSONObject successImageObject = successImageArray.getJSONObject(i);
			long visitId = successImageObject.getLong("cliente_visita_id");
			long successImageId = successImageObject.getLong("cliente_visita_exito_imagen_id");
			String successImageUUID = successImageObject.getString("uuid");
			String successImageName = successImageObject.getString("archivo");

			addImageAndQueue(successImageUUID,successImageName);

			Builder operationBuilder = newInsert(EventtoContract.SuccessImage.CONTENT_URI);
			operationBuilder.withValue("fk_client_visit_id", visitId );
			operationBuilder.withValue("success_image_id", successImageId );
			operationBuilder.withValue("success_image_uudi", successImageUUID );
			operationBuilder.withValue("success_image_name", successImageName );
			operationBuilder.withValue("success_image_created", 0 );
			operationBuilder.withValue("evento_id", eventId );

			batchAdd.add(operationBuilder.build());
		}
	}

	/**
	 * Queues one check for each cliente_checks entry. The check id comes from the
	 * cliente_visita_exito_id key and the order from orden.
	 */
	private void putVisitCheckData(long eventId,JSONObject resultSet,ArrayList<ContentProviderOperation> batchAdd) throws JSONException {

		JSONArray visitCheckArray = resultSet.getJSONArray("cliente_checks");
		int visitCheckArrayLenght = visitCheckArray.length();

		for (int i = 0; i< visitCheckArrayLenght ; i++) {

			JSONObject visitCheckObject = visitCheckArray.getJSONObject(i);
			long visitId = visitCheckObject.getLong("cliente_visita_id");
			long visitCheckId = visitCheckObject.getLong("cliente_visita_exito_id");
			String visitCheckName = visitCheckObject.getString("nombre");
			long visitCheckOrder = visitCheckObject.getLong("orden");


			Builder operationBuilder = newInsert(EventtoContract.VisitCheck.CONTENT_URI);
			operationBuilder.withValue("fk_client_visit_id", visitId );
			operationBuilder.withValue("check_id", visitCheckId );
			operationBuilder.withValue("check_name", visitCheckName );
			operationBuilder.withValue("check_order", visitCheckOrder );
			operationBuilder.withValue("evento_id", eventId );

			batchAdd.add(operationBuilder.build());
		}
	}


	/**
	 * Returns the id of the first evento entry, or 0 when the array is empty; any further entries
	 * are ignored. Throws if evento is missing. Each caller re-reads the array instead of sharing
	 * one value.
	 */
	private long getEventId(JSONObject jsonresponse) throws JSONException{
		JSONArray eventArray = jsonresponse.getJSONArray("evento");
		final int eventLenght = eventArray.length();
		return eventLenght>0? eventArray.getJSONObject(0).getLong("evento_id"):0;
	}

	/**
	 * Any row with this code, as putEventData stores it (URL-encoded), counts as existing. A null
	 * cursor counts as not existing.
	 */
	private boolean eventCodeExist(String mEventCode){
		final String[] COLS	= {
				"event._id",
				"event_code",
		};

		ContentResolver mContentResolver = mContext.getContentResolver();
		// The encoded code is passed as a bound argument rather than joined into the selection
		// text.
		Cursor events =  mContentResolver.query(EventtoContract.Event.CONTENT_URI,
				COLS, "event_code = ?", new String[]{parseEvent(mEventCode)}, null);
		boolean exist = false;
		if(events != null){
			exist = events.getCount() > 0;
			events.close();
		}
		// The message is stored only when the code is found, so a false result leaves the stored
		// message unchanged.
		if(exist)
			Utils.setErrorMessage(mContext,mContext.getString(R.string.event_already_exist));
		return exist;
	}

	/**
	 * Encodes the code with URLEncoder in UTF-8, so spaces become "+" and other reserved
	 * characters become percent escapes. A refresh passes the stored code, already encoded, so
	 * it is decoded first and keeps its stored value.
	 */
	private String parseEvent(String mEventCode){
		String encodedCode = "";
		try {
			// Example: a raw "Expo 2" becomes "Expo+2", and a stored "Expo+2" decodes to "Expo 2"
			// and encodes back to "Expo+2". The decode also reads "+" as a space, so a raw "A+B"
			// and a raw "A B" are both stored as "A+B" and count as the same code.
			encodedCode = URLEncoder.encode(URLDecoder.decode(mEventCode, "UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			encodedCode = encodedCode.replace(" ","%20");
		}

		return encodedCode;
	}

	private void addImageAndQueue(String imageUUID,String imageName){
		// totalImages is static, so it counts pending prefetches across every loader instance in
		// the process, not just this one. Each queued fetch adds one and each onSuccess takes one
		// away. Both run under the class lock, as the fetches end on the main thread.
		synchronized (EventDataLoader.class) {
			totalImages++;
		}
		// fetch downloads into Picasso's cache without a display target and reports back to this
		// loader's onSuccess or onError.
		String visitImageURL = NetworkOperations.buildVisitImageURL(imageUUID,imageName);
		Picasso.with(mContext).load(visitImageURL).fetch(this);
	}

	/**
	 * Runs once for each fetch that succeeds, and through onError for each that fails.
	 */
	@Override
	public void onSuccess() {

		boolean imagesDownloaded;
		synchronized (EventDataLoader.class) {
			// The decrement and the zero check happen in one step under the lock, so only the
			// callback that takes the count to 0 sends the broadcast. If every fetch queued so far
			// finishes before parsing queues more, the count reaches 0 early, and the broadcast
			// and flag go out again when it next reaches 0.
			imagesDownloaded = --totalImages == 0;
		}
		if (imagesDownloaded) {
			// The action and the extra share the same name. Sending through LocalBroadcastManager
			// delivers it only to receivers registered in this process.
			Intent intent = new Intent("finished_downloading_images");
			intent.putExtra("finished_downloading_images", true);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			Utils.setImagesDownloaded(mContext, true);
		}
	}

	@Override
	public void onError() {
		Log.e("PICASSO", "ERROR:");
		// A failed image still counts as done, so the count can come back to zero.
		onSuccess();
	}

	/**
	 * Queues deletes for the event row and for the five tables keyed by fk_event_id. Comments,
	 * points of interest, emergency numbers and visit rows are cleared by their own delete
	 * methods. The id is an int joined into the selection text, so only digits and a minus sign
	 * can appear there.
	 */
	private void deleteOldData(int mEventId,ArrayList<ContentProviderOperation> batchDelete){
		if (mEventId != -1) {
			String EQUALS_EVENT_ID 		 = " = " + mEventId;
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Event.CONTENT_URI).withSelection("event_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionType.CONTENT_URI).withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Location.CONTENT_URI).withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Session.CONTENT_URI).withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Speaker.CONTENT_URI).withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.User.CONTENT_URI).withSelection("fk_event_id" + EQUALS_EVENT_ID, null).build());
		} else {
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Event.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionType.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Location.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Session.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.Speaker.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.User.CONTENT_URI).withSelection("", null).build());
		}
	}

	/**
	 * Clears one event's emergency numbers, matched on evento_id.
	 */
	private void deleteOldEmergencyData(long mEventId,ArrayList<ContentProviderOperation> batchDelete){
		if (mEventId != -1) {
			String EQUALS_EVENT_ID 		 = " = " + mEventId;
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.EmergencyNumber.CONTENT_URI).withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
		} else {
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.EmergencyNumber.CONTENT_URI).withSelection("", null).build());
		}
	}

	/**
	 * Clears one event's categories and points, both matched on evento_id, so the id-0 category
	 * added by putPointsInterestCategoryData goes too.
	 */
	private void deleteOldPointsData(long mEventId,ArrayList<ContentProviderOperation> batchDelete){

		if (mEventId != -1) {
			String EQUALS_EVENT_ID 		 = " = " + mEventId;
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterestCategory.CONTENT_URI).withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterest.CONTENT_URI).withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
		} else {
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterestCategory.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.PointInterest.CONTENT_URI).withSelection("", null).build());
		}

	}

	/**
	 * Clears one session's comments. It is called once per session, so N sessions add N deletes to
	 * the list.
	 */
	private void deleteOldCommentData(long mSessionId,ArrayList<ContentProviderOperation> batchDelete){

		if (mSessionId != -1) {
			String EQUALS_SESSION_ID 		 = " = " + mSessionId;
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI).withSelection("fk_session_id" + EQUALS_SESSION_ID, null).build());
		} else {
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SessionComment.CONTENT_URI).withSelection("", null).build());
		}

	}

	/**
	 * Clears the eight visit tables of one event, the same tables retrieveVisitData fills. Three
	 * of them are matched on fk_evento_id or evento_id as their rows were inserted, and
	 * CustomerDevelopmentImages passes the id as a bound argument.
	 */
	private void deleteOldVisitData(long mEventId,ArrayList<ContentProviderOperation> batchDelete){

		if (mEventId != -1) {
			String EQUALS_EVENT_ID 		 = " = " + mEventId;
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.ClientVisit.CONTENT_URI).withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitGroup.CONTENT_URI).withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopment.CONTENT_URI).withSelection("fk_evento_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopmentImages.CONTENT_URI).withSelection("fk_evento_id = ?", new String[]{String.valueOf(mEventId)}).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerInfo.CONTENT_URI).withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SuccessImage.CONTENT_URI).withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitCheck.CONTENT_URI).withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitMerger.CONTENT_URI).withSelection("evento_id" + EQUALS_EVENT_ID, null).build());
		} else {
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.ClientVisit.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopment.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerDevelopmentImages.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.CustomerInfo.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.SuccessImage.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitCheck.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitGroup.CONTENT_URI).withSelection("", null).build());
			batchDelete.add(ContentProviderOperation.newDelete(EventtoContract.VisitMerger.CONTENT_URI).withSelection("", null).build());
		}

	}
}
