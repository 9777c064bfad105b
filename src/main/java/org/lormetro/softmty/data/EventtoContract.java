/*
 * Gathers in one place the provider authority, the URI path, the MIME types, the sort clauses and
 * the column names that code uses to reach each table behind the EventtoProvider content provider.
 * Each nested entity class extends Base and implements one column interface. CONTENT_URI is built
 * once, at class initialisation, by appending that class's PATH_* segment to the shared base URI.
 * buildItemUri appends a numeric row id, Base.getItemId reads the second path segment back out,
 * and buildSearchUri appends a free-text segment in the same position. Nothing here holds mutable
 * state; every member is a constant or a stateless static helper.
 */
package org.lormetro.softmty.data;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Defines table and column names for the EventtoProvider database.
 */
public class EventtoContract {

    // Base URI for the content provider.
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://org.lormetro.softmty.data.EventtoProvider");

    // Possible paths (appended to base content URI for possible URI's)
    public static final String PATH_EVENT = "event";
    /**
     * Each path value here is distinct, and each entity class appends exactly one of them. Reusing
     * a value would give two classes the same CONTENT_URI and make their requests
     * indistinguishable by path.
     */
    public static final String PATH_SESSION = "session";
    public static final String PATH_SPEAKER = "speaker";
    public static final String PATH_SPONSOR = "sponsor";
    public static final String PATH_SPONSOR_CATEGORY = "sponsor_category";
    public static final String PATH_FLIGHT = "flight";
    public static final String PATH_HOTEL = "hotel";
    public static final String PATH_TRANSPORTATION = "transportation";
    public static final String PATH_NOTIFICATION = "notification";
    public static final String PATH_USER = "user";
    public static final String PATH_DOCUMENT = "document";
    public static final String PATH_SESSION_TYPE = "session_type";
    public static final String PATH_EMERGENCY_NUMBER = "emergency_number";
    public static final String PATH_ANSWER = "answer";
    public static final String PATH_QUESTION = "question";
    public static final String PATH_LOCATION = "location";
    public static final String PATH_POINT_INTEREST_CATEGORY = "point_interest_category";
    public static final String PATH_POINT_INTEREST = "point_interest";
    public static final String PATH_CLIENT_VISIT = "client_visit";
    public static final String PATH_CUSTOMER_DEVELOPMENT = "customer_development";
    public static final String PATH_CUSTOMER_DEVELOPMENT_IMAGES = "customer_development_images";
    public static final String PATH_CUSTOMER_INFO = "customer_info";
    public static final String PATH_SUCCESS_IMAGE = "success_image";
    public static final String PATH_VISIT_CHECK = "visit_check";
    /**
     * The segment is "comment" rather than "session_comment", so URIs for SessionComment end in
     * /comment. Its sort clause refers to a table named comments, so the path is not the table
     * name.
     */
    public static final String PATH_SESSION_COMMENT = "comment";
    public static final String PATH_VISIT_GROUP = "visit_group";
    public static final String PATH_VISIT_MERGER = "visit_merger";
    /**
     * All the pending paths start with "upload_", while the matching sort clauses refer to tables
     * prefixed pending_. Code that maps a URI to a table cannot derive one name from the other.
     */
    public static final String PATH_PENDING_VISIT_USER = "upload_user_visit";
    public static final String PATH_PENDING_VISIT_CHECK = "upload_visit_check";
    public static final String PATH_PENDING_VISIT_IMAGE = "upload_visit_image";
    public static final String PATH_PENDING_SESSION_COMMENT = "upload_session_comment";
    public static final String PATH_PENDING_SESSION_POLL = "upload_poll";
    public static final String PATH_PENDING_SESSION_QUESTION = "upload_session_question";
    public static final String PATH_PENDING_SESSION_RATE = "upload_session_rate";

    /**
     * Pairs the event path with its MIME types and sort clauses. Extending Base supplies
     * getItemId, and implementing EventColumns makes the event column names members of this class,
     * so callers write Event.KEY_NAME instead of naming the private interface.
     */
    public static class Event extends Base implements EventColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT).build();

        /**
         * This follows the Android convention in which vnd.android.cursor.dir/ marks a result of
         * many rows and vnd.android.cursor.item/ marks a single row. The subtype after the slash
         * repeats the path segment.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/event";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/event";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "event._id ASC";

        /**
         * SQLite's datetime() normalises event_start_date before comparing, so events sort in time
         * order rather than by raw text. A value SQLite cannot parse yields NULL, and NULLs come
         * first in an ascending SQLite sort.
         */
        public static final String ORDER_BY_DATE_TIME = "datetime(event_start_date) ASC";

        /**
         * ContentUris.withAppendedId adds the id as one more path segment. For example, id 42
         * gives .../event/42, and Base.getItemId on that URI returns the string "42", not a long.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Defines only the directory MIME type, with no CONTENT_ITEM_TYPE, even though buildItemUri
     * can still produce single-row URIs.
     */
    public static class Session extends Base implements SessionColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SESSION).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/session";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "session._id ASC";

        /**
         * Sorts by calendar day first and then by start time within that day. For example, two
         * sessions on the same date starting at 14:00 and 09:30 come back as 09:30 and then 14:00.
         * The DATE() and datetime() calls read time-only strings as times on a fixed default date,
         * so start times compare consistently.
         */
        public static final String ORDER_BY_DATE_TIME = "DATE(session_date) ASC, datetime(session_start) ASC";

        /**
         * Produces .../session/<id>. The id segment is always the second path segment, which is
         * what Base.getItemId relies on.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    /**
     * Besides item URIs, this class offers a search URI, so a speaker URI's second segment can
     * hold either a numeric id or free text.
     */
    public static class Speaker extends Base implements SpeakerColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SPEAKER).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/speaker";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/speaker";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "speaker._id ASC";

        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * appendPath percent-encodes the query, so "cloud talk" becomes the segment cloud%20talk.
         * Base.getItemId returns the decoded "cloud talk", because getPathSegments decodes. A
         * query of "42" yields the same URI as buildItemUri(42), so the two cannot be told apart
         * by URI shape alone.
         */
        public static Uri buildSearchUri(String query) {
            return CONTENT_URI.buildUpon().appendPath(query).build();
        }

    }

    /**
     * Has the same URI, item and search shape as Speaker, but its columns come from
     * SponsorColumns, which is package-private and so can also be referenced directly within this
     * package.
     */
    public static class Sponsor extends Base implements SponsorColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SPONSOR).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/sponsor";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/sponsor";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "sponsor._id ASC";

        /**
         * Appends the sponsor row id as the second path segment, for example .../sponsor/7.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Builds .../sponsor/<encoded query>. The segment sits where an item id would, so
         * receivers must decide for themselves whether it is an id or search text.
         */
        public static Uri buildSearchUri(String query) {
            return CONTENT_URI.buildUpon().appendPath(query).build();
        }
    }

    /**
     * Groups the sponsor_category path with its types and a search URI builder.
     * SponsorColumns.KEY_FK_SPONSOR_CATEGOTY in sponsor rows points at the category value held in
     * this table's "categoria" column.
     */
    public static class SponsorCategory extends Base implements SponsorCategoryColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SPONSOR_CATEGORY).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/sponsor_category";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/sponsor_category";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "sponsor_category._id ASC";

        /**
         * Appends the category row id, for example .../sponsor_category/3.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildSearchUri(String query) {
            return CONTENT_URI.buildUpon().appendPath(query).build();
        }
    }

    /**
     * Flights sort by the raw text of flight_date and then flight_from_time, without date
     * functions, so the order is chronological only when those strings are stored in a format
     * whose text order matches time order.
     */
    public static class Flight extends Base implements FlightColumns {

        /**
         * Resolves to .../flight, which is the directory URI for all flight rows.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLIGHT).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/flight";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/flight";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "flight.flight_date ASC, flight.flight_from_time ASC";

        /**
         * Appends the flight row id, for example .../flight/5.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Builds .../flight/<encoded query>, which takes the same path position as an item id.
         */
        public static Uri buildSearchUri(String query) {
            return CONTENT_URI.buildUpon().appendPath(query).build();
        }

    }

    /**
     * Offers two sort clauses instead of one: the default orders hotels by check-in, and the
     * alternative orders them by check-out.
     */
    public static class Hotel extends Base implements HotelColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_HOTEL).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/hotel";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/hotel";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "hotel.check_in_date ASC";

        /**
         * Orders ascending by check_out_date, not descending. It differs from the default only in
         * which date column is compared, for example a stay checking out earlier comes first even
         * if it checked in later.
         */
        public static final String REVERSE_SORT_ORDER = "hotel.check_out_date ASC";

        /**
         * Appends the hotel row id, for example .../hotel/2.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Builds .../hotel/<encoded query>, which sits where an item id would.
         */
        public static Uri buildSearchUri(String query) {
            return CONTENT_URI.buildUpon().appendPath(query).build();
        }

    }

    /**
     * Implements TransportationsColumns, whose name ends in plural Transportations while the class
     * and path are singular. The default sort orders by transportation_date and then
     * transportation_time as raw text.
     */
    public static class Transportation extends Base implements TransportationsColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TRANSPORTATION).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/transportation";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/transportation";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "transportation.transportation_date ASC, transportation.transportation_time ASC";

        /**
         * Appends the transportation row id, for example .../transportation/9.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Builds .../transportation/<encoded query>.
         */
        public static Uri buildSearchUri(String query) {
            return CONTENT_URI.buildUpon().appendPath(query).build();
        }

    }

    /**
     * Defines no sort clause constant, so queries on notifications must supply their own ORDER BY
     * or accept the provider's default.
     */
    public static class Notification extends Base implements NotificationColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/notification";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/notification";

        /**
         * Appends the notification row id, for example .../notification/11.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Like Notification, defines no sort clause. User rows link to an event through the
     * fk_event_id column.
     */
    public static class User extends Base implements UserColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/user";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/user";

        /**
         * Appends the user row id, for example .../user/1.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Defines only the directory MIME type; no single-row type constant exists for documents.
     */
    public static class Document extends Base implements DocumentColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DOCUMENT).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/document";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "document._id ASC";

        /**
         * Appends the document row id, for example .../document/4.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Session rows reference these types through SessionColumns.KEY_SESSION_TYPE, the
     * fk_session_type column.
     */
    public static class SessionType extends Base implements SessionTypeColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SESSION_TYPE).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/session_type";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/session_type";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "session_type._id ASC";

        /**
         * Appends the session type row id, for example .../session_type/2.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * The path segment is singular, emergency_number, while the sort clause qualifies _id with
     * emergency_numbers. That clause only resolves in a query whose FROM names a table or alias
     * emergency_numbers.
     */
    public static class EmergencyNumber extends Base implements EmergencyNumberColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EMERGENCY_NUMBER).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/emergency_number";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/emergency_number";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "emergency_numbers._id ASC";

        /**
         * Appends the emergency number row id, for example .../emergency_number/6.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Has neither an item MIME type nor a sort clause; only the directory type and item URIs are
     * defined.
     */
    public static class Answer extends Base implements AnswerColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANSWER).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/answer";

        /**
         * Appends the answer row id, for example .../answer/8.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Question rows can be tied to a session through question_session_id, the same column name
     * that PendingQuestionColumns uses for queued questions.
     */
    public static class Question extends Base implements QuestionColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTION).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/question";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/question";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "question._id ASC";

        /**
         * Appends the question row id, for example .../question/12.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Defines no sort clause. Event rows refer to a location through the location_id column, which
     * is also this table's server-side id column.
     */
    public static class Location extends Base implements LocationColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LOCATION).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/location";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/location";

        /**
         * Appends the location row id, for example .../location/1.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * The path is point_interest_category, but the sort clause qualifies with
     * points_interest_category, so queries using DEFAULT_SORT_ORDER must name the table or alias
     * exactly that way.
     */
    public static class PointInterestCategory extends Base implements PointInterestCategoryColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_POINT_INTEREST_CATEGORY).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/point_interest_category";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/point_interest_category";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "points_interest_category._id ASC";

        /**
         * Appends the category row id, for example .../point_interest_category/3.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * As with its category, the sort clause uses the table name points_interest rather than the
     * path segment point_interest.
     */
    public static class PointInterest extends Base implements PointInterestColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_POINT_INTEREST).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/point_interest";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/point_interest";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "points_interest._id ASC";

        /**
         * Appends the point-of-interest row id, for example .../point_interest/14.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Sorts by client_visit_id, the id column carried in the row data, rather than by the local
     * _id, so the order follows those ids whatever the insertion order was.
     */
    public static class ClientVisit extends Base implements ClientVisitColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CLIENT_VISIT).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/client_visit";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/client_visit";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "client_visits.client_visit_id ASC";

        /**
         * Appends the local _id-style row id, for example .../client_visit/21, not the
         * client_visit_id value used for sorting.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Sorts by the explicit customer_development_order column, so rows appear in the order that
     * column dictates rather than by id.
     */
    public static class CustomerDevelopment extends Base implements CustomerDevelopmentColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOMER_DEVELOPMENT).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/customer_development";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/customer_development";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "customer_developments.customer_development_order ASC";

        /**
         * Appends the row id, for example .../customer_development/2.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Image rows are sorted by their customer_development_image_id column and link back to a
     * customer development row through fk_customer_development_id.
     */
    public static class CustomerDevelopmentImages extends Base implements CustomerDevelopmentImageColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOMER_DEVELOPMENT_IMAGES).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/customer_development_images";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/customer_development_images";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "customer_development_images.customer_development_image_id ASC";

        /**
         * Appends the image row id, for example .../customer_development_images/5.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * The path is customer_info, and the sort clause also qualifies with customer_info, so here
     * the path segment and the table name in the clause match.
     */
    public static class CustomerInfo extends Base implements CustomerInfoColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOMER_INFO).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/customer_info";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/customer_info";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "customer_info._id ASC";

        /**
         * Appends the row id, for example .../customer_info/3.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * The sort clause qualifies with success_images, plural, while the path segment is singular
     * success_image.
     */
    public static class SuccessImage extends Base implements SuccessImageColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUCCESS_IMAGE).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/success_image";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/success_image";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "success_images._id ASC";

        /**
         * Appends the row id, for example .../success_image/4.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Orders checks by check_order, so a lower check_order value comes first regardless of
     * check_id.
     */
    public static class VisitCheck extends Base implements VisitCheckColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VISIT_CHECK).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/visit_check";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/visit_check";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "visit_checks.check_order ASC";

        /**
         * Appends the row id, for example .../visit_check/6.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Links comments to sessions through fk_session_id, and its URIs use the short path segment
     * comment.
     */
    public static class SessionComment extends Base implements SessionCommentColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SESSION_COMMENT).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/comment";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/comment";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "comments._id ASC";

        /**
         * Appends the row id, for example .../comment/10.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Groups carry their own group_id and a link to an event through evento_id.
     */
    public static class VisitGroup extends Base implements VisitGroupColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VISIT_GROUP).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/visit_group";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/visit_group";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "visit_group._id ASC";

        /**
         * Appends the row id, for example .../visit_group/2.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Each row joins a group, through fk_group_id, to a client visit, through fk_client_visit_id.
     * Rows sort by the orden column, so it sets the position of each visit inside its group.
     */
    public static class VisitMerger extends Base implements VisitMergerColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VISIT_MERGER).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/visit_merger";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/visit_merger";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "visit_merger.orden ASC";

        /**
         * Appends the row id, for example .../visit_merger/7.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * The path segment is upload_user_visit, while the sort clause refers to a table named
     * pending_visit.
     */
    public static class PendingVisitUser extends Base implements PendingVisitUserColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_VISIT_USER).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/upload_user_visit";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/upload_user_visit";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "pending_visit._id ASC";

        /**
         * Appends the row id, for example .../upload_user_visit/1.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * The class name is plural, PendingVisitChecks, and the sort clause table is
     * pending_visit_check.
     */
    public static class PendingVisitChecks extends Base implements PendingVisitCheckColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_VISIT_CHECK).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/upload_visit_check";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/upload_visit_check";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "pending_visit_check._id ASC";

        /**
         * Appends the row id, for example .../upload_visit_check/3.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Holds queued image records; each row pairs a file URI string with a client visit id and a
     * comment.
     */
    public static class PendingVisitImage extends Base implements PendingVisitImageColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_VISIT_IMAGE).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/upload_visit_image";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/upload_visit_image";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "pending_visit_image._id ASC";

        /**
         * Appends the row id, for example .../upload_visit_image/2.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Queued comment rows carry the session id, the text and the user's email, not a user id.
     */
    public static class PendingSessionComment extends Base implements PendingSessionCommentColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_SESSION_COMMENT).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/upload_session_comment";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/upload_session_comment";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "pending_session_comment._id ASC";

        /**
         * Appends the row id, for example .../upload_session_comment/4.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * The class is named for a session poll, but its sort clause refers to a table named
     * pending_poll and its path is upload_poll.
     */
    public static class PendingSessionPoll extends Base implements PendingPollColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_SESSION_POLL).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/upload_poll";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/upload_poll";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "pending_poll._id ASC";

        /**
         * Appends the row id, for example .../upload_poll/5.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * The sort clause uses the table name pending_question, while the path is
     * upload_session_question.
     */
    public static class PendingSessionQuestion extends Base implements PendingQuestionColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_SESSION_QUESTION).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/upload_session_question";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/upload_session_question";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "pending_question._id ASC";

        /**
         * Appends the row id, for example .../upload_session_question/8.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Queued rating rows hold a user id, a session id and the rate value.
     */
    public static class PendingSessionRate extends Base implements PendingSessionRateColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_SESSION_RATE).build();
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/upload_session_rate";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/upload_session_rate";

        // Default "ORDER BY" clause.
        public static final String DEFAULT_SORT_ORDER = "pending_session_rate._id ASC";

        /**
         * Appends the row id, for example .../upload_session_rate/6.
         */
        public static Uri buildItemUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

    }

    /**
     * Is abstract and has no instance members, so it exists only so that every entity class
     * inherits getItemId and callers can write Event.getItemId(uri).
     */
    public static abstract class Base {
        /**
         * Returns path segment index 1, where index 0 is the entity path. For .../speaker/42 the
         * segments are [speaker, 42] and the result is "42". A bare directory URI such as
         * .../speaker has only one segment, so List.get(1) throws IndexOutOfBoundsException. The
         * value is returned as text and is not checked to be numeric.
         */
        public static String getItemId(final Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Every column interface declares ID as "_id", the row id column name that Android cursor
     * adapters expect, so each table keeps that column.
     */
    private interface PendingSessionCommentColumns {
        String ID = "_id";
        /**
         * Stores the session id directly in a session_id column; PendingSessionRateColumns uses
         * the same column name.
         */
        String KEY_SESSION_ID = "session_id";
        String KEY_SESSION_COMMENT = "session_comment";
        /**
         * Identifies the commenter by email in a column named user_email, the same name that
         * UserColumns.KEY_USER_EMAIL uses in the user table.
         */
        String KEY_SESSION_USER_EMAIL = "user_email";
    }

    private interface PendingSessionRateColumns {
        String ID = "_id";
        /**
         * Holds the user id in a column named id_user_event, which differs from the id_user column
         * in UserColumns.
         */
        String KEY_ID_USER = "id_user_event";
        String KEY_SESSION_ID = "session_id";
        String KEY_SESSION_RATE = "session_rate";
    }

    private interface PendingPollColumns {
        String ID = "_id";
        /**
         * The session link here is fk_session_id, the same column name that SessionCommentColumns
         * uses for its session link.
         */
        String KEY_POLL_SESSION_ID = "fk_session_id";
        String KEY_POLL_ANSWER = "poll_answer";
    }

    private interface PendingQuestionColumns {
        String ID = "_id";
        String KEY_QUESTION_USER_ID = "question_user_id";
        /**
         * Uses question_session_id, the same session column name that
         * QuestionColumns.KEY_SESSION_ID uses.
         */
        String KEY_QUESTION_SESSION_ID = "question_session_id";
        String KEY_QUESTION_CONTENT = "question_content";
    }

    private interface PendingVisitImageColumns {
        String ID = "_id";
        /**
         * Holds a file URI as text in client_visit_image_file_uri, alongside the visit id and an
         * image comment.
         */
        String KEY_CLIENT_VISIT_IMAGE_FILE_URI = "client_visit_image_file_uri";
        String KEY_CLIENT_VISIT_ID = "fk_client_visit_id";
        String KEY_CLIENT_VISIT_IMAGE_COMMENT = "client_image_comment";
    }

    private interface PendingVisitCheckColumns {
        String ID = "_id";
        String KEY_CLIENT_VISIT_POLL_ID = "client_visit_poll_id";
        /**
         * The constant is named for check ids, but the column it names is
         * client_visit_success_ids.
         */
        String KEY_CLIENT_VISIT_CHECKS_IDS = "client_visit_success_ids";
    }

    private interface PendingVisitUserColumns {
        String ID = "_id";
        /**
         * Queued visit rows record user, event and client ids plus a free-text comment and a rate.
         */
        String KEY_VISIT_CLIENT_USER_ID = "visit_client_user_id";
        String KEY_VISIT_CLIENT_EVENT_ID = "visit_event_id";
        String KEY_VISIT_CLIENT_ID = "visit_client_id";
        String KEY_VISIT_CLIENT_COMMENT = "visit_client_comment";
        String KEY_VISIT_CLIENT_RATE = "visit_client_rate";
    }

    private interface VisitMergerColumns {
        String ID = "_id";
        /**
         * fk_group_id and fk_client_visit_id together say which visit belongs to which group.
         */
        String FK_KEY_GROUP_ID = "fk_group_id";
        String FK_KEY_CLIENT_VISIT_ID = "fk_client_visit_id";
        /**
         * The orden column drives VisitMerger's DEFAULT_SORT_ORDER; SponsorCategoryColumns also
         * has an orden column, in its own table.
         */
        String KEY_ORDER = "orden";
        String KEY_FK_EVENT_ID = "evento_id";
    }

    private interface VisitGroupColumns {
        String ID = "_id";
        String KEY_GROUP_ID = "group_id";
        /**
         * The event link column here is evento_id, while the Event-side and many other tables use
         * fk_event_id. Always take the constant from the interface of the table being queried.
         */
        String KEY_FK_EVENT_ID = "evento_id";
        String KEY_GROUP_NAME = "group_name";
    }

    private interface SessionCommentColumns {
        String ID = "_id";
        /**
         * comment_id is the comment's own id, stored separately from the local _id row id.
         */
        String KEY_COMMENT_ID = "comment_id";
        String KEY_COMMENT_NAME = "comment_name";
        String KEY_COMMENT_LAST_NAME = "comment_last_name";
        String KEY_COMMENT_EMAIL = "comment_email";
        String KEY_COMMENT_DESCRIPTION = "comment_description";
        String KEY_COMMENT_DATE = "comment_date";
        /**
         * Ties each comment to a session through fk_session_id.
         */
        String KEY_FK_SESSION_ID = "fk_session_id";
    }

    private interface VisitCheckColumns {
        String ID = "_id";
        String KEY_CHECK_ID = "check_id";
        String KEY_CHECK_NAME = "check_name";
        /**
         * check_order is the column VisitCheck's DEFAULT_SORT_ORDER sorts on.
         */
        String KEY_CHECK_ORDER = "check_order";
        String KEY_FK_EVENT_ID = "evento_id";
        /**
         * Links a check to a client visit through fk_client_visit_id, the same column name the
         * image and merger tables use.
         */
        String KEY_FK_CLIENT_VISIT_ID = "fk_client_visit_id";
    }

    private interface SuccessImageColumns {
        String ID = "_id";
        String KEY_SUCCESS_IMAGE_ID = "success_image_id";
        String KEY_SUCCESS_IMAGE_NAME = "success_image_name";
        /**
         * The column name is spelled success_image_uudi; queries must use this exact spelling
         * through the constant.
         */
        String KEY_SUCCESS_IMAGE_UUID = "success_image_uudi";
        String KEY_SUCCESS_IMAGE_CREATED = "success_image_created";
        String KEY_FK_EVENT_ID = "evento_id";
        String KEY_FK_CLIENT_VISIT_ID = "fk_client_visit_id";
    }

    private interface CustomerInfoColumns {
        String ID = "_id";
        String KEY_CUSTOMER_INFO_IMAGE_ID = "customer_info_image_id";
        String KEY_CUSTOMER_INFO_IMAGE_NAME = "customer_info_image_name";
        /**
         * Spelled customer_info_image_uudi in the stored column, matching the pattern of the
         * success image table.
         */
        String KEY_CUSTOMER_INFO_IMAGE_UUID = "customer_info_image_uudi";
        String KEY_CUSTOMER_INFO_IMAGE_CREATED = "customer_info_image_created";
        String KEY_FK_EVENT_ID = "evento_id";
        String KEY_FK_CLIENT_VISIT_ID = "fk_client_visit_id";
    }

    private interface CustomerDevelopmentImageColumns {
        String ID = "_id";
        String KEY_CUSTOMER_DEVELOPMENT_IMAGE_ID = "customer_development_image_id";
        String KEY_CUSTOMER_DEVELOPMENT_IMAGE_NAME = "customer_development_image_name";
        /**
         * Spelled customer_development_image_uudi; use the constant rather than retyping the name.
         */
        String KEY_CUSTOMER_DEVELOPMENT_IMAGE_UUID = "customer_development_image_uudi";
        String KEY_CUSTOMER_DEVELOPMENT_IMAGE_CREATED = "customer_development_image_created";
        /**
         * This table and CustomerDevelopmentColumns name the event link fk_evento_id, unlike the
         * evento_id and fk_event_id used elsewhere.
         */
        String KEY_FK_EVENT_ID = "fk_evento_id";
        String KEY_FK_CUSTOMER_DEVELOPMENT_ID = "fk_customer_development_id";
    }

    private interface CustomerDevelopmentColumns {
        String ID = "_id";
        String KEY_CUSTOMER_DEVELOPMENT_ID = "customer_development_id";
        String KEY_CUSTOMER_DEVELOPMENT_NAME = "customer_development_name";
        String KEY_CUSTOMER_DEVELOPMENT_DESCRIPTION = "customer_development_description";
        /**
         * customer_development_order is the column CustomerDevelopment sorts on by default.
         */
        String KEY_CUSTOMER_DEVELOPMENT_ORDER = "customer_development_order";
        String KEY_FK_EVENT_ID = "fk_evento_id";
        String KEY_FK_CLIENT_VISIT_ID = "fk_client_visit_id";
    }

    private interface ClientVisitColumns {
        String ID = "_id";
        /**
         * client_visit_id is the column ClientVisit's DEFAULT_SORT_ORDER sorts on.
         */
        String KEY_CLIENT_VISIT_ID = "client_visit_id";
        String KEY_CLIENT_VISIT_NAME = "client_visit_name";
        /**
         * Latitude and longitude are separate columns, as they are in the point-of-interest and
         * location tables.
         */
        String KEY_CLIENT_VISIT_LATITUDE = "client_visit_latitude";
        String KEY_CLIENT_VISIT_LONGITUDE = "client_visit_longitude";
        String KEY_CLIENT_VISIT_ADDRESS = "client_visit_address";
        String KEY_CLIENT_VISIT_DESCRIPTION = "client_visit_description";
        String KEY_CLIENT_VISIT_STATUS = "client_visit_status";
        String KEY_FK_EVENT_ID = "evento_id";
        /**
         * The column name repeats "visit" as client_visit_visit_info_sent_status; the constant
         * hides that spelling.
         */
        String KEY_CLIENT_VISIT_INFO_SENT_STATUS = "client_visit_visit_info_sent_status";
        String KEY_CLIENT_VISIT_IMAGE_NAME = "client_visit_image";
        /**
         * Unlike the other image tables, this uuid column is spelled client_visit_image_uuid.
         */
        String KEY_CLIENT_VISIT_IMAGE_UUID = "client_visit_image_uuid";
        String KEY_CLIENT_VISIT_IMAGE_CREATED = "client_visit_image_created";
    }

    private interface PointInterestColumns {
        String ID = "_id";
        /**
         * Point-of-interest columns use the names lugar_interes_id, nombre, latitud and so on as
         * stored; the constants carry these exact names.
         */
        String KEY_POINT_ID = "lugar_interes_id";
        String KEY_POINT_NAME = "nombre";
        /**
         * Holds the same column name lugar_interes_tipo_id as
         * PointInterestCategoryColumns.KEY_POINT_CATEGORY_ID, which links a point to its category.
         */
        String KEY_POINT_CATEGORY_ID = "lugar_interes_tipo_id";
        String KEY_POINT_LATITUDE = "latitud";
        String KEY_POINT_LONGITUDE = "longitud";
        String KEY_POINT_ADDRESS = "direccion";
        String KEY_POINT_STATUS = "estatus";
        String KEY_POINT_EVENT_ID = "evento_id";
    }

    private interface PointInterestCategoryColumns {
        String ID = "_id";
        String KEY_POINT_CATEGORY_ID = "lugar_interes_tipo_id";
        /**
         * Several tables, including this one, sponsor, sponsor category, document and emergency
         * number, have a column called nombre. Joined queries must qualify it with a table name.
         */
        String KEY_POINT_CATEGORY_NAME = "nombre";
        String KEY_POINT_CATEGORY_EVENT_ID = "evento_id";
    }

    private interface EmergencyNumberColumns {
        String ID = "_id";
        /**
         * contacto_emergencia_id is the entry's own id, kept apart from the local _id.
         */
        String KEY_EMERGENCY_NUMBER_ID = "contacto_emergencia_id";
        String KEY_EMERGENCY_NUMBER_NAME = "nombre";
        String KEY_EMERGENCY_NUMBER_PHONE = "telefono";
        String KEY_EMERGENCY_NUMBER_DESCRIPTION = "descripcion";
        String KEY_EMERGENCY_NUMBER_STATUS = "estatus";
        String KEY_EMERGENCY_NUMBER_EVENT_ID = "evento_id";
    }

    private interface NotificationColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_NOTIFICATION_ID = "notification_id";
        String KEY_NOTIFICATION_DESCRIPTION = "notification_description";
        /**
         * The constant is named for a title but the stored column is notification_message.
         */
        String KEY_NOTIFICATION_TITLE = "notification_message";
        /**
         * The constant is named for a date but the stored column is notification_time_ago.
         */
        String KEY_NOTIFICATION_DATE = "notification_time_ago";
        /**
         * notification_read is a per-row read flag kept alongside the notification content.
         */
        String KEY_NOTIFICATION_READ = "notification_read";
    }

    private interface UserColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        /**
         * The user's own id lives in id_user, separate from the local _id and from the event link
         * in fk_event_id.
         */
        String KEY_USER_ID = "id_user";
        String KEY_USER_NAME = "user_name";
        String KEY_USER_LAST_NAME = "user_last_name";
        String KEY_USER_PHONE = "user_phone";
        String KEY_USER_EMAIL = "user_email";
        String KEY_USER_COMPANY = "user_company";
        String KEY_USER_POSITION = "user_position";
        String KEY_USER_COUNTRY = "user_country";
        /**
         * The phone prefix is kept in its own column, user_phone_prefix, separate from user_phone.
         */
        String KEY_USER_PHONE_PREFIX = "user_phone_prefix";
    }

    private interface DocumentColumns {
        String ID = "_id";
        /**
         * The document's id column is named id_arc and its file reference is in the archivo
         * column.
         */
        String KEY_DOCUMENT_ID = "id_arc";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_DOCUMENT_NAME = "nombre";
        /**
         * The stored column is named desc, the same name that
         * SponsorColumns.KEY_SPONSOR_DESCRIPTION uses.
         */
        String KEY_DOCUMENT_DESCRPTION = "desc";
        String KEY_DOCUMENT_FILE = "archivo";
    }

    /**
     * This interface and the next four are package-private rather than private, so other classes
     * in this package can name them directly.
     */
    interface FlightColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        /**
         * is_return marks whether a flight row is a return leg; it is stored alongside the
         * outbound fields in the same table.
         */
        String KEY_IS_RETURN = "is_return";
        String KEY_AIRLINE = "flight_airline";
        String KEY_FLIGHT_NUMBER = "flight_number";
        String KEY_FLIGHT_FROM = "flight_from";
        String KEY_FLIGHT_TO = "flight_to";
        /**
         * flight_from_time is the second key of Flight's DEFAULT_SORT_ORDER, after flight_date.
         */
        String KEY_FLIGHT_FROM_TIME = "flight_from_time";
        String KEY_FLIGHT_TO_TIME = "flight_to_time";
        String KEY_CODE = "flight_code";
        String KEY_DATE = "flight_date";
    }

    interface HotelColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_NAME = "hotel_name";
        String KEY_CONFIRMATION_NUMBER = "confirmation_number";
        String KEY_PHONE = "hotel_phone";
        String KEY_ADDRESS = "hotel_address";
        /**
         * check_in_date drives Hotel.DEFAULT_SORT_ORDER, and check_out_date drives
         * REVERSE_SORT_ORDER.
         */
        String KEY_CHECK_IN_DATE = "check_in_date";
        String KEY_CHECK_OUT_DATE = "check_out_date";
        /**
         * Hotel and transportation rows both have an observations column.
         */
        String KEY_OBSERVATIONS = "observations";
    }

    interface TransportationsColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_TRANSPORTATION_FROM = "transportation_from";
        String KEY_TRANSPORTATION_TO = "transportation_to";
        /**
         * transportation_date and transportation_time are the two keys of Transportation's default
         * sort, in that order.
         */
        String KEY_DATE = "transportation_date";
        String KEY_TIME = "transportation_time";
        String KEY_OBSERVATIONS = "observations";
    }

    interface SponsorColumns {
        String ID = "_id";
        /**
         * The sponsor's own id column is pat_id.
         */
        String KEY_SPONSOR_ID = "pat_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_SPONSOR_NAME = "nombre";
        String KEY_SPONSOR_DESCRIPTION = "desc";
        String KEY_SPONSOR_WEB = "url";
        String KEY_SPONSOR_LOGO = "imagen";
        String KEY_SPONSOR_FACEBOOK = "facebook";
        String KEY_SPONSOR_TWITTER = "twitter";
        String KEY_SPONSOR_EMAIL = "email";
        String KEY_SPONSOR_ACTIVE = "activo";
        /**
         * Points at a sponsor category through fk_categoria, and that category's identifier is
         * held in SponsorCategoryColumns' categoria column.
         */
        String KEY_FK_SPONSOR_CATEGOTY = "fk_categoria";
    }

    interface SponsorCategoryColumns {
        String ID = "_id";
        String KEY_SPONSOR_CATEGORY_ID = "categoria";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_SPONSOR_CATEGORY_NAME = "nombre";
        /**
         * orden holds a category's position, but SponsorCategory's default sort uses _id, not this
         * column.
         */
        String KEY_SPONSOR_CATEGORY_ORDER = "orden";
    }

    private interface SpeakerColumns {
        String ID = "_id";
        /**
         * The speaker table links to events through fk_event_id, and sessions refer to speakers
         * through fk_speaker_id.
         */
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_SPEAKER_ID = "speaker_id";
        String KEY_SPEAKER_NAME = "speaker_name";
        String KEY_SPEAKER_COMPANY = "speaker_company";
        String KEY_SPEAKER_POSITION = "speaker_position";
        String KEY_SPEAKER_CV = "speaker_cv";
        String KEY_SPEAKER_EMAIL = "speaker_email";
        String KEY_SPEAKER_TWITTER = "speaker_twitter";
        String KEY_SPEAKER_LINKEDIN = "speaker_linkedin";
        /**
         * The constant is named for an image URL while the stored column is speaker_picture.
         */
        String KEY_SPEAKER_IMAGE_URL = "speaker_picture";
        String KEY_SPEAKER_ACTIVE = "speaker_active";
    }

    private interface SessionColumns {
        String ID = "_id";
        String KEY_SESSION_ID = "session_id";
        String KEY_EVENT_ID = "fk_event_id";
        /**
         * fk_speaker_id allows exactly one speaker per session row.
         */
        String KEY_SPEAKER_ID = "fk_speaker_id";
        String KEY_SESSION_TYPE = "fk_session_type";
        String KEY_NAME = "session_name";
        String KEY_SESSION_ROOM = "session_room";
        /**
         * session_date and session_start are the columns Session.ORDER_BY_DATE_TIME wraps in
         * DATE() and datetime().
         */
        String KEY_SESSION_DATE = "session_date";
        String KEY_SESSION_START = "session_start";
        String KEY_SESSION_END = "session_end";
        String KEY_SESSION_DESCRIPTION = "session_description";
        String KEY_SESSION_PDF = "session_pdf";
        String KEY_SESSION_NOTES = "session_notes";
        String KEY_SESSION_ACTIVE = "session_active";
        /**
         * session_rate is also the column name PendingSessionRateColumns uses for queued ratings.
         */
        String KEY_SESSION_RATE = "session_rate";
    }

    private interface LocationColumns {
        String ID = "_id";
        String KEY_LOCATION_ID = "location_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_LOCATION_NAME = "location_name";
        String KEY_LOCATION_ADDRESS = "location_address";
        String KEY_LOCATION_LATITUDE = "location_latitude";
        String KEY_LOCATION_LONGITUDE = "location_longitude";
        /**
         * Current weather and forecast are stored as two separate columns on the location row.
         */
        String KEY_LOCATION_WEATHER_CURRENT = "location_weather_current";
        String KEY_LOCATION_WEATHER_FORECAST = "location_weather_forecast";
        String KEY_LOCATION_ACTIVE = "location_active";
    }

    private interface AnswerColumns {
        String ID = "_id";
        String KEY_ANSWER_ID = "answer_id";
        String KEY_EVENT_ID = "fk_event_id";
        /**
         * Links an answer to its question through answer_question_id.
         */
        String KEY_EXT_QUESTION_ID = "answer_question_id";
        String KEY_ANSWER_DESCRIPTION = "answer_description";
    }

    private interface QuestionColumns {
        String ID = "_id";
        String KEY_QUESTION_ID = "question_id";
        String KEY_EVENT_ID = "fk_event_id";
        /**
         * The constant is named KEY_SESSION_ID while the stored column is question_session_id.
         */
        String KEY_SESSION_ID = "question_session_id";
        String KEY_QUESTION_DESCRIPTION = "question_description";
    }

    private interface EventColumns {
        String ID = "_id";
        /**
         * event_id is the event's own identifier, while other tables point at an event through
         * fk_event_id, evento_id or fk_evento_id.
         */
        String KEY_EVENT_ID = "event_id";
        String KEY_NAME = "event_name";
        String KEY_LOCATION_ID = "location_id";
        /**
         * event_start_date is the column Event.ORDER_BY_DATE_TIME wraps in datetime().
         */
        String KEY_START_DATE = "event_start_date";
        String KEY_END_DATE = "event_end_date";
        String KEY_EVENT_DESCRIPTION = "event_description";
        String KEY_IMAGE_URL = "event_image_url";
        /**
         * The stored column is event_imagen_thumb, with "imagen", unlike event_image_url just
         * above.
         */
        String KEY_IMAGE_THUMB_URL = "event_imagen_thumb";
        String KEY_EVENT_ACTIVE = "event_active";
        /**
         * images_downloaded is a column name without the event_ prefix the other event columns
         * use.
         */
        String KEY_EVENT_IMAGES_DOWNLOADED = "images_downloaded";
        String KEY_EVENT_CODE = "event_code";
    }

    private interface SessionTypeColumns {
        String ID = "_id";
        /**
         * sessiontype_id is the type's own id, which SessionColumns.KEY_SESSION_TYPE refers to
         * through fk_session_type.
         */
        String KEY_SESSIONTYPE_ID = "sessiontype_id";
        String KEY_SESSIONTYPE_NAME = "sessiontype_name";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_SESSIONTYPE_ACTIVE = "sessiontype_active";
    }

}
