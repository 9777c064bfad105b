/*
 * Downloads one event, identified by a code, and rewrites its local copy through a content
 * provider. loadInBackground checks connectivity and whether the code is already stored, then
 * getDataEvent fetches the event JSON and passes its resultset to the put* and retrieve* helpers;
 * these make further per-event and per-session requests and only append to a delete list and an
 * insert list. Nothing is written until both lists go to one applyBatch call, deletes first. Visit
 * images are prefetched with Picasso, and a static counter shared by all instances triggers a
 * local broadcast when the last one reports back.
 */
package org.lormetro.softmty.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
 * Loader whose result Bundle carries the Register status under "app_status" and, once an event has
 * been parsed, its id under "event_id". The loader is also the Picasso Callback for every image
 * prefetch it starts, so onSuccess and onError on this instance count down the shared totalImages
 * counter.
 */
public class AddEventDataLoader extends AsyncTaskLoader<Bundle> implements Callback {
	
	//Variables:
	private final Context mContext;
	/**
	 * Code as given by the caller. The network request receives it raw, while the stored
	 * event_code and the lookup in eventCodeExist both go through parseEvent, so those two always
	 * compare the same encoded form. A null code makes loadInBackground skip all work.
	 */
	private final String mEventCode;
	/**
	 * Number of image prefetches started and not yet reported back. Because it is static, it is
	 * one counter across every instance of this loader. addImageAndQueue increments it and
	 * onSuccess decrements it, both under the AddEventDataLoader.class lock.
	 */
	private static int totalImages; 
	
	/**
	 * Only stores the context, which is later used for the content resolver, resources, Picasso
	 * and local broadcasts. No work starts here; loading begins when the loader framework calls
	 * loadInBackground on a worker thread.
	 */
	public AddEventDataLoader( Context context, String eventCode) {
		super(context);		
		this.mEventCode = eventCode;
		mContext = context;		
	}
	
/**
 * Loads the event data in a background task and returns the resulting status in a bundle.
 */	
	@Override
	public Bundle loadInBackground() {
		// The same Bundle is passed down to putEventData, which adds "event_id" to it, so the
		// caller receives the status and the id together.
		Bundle bundle = new Bundle();
		
		// With no network, the result is SERVER_ERROR and no request of any kind is made.
		if ( !Utils.isOnline( mContext ) ) {
			bundle.putSerializable( "app_status",
					BaseDataLoader.Register.SERVER_ERROR );
		}else if (mEventCode != null) {
			// eventCodeExist already sets the user-visible error message when it returns true, so
			// this FAIL needs no message of its own.
			if ( eventCodeExist( mEventCode ) ) {
				bundle.putSerializable( "app_status",
						BaseDataLoader.Register.FAIL );
			}else{				
					// The Register returned here is stored as the bundle's status. It is SUCCESS
					// only when the deletes and adds were applied.
					BaseDataLoader.Register registerEvent = getDataEvent( mEventCode, bundle);
					bundle.putSerializable( "app_status",
							registerEvent );
			}			
		}
		return bundle;		
	}
	
	/**
	 * Returns SUCCESS after the deletes and adds are applied. It returns FAIL for a server failure
	 * status or an empty result set, SERVER_ERROR for JSON errors, and APP_ERROR for I/O, null or
	 * provider errors.
	 */
	private BaseDataLoader.Register getDataEvent (String mEventCode,Bundle bundle){

		try {
			// The raw code goes to the server; only the stored and queried forms pass through
			// parseEvent.
			String result = NetworkOperations.getEventData( mEventCode );			
			// The expected shape is an object holding "response", which holds "statuscode",
			// "statusmessage" and, on success, "resultset". Any missing key throws JSONException,
			// which ends as SERVER_ERROR.
			JSONObject reader = new JSONObject( result );
			
			
				// Both status fields are read before the status is checked, so they must be
				// present even in a failure response.
				JSONObject response = reader.getJSONObject( "response" );
				int statuscode = response.getInt( "statuscode" );
				String statusmessage = response.getString( "statusmessage" );																
			
			
			// A status code of 1 is the failure signal checked in every request of this class. The
			// server's message is handed to Utils for display, and nothing is queued or written.
			if( statuscode == 1) {
				Utils.setErrorMessage( mContext, statusmessage );
				return BaseDataLoader.Register.FAIL;
			}
			
			// Read only after the status check, so a failure response may omit "resultset" without
			// raising an error.
			JSONObject resultset = response.getJSONObject( "resultset" );
			
			// An empty resultset object skips all parsing and the write, and control falls to the
			// FAIL return at the end of the method.
			if( resultset.length() != 0) {
				// generate db operations
				ArrayList<ContentProviderOperation> batchAdd = new ArrayList<ContentProviderOperation>();
				// This list is kept apart from batchAdd because the helpers queue deletes and
				// inserts interleaved. The separate list lets every delete be placed ahead of
				// every insert at commit time.
				ArrayList<ContentProviderOperation> batchDelete = new ArrayList<ContentProviderOperation>();
				
				// putEventData has to run before the other helpers. It queues the event deletes
				// together with the points of interest, emergency and visit data, and it writes
				// "event_id" into the bundle. The helpers after it read the first event id
				// themselves through getEventId.
				boolean eventSaved = putEventData( resultset, mEventCode, batchAdd, batchDelete, bundle );
				
				if ( eventSaved ) {					
					// Each helper reads its own array of the resultset. A missing array throws
					// JSONException, which leaves getDataEvent as SERVER_ERROR. putUserRegister is
					// the exception: it catches the error itself and lets the remaining helpers
					// run.
					putUserRegister(resultset, batchAdd);
					putSessionTypeData( resultset, batchAdd );
					// Each session entry triggers its own comments request inside this call, so
					// the number of network calls here grows with the session count.
					putSessionData( resultset, batchAdd, batchDelete );
					putSpeakerData( resultset, batchAdd );
					// Each location also triggers two weather requests, made synchronously on this
					// worker thread before the batch is applied.
					putLocationData( resultset, batchAdd );
				}
				
				// commit db transaction
				ContentResolver mContentResolver = mContext.getContentResolver();
				// The deletes are applied before the adds. The deletes target the same event id the
				// new rows carry, so running them second would remove the rows just inserted. Both
				// go in one batch, one transaction, so an exception from an add, caught below as
				// APP_ERROR, also undoes the deletes.
				batchDelete.addAll( batchAdd );
				// The authority is written as a literal string rather than taken from
				// EventtoContract, so it must be kept in step with the provider by hand. A failure
				// inside applyBatch surfaces as RemoteException or OperationApplicationException,
				// and both become APP_ERROR below.
				mContentResolver.applyBatch( "org.lormetro.softmty.data.EventtoProvider", batchDelete );
				
				// Reached only when the applyBatch call returns without throwing.
				return BaseDataLoader.Register.SUCCESS;
			}
		} catch ( IOException e ) {		
			// Each handled exception is printed and turned into a status rather than rethrown, so
			// these failures reach loadInBackground as a Register value instead of an exception.
			e.printStackTrace();
			return BaseDataLoader.Register.APP_ERROR;
		} catch ( JSONException e ) {		
			// Covers a malformed or incomplete payload, including a missing array in any helper
			// that lets JSONException through.
			e.printStackTrace();
			return BaseDataLoader.Register.SERVER_ERROR;
		}  catch ( NullPointerException e ) {
			// NullPointerException is caught alongside the declared exceptions and reported as
			// APP_ERROR, the same as the I/O and provider failures.
			e.printStackTrace();
			return BaseDataLoader.Register.APP_ERROR;
		} catch ( RemoteException e ) {
			e.printStackTrace();
			return BaseDataLoader.Register.APP_ERROR;
		} catch ( OperationApplicationException e ) {
			e.printStackTrace();
			return BaseDataLoader.Register.APP_ERROR;
		}
	// Reached when the resultset is empty; a statuscode of 1 returns earlier with its own message.
	return BaseDataLoader.Register.FAIL;	
	}

	/**
	 * Queues one User insert per entry of the "usuario" array, each tied to the first event's id.
	 * JSON and SQL errors are caught here, so a bad entry ends the loop but keeps the inserts
	 * queued before it, and getDataEvent goes on with session types.
	 */
	private void putUserRegister(JSONObject resultset,
			ArrayList<ContentProviderOperation> batchAdd) throws IOException {
		try {					
			JSONArray RegUserJsonArray = resultset.getJSONArray( "usuario" );
			int jsonlenght = RegUserJsonArray.length();
			// Taken from the first "evento" entry. If that array is empty, the users are stored
			// with fk_event_id 0.
			long mEventId = getEventId(resultset);   
			
			for ( int i = 0; i < jsonlenght; i++ ) {
				JSONObject jsonuser = RegUserJsonArray.getJSONObject( i );				
				long idUser = jsonuser.getLong( "id_usuario" );				
				String userPosition = jsonuser.getString( "puesto" );				
				String userName = jsonuser.getString( "nombre" );				
				String lastName = jsonuser.getString( "apellidos" );				
				String userEmail = jsonuser.getString( "email" );
				String userCompnay = jsonuser.getString( "empresa" );								
				String phonePrefix = jsonuser.getString( "lada" );								
				String phone = jsonuser.getString( "telefono" );
				String countryStr = jsonuser.getString( "pais" );								
				ContentProviderOperation.Builder operationBuilder;	
				// The country is stored as the position of the received text in this resource
				// array, not as the text itself.
				String[] countryArray = mContext.getResources().getStringArray( R.array.countries );
				
				operationBuilder = ContentProviderOperation.newInsert( EventtoContract.User.CONTENT_URI );
				
				operationBuilder
									.withValue( "fk_event_id", mEventId )
									.withValue( "id_user", idUser )
									.withValue( "user_name", userName)
									.withValue( "user_last_name", lastName)
									.withValue( "user_email", userEmail)
									.withValue( "user_company", userCompnay)									
									.withValue( "user_position", userPosition)
									.withValue( "user_phone_prefix", phonePrefix)
									.withValue( "user_phone", phone);
				// store the country as its index in the countries array
				for ( int j = 0; j < countryArray.length; j++ ) {
					String country = countryArray[ j ];
					// Matching uses equals, so it is exact and case-sensitive. Example: if
					// countryStr equals the third entry, user_country is 2. If no entry matches,
					// no user_country value is set on the insert.
					if(  country.equals( countryStr )) {
						operationBuilder.withValue( "user_country", j );
						// Setting j to the length ends the loop after the first match, so a name
						// listed twice in the array resolves to its lower index.
						j = countryArray.length;
					}  
				}
				batchAdd.add( operationBuilder.build() );									
			}										
			
		} catch ( JSONException | SQLException e ) {
			e.printStackTrace();
		}		
	}

	/**
	 * Queues one insert per entry in "evento", together with the deletes for that event and its
	 * downloaded points of interest, emergency numbers and visits. It always
	 * returns true and reports failures only by throwing.
	 */
	private boolean putEventData(
			JSONObject respuesta,
			String eventcode,
			ArrayList<ContentProviderOperation> batchAdd,
			ArrayList<ContentProviderOperation> batchDelete,
			Bundle bundle) throws JSONException, IOException, RemoteException, OperationApplicationException {
		JSONArray eventArray = respuesta.getJSONArray( "evento" );
		int eventLenght = eventArray.length();
		
		
		// With several "evento" entries, each gets its own deletes, related fetches and insert.
		// Example: entries with ids 5 and then 9 queue inserts for both events and leave
		// "event_id" 9 in the bundle. The user, session type, speaker and location rows, however,
		// all get fk_event_id 5 from getEventId.
		for ( int i = 0; i < eventLenght; i++ ) {
			JSONObject event = eventArray.getJSONObject( i );
			
			long eventId = event.getLong( "evento_id" );
			// deleteOldData takes an int, so the long id is narrowed with a cast before it is
			// placed in the selection text.
			deleteOldData( ( int ) eventId, batchDelete );
			// Each of these three calls makes a network request for this event and queues its own
			// deletes and inserts. They catch their own I/O and JSON errors, so the event insert
			// below is still queued when they fail.
			retrievePointsInterestData( eventId, batchAdd, batchDelete );
			retrieveEmergencyData( eventId, batchAdd, batchDelete );
			retrieveVisitData( eventId, batchAdd, batchDelete );
			String eventName = event.getString( "evento_nombre" );
			String dateStart = event.getString( "evento_fecha_ini" );
			String dateEnd = event.getString( "evento_fecha_fin" );
			String eventDescription = event.getString( "evento_desc" );
			String eventImageName = event.getString( "evento_imagen" );
			// The payload carries only file names; NetworkOperations turns them into full URLs
			// before they are stored.
			String eventImage = NetworkOperations.buildImageUrl( eventImageName );
			String eventImageThumbName = event.getString( "evento_imagen_thumb" );
			String eventImageThumb = NetworkOperations.buildThumbImageUrl( eventImageThumbName );
			long locationID = event.getLong( "cc_id" );
			// The "evento_inactivo" value is stored unchanged in the event_active column.
			int event_active = event.getInt( "evento_inactivo" );
			
			// put event id into the result bundle
			bundle.putLong( "event_id", eventId );
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.Event.CONTENT_URI );
			// event_code holds the encoded form from parseEvent, the same form eventCodeExist
			// queries, so a later attempt with the same code is found. Text fields that arrive as
			// JSON null are read by getString as the word "null" and stored as empty strings.
			// images_downloaded starts at 0 for a freshly stored event.
			operationBuilder
									.withValue( "event_id", eventId )
									.withValue( "event_code", parseEvent( eventcode ) )
									.withValue( "event_name", eventName.equals("null") ? "" : eventName )
									.withValue( "event_start_date", dateStart )
									.withValue( "event_end_date", dateEnd )
									.withValue( "event_description", eventDescription.equals("null") ? "" : eventDescription )
									.withValue( "event_image_url", eventImage.equals("null") ? "" : eventImage)
									.withValue( "event_imagen_thumb", eventImageThumb.equals("null") ? "" : eventImageThumb )
									.withValue( "location_id", locationID )
									.withValue( "event_active", event_active)
									.withValue( "images_downloaded", 0);
			// The event row goes into the same list the three retrieve calls above have already
			// filled, so in the batch it follows that event's points of interest, emergency
			// numbers and visit rows.
			batchAdd.add( operationBuilder.build() );
		}		
		return true;
	}

	/**
	 * Queues one SessionType insert per "tipo_sesion" entry, each tied to the first event's id. A
	 * missing key throws JSONException out to getDataEvent.
	 */
	private void putSessionTypeData( JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray sessiontypeArray = resultset.getJSONArray( "tipo_sesion" );
		int sessiontypelenght = sessiontypeArray.length();	
		long mEventId = getEventId(resultset);   
		
		for ( int i = 0; i < sessiontypelenght; i++ ) {
			JSONObject sessiontypeJSON = sessiontypeArray.getJSONObject( i );
			Long sessionTypeId = sessiontypeJSON.getLong( "ses_tipo_id" );
			String sessionTypeName = sessiontypeJSON.getString( "ses_tipo_nombre" );
			int sessionTypeActive = sessiontypeJSON.getInt( "ses_tipo_inactivo" );
			
			ContentProviderOperation.Builder operationBuilder;
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.SessionType.CONTENT_URI );
			operationBuilder
									.withValue( "sessiontype_id", sessionTypeId )
									.withValue( "sessiontype_name", sessionTypeName.equals("null") ? "" : sessionTypeName)
									.withValue( "sessiontype_active", sessionTypeActive )
									.withValue( "fk_event_id", mEventId );
			batchAdd.add(operationBuilder.build());												
		}
	}
	
	/**
	 * Queues one Session insert per "sesion" entry. Unlike most helpers, it takes each session's
	 * event id from the entry's own "evento_id" rather than from getEventId. Before building each
	 * insert, it fetches and queues that session's comments.
	 */
	private void putSessionData( JSONObject respuesta, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete ) throws JSONException, OperationApplicationException, RemoteException, IOException {
		JSONArray sessionArray = respuesta.getJSONArray( "sesion" );
		
		int sessionLenght = sessionArray.length();

		for ( int i = 0; i < sessionLenght; i++ ) {
			JSONObject session = sessionArray.getJSONObject( i );
			
			long sessionId = session.getLong( "sesion_id" );
			// retrieve external data connected to this session
			retrieveCommentData( sessionId, batchAdd, batchDelete );
			
			// This is the session's own event id, which can differ from the first event's id used
			// for speakers and session types when the payload holds several events.
			long eventId = session.getLong( "evento_id" );
			
			String speakerIdStr = session.getString( "ponente_id" );
			// Kept as trimmed text. fk_session_type is stored as a string, not parsed into a
			// number like the speaker id.
			String sessionTypeId = session.getString( "sesion_tipo_id" ).trim();
			long speakerId = 0;
			
			// sessions without a valid speaker keep speaker id 0
			try {
				// A non-numeric "ponente_id", such as the text "null" or a number with surrounding
				// spaces, leaves speakerId at 0. That matches the placeholder speaker row that
				// putSpeakerData inserts with id 0.
				speakerId = Long.parseLong( speakerIdStr );
			} catch ( NumberFormatException e ) {
				
			}
			
			String sessionDate = session.getString( "sesion_dia" );			
			String sessionName = session.getString( "sesion_nombre" );			
			String sessionDescription = session.getString( "sesion_desc" );
			
			String sessionTimeStart = session.getString( "sesion_hora_ini" );
			String sessionTimeEnd = session.getString( "sesion_hora_fin" );
			
			String sessionRoom = session.getString( "sesion_sala" );            
			int sessionActive = session.getInt( "sesion_inactivo" );            
			String sessionPDF = session.getString( "sesion_pdf" );
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.Session.CONTENT_URI );
			operationBuilder
									.withValue( "session_id", sessionId );
			// Only values longer than one character are turned into a document URL. A shorter
			// value leaves session_pdf out of this insert entirely.
			if (sessionPDF != null){
				if ( sessionPDF.length() > 1 ) {					
					sessionPDF = NetworkOperations.buildSessionDocumentURL( sessionPDF );
					
					operationBuilder.withValue( "session_pdf", sessionPDF.equals("null") ? "" : sessionPDF);
				}	
			}			
			// Every new session row starts with session_rate 0. The other text fields get the same
			// "null" to empty-string replacement as the event row.
			operationBuilder
									.withValue( "fk_event_id", eventId )
									.withValue( "fk_session_type", sessionTypeId.equals("null") ? "" : sessionTypeId )
									.withValue( "fk_speaker_id", speakerId )
									.withValue( "session_date", sessionDate.equals("null") ? "" : sessionDate )
									.withValue( "session_name", sessionName.equals("null") ? "" : sessionName )
									.withValue( "session_description", sessionDescription.equals("null") ? "" : sessionDescription )
									.withValue( "session_start", sessionTimeStart.equals("null") ? "" : sessionTimeStart )
									.withValue( "session_end", sessionTimeEnd.equals("null") ? "" : sessionTimeEnd )
									.withValue( "session_room", sessionRoom.equals("null") ? "" : sessionRoom )
									.withValue( "session_rate", 0 )
									.withValue( "session_active", sessionActive );
			batchAdd.add( operationBuilder.build() );			
		}
	}

	/**
	 * Queues a placeholder speaker with id 0 and empty fields, then one insert per "ponente"
	 * entry, all tied to the first event's id. The placeholder gives sessions whose speaker id
	 * fell back to 0 a matching row.
	 */
	private void putSpeakerData( JSONObject respuesta, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray speakerArray = respuesta.getJSONArray( "ponente" );
		int speakerLenght = speakerArray.length();
		
		long mEventId = getEventId(respuesta);
		ContentProviderOperation.Builder operationBuilder;
		
		operationBuilder = ContentProviderOperation.newInsert( EventtoContract.Speaker.CONTENT_URI );
		// put an empty speaker with id 0
		operationBuilder	
											.withValue( "speaker_id", 0 )
											.withValue( "fk_event_id", mEventId )
											.withValue( "speaker_name", "" )
											.withValue( "speaker_position", "" )
											.withValue( "speaker_company", "" )
											.withValue( "speaker_cv", "" )
											.withValue( "speaker_email", "" )
											.withValue( "speaker_twitter", "" )
											.withValue( "speaker_linkedin", "" )
											.withValue( "speaker_picture", "" )
											.withValue( "speaker_active", 0 );
		// The placeholder is queued once per load, ahead of the real speakers. If the payload
		// itself lists a speaker with id 0, a second row with id 0 is queued as well.
		batchAdd.add( operationBuilder.build() );
		
		for ( int i = 0; i < speakerLenght; i++ ) {
			JSONObject speaker = speakerArray.getJSONObject( i );
			
			long speakerId = speaker.getLong( "ponente_id" );            
			String speakerName = speaker.getString( "ponente_nombre" );			
			String speakerPosition = speaker.getString( "ponente_puesto" );			
			String speakerCompany = speaker.getString( "ponente_empresa" );			
			String speakerCV = speaker.getString( "ponente_curriculo" );			
			String speakerEmail = speaker.getString( "ponente_email" );			
			String speakerTwitter = speaker.getString( "ponente_twitter" );			
			String speakerLinkedin = speaker.getString( "ponente_linkedin" );			
			String speakerPictureBase = speaker.getString( "ponente_foto" );
			// The payload holds only a base name; the stored value is the URL built from it.
			String speakerPicture = NetworkOperations.buildSpeakerPictureURL( speakerPictureBase );
			int speakerActive = speaker.getInt( "ponente_inactivo" );
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.Speaker.CONTENT_URI );
			operationBuilder	
												.withValue( "speaker_id", speakerId )
												.withValue( "fk_event_id", mEventId )
												.withValue( "speaker_name", speakerName.equals("null") ? "" : speakerName )
												.withValue( "speaker_position", speakerPosition.equals("null") ? "" : speakerPosition )
												.withValue( "speaker_company", speakerCompany.equals("null") ? "" : speakerCompany )
												.withValue( "speaker_cv", speakerCV.equals("null") ? "" : speakerCV )
												.withValue( "speaker_email", speakerEmail.equals("null") ? "" : speakerEmail )
												.withValue( "speaker_twitter", speakerTwitter.equals("null") ? "" : speakerTwitter )
												.withValue( "speaker_linkedin", speakerLinkedin.equals("null") ? "" : speakerLinkedin )                    
												.withValue( "speaker_picture", speakerPicture.equals("null") ? "" : speakerPicture )
												.withValue( "speaker_active", speakerActive );
			batchAdd.add( operationBuilder.build() );							
		}		
	}
	
	/**
	 * Queues one Location insert per "cc" entry, each tied to the first event's id. The current
	 * weather and the forecast fetched for that entry's coordinates are attached to the row.
	 */
	private void putLocationData( JSONObject respuesta, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray locationArray = respuesta.getJSONArray( "cc" );
		int locationLenght = locationArray.length();
		long mEventId = getEventId(respuesta);
		
		for ( int i = 0; i < locationLenght; i++ ) {
			JSONObject location = locationArray.getJSONObject( i );
			
			long locationId = location.getLong( "cc_id" );
			// Name and address are trimmed before the "null" check, so a padded " null " is also
			// stored as empty.
			String locationName = location.getString( "cc_nombre" ).trim();
			String locationAddress = location.getString( "cc_direccion" ).trim();
			double locationLatitude = location.getDouble( "cc_gps_lat" );
			double locationLongitude = location.getDouble( "cc_gps_lng" );
			int locationActive = location.getInt( "cc_inactivo" );
			
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.Location.CONTENT_URI );
			operationBuilder
									.withValue( "location_id", locationId )
									.withValue( "fk_event_id", mEventId )
									.withValue( "location_name", locationName.equals("null") ? "" : locationName )
									.withValue( "location_address", locationAddress.equals("null") ? "" : locationAddress )
									.withValue( "location_latitude", locationLatitude )
									.withValue( "location_longitude", locationLongitude )
									.withValue( "location_active", locationActive );
			
			
			
			// A failed weather request is printed and skipped, and the location is still inserted,
			// only without the two weather columns. If the first request succeeds and the second
			// fails, neither value is set, because both withValue calls come after both requests.
			try {
				String currentWeatherJSON = NetworkOperations.getCurrentWeather( locationLatitude, locationLongitude );
				String forecastJSON = NetworkOperations.getWeatherForecast( locationLatitude, locationLongitude );
				operationBuilder.withValue( "location_weather_current", currentWeatherJSON);
				operationBuilder.withValue( "location_weather_forecast", forecastJSON);
			} catch ( IOException e ) {	
				e.printStackTrace();
			}
			batchAdd.add( operationBuilder.build() );						
		}		
	}
	
	/**
	 * Fetches the points of interest for one event and queues their deletes and inserts.
	 * IOException and JSONException end the method quietly, so the event load continues. With
	 * statuscode 1, the old rows are not deleted and no new ones are queued.
	 */
	private void retrievePointsInterestData( long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete ) {
		try {			
			String result = NetworkOperations.getPointsInterest( eventId );			
			JSONObject reader = new JSONObject( result );												
			JSONObject response = reader.getJSONObject( "response" );
			int statuscode = response.getInt( "statuscode" );
			String statusmessage = response.getString( "statusmessage" );
			
			if( statuscode == 1) {
				Utils.setErrorMessage( mContext, statusmessage );
			} else {
				// delete the old points of interest of this event
				deleteOldPointsData(  eventId, batchDelete );
				// The deletes are already queued at this point. A JSONException from the resultset
				// or from either array below keeps them in the batch, along with any inserts added
				// before the error.
				JSONObject resultset = response.getJSONObject( "resultset" );
				
				// parse objects and populate content provider
				putPointsInterestCategoryData( eventId, resultset, batchAdd );
				putPointsInterestData( resultset, batchAdd );								
				
			}
			
		} catch ( IOException e ) {
			e.printStackTrace();
		} catch ( JSONException e ) {
			e.printStackTrace();
		}	
	}
		
	
	/**
	 * Queues one PointInterestCategory insert per "tipo_poi" entry, plus an extra category with id
	 * 0 named by the tracks_all string before the first one. Example: three categories in the
	 * payload give four inserts. An empty array gives none, not even the id 0 row.
	 */
	private void putPointsInterestCategoryData( long eventId, JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray pointsInterestCategoryArray = resultset.getJSONArray( "tipo_poi" );
		
		int pointsInterestCategoryArrayLenght = pointsInterestCategoryArray.length();
		
		for ( int i = 0; i < pointsInterestCategoryArrayLenght; i++ ) {
			JSONObject pointInterestCategoryObject = pointsInterestCategoryArray.getJSONObject( i );
		
			long pointInterestCategoryId = pointInterestCategoryObject.getLong( "lugar_interes_tipo_id" );
			String pointInterestCategoryName = pointInterestCategoryObject.getString( "nombre" );
		
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.PointInterestCategory.CONTENT_URI );
			// create the "all" category on database
			if (i == 0){
						    // The id 0 row is added to the batch before the first real category,
						    // whose insert is only completed after this block.
						    ContentProviderOperation.Builder operationBuilderInternal;
							operationBuilderInternal = ContentProviderOperation.newInsert( EventtoContract.PointInterestCategory.CONTENT_URI );
							operationBuilderInternal.withValue( "evento_id", eventId );
							operationBuilderInternal.withValue( "lugar_interes_tipo_id", 0 );
							operationBuilderInternal.withValue( "nombre", this.mContext.getResources().getString( R.string.tracks_all ) );
							batchAdd.add( operationBuilderInternal.build());
			}
			
			operationBuilder.withValue( "evento_id", eventId );
			operationBuilder.withValue( "lugar_interes_tipo_id", pointInterestCategoryId );
			operationBuilder.withValue( "nombre", pointInterestCategoryName.equals("null") ? "" : pointInterestCategoryName );
		
			batchAdd.add( operationBuilder.build() );			
		}
	}	
	
	/**
	 * Queues one PointInterest insert per "poi" entry with the fields copied as received, applying
	 * the "null" replacement to name and address.
	 */
	private void putPointsInterestData( JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray pointsInterestArray = resultset.getJSONArray( "poi" );
		int pointsInterestArrayLenght = pointsInterestArray.length();
		
		for ( int i = 0; i < pointsInterestArrayLenght; i++ ) {
			JSONObject pointInterestObject = pointsInterestArray.getJSONObject( i );
			
			long pointInterestId = pointInterestObject.getLong( "lugar_interes_id" );
			long pointInterestTypeId = pointInterestObject.getLong( "lugar_interes_tipo_id" );
			// Each point keeps the event id carried in its own entry, while the categories and the
			// delete use the requested eventId.
			long pointInterestEventId = pointInterestObject.getLong( "evento_id" );
			String pointInterestName = pointInterestObject.getString( "nombre" );
			String pointInterestAddress = pointInterestObject.getString( "direccion" );
			double pointInterestLatitude = pointInterestObject.getDouble( "latitud" );
			double pointInterestLongitude = pointInterestObject.getDouble( "longitud" );
			int pointInterestStatus = pointInterestObject.getInt( "estatus" );
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.PointInterest.CONTENT_URI );
			
			operationBuilder.withValue( "lugar_interes_id", pointInterestId );
			operationBuilder.withValue( "lugar_interes_tipo_id", pointInterestTypeId );
			operationBuilder.withValue( "evento_id", pointInterestEventId );
			operationBuilder.withValue( "nombre", pointInterestName.equals("null") ? "" : pointInterestName );
			operationBuilder.withValue( "direccion", pointInterestAddress.equals("null") ? "" : pointInterestAddress );
			operationBuilder.withValue( "latitud", pointInterestLatitude );
			operationBuilder.withValue( "longitud", pointInterestLongitude );
			operationBuilder.withValue( "estatus", pointInterestStatus );
			
			batchAdd.add( operationBuilder.build() );									
		}	
	}
	
	/**
	 * Fetches the emergency numbers for one event, then queues a delete of the old ones followed
	 * by one EmergencyNumber insert per "contactos_emergencia" entry. Network and JSON errors are
	 * printed and swallowed, so the rest of the event load goes on.
	 */
	private void retrieveEmergencyData( long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete ) {
		try {			
			String result = NetworkOperations.getEmergencyNumbers( eventId );			
			JSONObject reader = new JSONObject( result );
						
			JSONObject response = reader.getJSONObject( "response" );
			int statuscode = response.getInt( "statuscode" );
			String statusmessage = response.getString( "statusmessage" );
			
			if( statuscode == 1) {
				Utils.setErrorMessage( mContext, statusmessage );
			} else {
				// delete the old emergency numbers of this event
				deleteOldEmergencyData( eventId, batchDelete );
				
				JSONObject resultset = response.getJSONObject( "resultset" );
				
				// If this array is missing, the delete queued just above stays in the batch while
				// no numbers are inserted.
				JSONArray emergencyNumbersArray = resultset.getJSONArray( "contactos_emergencia" );
				
				int emergencyNumbersLength = emergencyNumbersArray.length();
				
				for ( int i = 0; i < emergencyNumbersLength; i++ ) {
					JSONObject emergencyNumberObject = emergencyNumbersArray.getJSONObject( i );
					
					long emergencyNumberId = emergencyNumberObject.getLong( "contacto_emergencia_id" );
					// Stored as the entry gives it, while the delete above filters on the
					// requested eventId.
					long emergencyNumberEventId = emergencyNumberObject.getLong( "evento_id" );
					String emergencyNumberName = emergencyNumberObject.getString( "nombre" );
					String emergencyNumberDescription = emergencyNumberObject.getString( "descripcion" );
					String emergencyNumberPhone = emergencyNumberObject.getString( "telefono" );
					int emergencyNumberStatus = emergencyNumberObject.getInt( "estatus" );
					
					ContentProviderOperation.Builder operationBuilder;
					
					operationBuilder = ContentProviderOperation.newInsert( EventtoContract.EmergencyNumber.CONTENT_URI );
					
					operationBuilder.withValue( "contacto_emergencia_id", emergencyNumberId );
					operationBuilder.withValue( "evento_id", emergencyNumberEventId );
					operationBuilder.withValue( "nombre", emergencyNumberName.equals("null") ? "" : emergencyNumberName );
					operationBuilder.withValue( "descripcion", emergencyNumberDescription.equals("null") ? "" : emergencyNumberDescription );
					operationBuilder.withValue( "telefono", emergencyNumberPhone.equals("null") ? "" : emergencyNumberPhone );
                    operationBuilder.withValue( "estatus", emergencyNumberStatus );
					
					batchAdd.add( operationBuilder.build() );									
				}
			}
			
		} catch ( IOException e ) {
			e.printStackTrace();
		} catch ( JSONException e ) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Fetches one session's comments, then queues a delete of its old comments plus one
	 * SessionComment insert per "calificacion" entry. putSessionData calls it once for each
	 * session.
	 */
	private void retrieveCommentData( long sessionId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete ) {
		try {			
			String result = NetworkOperations.getCommentsData( sessionId );			
			JSONObject reader = new JSONObject( result );
						
			JSONObject response = reader.getJSONObject( "response" );
			int statuscode = response.getInt( "statuscode" );
			String statusmessage = response.getString( "statusmessage" );
			
			if( statuscode == 1) {
				Utils.setErrorMessage( mContext, statusmessage );
			} else {
				// delete the old comments of this session
				deleteOldCommentData( sessionId, batchDelete );
				
				JSONObject resultset = response.getJSONObject( "resultset" );
				
				// Unlike the other payloads, a missing comment array is allowed here. has() guards
				// it, so a session without comments only gets its old comments deleted.
				if ( resultset.has( "calificacion" ) ) {
					JSONArray commentsArray = resultset.getJSONArray( "calificacion" );
					
					int commentsLength = commentsArray.length();
					
					for ( int i = 0; i < commentsLength; i++ ) {
						JSONObject commentObject = commentsArray.getJSONObject( i );
						
						long commentId = commentObject.getLong( "sesion_comentario_id" );
						String commentDescription = commentObject.getString( "comentario" );
						String commentName = commentObject.getString( "nombre" );
						String commentLastName = commentObject.getString( "apellidos" );
						String commentEmail = commentObject.getString( "correo" );
						String commentDateCreation = commentObject.getString( "fecha_creacion" );
						
						ContentProviderOperation.Builder operationBuilder;
						
						operationBuilder = ContentProviderOperation.newInsert( EventtoContract.SessionComment.CONTENT_URI );
						
						operationBuilder.withValue( "comment_id", commentId );
						// The row is keyed to the requested session, not to any id inside the
						// comment entry.
						operationBuilder.withValue( "fk_session_id", sessionId );
						operationBuilder.withValue( "comment_description", commentDescription.equals("null") ? "" : commentDescription );
						operationBuilder.withValue( "comment_name", commentName.equals("null") ? "" : commentName );
						operationBuilder.withValue( "comment_last_name", commentLastName.equals("null") ? "" : commentLastName );
						operationBuilder.withValue( "comment_email", commentEmail.equals("null") ? "" : commentEmail );
						operationBuilder.withValue( "comment_date", commentDateCreation.equals("null") ? "" : commentDateCreation );
						
						batchAdd.add( operationBuilder.build() );									
					}
				}
			}
			
		} catch ( IOException e ) {
			e.printStackTrace();
		} catch ( JSONException e ) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Fetches the visit data for one event, queues deletes across the visit tables, and then fills
	 * them from eight arrays of the resultset. The eight put* calls share one try block, so a
	 * JSONException in one skips all later ones while keeping everything queued so far.
	 */
	private void retrieveVisitData( long eventId, ArrayList<ContentProviderOperation> batchAdd, ArrayList<ContentProviderOperation> batchDelete ) {
		try {			
			String result = NetworkOperations.getVisitData( eventId );			
			JSONObject reader = new JSONObject( result );
						
			JSONObject response = reader.getJSONObject( "response" );
			int statuscode = response.getInt( "statuscode" );
			String statusmessage = response.getString( "statusmessage" );
			
			if( statuscode == 1) {
				Utils.setErrorMessage( mContext, statusmessage );
			} else {
				// delete the old visit data of this event before adding the new ones
				deleteOldVisitData( eventId, batchDelete );
				
				// Read after the deletes are queued, so a payload without "resultset" still clears
				// the old visit rows.
				JSONObject resultset = response.getJSONObject( "resultset" );
				
				// parse objects and populate content provider
				putClientVisitData( eventId, resultset, batchAdd );
				putVisitGroupData( eventId, resultset, batchAdd );
				putVisitMergerData( eventId, resultset, batchAdd );            
				putCustomerDevelopmentData( eventId, resultset, batchAdd );
				putCustomerDevelopmentImagesData( eventId, resultset, batchAdd );
				putCustomerInfoData( eventId, resultset, batchAdd );
				putSuccessImageData( eventId, resultset, batchAdd );
				putVisitCheckData( eventId, resultset, batchAdd );
			}

		} catch ( IOException e ) {
			e.printStackTrace();
		} catch ( JSONException e ) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Queues one ClientVisit insert per "clientes" entry and starts a Picasso prefetch of that
	 * entry's image. All fields are read before addImageAndQueue, so a missing key ends the loop
	 * before that entry's image is counted.
	 */
	private void putClientVisitData( long eventId, JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray clientVisitArray = resultset.getJSONArray( "clientes" );
		
		int clientVisitArrayLenght = clientVisitArray.length();
		
		for ( int i = 0; i < clientVisitArrayLenght; i++ ) {
			JSONObject clientVisitObject = clientVisitArray.getJSONObject( i );
			
			long clientVisitId = clientVisitObject.getLong( "cliente_visita_id" );
			String clientVisitName = clientVisitObject.getString( "nombre" );
			String clientVisitDescription = clientVisitObject.getString( "descripcion" );
			String clientVisitAddress = clientVisitObject.getString( "direccion" );
			double clientVisitLatitude = clientVisitObject.getDouble( "latitud" );
			double clientVisitLongitude = clientVisitObject.getDouble( "longitud" );
			String clientVisitImageUUID = clientVisitObject.getString( "uuid_imagen" );
			String clientVisitImageName = clientVisitObject.getString( "imagen" );
			int clientVisitStatus = clientVisitObject.getInt( "estatus" );
			
			// add images to queue
			addImageAndQueue( clientVisitImageUUID, clientVisitImageName );
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.ClientVisit.CONTENT_URI );
			
			operationBuilder.withValue( "evento_id", eventId );
			operationBuilder.withValue( "client_visit_id", clientVisitId );
			operationBuilder.withValue( "client_visit_name", clientVisitName.equals("null") ? "" : clientVisitName );
			operationBuilder.withValue( "client_visit_description", clientVisitDescription.equals("null") ? "" : clientVisitDescription );
			operationBuilder.withValue( "client_visit_address", clientVisitAddress.equals("null") ? "" : clientVisitAddress );
			operationBuilder.withValue( "client_visit_latitude", clientVisitLatitude );
			operationBuilder.withValue( "client_visit_longitude", clientVisitLongitude );
			operationBuilder.withValue( "client_visit_image_uuid", clientVisitImageUUID.equals("null") ? "" : clientVisitImageUUID);
			operationBuilder.withValue( "client_visit_image", clientVisitImageName.equals("null") ? "" : clientVisitImageName);
			// This flag and client_visit_visit_info_sent_status both start at 0 for every row
			// written by a load.
			operationBuilder.withValue( "client_visit_image_created", 0 );
			operationBuilder.withValue( "client_visit_status", clientVisitStatus );
			operationBuilder.withValue( "client_visit_visit_info_sent_status", 0 );
			
			batchAdd.add( operationBuilder.build() );									
		}
	}
	
	/**
	 * Queues one VisitGroup insert per "grupo_visitas" entry, each tied to the requested event.
	 */
	private void putVisitGroupData( long eventId, JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray visitGroupArray = resultset.getJSONArray( "grupo_visitas" );
		
		int visitGroupArrayLength = visitGroupArray.length();
		
		for ( int i = 0; i < visitGroupArrayLength; i++ ) {
			JSONObject groupObject = visitGroupArray.getJSONObject( i );
			
			long groupId = groupObject.getLong( "grupo_visita_id" );
			String groupName = groupObject.getString( "nombre" );
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.VisitGroup.CONTENT_URI );
			
			operationBuilder.withValue( "evento_id", eventId );
			operationBuilder.withValue( "group_id", groupId );
			operationBuilder.withValue( "group_name", groupName.equals("null") ? "" : groupName );
			
			batchAdd.add( operationBuilder.build() );									
		}
	}	
	
	/**
	 * Queues one VisitMerger insert per "visitas" entry. Each row links a client visit id to a
	 * group id with an "orden" value, all stored as received.
	 */
	private void putVisitMergerData( long eventId, JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray visitMergerArray = resultset.getJSONArray( "visitas" );
		
		int visitMegerArrayLenght = visitMergerArray.length();
		
		for ( int i = 0; i < visitMegerArrayLenght; i++ ) {
			JSONObject visitMergerObject = visitMergerArray.getJSONObject( i );
			
			long visitId = visitMergerObject.getLong( "cliente_visita_id" );
			long groupID = visitMergerObject.getLong( "grupo_visita_id" );
			long mergeOrder = visitMergerObject.getLong( "orden" );
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.VisitMerger.CONTENT_URI );
			
			operationBuilder.withValue( "evento_id", eventId );
			operationBuilder.withValue( "fk_client_visit_id", visitId );
			operationBuilder.withValue( "fk_group_id", groupID );
			operationBuilder.withValue( "orden", mergeOrder );
			
			batchAdd.add( operationBuilder.build() );									
		}
	}
	
	/**
	 * Queues one CustomerDevelopment insert per "features" entry. The name and description are
	 * stored as read, with no "null" replacement.
	 */
	private void putCustomerDevelopmentData( long eventId, JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray featuresArray = resultset.getJSONArray( "features" );
		
		int featuresArrayLenght = featuresArray.length();
		
		for ( int i = 0; i < featuresArrayLenght; i++ ) {
			JSONObject featureObject = featuresArray.getJSONObject( i );
			
			long visitFeatureId = featureObject.getLong( "cliente_visita_feature_id" );
			long visitId = featureObject.getLong( "cliente_visita_id" );
			String visitFeatureName = featureObject.getString( "nombre" );
			String visitFeatureDescription = featureObject.getString( "descripcion" );
			long visitFeatureOrder = featureObject.getLong( "orden" );
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.CustomerDevelopment.CONTENT_URI );
			
			// This table carries the event in fk_evento_id, the column deleteOldVisitData filters
			// on for it.
			operationBuilder.withValue( "fk_evento_id", eventId );
			operationBuilder.withValue( "customer_development_id", visitFeatureId );
			operationBuilder.withValue( "fk_client_visit_id", visitId );
			operationBuilder.withValue( "customer_development_name", visitFeatureName );
			operationBuilder.withValue( "customer_development_description", visitFeatureDescription );
			operationBuilder.withValue( "customer_development_order", visitFeatureOrder );
			
			batchAdd.add( operationBuilder.build() );									
		}
	}
	
	/**
	 * Queues one CustomerDevelopmentImages insert per "features_img" entry and prefetches each
	 * image by its uuid and file name. Each row starts with its created flag at 0.
	 */
	private void putCustomerDevelopmentImagesData( long eventId, JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray featureImagesArray = resultset.getJSONArray( "features_img" );
		
		int featureImagesArrayLenght = featureImagesArray.length();
		
		for ( int i = 0; i < featureImagesArrayLenght; i++ ) {
			JSONObject featureImageObject = featureImagesArray.getJSONObject( i );
			
			long visitFeatureId = featureImageObject.getLong( "cliente_visita_feature_id" );
			long visitFeatureImageId = featureImageObject.getLong( "cliente_visita_feature_imagen_id" );
			String visitFeatureImageUUID = featureImageObject.getString( "uuid" );
			String visitFeatureImageName = featureImageObject.getString( "archivo" );
			
			addImageAndQueue( visitFeatureImageUUID, visitFeatureImageName );
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.CustomerDevelopmentImages.CONTENT_URI );
			
			operationBuilder.withValue( "fk_customer_development_id", visitFeatureId );
			operationBuilder.withValue( "customer_development_image_id", visitFeatureImageId );
			operationBuilder.withValue( "customer_development_image_uudi", visitFeatureImageUUID );
			operationBuilder.withValue( "customer_development_image_name", visitFeatureImageName );
			operationBuilder.withValue( "customer_development_image_created", 0 );
			operationBuilder.withValue( "fk_evento_id", eventId );
			
			batchAdd.add( operationBuilder.build() );									
		}
	}
	
	/**
	 * Same pattern for "clientes_imagenes": one CustomerInfo row per entry plus one prefetch, with
	 * the created flag at 0.
	 */
	private void putCustomerInfoData( long eventId, JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray customerInfoArray = resultset.getJSONArray( "clientes_imagenes" );
		
		int customerInfoArrayLenght = customerInfoArray.length();
		
		for ( int i = 0; i < customerInfoArrayLenght; i++ ) {
			JSONObject customerInfoObject = customerInfoArray.getJSONObject( i );
			
			long visitId = customerInfoObject.getLong( "cliente_visita_id" );
			long customerInfoImageId = customerInfoObject.getLong( "cliente_visita_imagen_id" );
			String customerInfoImageUUID = customerInfoObject.getString( "uuid" );
			String customerInfoImageName = customerInfoObject.getString( "archivo" );
			
			addImageAndQueue( customerInfoImageUUID, customerInfoImageName );
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.CustomerInfo.CONTENT_URI );
			
			operationBuilder.withValue( "fk_client_visit_id", visitId );
			operationBuilder.withValue( "customer_info_image_id", customerInfoImageId );
			operationBuilder.withValue( "customer_info_image_uudi", customerInfoImageUUID );
			operationBuilder.withValue( "customer_info_image_name", customerInfoImageName );
			operationBuilder.withValue( "customer_info_image_created", 0 );
			operationBuilder.withValue( "evento_id", eventId );
			
			batchAdd.add( operationBuilder.build() );									
		}
	}
	
	/**
	 * Same pattern for "clientes_exito_imagenes": one SuccessImage row per entry plus one
	 * prefetch, with the created flag at 0.
	 */
	private void putSuccessImageData( long eventId, JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray successImageArray = resultset.getJSONArray( "clientes_exito_imagenes" );
		
		int successImageArrayLenght = successImageArray.length();
		
		for ( int i = 0; i < successImageArrayLenght; i++ ) {
			JSONObject successImageObject = successImageArray.getJSONObject( i );
			
			long visitId = successImageObject.getLong( "cliente_visita_id" );
			long successImageId = successImageObject.getLong( "cliente_visita_exito_imagen_id" );
			String successImageUUID = successImageObject.getString( "uuid" );
			String successImageName = successImageObject.getString( "archivo" );
			
			addImageAndQueue( successImageUUID, successImageName );
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.SuccessImage.CONTENT_URI );
			
			operationBuilder.withValue( "fk_client_visit_id", visitId );
			operationBuilder.withValue( "success_image_id", successImageId );
			operationBuilder.withValue( "success_image_uudi", successImageUUID );
			operationBuilder.withValue( "success_image_name", successImageName );
			operationBuilder.withValue( "success_image_created", 0 );
			operationBuilder.withValue( "evento_id", eventId );
			
			batchAdd.add( operationBuilder.build() );									
		}
	}
	
	/**
	 * Queues one VisitCheck insert per "cliente_checks" entry. These entries carry no image, so
	 * nothing is prefetched.
	 */
	private void putVisitCheckData( long eventId, JSONObject resultset, ArrayList<ContentProviderOperation> batchAdd ) throws JSONException {
		JSONArray visitCheckArray = resultset.getJSONArray( "cliente_checks" );
		
		int visitCheckArrayLenght = visitCheckArray.length();
		
		for ( int i = 0; i < visitCheckArrayLenght; i++ ) {
			JSONObject visitCheckObject = visitCheckArray.getJSONObject( i );
			
			long visitId = visitCheckObject.getLong( "cliente_visita_id" );
			long visitCheckId = visitCheckObject.getLong( "cliente_visita_exito_id" );
			String visitCheckName = visitCheckObject.getString( "nombre" );
			long visitCheckOrder = visitCheckObject.getLong( "orden" );
			
			ContentProviderOperation.Builder operationBuilder;
			
			operationBuilder = ContentProviderOperation.newInsert( EventtoContract.VisitCheck.CONTENT_URI );
			
			operationBuilder.withValue( "fk_client_visit_id", visitId );
			operationBuilder.withValue( "check_id", visitCheckId );
			operationBuilder.withValue( "check_name", visitCheckName );
			operationBuilder.withValue( "check_order", visitCheckOrder );
			operationBuilder.withValue( "evento_id", eventId );
			
			batchAdd.add( operationBuilder.build() );									
		}
	}
/**
 * Returns whether the event code already exists in the database and sets an error message if it does.
 * 
 * @param  mEventCode the event code to look up
 * @return	true if the event code exists
 */	
	private boolean eventCodeExist( String mEventCode ) {
		// Starts true and is cleared only when the query yields no cursor or no rows, so a null
		// cursor counts as not existing.
		boolean exists = true;		
		// Only the number of matching rows is used; these columns are never read from the cursor.
		final String COLS[] = { 
				
				"event._id",
				"event_code"									
		};
		
		ContentResolver mContentResolver =  mContext.getContentResolver();
		// Matches the code as putEventData stores it (URL-encoded), against the event_code column.
		Cursor events = mContentResolver.query( EventtoContract.Event.CONTENT_URI, COLS, "event_code = ?", new String[] { parseEvent( mEventCode ) }, null );
		 if(events == null || events.getCount() <= 0){
			 exists = false;
		 } 
		 // The cursor is needed only for its count, so it is closed right away. The null check
		 // keeps this step from throwing when no cursor came back.
		 if ( events != null ) {
			 events.close();
		 }
		 if ( exists ) {
			 Utils.setErrorMessage( mContext, mContext.getString( R.string.event_already_exist ) );
		 }
		return exists;
	}
	
	/**
	 * Returns the code in URL-encoded form, which is the form both stored in event_code and used
	 * to look it up. Example: "my event" becomes "my+event", and "a&b" becomes "a%26b".
	 */
	private String parseEvent(String mEventCode){
		String encodedCode = "";
		
		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch is not
			// expected to run.
			encodedCode = URLEncoder.encode( mEventCode, "UTF-8" );
		} catch ( UnsupportedEncodingException e ) {
			e.printStackTrace();
			encodedCode = encodedCode.replace( " ", "%20" );
		}
		
		return encodedCode;
		
	}
	
	/**
	 * Counts one more outstanding image and asks Picasso to download it into its cache without
	 * displaying it. This loader is passed as the callback, so completion arrives in onSuccess or
	 * onError.
	 */
	private void addImageAndQueue ( String imageUUID, String imageName ) {
		// The fetches end on the main thread, so the count is changed under the class lock.
		synchronized ( AddEventDataLoader.class ) {
			// The count goes up before fetch is called, so the matching decrement cannot run
			// before this increment.
			totalImages++;
		}
        String visitImageURL = NetworkOperations.buildVisitImageURL( imageUUID, imageName );
        Picasso.with( mContext ).load(visitImageURL).fetch( this ) ;
	}
	
	/**
	 * Picasso calls this once for each fetch that succeeded, and through onError for each that
	 * failed. The broadcast and the downloaded flag fire only when the count comes back to exactly
	 * zero.
	 */
	@Override
	public void onSuccess() {
		// The decrement and the zero test happen under one lock, so two callbacks cannot both see
		// zero. Example: with three queued images, the third callback takes the count from 1 to 0
		// and alone sends the broadcast.
		boolean imagesDownloaded;
		synchronized ( AddEventDataLoader.class ) {
			imagesDownloaded = --totalImages == 0;
		}
		
		// notify once all queued images have been downloaded
		if ( imagesDownloaded ) {
			// The action and the extra share the name "finished_downloading_images". Receivers
			// must register for that action with LocalBroadcastManager, which delivers only inside
			// this app's process.
			Intent i = new Intent( "finished_downloading_images" );
			i.putExtra( "finished_downloading_images", true );
			LocalBroadcastManager.getInstance( mContext ).sendBroadcast( i );
			// Besides the one-time broadcast, a flag with the same meaning is recorded through
			// Utils.
			Utils.setImagesDownloaded( mContext, true );
		}
	}

	@Override 
	public void onError() {
		Log.e( "PICASSO", "ERROR:" );
		// A failed image still counts as done, so the count can come back to zero.
		onSuccess();
	}
	
	/**
	 * Queues deletes for the event row and for its session types, locations, sessions, speakers
	 * and users, the tables that putEventData and the later helpers refill. Session comments are
	 * not among them; retrieveCommentData deletes those per session.
	 */
	private void deleteOldData( int mEventId, ArrayList<ContentProviderOperation> batchDelete ) {
		if ( mEventId != -1 ) {
			// Example: id 42 gives selections such as "event_id = 42" and "fk_event_id = 42". The
			// id is concatenated into the text and no selection arguments are passed.
			String EQUALS_EVENT_ID = " = " + mEventId;
			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.Event.CONTENT_URI )
							.withSelection( "event_id" + EQUALS_EVENT_ID, null ).build() );
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.SessionType.CONTENT_URI )
							.withSelection( "fk_event_id" + EQUALS_EVENT_ID, null ).build() );
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.Location.CONTENT_URI )
							.withSelection( "fk_event_id" + EQUALS_EVENT_ID, null ).build() );
						batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.Session.CONTENT_URI )
							.withSelection( "fk_event_id" + EQUALS_EVENT_ID, null ).build() );
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.Speaker.CONTENT_URI )
							.withSelection( "fk_event_id" + EQUALS_EVENT_ID, null ).build() );  
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.User.CONTENT_URI )
							.withSelection( "fk_event_id" + EQUALS_EVENT_ID, null ).build() );  			
		} else { 
			// The value -1 is treated as a sentinel: the same six deletes are queued with an empty
			// selection instead of an id filter.
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.Event.CONTENT_URI )
							.withSelection( "", null ).build() );
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.SessionType.CONTENT_URI )
							.withSelection( "", null ).build() );
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.Location.CONTENT_URI )
							.withSelection( "", null ).build() );
						batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.Session.CONTENT_URI )
							.withSelection( "", null ).build() );
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.Speaker.CONTENT_URI )
							.withSelection( "", null ).build() ); 
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.User.CONTENT_URI )
							.withSelection( "", null ).build() ); 			
		}
	}
	
	/**
	 * Called separately by putUserRegister, putSessionTypeData, putSpeakerData and
	 * putLocationData, each time reading the "evento" array again. A missing array throws
	 * JSONException to the caller.
	 */
	private long getEventId( JSONObject resultset ) throws JSONException {
		
		// id of the first event in the result set, 0 if there is none
		long idEvent = 0;
		JSONArray eventArray = resultset.getJSONArray( "evento" );
		int eventLenght = eventArray.length();
		if ( eventLenght > 0 ) {
			JSONObject event = eventArray.getJSONObject( 0 );
			idEvent = event.getLong( "evento_id" );
		}
		
		return idEvent;
	}

	
	
	/**
	 * Follows the same -1 rule as deleteOldData, for the EmergencyNumber table filtered on
	 * evento_id.
	 */
	private void deleteOldEmergencyData( long mEventId, ArrayList<ContentProviderOperation> batchDelete ) {
		if ( mEventId != -1 ) {
			String EQUALS_EVENT_ID = " = " + mEventId;
			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.EmergencyNumber.CONTENT_URI )
							.withSelection( "evento_id" + EQUALS_EVENT_ID, null ).build() );			
		} else { 
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.EmergencyNumber.CONTENT_URI )
					.withSelection( "", null ).build() );
		}
	}
	
	/**
	 * Clears both the categories and the points for the event, so the id 0 category inserted for
	 * this event is removed along with the rest. Follows the same -1 rule as deleteOldData.
	 */
	private void deleteOldPointsData( long mEventId, ArrayList<ContentProviderOperation> batchDelete ) {
		if ( mEventId != -1 ) {
			String EQUALS_EVENT_ID = " = " + mEventId;
			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.PointInterestCategory.CONTENT_URI )
							.withSelection( "evento_id" + EQUALS_EVENT_ID, null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.PointInterest.CONTENT_URI )
							.withSelection( "evento_id" + EQUALS_EVENT_ID, null ).build() );			
		} else { 
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.PointInterestCategory.CONTENT_URI )
					.withSelection( "", null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.PointInterest.CONTENT_URI )
					.withSelection( "", null ).build() );			
		}
	}

	/**
	 * Keys on fk_session_id, the column that retrieveCommentData fills, and follows the same -1
	 * rule.
	 */
	private void deleteOldCommentData( long mSessionId, ArrayList<ContentProviderOperation> batchDelete ) {
		if ( mSessionId != -1 ) {
			String EQUALS_SESSION_ID = " = " + mSessionId;
			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.SessionComment.CONTENT_URI )
							.withSelection( "fk_session_id" + EQUALS_SESSION_ID, null ).build() );			
		} else { 
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.SessionComment.CONTENT_URI )
					.withSelection( "", null ).build() );
		}
	}
	
	/**
	 * Covers seven visit tables. CustomerDevelopment filters on fk_evento_id and the others on
	 * evento_id, matching the columns the put* helpers write. The -1 branch lists the same seven
	 * tables in another order, which has no effect because all deletes run before any insert.
	 */
	private void deleteOldVisitData( long mEventId, ArrayList<ContentProviderOperation> batchDelete ) {
		if ( mEventId != -1 ) {
			String EQUALS_EVENT_ID = " = " + mEventId;
			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.ClientVisit.CONTENT_URI )
							.withSelection( "evento_id" + EQUALS_EVENT_ID, null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.VisitGroup.CONTENT_URI )
							.withSelection( "evento_id" + EQUALS_EVENT_ID, null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.CustomerDevelopment.CONTENT_URI )
							.withSelection( "fk_evento_id" + EQUALS_EVENT_ID, null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.CustomerInfo.CONTENT_URI )
							.withSelection( "evento_id" + EQUALS_EVENT_ID, null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.SuccessImage.CONTENT_URI )
							.withSelection( "evento_id" + EQUALS_EVENT_ID, null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.VisitCheck.CONTENT_URI )
							.withSelection( "evento_id" + EQUALS_EVENT_ID, null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.VisitMerger.CONTENT_URI )
							.withSelection( "evento_id" + EQUALS_EVENT_ID, null ).build() );			
		} else { 
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.ClientVisit.CONTENT_URI )
					.withSelection( "", null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.CustomerDevelopment.CONTENT_URI )
					.withSelection( "", null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.CustomerInfo.CONTENT_URI )
					.withSelection( "", null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.SuccessImage.CONTENT_URI )
					.withSelection( "", null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.VisitCheck.CONTENT_URI )
					.withSelection( "", null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.VisitGroup.CONTENT_URI )
					.withSelection( "", null ).build() );			
			batchDelete.add( ContentProviderOperation.newDelete( EventtoContract.VisitMerger.CONTENT_URI )
					.withSelection( "", null ).build() );			
		}
	}	
	

}
