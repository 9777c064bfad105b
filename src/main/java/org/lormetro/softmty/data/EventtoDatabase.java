/*
 * Defines the on-device SQLite schema for the app's event data, and creates or rebuilds it through
 * Android's SQLiteOpenHelper callbacks. Each table has a public name constant and a private CREATE
 * statement. onCreate runs all 34 CREATE statements inside one transaction, and onUpgrade drops
 * all 34 tables and then calls onCreate again. The helper picks which callback runs by comparing
 * DB_VERSION with the version stored in the database file. The TABLE_ constants are public, so
 * code elsewhere can refer to the same names.
 */
package org.lormetro.softmty.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Only onCreate and onUpgrade are overridden. Opening the file, choosing the callback and handling
 * a version lower than the stored one are left to SQLiteOpenHelper, including its default
 * onDowngrade.
 */
public class EventtoDatabase extends SQLiteOpenHelper {
	/**
	 * The file is created in the app's private database directory. Renaming it makes the helper
	 * start a new, empty database instead of upgrading the old file.
	 */
	public static final String DATABASE_NAME = "softmty.db";
	/**
	 * Compared with the version stored in the file. Raising it, for example from 6 to 7, makes
	 * existing installs run onUpgrade, which discards every row. A change to any CREATE string
	 * below reaches existing installs only through such a bump, because onCreate runs only when
	 * the file does not exist yet.
	 */
	private static final int DB_VERSION = 6;
	
	/**
	 * Each table name must appear in three places: a CREATE string, an execSQL call in onCreate
	 * and a DROP in onUpgrade. A table left out of onUpgrade would survive the drop, and the
	 * CREATE that follows would then fail because the table already exists.
	 */
	public static final String TABLE_USER =  "user";
	public static final String TABLE_EVENT = "event";
	public static final String TABLE_LOCATION = "location";
	public static final String TABLE_SESSION = "session";
	public static final String TABLE_SPEAKER = "speaker";
	public static final String TABLE_QUESTION = "question";
	public static final String TABLE_ANSWER = "answer";
	public static final String TABLE_DOCUMENT = "document";
	public static final String TABLE_SPONSOR = "sponsor";
	public static final String TABLE_SPONSOR_CATEGORY = "sponsor_category";
	public static final String TABLE_SESSION_TYPE = "session_type";
	public static final String TABLE_FLIGHT = "flight";
	public static final String TABLE_HOTEL = "hotel";
	public static final String TABLE_TRANSPORTATION = "transportation";
	public static final String TABLE_NOTIFICATION = "notification";
	public static final String TABLE_POINTS_INTEREST = "points_interest";
	public static final String TABLE_POINTS_INTEREST_CATEGORY = "points_interest_category";
	public static final String TABLE_EMERGENCY_NUMBERS = "emergency_numbers";
	public static final String TABLE_CLIENT_VISIT = "client_visits";
	public static final String TABLE_VISIT_GROUP = "visit_group";
	public static final String TABLE_VISIT_MERGER = "visit_merger";
	public static final String TABLE_CUSTOMER_DEVELOPMENT = "customer_developments";
	public static final String TABLE_CUSTOMER_DEVELOPMENT_IMAGES = "customer_development_images";
	public static final String TABLE_CUSTOMER_INFO = "customer_info";
	public static final String TABLE_SUCCESS_IMAGES = "success_images";
	public static final String TABLE_VISIT_CHECKS = "visit_checks";
	public static final String TABLE_SESSION_COMMENTS = "comments";
	public static final String TABLE_PENDING_VISIT_CHECK = "pending_visit_check";
	public static final String TABLE_PENDING_VISIT_IMAGE = "pending_visit_image";
	public static final String TABLE_PENDING_SESSION_COMMENT = "pending_session_comment";
	public static final String TABLE_PENDING_SESSION_RATE = "pending_session_rate";
	public static final String TABLE_PENDING_USER_VISIT = "pending_visit";
	public static final String TABLE_PENDING_SESSION_POLL = "pending_poll";
	public static final String TABLE_PENDING_SESSION_QUESTION = "pending_question";
	
	/**
	 * Every table uses BaseColumns._ID (the column _id) as a local autoincrement key, and
	 * Android's CursorAdapter needs a column of that name. Its own id column, such as id_user, is
	 * not declared unique, so the same id_user can appear in several rows.
	 */
	private static final String CREATE_TABLE_USERS = "create table "
			+ TABLE_USER + " (" +
			BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_event_id numeric not null, " +
			"id_user integer not null, " + 
			"user_name text, " + 
			"user_last_name text, " + 
			"user_email text, " + 
			"user_company text, " +
			"user_phone text, " +
			"user_phone_prefix text, " +
			"user_country numeric, " +
			"user_position text);";
	
	
	/**
	 * Every column except _id is NOT NULL, so an insert must supply all of them, including
	 * event_active and images_downloaded. A missing value makes the insert fail with a constraint
	 * error.
	 */
	private static final String CREATE_TABLE_EVENTS = "create table " 
			+ TABLE_EVENT + " ("
			+ BaseColumns._ID + " integer primary key autoincrement, " 
			+ "event_id integer not null, " +
			"event_code text not null, " +
			"event_name text not null, " +
			"event_start_date text not null, " +
			"event_end_date text not null, " +
			"event_description text not null, " +
			"event_image_url text not null, " +
			"event_imagen_thumb text not null, " +
			"location_id numeric not null, " +
			"event_active numeric not null, " +
			"images_downloaded numeric not null); ";
	
	/**
	 * The two weather columns are the only nullable ones, so a location row can be inserted
	 * without them.
	 */
	private static final String CREATE_TABLE_LOCATION = "create table " 
			+ TABLE_LOCATION + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " 
			+ "fk_event_id numeric not null, " +
			"location_id integer not null, " +
			"location_name text not null, " +
			"location_address text not null, " +
			"location_latitude numeric not null, " +
			"location_longitude numeric not null, " +
			"location_weather_current text, " +
			"location_weather_forecast text, " +
			"location_active numeric not null);";
	
	/**
	 * session_date, session_start and session_end are text, so ORDER BY on them compares strings.
	 * That gives chronological order only when every value uses the same fixed-width format.
	 * session_rate is NOT NULL, so each new row needs an explicit rate, such as 0.
	 */
	private static final String CREATE_TABLE_SESSIONS = "create table " 
			+ TABLE_SESSION + " (" +
			BaseColumns._ID + " integer primary key autoincrement, " +
			"session_id integer not null, " +
			"fk_event_id numeric not null, " +
			"fk_session_type numeric not null, " +
			"fk_speaker_id numeric not null, " +
			"session_date text not null, " +
			"session_name text not null, " +
			"session_description text, " +
			"session_start text not null, " +
			"session_end text not null, " +
			"session_room text not null, " +
			"session_pdf text, " +
			"session_notes text, " +
			"session_rate numeric not null, " +
			"session_active numeric not null); ";
	
	private static final String CREATE_TABLE_SPEAKERS = "create table " 
			+ TABLE_SPEAKER + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_event_id numeric not null, " +
			"speaker_id integer not null, " +
			"speaker_name text not null, " +
			"speaker_position text, " +
			"speaker_company text, " +
			"speaker_cv text, " +
			"speaker_email text, " +
			"speaker_twitter text, " +
			"speaker_linkedin text, " +
			"speaker_picture text, " +
			"speaker_active numeric not null); ";
	
	/**
	 * question_session_id and, in answer, answer_question_id link rows by value only. Nothing
	 * stops duplicate question_id or answer_id values.
	 */
	private static final String CREATE_TABLE_QUESTIONS = "create table " 
			+ TABLE_QUESTION + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_event_id numeric not null, " +
			"question_session_id integer not null, " +
			"question_id integer not null, " +
			"question_description text); ";
	
	/**
	 * fk_event_id is declared before _id here, unlike every other table, so column positions
	 * differ. Code that reads this table's columns by index rather than by name must allow for it.
	 */
	private static final String CREATE_TABLE_ANSWERS = "create table " 
			+ TABLE_ANSWER + " (" 			
			+ "fk_event_id numeric not null, " +
			BaseColumns._ID + " integer primary key autoincrement, " +
			"answer_question_id integer not null, " +
			"answer_id integer not null, " +
			"answer_description text); ";
	
	/**
	 * desc is also an SQL keyword. Writing it quoted, as "desc", in hand-written queries keeps it
	 * from being read as the sort keyword.
	 */
	private static final String CREATE_TABLE_DOCUMENTS = "create table " 
			+ TABLE_DOCUMENT + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"id_arc integer not null, " +
			"fk_event_id numeric not null, " +
			"nombre integer not null, " +
			"desc text not null, " +
			"archivo text not null); ";
	
	/**
	 * fk_categoria ties a sponsor to a sponsor_category row by value. The social and url columns
	 * are nullable, while imagen, desc and activo are required.
	 */
	private static final String CREATE_TABLE_SPONSORS = "create table " 
			+ TABLE_SPONSOR + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"pat_id integer not null, " +
			"fk_event_id numeric not null, " +
			"nombre text not null, " +
			"desc text not null, " +
			"imagen text not null, " +
			"activo numeric not null," +
			"facebook text," +
			"twitter text," +
			"email text," +
			"url text," +
			"fk_categoria numeric not null); ";
	
	/**
	 * orden is an integer column, so sorting categories on it gives numeric rather than text
	 * order. categoria is not declared unique.
	 */
	private static final String CREATE_TABLE_SPONSORS_CATEGORY = "create table " 
			+ TABLE_SPONSOR_CATEGORY + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_event_id numeric not null, " +
			"categoria integer not null, " +
			"orden integer not null, " +
			"nombre text not null); ";
	
	/**
	 * sessiontype_id is the value that session.fk_session_type is compared against. No constraint
	 * enforces the link.
	 */
	private static final String CREATE_TABLE_SESSION_TYPES = "create table " 
			+ TABLE_SESSION_TYPE + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_event_id numeric not null, " +
			"sessiontype_id integer not null, " +
			"sessiontype_name text not null, " +
			"sessiontype_active numeric not null); ";
	
	/**
	 * In flight, hotel and transportation, fk_event_id is declared text rather than numeric, so
	 * values get text affinity: an id inserted as 12 is stored as the text '12'. flight_date is
	 * numeric while the from and to times are text.
	 */
	private static final String CREATE_TABLE_FLIGHTS= "create table " 
			+ TABLE_FLIGHT + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_event_id text not null, " +
			"flight_code text not null, " +
			"flight_date numeric not null, " +
			"flight_airline text not null, " +
			"flight_number text not null, " +
			"flight_from text not null, " +
			"flight_from_time text not null, " +
			"flight_to text not null, " +
			"flight_to_time text not null," +
			"is_return numeric not null); ";
	
	/**
	 * Check-in and check-out dates are numeric and required. confirmation_number and observations
	 * may be NULL.
	 */
	private static final String CREATE_TABLE_HOTELS = "create table " 
			+ TABLE_HOTEL + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_event_id text not null, " +
			"hotel_name text not null, " +
			"hotel_address text not null, " +
			"hotel_phone text not null, " +
			"check_in_date numeric not null, " +
			"check_out_date numeric not null, " +
			"confirmation_number text, " +
			"observations text); ";

	/**
	 * Each row pairs a numeric date with a separate text time, so sorting by date alone does not
	 * order trips on the same day.
	 */
	private static final String CREATE_TABLE_TRANSPORTATION = "create table " 
			+ TABLE_TRANSPORTATION + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_event_id text not null, " +
			"transportation_date numeric not null, " +
			"transportation_time text not null, " +
			"transportation_from text not null, " +
			"transportation_to text not null, " +
			"observations text);";
	
	/**
	 * notification_time_ago and notification_read are nullable. A row inserted without a read flag
	 * reads back as NULL rather than 0, and Cursor.isNull tells the two cases apart.
	 */
	private static final String CREATE_TABLE_NOTIFICATIONS = "create table " 
			+ TABLE_NOTIFICATION + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_event_id numeric not null, " +
			"notification_id integer not null, " +
			"notification_message text not null, " +
			"notification_description text, " +
			"notification_time_ago numeric, " +
			"notification_read numeric); ";
	
	/**
	 * The event link here is named evento_id instead of fk_event_id, as in several tables below.
	 * Queries that filter by event must use the column name each table declares.
	 */
	private static final String CREATE_TABLE_POINTS_INTEREST = "create table " 
			+ TABLE_POINTS_INTEREST + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"lugar_interes_id numeric not null, " +
			"lugar_interes_tipo_id integer not null, " +
			"evento_id numeric not null, " +
			"nombre text not null, " +
			"direccion text, " +
			"latitud numeric not null, " +
			"longitud numeric not null, " +
			"estatus numeric not null); ";
	
	/**
	 * lugar_interes_tipo_id is the value shared with points_interest rows of that category.
	 */
	private static final String CREATE_TABLE_POINTS_INTEREST_CATEGORIES = "create table " 
			+ TABLE_POINTS_INTEREST_CATEGORY + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"evento_id numeric not null, " +
			"lugar_interes_tipo_id numeric not null, " +
			"nombre text not null); ";
	
	/**
	 * evento_id is integer here and numeric elsewhere. Both affinities store whole numbers as
	 * integers, so equality checks against it behave the same.
	 */
	private static final String CREATE_TABLE_EMERGENCY_NUMBERS = "create table " 
			+ TABLE_EMERGENCY_NUMBERS + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"contacto_emergencia_id numeric not null, " +
			"evento_id integer not null, " +
			"nombre text not null, " +
			"descripcion text, " +
			"telefono text not null, " +
			"estatus numeric not null); ";
	
	/**
	 * Coordinates, both image columns, the status and client_visit_visit_info_sent_status are all
	 * NOT NULL, so every insert must set each of them.
	 */
	private static final String CREATE_TABLE_CLIENT_VISIT = "create table " 
			+ TABLE_CLIENT_VISIT + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"evento_id numeric not null, " +
			"client_visit_id numeric not null, " +
			"client_visit_name text, " +
			"client_visit_description text, " +
			"client_visit_address text, " +
			"client_visit_latitude numeric not null, " +
			"client_visit_longitude numeric not null, " +
			"client_visit_image_uuid text not null, " +
			"client_visit_image text not null, " +
			"client_visit_image_created numeric not null, " +
			"client_visit_status numeric not null, " + 
			"client_visit_visit_info_sent_status numeric not null); ";
	
	/**
	 * Rows hang off a client visit through fk_client_visit_id and off the event through
	 * fk_evento_id, a third spelling of the event column.
	 */
	private static final String CREATE_TABLE_CUSTOMER_DEVELOPMENT = "create table " 
			+ TABLE_CUSTOMER_DEVELOPMENT + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_evento_id numeric not null, " +
			"customer_development_id numeric not null, " +
			"fk_client_visit_id numeric not null, " +
			"customer_development_name text, " +
			"customer_development_description text, " +
			"customer_development_order numeric not null);";
	
	/**
	 * Image rows link to customer_developments through fk_customer_development_id. The column name
	 * ends in uudi and must be written exactly so in queries.
	 */
	private static final String CREATE_TABLE_CUSTOMER_DEVELOPMENT_IMAGES = "create table " 
			+ TABLE_CUSTOMER_DEVELOPMENT_IMAGES + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_customer_development_id numeric not null, " +
			"customer_development_image_id numeric not null, " +
			"customer_development_image_uudi text not null, " +
			"customer_development_image_name text not null, " +
			"customer_development_image_created numeric not null, " +
			"fk_evento_id numeric not null);";
	
	/**
	 * Like success_images below, each row ties one image to a client visit through
	 * fk_client_visit_id, with its uudi, name and creation value all required.
	 */
	private static final String CREATE_TABLE_CUSTOMER_INFO = "create table " 
			+ TABLE_CUSTOMER_INFO + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"evento_id numeric not null, " +
			"customer_info_image_id numeric not null, " +
			"fk_client_visit_id numeric not null, " +
			"customer_info_image_uudi text not null, " +
			"customer_info_image_name text not null, " +
			"customer_info_image_created numeric not null); ";
	
	private static final String CREATE_TABLE_SUCCESS_IMAGES = "create table " 
			+ TABLE_SUCCESS_IMAGES + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"evento_id numeric not null, " +
			"success_image_id numeric not null, " +
			"fk_client_visit_id numeric not null, " +
			"success_image_uudi text not null, " +
			"success_image_name text not null, " +
			"success_image_created numeric not null); ";
	
	/**
	 * check_order is numeric, so sorting a visit's checks on it gives numeric order.
	 */
	private static final String CREATE_TABLE_VISIT_CHECKS = "create table " 
			+ TABLE_VISIT_CHECKS + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"evento_id numeric not null, " +
			"check_id numeric not null, " +
			"fk_client_visit_id numeric not null, " +
			"check_name text not null, " +
			"check_order numeric not null); ";
	
	/**
	 * There is no event column here, so a session's comments are reached only through
	 * fk_session_id. Clearing one event's comments therefore has to go through the session table.
	 */
	private static final String CREATE_TABLE_COMMENTS = "create table " 
			+ TABLE_SESSION_COMMENTS + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_session_id numeric not null, " +
			"comment_id numeric not null, " +
			"comment_description text not null, " +
			"comment_name text, " +
			"comment_last_name text, " +
			"comment_email text, " +
			"comment_date text); ";
	
	/**
	 * group_id is the value that visit_merger.fk_group_id matches.
	 */
	private static final String CREATE_TABLE_VISIT_GROUPS = "create table " 
			+ TABLE_VISIT_GROUP + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"evento_id numeric not null, " +
			"group_id numeric not null, " +
			"group_name text not null); ";
	
	/**
	 * Each row places one client visit in one visit group at position orden. Nothing prevents the
	 * same visit being listed twice in a group.
	 */
	private static final String CREATE_TABLE_VISIT_MERGER = "create table " 
			+ TABLE_VISIT_MERGER + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"evento_id numeric not null, " +
			"fk_group_id numeric not null, " +
			"fk_client_visit_id numeric not null, " +
			"orden numeric not null); ";
	
	/**
	 * This table, like several pending_ tables below, has no event column, so its rows are not
	 * split by event. Each row is identified only by its local _id.
	 */
	private static final String CREATE_TABLE_PENDING_VISIT_CHECK = "create table " 
			+ TABLE_PENDING_VISIT_CHECK + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"client_visit_success_ids text not null, " +
			"client_visit_poll_id numeric not null); ";
	
	/**
	 * client_image_comment is the only optional column, so an image row can be stored without a
	 * comment.
	 */
	private static final String CREATE_TABLE_PENDING_VISIT_IMAGE = "create table " 
			+ TABLE_PENDING_VISIT_IMAGE + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"client_visit_image_file_uri text not null, " +
			"client_image_comment text, " +
			"fk_client_visit_id numeric not null); ";
	
	/**
	 * All three columns are required, so a comment row cannot be stored without user_email.
	 */
	private static final String CREATE_TABLE_PENDING_SESSION_COMMENT = "create table " 
			+ TABLE_PENDING_SESSION_COMMENT + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"session_comment text not null, " +
			"user_email text not null, " +
			"session_id numeric not null); ";
	
	/**
	 * session_rate and id_user_event are both required for each stored rating.
	 */
	private static final String CREATE_TABLE_PENDING_SESSION_RATE = "create table " 
			+ TABLE_PENDING_SESSION_RATE + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"session_id numeric not null, " +
			"session_rate numeric not null, " +
			"id_user_event numeric not null); ";
	
	/**
	 * The event is recorded in visit_event_id, the fourth spelling of the event column in this
	 * schema.
	 */
	private static final String CREATE_TABLE_PENDING_USER_VISIT = "create table " 
			+ TABLE_PENDING_USER_VISIT + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"visit_event_id numeric not null, " +
			"visit_client_id numeric not null, " +
			"visit_client_user_id numeric not null, " +
			"visit_client_comment text not null, " +
			"visit_client_rate numeric not null); ";
	
	/**
	 * poll_answer is text, and it is the only value kept alongside the session link.
	 */
	private static final String CREATE_TABLE_PENDING_SESSION_POLL = "create table " 
			+ TABLE_PENDING_SESSION_POLL + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"fk_session_id numeric not null, " +
			"poll_answer text not null); ";
	
	/**
	 * question_user_id is required, so each stored question carries its user id.
	 */
	private static final String CREATE_TABLE_PENDING_SESSION_QUESTION = "create table " 
			+ TABLE_PENDING_SESSION_QUESTION + " (" 
			+ BaseColumns._ID + " integer primary key autoincrement, " +
			"question_session_id numeric not null, " +
			"question_user_id numeric not null, " +
			"question_content text not null); ";
	
	/**
	 * Passes a null CursorFactory, so queries return the framework's default cursors. Building the
	 * helper does not open the file; that happens on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	public EventtoDatabase(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Running every CREATE in one transaction means a failure part-way through commits none of
		// them.
		db.beginTransaction();
		try {
			// Turns off the temporary indexes SQLite would otherwise build for lookups on
			// unindexed columns such as the fk_ ones. The setting belongs to the connection, not
			// the file, so it holds only for the connection used in this call.
			db.execSQL("PRAGMA automatic_index=off;");
			// The order of creation does not matter, because no table declares a foreign key.
			db.execSQL(CREATE_TABLE_USERS);
			db.execSQL(CREATE_TABLE_EVENTS);
			db.execSQL(CREATE_TABLE_LOCATION);
			db.execSQL(CREATE_TABLE_SESSIONS);
			db.execSQL(CREATE_TABLE_SPEAKERS);
			db.execSQL(CREATE_TABLE_QUESTIONS);
			db.execSQL(CREATE_TABLE_ANSWERS);
			db.execSQL(CREATE_TABLE_DOCUMENTS);
			db.execSQL(CREATE_TABLE_SPONSORS);
			db.execSQL(CREATE_TABLE_SPONSORS_CATEGORY);
			db.execSQL(CREATE_TABLE_SESSION_TYPES);
			db.execSQL(CREATE_TABLE_FLIGHTS);
			db.execSQL(CREATE_TABLE_HOTELS);
			db.execSQL(CREATE_TABLE_TRANSPORTATION);
			db.execSQL(CREATE_TABLE_NOTIFICATIONS);
			db.execSQL(CREATE_TABLE_POINTS_INTEREST);
			db.execSQL(CREATE_TABLE_POINTS_INTEREST_CATEGORIES);
			db.execSQL(CREATE_TABLE_EMERGENCY_NUMBERS);
			db.execSQL(CREATE_TABLE_CLIENT_VISIT);
			db.execSQL(CREATE_TABLE_CUSTOMER_DEVELOPMENT);
			db.execSQL(CREATE_TABLE_CUSTOMER_DEVELOPMENT_IMAGES);
			db.execSQL(CREATE_TABLE_CUSTOMER_INFO);
			db.execSQL(CREATE_TABLE_SUCCESS_IMAGES);
			db.execSQL(CREATE_TABLE_VISIT_CHECKS);
			db.execSQL(CREATE_TABLE_COMMENTS);
			db.execSQL(CREATE_TABLE_VISIT_GROUPS);
			db.execSQL(CREATE_TABLE_VISIT_MERGER);
			db.execSQL(CREATE_TABLE_PENDING_VISIT_CHECK);
			db.execSQL(CREATE_TABLE_PENDING_VISIT_IMAGE);
			db.execSQL(CREATE_TABLE_PENDING_SESSION_COMMENT);
			db.execSQL(CREATE_TABLE_PENDING_SESSION_RATE);
			db.execSQL(CREATE_TABLE_PENDING_USER_VISIT);
			db.execSQL(CREATE_TABLE_PENDING_SESSION_POLL);
			db.execSQL(CREATE_TABLE_PENDING_SESSION_QUESTION);
			
			// Reached only if every statement succeeded. Without this call, endTransaction rolls
			// back everything created above.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// A failed CREATE is printed and not rethrown, so onCreate returns normally while its
			// transaction is rolled back.
			e.printStackTrace();
		}
		finally{
			// Runs on both success and failure, ending the transaction this method began.
			db.endTransaction();
		}		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table whatever oldVersion and newVersion are, so an upgrade from any earlier
		// version discards all stored rows, including those in the pending_ tables. IF EXISTS
		// keeps a DROP from failing when an older schema lacked that table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPEAKER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANSWER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCUMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPONSOR);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPONSOR_CATEGORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION_TYPE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLIGHT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOTEL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSPORTATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POINTS_INTEREST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POINTS_INTEREST_CATEGORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMERGENCY_NUMBERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENT_VISIT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VISIT_GROUP);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VISIT_MERGER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMER_DEVELOPMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMER_DEVELOPMENT_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMER_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUCCESS_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VISIT_CHECKS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION_COMMENTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_VISIT_CHECK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_VISIT_IMAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_SESSION_COMMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_SESSION_RATE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_USER_VISIT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_SESSION_POLL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_SESSION_QUESTION);
		// Rebuilds every table from the current CREATE strings, so after an upgrade the file has
		// the same empty schema as a fresh install.
		this.onCreate(db);
	}
}
