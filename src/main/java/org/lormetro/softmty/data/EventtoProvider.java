/*
 * Exposes the app's SQLite tables to ContentResolver clients under one authority by turning each
 * content URI into a table, join and WHERE clause. The static block registers path patterns in
 * URI_MATCHER with integer codes; getType, insert, query, delete and update match the incoming URI
 * and switch on that code, and an unhandled code makes the last four throw
 * IllegalArgumentException and getType return null. mEventtoDatabase, created in onCreate,
 * supplies the database to every data method, so onCreate must run first. Writes notify observers
 * of the URI, query attaches its URI to the cursor it returns, and applyBatch runs many operations
 * in one transaction.
 */
package org.lormetro.softmty.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

public class EventtoProvider extends ContentProvider {

    /**
     * Database helper built in onCreate and closed in onLowMemory. No SQLiteDatabase is kept in a
     * field, so insert, query, delete, update and applyBatch each ask the helper for one at the
     * start of every call.
     */
    private EventtoDatabase mEventtoDatabase;

    /**
     * Authority under which every pattern in the static block is registered; a URI with any other
     * authority gets UriMatcher.NO_MATCH from URI_MATCHER and so lands in the default branch of
     * each switch.
     */
    public static final String CONTENT_AUTHORITY = "org.lormetro.softmty.data.EventtoProvider";

    /**
     * EQUALS is spliced between a column name and an id or flag to build WHERE clauses by string
     * concatenation, giving text such as "event_id = 5". INVALID_URI_MESSAGE prefixes the text of
     * the IllegalArgumentException thrown for unmatched URIs.
     */
    private static final String EQUALS = " = ", INVALID_URI_MESSAGE = "Invalid Uri: ";

    /**
     * The framework instantiates providers through this public no-argument constructor, so it does
     * no work; setup happens in onCreate.
     */
    public EventtoProvider() {
    }

    /**
     * Match codes returned by URI_MATCHER. They only need to be distinct from each other and from
     * UriMatcher.NO_MATCH, and two equal values used as cases of one switch would not compile. The
     * numbering does not reliably tell the URI shape: event uses 100 for the collection and 110
     * for one row, but user, notification and sponsor category put the collection code above the
     * single-row code, for example 910 for user against 900 for user/#.
     */
    public static final int
            CODE_ALL_EVENTS = 100,
            CODE_SINGLE_EVENT = 110,
            CODE_ALL_LOCATION = 200,
            CODE_SINGLE_LOCATION = 210,
            CODE_ALL_SESSION = 300,
            CODE_SINGLE_SESSION = 310,
            CODE_ALL_SPEAKER = 400,
            CODE_SINGLE_SPEAKER = 410,
            CODE_ALL_QUESTION = 500,
            CODE_SINGLE_QUESTION = 510,
            CODE_ALL_ANSWER = 600,
            CODE_ALL_ANSWER_FILTERED = 610,
            CODE_ALL_DOCUMENTS = 700,
            CODE_ALL_DOCUMENTS_FILTERED = 710,
            CODE_ALL_SPONSORS = 3000,
            CODE_ALL_SPONSORS_FILTERED = 3010,
            CODE_SINGLE_SESSION_TYPE = 810,
            CODE_ALL_SESSION_TYPE = 800,
            CODE_ALL_FLIGHTS = 3100,
            CODE_ALL_FLIGHT_FILTERED = 3110,
            CODE_ALL_HOTELS = 3200,
            CODE_ALL_HOTEL_FILTERED = 3210,
            CODE_ALL_TRANSPORTATIONS = 3300,
            CODE_ALL_TRANSPORTATION_FILTERED = 3310,
            CODE_ALL_USER = 910,
            CODE_SINGLE_USER = 900,
            CODE_ALL_NOTIFICATION = 1010,
            CODE_SINGLE_NOTIFICATION = 1000,
            CODE_SINGLE_SPONSOR_CATEGORY = 3400,
            CODE_ALL_SPONSOR_CATEGORY = 3410,
            CODE_SINGLE_POINT_INTEREST_CATEGORY = 1210,
            CODE_ALL_POINT_INTEREST_CATEGORY = 1200,
            CODE_SINGLE_POINT_INTEREST = 1110,
            CODE_ALL_POINT_INTEREST = 1100,
            CODE_SINGLE_EMERGENCY_NUMBER = 1310,
            CODE_ALL_EMERGENCY_NUMBERS = 1300,
            CODE_SINGLE_CLIENT_VISIT = 1410,
            CODE_ALL_CLIENT_VISIT = 1400,
            CODE_SINGLE_VISIT_GROUP = 1510,
            CODE_ALL_VISIT_GROUP = 1500,
            CODE_SINGLE_VISIT_MERGER = 1610,
            CODE_ALL_VISIT_MERGER = 1600,
            CODE_SINGLE_CUSTOMER_DEVELOPMENT = 1710,
            CODE_ALL_CUSTOMER_DEVELOPMENT = 1700,
            CODE_SINGLE_CUSTOMER_DEVELOPMENT_IMAGES = 1810,
            CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES = 1800,
            CODE_SINGLE_CUSTOMER_INFO = 1910,
            CODE_ALL_CUSTOMER_INFO = 1900,
            CODE_SINGLE_SUCCESS_IMAGE = 2010,
            CODE_ALL_SUCCESS_IMAGE = 2000,
            CODE_SINGLE_VISIT_CHECKS = 2110,
            CODE_ALL_VISIT_CHECKS = 2100,
            CODE_SINGLE_SESSION_COMMENT = 2210,
            CODE_ALL_SESSION_COMMENTS = 2200,
            CODE_SINGLE_PENDING_SESSION_RATE = 2610,
            CODE_ALL_PENDING_SESSION_RATE = 2600,
            CODE_SINGLE_PENDING_SESSION_COMMENTS = 2710,
            CODE_ALL_PENDING_SESSION_COMMENTS = 2700,
            CODE_SINGLE_PENDING_SESSION_QUESTION = 2910,
            CODE_ALL_PENDING_SESSION_QUESTION = 2900,
            CODE_SINGLE_PENDING_SESSION_POLL = 2810,
            CODE_ALL_PENDING_SESSION_POLL = 2800,
            CODE_SINGLE_PENDING_VISIT_USER = 2310,
            CODE_ALL_PENDING_VISIT_USER = 2300,
            CODE_SINGLE_PENDING_VISIT_CHECKS = 2510,
            CODE_ALL_PENDING_VISIT_CHECKS = 2500,
            CODE_SINGLE_PENDING_VISIT_IMAGES = 2410,
            CODE_ALL_PENDING_VISIT_IMAGES = 2400;

    /**
     * Static and filled once by the static initializer, so it is shared by all instances. The
     * NO_MATCH root code makes match return -1 for any URI outside the registered patterns.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        final String authority = CONTENT_AUTHORITY;

        // A "#" segment matches only digits while "*" matches any text, so event/12 gives
        // CODE_SINGLE_EVENT but event/abc matches nothing and falls to each method's default
        // branch.
        URI_MATCHER.addURI(authority, "event", CODE_ALL_EVENTS);
        URI_MATCHER.addURI(authority, "event/#", CODE_SINGLE_EVENT);
        URI_MATCHER.addURI(authority, "location", CODE_ALL_LOCATION);
        URI_MATCHER.addURI(authority, "location/#", CODE_SINGLE_LOCATION);
        URI_MATCHER.addURI(authority, "session", CODE_ALL_SESSION);
        URI_MATCHER.addURI(authority, "session/#", CODE_SINGLE_SESSION);
        URI_MATCHER.addURI(authority, "speaker", CODE_ALL_SPEAKER);
        URI_MATCHER.addURI(authority, "speaker/#", CODE_SINGLE_SPEAKER);
        URI_MATCHER.addURI(authority, "question", CODE_ALL_QUESTION);
        URI_MATCHER.addURI(authority, "question/#", CODE_SINGLE_QUESTION);
        URI_MATCHER.addURI(authority, "answer", CODE_ALL_ANSWER);
        // answer/#, document/# and sponsor/# get FILTERED codes rather than single-row codes.
        // query reads the number as a parent question or event id, while delete and update compare
        // it with answer_id, id_arc and pat_id.
        URI_MATCHER.addURI(authority, "answer/#", CODE_ALL_ANSWER_FILTERED);
        URI_MATCHER.addURI(authority, "document", CODE_ALL_DOCUMENTS);
        URI_MATCHER.addURI(authority, "document/#", CODE_ALL_DOCUMENTS_FILTERED);
        URI_MATCHER.addURI(authority, "sponsor", CODE_ALL_SPONSORS);
        URI_MATCHER.addURI(authority, "sponsor/#", CODE_ALL_SPONSORS_FILTERED);
        URI_MATCHER.addURI(authority, "session_type", CODE_ALL_SESSION_TYPE);
        URI_MATCHER.addURI(authority, "session_type/#", CODE_SINGLE_SESSION_TYPE);
        URI_MATCHER.addURI(authority, "flight", CODE_ALL_FLIGHTS);
        // flight, hotel and transportation use "*" so the last segment can be free text containing
        // letters, which "#" would reject; query turns that text into a LIKE search.
        URI_MATCHER.addURI(authority, "flight/*", CODE_ALL_FLIGHT_FILTERED);
        URI_MATCHER.addURI(authority, "hotel", CODE_ALL_HOTELS);
        URI_MATCHER.addURI(authority, "hotel/*", CODE_ALL_HOTEL_FILTERED);
        URI_MATCHER.addURI(authority, "transportation", CODE_ALL_TRANSPORTATIONS);
        URI_MATCHER.addURI(authority, "transportation/*", CODE_ALL_TRANSPORTATION_FILTERED);
        URI_MATCHER.addURI(authority, "user", CODE_ALL_USER);
        URI_MATCHER.addURI(authority, "user/#", CODE_SINGLE_USER);
        URI_MATCHER.addURI(authority, "notification", CODE_ALL_NOTIFICATION);
        URI_MATCHER.addURI(authority, "notification/#", CODE_SINGLE_NOTIFICATION);
        URI_MATCHER.addURI(authority, "sponsor_category", CODE_ALL_SPONSOR_CATEGORY);
        URI_MATCHER.addURI(authority, "sponsor_category/#", CODE_SINGLE_SPONSOR_CATEGORY);
        URI_MATCHER.addURI(authority, "point_interest_category", CODE_ALL_POINT_INTEREST_CATEGORY);
        URI_MATCHER.addURI(authority, "point_interest_category/#", CODE_SINGLE_POINT_INTEREST_CATEGORY);
        URI_MATCHER.addURI(authority, "point_interest", CODE_ALL_POINT_INTEREST);
        URI_MATCHER.addURI(authority, "point_interest/#", CODE_SINGLE_POINT_INTEREST);
        URI_MATCHER.addURI(authority, "emergency_number", CODE_ALL_EMERGENCY_NUMBERS);
        URI_MATCHER.addURI(authority, "emergency_number/#", CODE_SINGLE_EMERGENCY_NUMBER);
        URI_MATCHER.addURI(authority, "client_visit", CODE_ALL_CLIENT_VISIT);
        URI_MATCHER.addURI(authority, "client_visit/#", CODE_SINGLE_CLIENT_VISIT);
        URI_MATCHER.addURI(authority, "visit_group", CODE_ALL_VISIT_GROUP);
        URI_MATCHER.addURI(authority, "visit_group/#", CODE_SINGLE_VISIT_GROUP);
        URI_MATCHER.addURI(authority, "visit_merger", CODE_ALL_VISIT_MERGER);
        URI_MATCHER.addURI(authority, "visit_merger/#", CODE_SINGLE_VISIT_MERGER);
        URI_MATCHER.addURI(authority, "customer_development", CODE_ALL_CUSTOMER_DEVELOPMENT);
        URI_MATCHER.addURI(authority, "customer_development/#", CODE_SINGLE_CUSTOMER_DEVELOPMENT);
        URI_MATCHER.addURI(authority, "customer_development_images", CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES);
        URI_MATCHER.addURI(authority, "customer_development_images/#", CODE_SINGLE_CUSTOMER_DEVELOPMENT_IMAGES);
        URI_MATCHER.addURI(authority, "customer_info", CODE_ALL_CUSTOMER_INFO);
        URI_MATCHER.addURI(authority, "customer_info/#", CODE_SINGLE_CUSTOMER_INFO);
        URI_MATCHER.addURI(authority, "success_image", CODE_ALL_SUCCESS_IMAGE);
        URI_MATCHER.addURI(authority, "success_image/#", CODE_SINGLE_SUCCESS_IMAGE);
        URI_MATCHER.addURI(authority, "visit_check", CODE_ALL_VISIT_CHECKS);
        URI_MATCHER.addURI(authority, "visit_check/#", CODE_SINGLE_VISIT_CHECKS);
        // Paths and table names differ in places: comment reads the comments table, and each
        // upload_* path registered next reads a pending_* table, as the switches below show.
        URI_MATCHER.addURI(authority, "comment", CODE_ALL_SESSION_COMMENTS);
        URI_MATCHER.addURI(authority, "comment/#", CODE_SINGLE_SESSION_COMMENT);
        // The single-row upload_* codes are handled only by delete, which removes one row by _id;
        // insert and query accept only the collection forms, and update none.
        URI_MATCHER.addURI(authority, "upload_session_rate", CODE_ALL_PENDING_SESSION_RATE);
        URI_MATCHER.addURI(authority, "upload_session_rate/#", CODE_SINGLE_PENDING_SESSION_RATE);
        URI_MATCHER.addURI(authority, "upload_session_comment", CODE_ALL_PENDING_SESSION_COMMENTS);
        URI_MATCHER.addURI(authority, "upload_session_comment/#", CODE_SINGLE_PENDING_SESSION_COMMENTS);
        URI_MATCHER.addURI(authority, "upload_session_question", CODE_ALL_PENDING_SESSION_QUESTION);
        URI_MATCHER.addURI(authority, "upload_session_question/#", CODE_SINGLE_PENDING_SESSION_QUESTION);
        URI_MATCHER.addURI(authority, "upload_poll", CODE_ALL_PENDING_SESSION_POLL);
        URI_MATCHER.addURI(authority, "upload_poll/#", CODE_SINGLE_PENDING_SESSION_POLL);
        URI_MATCHER.addURI(authority, "upload_user_visit", CODE_ALL_PENDING_VISIT_USER);
        URI_MATCHER.addURI(authority, "upload_user_visit/#", CODE_SINGLE_PENDING_VISIT_USER);
        URI_MATCHER.addURI(authority, "upload_visit_check", CODE_ALL_PENDING_VISIT_CHECKS);
        URI_MATCHER.addURI(authority, "upload_visit_check/#", CODE_SINGLE_PENDING_VISIT_CHECKS);
        URI_MATCHER.addURI(authority, "upload_visit_image", CODE_ALL_PENDING_VISIT_IMAGES);
        URI_MATCHER.addURI(authority, "upload_visit_image/#", CODE_SINGLE_PENDING_VISIT_IMAGES);
    }

    /**
     * Only builds the helper from the provider's context and reports success. No database is
     * requested here, so the first insert, query, delete, update or applyBatch call is where a
     * database is first asked for.
     */
    @Override
    public boolean onCreate() {
        mEventtoDatabase = new EventtoDatabase(getContext());
        return true;
    }

    /**
     * Calls through to the superclass first, then closes the helper. The field is not cleared, so
     * later calls keep using the same helper and ask it for a database again.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mEventtoDatabase.close();
    }

    /**
     * Maps a match code to a MIME type string: the vnd.android.cursor.dir/ prefix for codes that
     * can return several rows and vnd.android.cursor.item/ for single-row codes, with the path
     * name as the subtype. Codes without a case, including CODE_SINGLE_SESSION and the single-row
     * upload_* codes, reach default and yield null.
     */
    @Override
    public String getType(Uri uri) {
        final int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case CODE_ALL_EVENTS:
                return "vnd.android.cursor.dir/event";
            case CODE_SINGLE_EVENT:
                return "vnd.android.cursor.item/event";
            case CODE_ALL_LOCATION:
                return "vnd.android.cursor.dir/location";
            case CODE_SINGLE_LOCATION:
                return "vnd.android.cursor.item/location";
            case CODE_ALL_SESSION:
                return "vnd.android.cursor.dir/session";
            case CODE_ALL_SPEAKER:
                return "vnd.android.cursor.dir/speaker";
            case CODE_SINGLE_SPEAKER:
                return "vnd.android.cursor.item/speaker";
            case CODE_ALL_QUESTION:
                return "vnd.android.cursor.dir/question";
            case CODE_SINGLE_QUESTION:
                return "vnd.android.cursor.item/question";
            // Filtered answer, document, sponsor, flight, hotel and transportation URIs report the
            // dir type because their query returns every matching row, not one.
            case CODE_ALL_ANSWER_FILTERED:
            case CODE_ALL_ANSWER:
                return "vnd.android.cursor.dir/answer";
            case CODE_ALL_DOCUMENTS_FILTERED:
            case CODE_ALL_DOCUMENTS:
                return "vnd.android.cursor.dir/document";
            case CODE_ALL_SPONSORS_FILTERED:
            case CODE_ALL_SPONSORS:
                return "vnd.android.cursor.dir/sponsor";
            case CODE_SINGLE_SESSION_TYPE:
                return "vnd.android.cursor.item/session_type";
            case CODE_ALL_SESSION_TYPE:
                return "vnd.android.cursor.dir/session_type";
            case CODE_ALL_FLIGHTS:
            case CODE_ALL_FLIGHT_FILTERED:
                return "vnd.android.cursor.dir/flight";
            case CODE_ALL_HOTELS:
            case CODE_ALL_HOTEL_FILTERED:
                return "vnd.android.cursor.dir/hotel";
            case CODE_ALL_TRANSPORTATIONS:
            case CODE_ALL_TRANSPORTATION_FILTERED:
                return "vnd.android.cursor.dir/transportation";
            case CODE_SINGLE_USER:
                return "vnd.android.cursor.item/user";
            case CODE_ALL_USER:
                return "vnd.android.cursor.dir/user";
            case CODE_SINGLE_NOTIFICATION:
                return "vnd.android.cursor.item/notification";
            case CODE_ALL_NOTIFICATION:
                return "vnd.android.cursor.dir/notification";
            case CODE_SINGLE_SPONSOR_CATEGORY:
                return "vnd.android.cursor.item/sponsor_category";
            case CODE_ALL_SPONSOR_CATEGORY:
                return "vnd.android.cursor.dir/sponsor_category";
            case CODE_SINGLE_POINT_INTEREST_CATEGORY:
                return "vnd.android.cursor.item/point_interest_category";
            case CODE_ALL_POINT_INTEREST_CATEGORY:
                return "vnd.android.cursor.dir/point_interest_category";
            case CODE_SINGLE_POINT_INTEREST:
                return "vnd.android.cursor.item/point_interest";
            case CODE_ALL_POINT_INTEREST:
                return "vnd.android.cursor.dir/point_interest";
            case CODE_SINGLE_EMERGENCY_NUMBER:
                return "vnd.android.cursor.item/emergency_number";
            case CODE_ALL_EMERGENCY_NUMBERS:
                return "vnd.android.cursor.dir/emergency_number";
            case CODE_ALL_CLIENT_VISIT:
                return "vnd.android.cursor.dir/client_visit";
            case CODE_SINGLE_CLIENT_VISIT:
                return "vnd.android.cursor.item/client_visit";
            case CODE_ALL_VISIT_GROUP:
                return "vnd.android.cursor.dir/visit_group";
            case CODE_SINGLE_VISIT_GROUP:
                return "vnd.android.cursor.item/visit_group";
            case CODE_ALL_VISIT_MERGER:
                return "vnd.android.cursor.dir/visit_merger";
            case CODE_SINGLE_VISIT_MERGER:
                return "vnd.android.cursor.item/visit_merger";
            case CODE_ALL_CUSTOMER_DEVELOPMENT:
                return "vnd.android.cursor.dir/customer_development";
            case CODE_SINGLE_CUSTOMER_DEVELOPMENT:
                return "vnd.android.cursor.item/customer_development";
            case CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES:
                return "vnd.android.cursor.dir/customer_development_images";
            case CODE_SINGLE_CUSTOMER_DEVELOPMENT_IMAGES:
                return "vnd.android.cursor.item/customer_development_images";
            case CODE_ALL_CUSTOMER_INFO:
                return "vnd.android.cursor.dir/customer_info";
            case CODE_SINGLE_CUSTOMER_INFO:
                return "vnd.android.cursor.item/customer_info";
            case CODE_ALL_SUCCESS_IMAGE:
                return "vnd.android.cursor.dir/success_image";
            case CODE_SINGLE_SUCCESS_IMAGE:
                return "vnd.android.cursor.item/success_image";
            case CODE_ALL_VISIT_CHECKS:
                return "vnd.android.cursor.dir/visit_check";
            case CODE_SINGLE_VISIT_CHECKS:
                return "vnd.android.cursor.item/visit_check";
            case CODE_ALL_SESSION_COMMENTS:
                return "vnd.android.cursor.dir/comment";
            case CODE_SINGLE_SESSION_COMMENT:
                return "vnd.android.cursor.item/comment";
            case CODE_ALL_PENDING_VISIT_USER:
                return "vnd.android.cursor.dir/upload_user_visit";
            case CODE_ALL_PENDING_VISIT_IMAGES:
                return "vnd.android.cursor.dir/upload_visit_image";
            case CODE_ALL_PENDING_VISIT_CHECKS:
                return "vnd.android.cursor.dir/upload_visit_check";
            case CODE_ALL_PENDING_SESSION_RATE:
                return "vnd.android.cursor.dir/upload_session_rate";
            case CODE_ALL_PENDING_SESSION_COMMENTS:
                return "vnd.android.cursor.dir/upload_session_comment";
            case CODE_ALL_PENDING_SESSION_POLL:
                return "vnd.android.cursor.dir/upload_poll";
            case CODE_ALL_PENDING_SESSION_QUESTION:
                return "vnd.android.cursor.dir/upload_session_question";
            default:
                return null;
        }
    }

    /**
     * Accepts only collection codes. The values go into the table named in the case, and the new
     * rowid returned by SQLiteDatabase.insert is turned into an item URI by the matching contract
     * class. Item and filtered URIs such as event/5 or flight/abc reach default and throw
     * IllegalArgumentException before anything is written.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = URI_MATCHER.match(uri);
        Uri returnUri;
        final SQLiteDatabase db = mEventtoDatabase.getWritableDatabase();
        // Holds the rowid from SQLiteDatabase.insert, or -1 when the insert failed; it is checked
        // only once the switch is done.
        long _id;
        switch (match) {
            case CODE_ALL_EVENTS:
                _id = db.insert("event", null, values);
                returnUri = EventtoContract.Event.buildItemUri(_id);
                break;
            case CODE_ALL_LOCATION:
                _id = db.insert("location", null, values);
                returnUri = EventtoContract.Location.buildItemUri(_id);
                break;
            case CODE_ALL_SESSION:
                _id = db.insert("session", null, values);
                returnUri = EventtoContract.Session.buildItemUri(_id);
                break;
            case CODE_ALL_SPEAKER:
                _id = db.insert("speaker", null, values);
                returnUri = EventtoContract.Speaker.buildItemUri(_id);
                break;
            case CODE_ALL_QUESTION:
                _id = db.insert("question", null, values);
                returnUri = EventtoContract.Question.buildItemUri(_id);
                break;
            case CODE_ALL_ANSWER:
                _id = db.insert("answer", null, values);
                returnUri = EventtoContract.Answer.buildItemUri(_id);
                break;
            case CODE_ALL_DOCUMENTS:
                _id = db.insert("document", null, values);
                returnUri = EventtoContract.Document.buildItemUri(_id);
                break;
            case CODE_ALL_SPONSOR_CATEGORY:
                _id = db.insert("sponsor_category", null, values);
                returnUri = EventtoContract.SponsorCategory.buildItemUri(_id);
                break;
            case CODE_ALL_SESSION_TYPE:
                _id = db.insert("session_type", null, values);
                returnUri = EventtoContract.SessionType.buildItemUri(_id);
                break;
            case CODE_ALL_FLIGHTS:
                _id = db.insert("flight", null, values);
                returnUri = EventtoContract.Flight.buildItemUri(_id);
                break;
            case CODE_ALL_HOTELS:
                _id = db.insert("hotel", null, values);
                returnUri = EventtoContract.Hotel.buildItemUri(_id);
                break;
            case CODE_ALL_TRANSPORTATIONS:
                _id = db.insert("transportation", null, values);
                returnUri = EventtoContract.Transportation.buildItemUri(_id);
                break;
            case CODE_ALL_SPONSORS:
                _id = db.insert("sponsor", null, values);
                returnUri = EventtoContract.Sponsor.buildItemUri(_id);
                break;
            case CODE_ALL_USER:
                _id = db.insert("user", null, values);
                returnUri = EventtoContract.User.buildItemUri(_id);
                break;
            case CODE_ALL_NOTIFICATION:
                _id = db.insert("notification", null, values);
                returnUri = EventtoContract.Notification.buildItemUri(_id);
                break;
            case CODE_ALL_POINT_INTEREST_CATEGORY:
                // The point_interest paths write to the points_interest_category and
                // points_interest tables, so the table name in each case, not the path, has to
                // match the schema.
                _id = db.insert("points_interest_category", null, values);
                returnUri = EventtoContract.PointInterestCategory.buildItemUri(_id);
                break;
            case CODE_ALL_POINT_INTEREST:
                _id = db.insert("points_interest", null, values);
                returnUri = EventtoContract.PointInterest.buildItemUri(_id);
                break;
            case CODE_ALL_EMERGENCY_NUMBERS:
                // Several tables are plural where the path is not: emergency_numbers,
                // client_visits, customer_developments, success_images, visit_checks and comments.
                _id = db.insert("emergency_numbers", null, values);
                returnUri = EventtoContract.EmergencyNumber.buildItemUri(_id);
                break;
            case CODE_ALL_CLIENT_VISIT:
                _id = db.insert("client_visits", null, values);
                returnUri = EventtoContract.ClientVisit.buildItemUri(_id);
                break;
            case CODE_ALL_VISIT_GROUP:
                _id = db.insert("visit_group", null, values);
                returnUri = EventtoContract.VisitGroup.buildItemUri(_id);
                break;
            case CODE_ALL_VISIT_MERGER:
                _id = db.insert("visit_merger", null, values);
                returnUri = EventtoContract.VisitMerger.buildItemUri(_id);
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT:
                _id = db.insert("customer_developments", null, values);
                returnUri = EventtoContract.CustomerDevelopment.buildItemUri(_id);
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES:
                _id = db.insert("customer_development_images", null, values);
                returnUri = EventtoContract.CustomerDevelopmentImages.buildItemUri(_id);
                break;
            case CODE_ALL_CUSTOMER_INFO:
                _id = db.insert("customer_info", null, values);
                returnUri = EventtoContract.CustomerInfo.buildItemUri(_id);
                break;
            case CODE_ALL_SUCCESS_IMAGE:
                _id = db.insert("success_images", null, values);
                returnUri = EventtoContract.SuccessImage.buildItemUri(_id);
                break;
            case CODE_ALL_VISIT_CHECKS:
                _id = db.insert("visit_checks", null, values);
                returnUri = EventtoContract.VisitCheck.buildItemUri(_id);
                break;
            case CODE_ALL_SESSION_COMMENTS:
                _id = db.insert("comments", null, values);
                returnUri = EventtoContract.SessionComment.buildItemUri(_id);
                break;
            // upload_user_visit stores into pending_visit, and the other upload_* cases below
            // likewise write pending_* tables; delete can later remove one such row by _id through
            // the matching single-row upload_* URI.
            case CODE_ALL_PENDING_VISIT_USER:
                _id = db.insert("pending_visit", null, values);
                returnUri = EventtoContract.PendingVisitUser.buildItemUri(_id);
                break;
            case CODE_ALL_PENDING_VISIT_IMAGES:
                _id = db.insert("pending_visit_image", null, values);
                returnUri = EventtoContract.PendingVisitImage.buildItemUri(_id);
                break;
            case CODE_ALL_PENDING_VISIT_CHECKS:
                _id = db.insert("pending_visit_check", null, values);
                returnUri = EventtoContract.PendingVisitChecks.buildItemUri(_id);
                break;
            case CODE_ALL_PENDING_SESSION_RATE:
                _id = db.insert("pending_session_rate", null, values);
                returnUri = EventtoContract.PendingSessionRate.buildItemUri(_id);
                break;
            case CODE_ALL_PENDING_SESSION_COMMENTS:
                _id = db.insert("pending_session_comment", null, values);
                returnUri = EventtoContract.PendingSessionComment.buildItemUri(_id);
                break;
            case CODE_ALL_PENDING_SESSION_POLL:
                _id = db.insert("pending_poll", null, values);
                returnUri = EventtoContract.PendingSessionPoll.buildItemUri(_id);
                break;
            case CODE_ALL_PENDING_SESSION_QUESTION:
                _id = db.insert("pending_question", null, values);
                returnUri = EventtoContract.PendingSessionQuestion.buildItemUri(_id);
                break;
            // The message names the operation, so a URI rejected here can be told apart from the
            // same URI rejected by query, delete or update, whose messages carry no suffix.
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri + " for insert ");
        }
        // SQLiteDatabase.insert reports a failed insert, such as a constraint violation, by
        // returning -1 instead of throwing. The item URI already built from -1 is discarded, the
        // caller gets an SQLException and no change notification is sent.
        if (_id == -1) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // Observers of the new item URI are told of the row. Cursors from query register for
        // descendants of their URI through setNotificationUri, so a cursor opened on the
        // collection URI also hears of it when the item URI extends that path.
        getContext().getContentResolver().notifyChange(returnUri, null);
        return returnUri;
    }

    /**
     * Builds the FROM clause and any fixed WHERE terms per code with SQLiteQueryBuilder, then runs
     * it with the caller's projection, selection, arguments and sort order. SQLiteQueryBuilder
     * ANDs the caller's selection with the terms added through appendWhere. For several collection
     * codes the selection also steers the query, since null, empty and other strings choose
     * different tables or filters.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Passed as the GROUP BY clause of SQLiteQueryBuilder.query. Row order comes only from
        // sortOrder.
        String groupBy = null;
        final int match = URI_MATCHER.match(uri);
        // Holds the last path segment for the cases that read one; it is never parsed as a number,
        // only concatenated into the clause or escaped.
        String id;
        // An empty (non-null) selection reads the plain table without joins or active filter
        switch (match) {
            case CODE_ALL_EVENTS:
                // Three outcomes: selection "" reads the event table alone with no filter; null
                // adds event_active = 1 plus the location join and grouping; any other string
                // keeps the join and grouping but drops the active filter. For example selection
                // "event_code = ?" returns events with that code whether active or not.
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("event");
                } else {
                    if (selection == null) {
                        queryBuilder.appendWhere("event_active" + EQUALS + "1");
                    }
                    // Grouping by event_code folds joined rows sharing a code into one row, and
                    // SQLite then takes the other columns of each group from one of its rows.
                    groupBy = "event_code";
                    // INNER JOIN drops any event whose location_id has no row in location, so such
                    // events appear only through the empty-selection branch.
                    queryBuilder.setTables("event INNER JOIN location ON event.location_id = location.location_id");
                }
                break;
            case CODE_SINGLE_EVENT:
                queryBuilder.setTables("event INNER JOIN location ON event.location_id = location.location_id");
                // The segment matched "#", so it holds digits and goes straight into the clause.
                // An inactive event, or one without a location row, gives an empty cursor.
                id = uri.getLastPathSegment();
                queryBuilder.appendWhere("event_id" + EQUALS + id + " AND event_active" + EQUALS + "1");
                break;
            case CODE_ALL_LOCATION:
                queryBuilder.setTables("location");
                break;
            case CODE_SINGLE_LOCATION:
                queryBuilder.setTables("location");
                id = uri.getLastPathSegment();
                // Unlike the location collection, which applies no filter, the single-row read
                // also requires location_active = 1.
                queryBuilder.appendWhere("location_id" + EQUALS + id + " AND location_active" + EQUALS + "1");
                break;
            case CODE_ALL_SESSION:
                // Here any selection other than "", null included, gets both the speaker join and
                // the session_active = 1 filter, unlike the event case where a non-null selection
                // drops its filter. Sessions whose fk_speaker_id matches no speaker are left out.
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("session");
                } else {
                    queryBuilder.setTables("session INNER JOIN speaker ON session.fk_speaker_id = speaker.speaker_id");
                    queryBuilder.appendWhere("session_active" + EQUALS + "1");
                }
                break;
            // The single-session read joins the speaker but applies no session_active filter, so
            // an inactive session is still returned by id.
            case CODE_SINGLE_SESSION:
                queryBuilder.setTables("session INNER JOIN speaker ON session.fk_speaker_id = speaker.speaker_id");
                id = uri.getLastPathSegment();
                queryBuilder.appendWhere("session_id" + EQUALS + id);
                break;
            case CODE_ALL_SPEAKER:
                // Non-empty reads join each speaker to its sessions and their events, then group
                // by speaker_name so a speaker with several sessions comes back once. Speakers
                // without a session, or whose sessions lack a matching event, are left out, and
                // two speakers sharing a name collapse into one row.
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("speaker");
                } else {
                    groupBy = "speaker_name";
                    queryBuilder.setTables("speaker INNER JOIN session ON session.fk_speaker_id = speaker.speaker_id"
                            + " INNER JOIN event ON session.fk_event_id = event.event_id");
                    queryBuilder.appendWhere("speaker_active" + EQUALS + "1");
                }
                break;
            case CODE_SINGLE_SPEAKER:
                queryBuilder.setTables("speaker");
                id = uri.getLastPathSegment();
                // The single speaker read needs speaker_active = 1, so an inactive speaker reads
                // as an empty cursor.
                queryBuilder.appendWhere("speaker_id" + EQUALS + id + " AND speaker_active" + EQUALS + "1");
                break;
            case CODE_ALL_QUESTION:
                // Otherwise the answer join yields one row per answer: a question with three
                // answers appears three times, and a question without answers does not appear.
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("question");
                } else {
                    queryBuilder.setTables("question INNER JOIN answer ON question.question_id = answer.answer_question_id");
                }
                break;
            case CODE_SINGLE_QUESTION:
                // The number in question/# is compared with question_session_id, so question/7
                // returns every question of session 7 with its answers; update and delete read the
                // same URI's number as question_id.
                queryBuilder.setTables("question INNER JOIN answer ON question.question_id = answer.answer_question_id");
                id = uri.getLastPathSegment();
                queryBuilder.appendWhere("question_session_id" + EQUALS + id);
                break;
            case CODE_ALL_ANSWER:
                queryBuilder.setTables("answer");
                break;
            case CODE_ALL_ANSWER_FILTERED:
                queryBuilder.setTables("answer");
                id = uri.getLastPathSegment();
                // answer/# returns all answers whose answer_question_id equals the number, which
                // is why getType reports the dir type for it.
                queryBuilder.appendWhere("answer_question_id" + EQUALS + id);
                break;
            case CODE_ALL_DOCUMENTS:
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("document");
                } else {
                    // Non-empty reads join documents to their event, so documents whose
                    // fk_event_id matches no event are omitted and columns of both tables can be
                    // used in projection and selection.
                    queryBuilder.setTables("event INNER JOIN document ON document.fk_event_id = event.event_id");
                }
                break;
            case CODE_ALL_DOCUMENTS_FILTERED:
                queryBuilder.setTables("document");
                id = uri.getLastPathSegment();
                // Filters by fk_event_id without a join, so an event's documents come back even
                // when the event row itself is absent.
                queryBuilder.appendWhere("fk_event_id" + EQUALS + id);
                break;
            case CODE_ALL_SPONSORS:
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("sponsor");
                } else {
                    // Same shape as documents: the join limits sponsors to those whose fk_event_id
                    // matches an event row.
                    queryBuilder.setTables("event INNER JOIN sponsor ON sponsor.fk_event_id = event.event_id");
                }
                break;
            case CODE_ALL_SPONSORS_FILTERED:
                queryBuilder.setTables("sponsor");
                id = uri.getLastPathSegment();
                queryBuilder.appendWhere("fk_event_id" + EQUALS + id);
                break;
            // Both branches read session_type alone; the selection only decides whether
            // sessiontype_active = 1 is added.
            case CODE_ALL_SESSION_TYPE:
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("session_type");
                } else {
                    queryBuilder.setTables("session_type");
                    queryBuilder.appendWhere("sessiontype_active" + EQUALS + "1");
                }
                break;
            case CODE_SINGLE_SESSION_TYPE:
                // The number in session_type/# is an event id, not a session type id: the query
                // returns active session types joined with that event's sessions and their
                // speakers, one row per session. fk_event_id is qualified with session so SQLite
                // binds it to that table among the three joined.
                queryBuilder.setTables(
                        "session_type INNER JOIN session ON session_type.sessiontype_id = session.fk_session_type"
                                + " INNER JOIN speaker ON session.fk_speaker_id = speaker.speaker_id"
                );
                id = uri.getLastPathSegment();
                queryBuilder.appendWhere("session.fk_event_id" + EQUALS + id
                        + " AND sessiontype_active" + EQUALS + "1");
                break;
            case CODE_ALL_FLIGHTS:
                queryBuilder.setTables("flight");
                break;
            case CODE_ALL_FLIGHT_FILTERED:
                queryBuilder.setTables("flight");
                id = uri.getLastPathSegment();
                queryBuilder.appendWhere("flight_code LIKE ");
                // The segment, already decoded by getLastPathSegment, is wrapped in % and appended
                // as a quoted, escaped SQL string, so flight/AB12 becomes flight_code LIKE
                // '%AB12%'. Only quotes are escaped, so % or _ in the segment still act as LIKE
                // wildcards.
                queryBuilder.appendWhereEscapeString("%" + id + "%");
                break;
            case CODE_ALL_HOTELS:
                queryBuilder.setTables("hotel");
                break;
            case CODE_ALL_HOTEL_FILTERED:
                queryBuilder.setTables("hotel");
                id = uri.getLastPathSegment();
                // Same substring match as for flights, against hotel_name.
                queryBuilder.appendWhere("hotel_name LIKE ");
                queryBuilder.appendWhereEscapeString("%" + id + "%");
                break;
            case CODE_ALL_TRANSPORTATIONS:
                queryBuilder.setTables("transportation");
                break;
            case CODE_ALL_TRANSPORTATION_FILTERED:
                queryBuilder.setTables("transportation");
                id = uri.getLastPathSegment();
                // Same substring match as for flights, against transportation_from.
                queryBuilder.appendWhere("transportation_from LIKE ");
                queryBuilder.appendWhereEscapeString("%" + id + "%");
                break;
            case CODE_ALL_USER:
                queryBuilder.setTables("user");
                break;
            case CODE_SINGLE_USER:
                queryBuilder.setTables("user");
                id = uri.getLastPathSegment();
                // User rows are looked up by id_user, the same column update matches.
                queryBuilder.appendWhere("id_user" + EQUALS + id);
                break;
            case CODE_ALL_NOTIFICATION:
                queryBuilder.setTables("notification");
                break;
            case CODE_SINGLE_NOTIFICATION:
                queryBuilder.setTables("notification");
                id = uri.getLastPathSegment();
                // Reads by notification_id, whereas update for the same URI matches _id.
                queryBuilder.appendWhere("notification_id" + EQUALS + id);
                break;
            case CODE_SINGLE_SPONSOR_CATEGORY:
                queryBuilder.setTables("sponsor_category");
                id = uri.getLastPathSegment();
                // The number is compared with the categoria column, the same column update uses
                // for this URI.
                queryBuilder.appendWhere("categoria" + EQUALS + id);
                break;
            case CODE_ALL_SPONSOR_CATEGORY:
                queryBuilder.setTables("sponsor_category");
                break;
            // Only the collection form is read; point_interest_category/# falls to default and
            // throws.
            case CODE_ALL_POINT_INTEREST_CATEGORY:
                queryBuilder.setTables("points_interest_category");
                break;
            case CODE_ALL_POINT_INTEREST:
                // Points of interest are filtered on estatus = 1 unless the selection is "".
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("points_interest");
                } else {
                    queryBuilder.setTables("points_interest");
                    queryBuilder.appendWhere("estatus" + EQUALS + "1");
                }
                break;
            case CODE_SINGLE_POINT_INTEREST:
                // Joins each point of interest to its category on lugar_interes_tipo_id so
                // category columns come back with it. A point whose category row is missing gives
                // an empty cursor, and no estatus filter applies to this read.
                queryBuilder.setTables("points_interest INNER JOIN points_interest_category "
                        + "ON points_interest.lugar_interes_tipo_id = points_interest_category.lugar_interes_tipo_id");
                id = uri.getLastPathSegment();
                queryBuilder.appendWhere("lugar_interes_id" + EQUALS + id);
                break;
            case CODE_ALL_EMERGENCY_NUMBERS:
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("emergency_numbers");
                } else {
                    queryBuilder.setTables("emergency_numbers");
                    queryBuilder.appendWhere("estatus" + EQUALS + "1");
                }
                break;
            case CODE_SINGLE_EMERGENCY_NUMBER:
                queryBuilder.setTables("emergency_numbers");
                id = uri.getLastPathSegment();
                // A single emergency number still requires estatus = 1, matching the collection's
                // default filter.
                queryBuilder.appendWhere("contacto_emergencia_id" + EQUALS + id +
                        " AND estatus" + EQUALS + "1"
                );
                break;
            case CODE_ALL_CLIENT_VISIT:
                // LEFT JOINs keep every client visit even without a merger or group row, leaving
                // those columns NULL, and a visit linked to several groups through visit_merger
                // appears once per link. client_visit/# has no case here and throws, although
                // update accepts it.
                queryBuilder.setTables("client_visits LEFT JOIN visit_merger ON " +
                        "visit_merger.fk_client_visit_id = client_visits.client_visit_id" +
                        " LEFT JOIN visit_group ON " +
                        "visit_group.group_id = visit_merger.fk_group_id"
                );
                break;
            case CODE_ALL_VISIT_GROUP:
                // The remaining codes read one table with only the caller's selection, so a null
                // selection returns every row.
                queryBuilder.setTables("visit_group");
                break;
            case CODE_ALL_VISIT_MERGER:
                queryBuilder.setTables("visit_merger");
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT:
                queryBuilder.setTables("customer_developments");
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES:
                queryBuilder.setTables("customer_development_images");
                break;
            case CODE_ALL_CUSTOMER_INFO:
                queryBuilder.setTables("customer_info");
                break;
            case CODE_ALL_SUCCESS_IMAGE:
                queryBuilder.setTables("success_images");
                break;
            case CODE_ALL_VISIT_CHECKS:
                queryBuilder.setTables("visit_checks");
                break;
            case CODE_ALL_SESSION_COMMENTS:
                queryBuilder.setTables("comments");
                break;
            case CODE_ALL_PENDING_VISIT_USER:
                queryBuilder.setTables("pending_visit");
                break;
            case CODE_ALL_PENDING_VISIT_IMAGES:
                queryBuilder.setTables("pending_visit_image");
                break;
            case CODE_ALL_PENDING_VISIT_CHECKS:
                queryBuilder.setTables("pending_visit_check");
                break;
            case CODE_ALL_PENDING_SESSION_RATE:
                queryBuilder.setTables("pending_session_rate");
                break;
            case CODE_ALL_PENDING_SESSION_COMMENTS:
                queryBuilder.setTables("pending_session_comment");
                break;
            case CODE_ALL_PENDING_SESSION_QUESTION:
                queryBuilder.setTables("pending_question");
                break;
            case CODE_ALL_PENDING_SESSION_POLL:
                queryBuilder.setTables("pending_poll");
                break;
            // Reached by the single-row codes without a case above, such as client_visit/# and the
            // single upload_* codes.
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri);
        }

        // A readable database is enough because query only selects; the same helper backs the
        // writable ones used by the other methods.
        final SQLiteDatabase db = mEventtoDatabase.getReadableDatabase();
        // groupBy is non-null only for the event and speaker collections with a non-empty
        // selection, and HAVING is always null.
        cursor = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);
        // The cursor watches the requested URI and its descendants, so a later notifyChange from
        // insert, delete or update on that URI, or one beneath it, tells the cursor's observers to
        // re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Wraps all operations in one transaction: each ContentProviderOperation.apply calls back into
     * this provider's insert, update, delete or query, so their writes run while the transaction
     * is open. If any operation throws, setTransactionSuccessful is skipped, endTransaction rolls
     * back the batch's writes and the exception propagates. Change notifications from the
     * individual calls are sent as each operation runs, before the commit.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mEventtoDatabase.getWritableDatabase();
        db.beginTransaction();
        ContentProviderResult[] result;
        try {
            final int numOperations = operations.size();
            // The array is filled in order and passed into each apply call with the count i, which
            // lets an operation use a back reference such as the id returned by an earlier insert
            // in the same batch.
            result = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                result[i] = operations.get(i).apply(this, result, i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Collection codes delete with the caller's selection, so a null selection removes every row
     * of the table. Single-row and filtered codes build their own clause from the URI id and
     * ignore the selection while still passing selectionArgs, so those arguments need to be null
     * or empty, as the built clause has no ? placeholders. The count of deleted rows is returned.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = URI_MATCHER.match(uri);
        int rowsDeleted;
        final SQLiteDatabase db = mEventtoDatabase.getWritableDatabase();
        switch (match) {
            case CODE_ALL_EVENTS:
                // Each collection delete runs in its own transaction: setTransactionSuccessful is
                // reached only if delete returns, and endTransaction in finally commits or, after
                // an exception, rolls back. Inside applyBatch this transaction is nested within
                // the batch's.
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("event", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_SINGLE_EVENT:
                db.beginTransaction();
                try {
                    // The contract's getItemId supplies the id, which goes into the clause
                    // unquoted; the caller's selection is not used.
                    final String deleteId = EventtoContract.Event.getItemId(uri);
                    rowsDeleted = db.delete("event", "event_id" + EQUALS + deleteId, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_LOCATION:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("location", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_SESSION:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("session", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_SINGLE_SESSION:
                // A single DELETE is atomic even without an explicit transaction.
                final String deleteId = EventtoContract.Session.getItemId(uri);
                rowsDeleted = db.delete("session", "session_id" + EQUALS + deleteId, selectionArgs);
                break;
            case CODE_ALL_SPEAKER:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("speaker", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_QUESTION:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("question", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_SINGLE_QUESTION:
                // question/# deletes by question_id here, while query reads the same number as
                // question_session_id.
                rowsDeleted = db.delete("question", "question_id" + EQUALS + EventtoContract.Question.getItemId(uri), selectionArgs);
                break;
            case CODE_ALL_ANSWER:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("answer", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_ANSWER_FILTERED:
                // answer/# removes the answer whose answer_id equals the number; query reads that
                // number as answer_question_id.
                rowsDeleted = db.delete("answer", "answer_id" + EQUALS + EventtoContract.Answer.getItemId(uri), selectionArgs);
                break;
            case CODE_ALL_DOCUMENTS:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("document", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_DOCUMENTS_FILTERED:
                // document/# deletes by id_arc, whereas query filters the same URI by fk_event_id.
                rowsDeleted = db.delete("document", "id_arc" + EQUALS + EventtoContract.Document.getItemId(uri), selectionArgs);
                break;
            case CODE_ALL_SESSION_TYPE:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("session_type", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_USER:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("user", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_NOTIFICATION:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("notification", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_SPONSORS:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("sponsor", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_SPONSORS_FILTERED:
                // sponsor/# deletes by pat_id, whereas query filters the same URI by fk_event_id.
                rowsDeleted = db.delete("sponsor", "pat_id" + EQUALS + EventtoContract.Sponsor.getItemId(uri), selectionArgs);
                break;
            case CODE_ALL_FLIGHTS:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("flight", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_HOTELS:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("hotel", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_TRANSPORTATIONS:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("transportation", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_SPONSOR_CATEGORY:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("sponsor_category", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_POINT_INTEREST_CATEGORY:
                db.beginTransaction();
                try {
                    // Table names follow the insert cases, points_interest_category and
                    // points_interest, not the path names.
                    rowsDeleted = db.delete("points_interest_category", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_POINT_INTEREST:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("points_interest", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_EMERGENCY_NUMBERS:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("emergency_numbers", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_CLIENT_VISIT:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("client_visits", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_VISIT_GROUP:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("visit_group", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_VISIT_MERGER:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("visit_merger", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("customer_developments", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("customer_development_images", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_CUSTOMER_INFO:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("customer_info", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_SUCCESS_IMAGE:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("success_images", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_VISIT_CHECKS:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("visit_checks", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_SESSION_COMMENTS:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("comments", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_ALL_PENDING_VISIT_USER:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("pending_visit", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_VISIT_USER:
                // Single upload_* URIs delete one queued row by _id, with no transaction around
                // the single statement.
                rowsDeleted = db.delete("pending_visit", "_id" + EQUALS + EventtoContract.PendingVisitUser.getItemId(uri), selectionArgs);
                break;
            case CODE_ALL_PENDING_VISIT_IMAGES:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("pending_visit_image", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_VISIT_IMAGES:
                rowsDeleted = db.delete("pending_visit_image", "_id" + EQUALS + EventtoContract.PendingVisitImage.getItemId(uri), selectionArgs);
                break;
            case CODE_ALL_PENDING_VISIT_CHECKS:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("pending_visit_check", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_VISIT_CHECKS:
                rowsDeleted = db.delete("pending_visit_check", "_id" + EQUALS + EventtoContract.PendingVisitChecks.getItemId(uri), selectionArgs);
                break;
            case CODE_ALL_PENDING_SESSION_RATE:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("pending_session_rate", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_SESSION_RATE:
                rowsDeleted = db.delete("pending_session_rate", "_id" + EQUALS + EventtoContract.PendingSessionRate.getItemId(uri), selectionArgs);
                break;
            case CODE_ALL_PENDING_SESSION_COMMENTS:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("pending_session_comment", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_SESSION_COMMENTS:
                rowsDeleted = db.delete("pending_session_comment", "_id" + EQUALS + EventtoContract.PendingSessionComment.getItemId(uri), selectionArgs);
                break;
            case CODE_ALL_PENDING_SESSION_POLL:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("pending_poll", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_SESSION_POLL:
                rowsDeleted = db.delete("pending_poll", "_id" + EQUALS + EventtoContract.PendingSessionPoll.getItemId(uri), selectionArgs);
                break;
            case CODE_ALL_PENDING_SESSION_QUESTION:
                db.beginTransaction();
                try {
                    rowsDeleted = db.delete("pending_question", selection, selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_SESSION_QUESTION:
                rowsDeleted = db.delete("pending_question", "_id" + EQUALS + EventtoContract.PendingSessionQuestion.getItemId(uri), selectionArgs);
                break;
            // Single-row codes for location, speaker, session type, user, notification and the
            // other tables without a case here are rejected, as is client_visit/#.
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri);
        }
        // Notifies the request URI once the switch is done, so observers hear about it even when
        // no row matched; a thrown exception skips the notification.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Accepts only single-row and filtered codes: each builds an equality clause on one key column
     * from the URI id, ignores the caller's selection and passes selectionArgs through, so the
     * arguments need to be null or empty. Collection URIs such as event fall to default and throw,
     * so nothing here updates many rows at once. Returns the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int uriType = URI_MATCHER.match(uri);
        int rowsAffected;
        final SQLiteDatabase db = mEventtoDatabase.getWritableDatabase();
        // Filled from the contract's getItemId for the matched URI and concatenated unquoted into
        // the clause.
        String updateId;
        switch (uriType) {
            case CODE_SINGLE_EVENT:
                updateId = EventtoContract.Event.getItemId(uri);
                // Unlike query, no event_active filter applies here, so an inactive event can
                // still be updated by id.
                rowsAffected = db.update("event", values, "event_id" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_SINGLE_LOCATION:
                updateId = EventtoContract.Location.getItemId(uri);
                rowsAffected = db.update("location", values, "location_id" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_SINGLE_SESSION:
                updateId = EventtoContract.Session.getItemId(uri);
                rowsAffected = db.update("session", values, "session_id" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_SINGLE_SPEAKER:
                updateId = EventtoContract.Speaker.getItemId(uri);
                rowsAffected = db.update("speaker", values, "speaker_id" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_SINGLE_QUESTION:
                updateId = EventtoContract.Question.getItemId(uri);
                rowsAffected = db.update("question", values, "question_id" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_ALL_ANSWER_FILTERED:
                updateId = EventtoContract.Answer.getItemId(uri);
                // answer/# updates by answer_id, document/# by id_arc and sponsor/# by pat_id, the
                // same columns delete uses for these URIs.
                rowsAffected = db.update("answer", values, "answer_id" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_ALL_DOCUMENTS_FILTERED:
                updateId = EventtoContract.Document.getItemId(uri);
                rowsAffected = db.update("document", values, "id_arc" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_SINGLE_SESSION_TYPE:
                updateId = EventtoContract.SessionType.getItemId(uri);
                rowsAffected = db.update("session_type", values, "sessiontype_id" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_SINGLE_USER:
                updateId = EventtoContract.User.getItemId(uri);
                rowsAffected = db.update("user", values, "id_user" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_SINGLE_NOTIFICATION:
                updateId = EventtoContract.Notification.getItemId(uri);
                // Notification rows are updated by _id, while query looks the same URI up by
                // notification_id.
                rowsAffected = db.update("notification", values, "_id" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_SINGLE_SPONSOR_CATEGORY:
                updateId = EventtoContract.SponsorCategory.getItemId(uri);
                rowsAffected = db.update("sponsor_category", values, "categoria" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_SINGLE_CLIENT_VISIT:
                updateId = EventtoContract.ClientVisit.getItemId(uri);
                // client_visit/# is handled only here; query and delete both reject it.
                rowsAffected = db.update("client_visits", values, "client_visit_id" + EQUALS + updateId, selectionArgs);
                break;
            case CODE_ALL_SPONSORS_FILTERED:
                updateId = EventtoContract.Sponsor.getItemId(uri);
                rowsAffected = db.update("sponsor", values, "pat_id" + EQUALS + updateId, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri);
        }
        // Sent even when rowsAffected is 0, so observers re-query after any update call that does
        // not throw.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsAffected;
    }
}
