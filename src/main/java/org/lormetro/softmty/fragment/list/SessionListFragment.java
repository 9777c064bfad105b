/*
 * Shows the sessions of one event in a list backed by SessionCursorAdapter, plus a side panel list
 * that lets the user jump to a day or filter by track. updateSessionsData starts the event,
 * sessions and session-type loaders, all with the argument bundle, whose "event_id" value is put
 * into each query. onLoadFinished feeds the session cursor to the adapter and builds two item
 * lists: day labels from the adapter's header dates, and tracks from the session-type cursor. The
 * two buttons copy one of those lists into the panel and toggle it. flagSchedule records which
 * list is showing, and onItemClick uses it to decide between scrolling to a day and restarting a
 * filtered loader.
 */
package org.lormetro.softmty.fragment.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.lormetro.softmty.R;
import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.data.adapter.ListScheduleAdapter;
import org.lormetro.softmty.data.adapter.SessionCursorAdapter;
import org.lormetro.softmty.util.RowItemSchedule;

/**
 * Hosts both the session list and the panel list, and acts as loader callbacks, button listener
 * and panel item listener. The two-argument setListShown swaps custom list and progress containers
 * in place of ListFragment's own.
 */
@SuppressLint({"NewApi", "InflateParams"})
public class SessionListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AdapterView.OnItemClickListener {
	
	// Set in onAttach and used for every adapter, loader and font, so views and loaders must not
	// be built before attach.
	private Context mContext;
    // Replaced by a new adapter each time the unfiltered sessions query finishes, so callers must
    // read this field again rather than keep an older reference.
    private SessionCursorAdapter mSessionAdapter;
    // The fragment arguments, passed as args to every restartLoader call; onCreateLoader reads
    // "event_id" from it.
    private Bundle bundle;
    // Visible only while the last unfiltered sessions load returned at least one row.
    private View buttonBarWrapper;
    // tvViewHeaderTracks shows the current choice above the list, tvEmpty is the list's empty view
    // and tvListHeader is the panel's header row.
    private TextView tvViewHeaderTracks, tvEmpty, tvListHeader;
    
    // Panel list; its header view takes position 0, so item positions are offset by one.
    private ListView listSchedule;
    private ListScheduleAdapter listScheduleAdapter;
    
    // One entry per header date of the loaded sessions; each entry's id is its index in that date
    // list, which scrollSessionToDay expects.
    private ArrayList<RowItemSchedule> rowScheduleItems;
    // One entry per track, whose id is the session type id used by the filtered query.
    private ArrayList<RowItemSchedule> rowTrackItems;
    // Set when the user picks the panel header in track mode; the next unfiltered sessions result
    // then marks its new adapter as filtered.
    private boolean isFilteredAll;
    // True means the panel shows dates and item clicks scroll; false means it shows tracks and
    // item clicks filter.
    private boolean flagSchedule = false;
    // Decimal string of the chosen session type id, concatenated into the filtered query's where
    // clause; empty until a track is picked.
    private String sessionTypeId = "";

    /*Custom font*/
    private Typeface arialBold;
    /*/Custom font*/
    private LinearLayout llDatesWrapper;
    
    // Start and end of the event, parsed from the event row by the LOADER_EVENT result.
    private Date dateFechaInicio;
    private Date dateFechaFin;
    
    /*Static for loader queries*/
    private static final int LOADER_SESSIONS = 0;
    // Loader ids; onCreateLoader and onLoadFinished switch on them to choose the query and how the
    // cursor is used.
    private static final int LOADER_SESSIONS_TYPE = 1;
    private static final int LOADER_EVENT = 2;
    private static final int LOADER_SESSION_FILTERED = 3;
    private static final int LOADER_SESSION_FILTERED_ALL = 4;
	
	// Containers toggled by setListShown(boolean, boolean): one holds the list, the other the
	// progress indicator.
	View mListContainer;
	View mProgressContainer;
	
	// Current shown state; setListShown returns early when the requested state equals it.
	boolean mListShown;

    /*Columns*/
    private static final String[] COLS_SESSION = new String[]{
            "session._id",
            "session_id",
            "session_name",
            "session_start",
            "session_end",
            "session_room",
            "session_date",
            "session_description",
            "speaker_name",
            "speaker_position",
            "speaker_company",
            "speaker_cv",
            "session_pdf",
            "speaker_picture",
            "speaker_twitter",
            "speaker_email",
            "speaker_linkedin",
            "session_rate"
    };

    // Event columns read by the LOADER_EVENT result, which uses the start and end dates.
    private static final String[] COLS_EVENT = new String[]{
            "event._id",
            "event_name",
            "event_start_date",
            "event_end_date",
            "event_image_url",
            "location_name"
    };

    // Columns read by the LOADER_SESSIONS_TYPE result, which uses sessiontype_name and
    // sessiontype_id.
    private static final String[] COLS_SESSION_TYPE = new String[]{
            "session_type._id",
            "sessiontype_name",
            "session_id",
            "session_name",
            "sessiontype_id"
    };
    /*/Columns*/
    
    private static final String C_ES = "es";
    // Ordinal suffixes appended to English-style day numbers; C_ES is compared with the default
    // locale's language code to pick the Spanish date layout.
    private static final String C_ND = "nd";
    private static final String C_RD = "rd";
    private static final String C_TH = "th";
    private static final String C_ST = "st";

	// Arguments are set only when non-null; without them onActivityCreated starts no loaders and
	// the list stays on the progress view.
	public static final Fragment newInstance(Bundle arguments) {
		Fragment mSessionListFragment = new SessionListFragment();
		
		if(arguments != null) {
			mSessionListFragment.setArguments(arguments);
		} 
		return mSessionListFragment;
	}
	
	// Runs before onCreateView in the lifecycle, so the bold font loaded here is ready when the
	// buttons and header are styled.
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
        arialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
	}
	
	// Installs an empty adapter, switches to the progress view, then loads data if arguments
	// exist.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Starts with no cursor; the sessions results swap in or replace it later.
		mSessionAdapter = new SessionCursorAdapter(mContext, null, 0);
		
		setListAdapter(mSessionAdapter);
		// mListShown was set true in onCreateView, so this call passes the guard and shows the
		// progress container.
		setListShown(false);
		
		bundle = getArguments();
		
		if(bundle!= null) {
            updateSessionsData();
		}
	}
		
	// Inflates the layout, wires the panel list, header and buttons, and fetches the containers
	// that setListShown toggles.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.session_list_fragment, container, false);

        listSchedule = (ListView) root.findViewById(R.id.list_schedule);
        listSchedule.setOnItemClickListener(this);
		tvViewHeaderTracks = (TextView) root.findViewById(R.id.tv_session_type_select);
        tvViewHeaderTracks.setTypeface(arialBold);
        
        // The header is added before setAdapter, the order older ListView versions require, and
        // makes it position 0 for onItemClick.
        View header = inflater.inflate(R.layout.item_schedule_header, null);
        listSchedule.addHeaderView(header);
        tvListHeader = (TextView) header.findViewById(R.id.tv_header_schedule);
        
        rowScheduleItems = new ArrayList <RowItemSchedule>();
        rowTrackItems = new ArrayList <RowItemSchedule>();
        // The panel adapter gets its own empty list, so clearing it in onClick leaves
        // rowScheduleItems and rowTrackItems intact.
        listScheduleAdapter = new ListScheduleAdapter(mContext, new ArrayList <RowItemSchedule>());
        
        listSchedule.setAdapter(listScheduleAdapter);
		
        tvEmpty = (TextView) root.findViewById(android.R.id.empty);
		mListContainer = root.findViewById(R.id.listContainer);
        mProgressContainer = root.findViewById(R.id.progressContainer);
        // Starts true so the first setListShown(false) is not skipped by the equality guard.
        mListShown = true;
        
        llDatesWrapper = (LinearLayout)root.findViewById(R.id.ll_wrapper_dates);
		buttonBarWrapper = root.findViewById(R.id.bar_wrapper);
        Button btnShowDates = (Button) root.findViewById(R.id.btn_show_dates);
        Button btnShowTracks = (Button) root.findViewById(R.id.btn_show_tracks);
        btnShowDates.setOnClickListener(this);
        btnShowTracks.setOnClickListener(this);
        btnShowDates.setTypeface(arialBold);
        btnShowTracks.setTypeface(arialBold);
		return root;
	}

    // Builds a CursorLoader for the given id, with the event id taken from args.
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Trimmed and concatenated into SQL text; a missing "event_id" key gives null and trim
        // throws.
        String mEventId = bundle.getString("event_id").trim();
        String where, order;
        CursorLoader loader = null;

        switch (id) {

            case LOADER_SESSIONS:
                where = "session.fk_event_id=" + mEventId +
                        " AND " +
                        "speaker.fk_event_id=" + mEventId;
                // Sorts by calendar day, then by start time within the day, which is the order the
                // adapter's day headers and positions follow.
                order = "DATE(session_date) ASC, datetime(session_start) ASC";
                loader = new CursorLoader(mContext,
                        EventtoContract.Session.CONTENT_URI,
                        COLS_SESSION,
                        where,
                        null,
                        order);
                break;

            // Session types are fetched through an event-specific URI ordered by type _id, which
            // keeps rows of one type next to each other for the track loop in onLoadFinished.
            case LOADER_SESSIONS_TYPE:
                loader = new CursorLoader(mContext,
                        EventtoContract.SessionType.buildItemUri(Long.parseLong(mEventId)),
                        COLS_SESSION_TYPE,
                        null,
                        null,
                        "session_type._id ASC"
                );
                break;

            case LOADER_EVENT:
                loader = new CursorLoader(mContext,
                        EventtoContract.Event.buildItemUri(Long.parseLong(mEventId)),
                        COLS_EVENT, null, null,
                        "event._id ASC"
                );
                break;

            // Same query and order as LOADER_SESSIONS, plus a condition on fk_session_type using
            // sessionTypeId, which must be set before this loader is restarted.
            case LOADER_SESSION_FILTERED:
                order = "DATE(session_date) ASC, datetime(session_start) ASC";
                where = "fk_session_type =" + sessionTypeId +
                        " AND " +
                        "session.fk_event_id=" + mEventId +
                        " AND " +
                        "speaker.fk_event_id=" + mEventId;
                loader = new CursorLoader(mContext,
                        EventtoContract.Session.CONTENT_URI,
                        COLS_SESSION,
                        where,
                        null,
                        order);
                break;
            // Any other id returns a null loader.
            default:
                break;
        }
        return loader;
    }

    // Drops the adapter's cursor and shows the progress view until the next result.
    public void reloadingData() {
        mSessionAdapter.swapCursor(null);
        setListShown(false);
    }

    // Routes each finished cursor by loader id: sessions to the list, session types to
    // rowTrackItems, event dates to the date fields.
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {

            case LOADER_SESSIONS:

                // moveToFirst is false for an empty cursor, which sends an empty result to the
                // no-sessions branch.
                if (cursor != null && cursor.moveToFirst()) {
                    // The cursor goes into the current adapter, then a new adapter wrapping it
                    // becomes the list adapter; from here on mSessionAdapter is the new one.
                    mSessionAdapter.swapCursor(cursor);
                    mSessionAdapter = new SessionCursorAdapter(mContext, cursor, 0);
                    setListAdapter(mSessionAdapter);
                    if (isFilteredAll) {
                        mSessionAdapter.setFiltered(true);
                        mSessionAdapter.notifyDataSetChanged();
                    }

                    // Each header date "yyyy-MM-dd" becomes a label; with an English locale,
                    // "2015-03-21" becomes "Mar 21st", and WordUtils.capitalize upper-cases the
                    // first letter of each word.
                    ArrayList<String> buttonDates = mSessionAdapter.getHeaderDates();
                    rowScheduleItems.clear();
                    int totalItems = buttonDates.size();
                    String mStringDate;
                    RowItemSchedule mItem;
                    for (int i = 0; i < totalItems; i++) {
                        mStringDate = setFormatSchedule(buttonDates.get(i));
                        mItem = new RowItemSchedule(WordUtils.capitalize(mStringDate), i);
                        rowScheduleItems.add(mItem);
                    }
                    if (buttonBarWrapper != null) {
                        buttonBarWrapper.setVisibility(View.VISIBLE);
                    }
                } else {
                    // setEmptyText also detaches the list adapter so the empty view is shown.
                    setEmptyText(R.string.no_sessions);
                    if (buttonBarWrapper != null) {
                        buttonBarWrapper.setVisibility(View.GONE);
                    }
                }
                // The list should now be shown.
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }

                break;

            case LOADER_SESSIONS_TYPE:
                // Cleared before the null and empty checks, so an empty result leaves no tracks
                // from an earlier load.
                rowTrackItems.clear();
                if (cursor!= null && cursor.moveToFirst()) {
                    String tracks = "";
                    RowItemSchedule mItem;
                    // Collect each distinct track once
                    while (!cursor.isAfterLast()) {
                        int nameSessionTypeIndex = cursor.getColumnIndexOrThrow("sessiontype_name");
                        int IdSessionTypeIndex = cursor.getColumnIndexOrThrow("sessiontype_id");
                        String nameSessionType = cursor.getString(nameSessionTypeIndex);
                        // The id column is read as a string and parsed, so a non-numeric value
                        // throws NumberFormatException.
                        int idSessionType = Integer.parseInt( cursor.getString(IdSessionTypeIndex));

                        // A name is added only when it differs from the previous row's name, so
                        // only adjacent repeats are dropped: names A, A, B, A give A, B, A.
                        if (!tracks.equals(nameSessionType)) {
                            mItem = new RowItemSchedule(nameSessionType, idSessionType);
                            rowTrackItems.add(mItem);
                            tracks = nameSessionType;
                        }

                        cursor.moveToNext();
                    }
                }
                break;
            
            case LOADER_EVENT:

                // Dates are stored as "yyyy-MM-dd HH:mm:ss" text, such as "2015-03-21 09:00:00",
                // and parsed with the device locale.
                if (cursor.moveToFirst()) {
                    int startDateIndex = cursor.getColumnIndexOrThrow("event_start_date");
                    int endDateIndex = cursor.getColumnIndexOrThrow("event_end_date");
                    String strFechaInicio = cursor.getString(startDateIndex);
                    String strFechaFin = cursor.getString(endDateIndex);
                    SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // Spanish locales get a long "day de month de year" layout; other languages
                    // get month name, day and ordinal suffix.
                    String Lang = Locale.getDefault().getLanguage();
                    if (Lang.equals(C_ES))
                    {
                        SimpleDateFormat outputDateFormat = new SimpleDateFormat("EEEE dd 'de' MMMM 'de' yyyy", Locale.getDefault());
                        try {
                            dateFechaInicio = formatoDelTexto.parse(strFechaInicio);
                            String dateOfStart = outputDateFormat.format(dateFechaInicio);
                            dateFechaFin = formatoDelTexto.parse(strFechaFin);
                            String dateOfEnd = outputDateFormat.format(dateFechaFin);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        try {
                            dateFechaInicio = formatoDelTexto.parse(strFechaInicio);
                            dateFechaFin = formatoDelTexto.parse(strFechaFin);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat outputDateFormatMOUNT = new SimpleDateFormat("MMMM", Locale.getDefault());
                        SimpleDateFormat outputDateFormatDAY = new SimpleDateFormat("d", Locale.getDefault());
                        String MONTH = outputDateFormatMOUNT.format(dateFechaInicio);
                        String DAY= outputDateFormatDAY.format(dateFechaInicio);
                        int startDayOfMonth = Integer.parseInt(DAY);
                        String Suffix = getDayOfMonthSuffix(startDayOfMonth);
                        // For a start of 21 March with an English locale, MONTH is "March", DAY is
                        // "21" and Suffix is "st", giving "March 21st".
                        String dateStart = MONTH+" "+DAY+Suffix;
                        MONTH = outputDateFormatMOUNT.format(dateFechaFin);
                        DAY = outputDateFormatDAY.format(dateFechaFin);
                        int endDayOfMonth = Integer.parseInt(DAY);
                        String Suffixf = getDayOfMonthSuffix(endDayOfMonth);
                        String dateEnd = MONTH+" "+DAY+Suffixf;
                    }
                }
                break;

            case LOADER_SESSION_FILTERED:

                // Marks the adapter as filtered before the filtered cursor is swapped in.
                mSessionAdapter.setFiltered(true);
                mSessionAdapter.swapCursor(cursor);

                // The list should now be shown.
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
                break;

            case LOADER_SESSION_FILTERED_ALL:

                mSessionAdapter.swapCursor(cursor);

                // The list should now be shown.
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }

                break;

            default:
                break;
        }
    }

    // Turns a "yyyy-MM-dd" string into a short day label. Spanish uses day and abbreviated month;
    // other languages use abbreviated month, day and ordinal suffix. A parse failure in the
    // Spanish branch returns null.
    private String setFormatSchedule(String FormatSchedule) {
        String Lang = Locale.getDefault().getLanguage();
        String NewScheduleFormat = null;
        String Day = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        if (Lang.equals(C_ES)) {
            SimpleDateFormat formatHeader = new SimpleDateFormat("dd MMM", Locale.getDefault());
            try {
                date = formatter.parse(FormatSchedule);
                NewScheduleFormat = formatHeader.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            try {
                date = formatter.parse(FormatSchedule);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat outputDateFormatMOUNT = new SimpleDateFormat("MMM", Locale.getDefault());
            SimpleDateFormat outputDateFormatDAY = new SimpleDateFormat("d", Locale.getDefault());
            String MONTH = outputDateFormatMOUNT.format(date);
            Day = outputDateFormatDAY.format(date);
            int dayOfMonth = Integer.parseInt(Day);
            String Suffix = getDayOfMonthSuffix(dayOfMonth);
            Day = Day + Suffix;
            MONTH = MONTH + " " + Day;
            NewScheduleFormat = MONTH;

        }
        return NewScheduleFormat;
    }

    // Releases the adapter's cursor when the loader's data is reset, so the list stops reading it.
    @Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mSessionAdapter.swapCursor(null);
	}

	// Shows either the list or the progress container. The equality guard keeps a repeated call
	// from replaying the fades, and animate chooses a fade-out/fade-in or an instant switch.
	public void setListShown(boolean shown, boolean animate) {
        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
            }
            mProgressContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list container's layout space while progress
            // shows.
            mListContainer.setVisibility(View.INVISIBLE);
        }
    }

    // Sets the empty text, detaches the list adapter and installs tvEmpty as the empty view.
    // getListView throws IllegalStateException when no content view exists, so that case is caught
    // and printed.
    public void setEmptyText(int resource) {
        if (tvEmpty != null) {
            tvEmpty.setText(resource);
            try {
                getListView().setAdapter(null);
                getListView().setEmptyView(tvEmpty);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    // Both ListFragment entry points route to the custom containers: this one with animation, the
    // next without.
    @Override
    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    @Override
    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }
	
        
    // dayToGo is an index into the adapter's header dates, or -1 for the current date; the adapter
    // maps it to a list position.
    public void scrollSessionToDay(int dayToGo) {
    	int position;
    	if(dayToGo != -1) {
    		position = mSessionAdapter.getDayPosition(dayToGo);
    	} else {
    		Calendar cal = Calendar.getInstance(Locale.getDefault());
    		position = mSessionAdapter.getDayPosition(cal.getTime());
    	}
    	// smoothScrollToPositionFromTop exists from API 11, SDK_INT above 10, and puts the row at
    	// the top; older devices only scroll it into view.
    	if (Build.VERSION.SDK_INT > 10) {
    		getListView().smoothScrollToPositionFromTop(position, 0);
		} else {
			getListView().smoothScrollToPosition(position);
		}
    }

    // Returns the English ordinal suffix: 1, 21 and 31 take "st", 2 and 22 "nd", 3 and 23 "rd",
    // and every other value, including 11 to 13, takes "th".
    String getDayOfMonthSuffix(int Day) {
        String s;
        switch (Day) {
            case 1:
            case 21:
            case 31:
                s = C_ST;
                break;
            case 2:
            case 22:
                s = C_ND;
                break;
            case 3:
            case 23:
                s = C_RD;
                break;
            default:
                s = C_TH;
                break;
        }

        return s;
    }

    // Restarts the event, sessions and session-type loaders with the arguments, replacing any
    // earlier loader with the same id; forceLoad makes each query run right away.
    public void updateSessionsData() {
        getLoaderManager().restartLoader(LOADER_EVENT, bundle, this).forceLoad();
        getLoaderManager().restartLoader(LOADER_SESSIONS, bundle, this).forceLoad();
        getLoaderManager().restartLoader(LOADER_SESSIONS_TYPE, bundle, this).forceLoad();
    }

    // Both buttons toggle the panel. The tracks button also switches to track mode. The dates
    // button first reloads the unfiltered sessions when leaving track mode.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_tracks:
                // Set before the toggle, so even a press that hides the panel leaves item clicks
                // in track mode.
                flagSchedule = false;
                if (llDatesWrapper.getVisibility() != View.VISIBLE) {
                    listScheduleAdapter.clear();
                    // Copies the current tracks into the panel adapter and labels its header with
                    // the all-tracks text.
                    listScheduleAdapter.addAll(rowTrackItems);
                    llDatesWrapper.setVisibility(View.VISIBLE);
                    tvViewHeaderTracks.setVisibility(View.GONE);
                    tvListHeader.setText(getResources().getString(R.string.tracks_all));
                } else {
                    llDatesWrapper.setVisibility(View.INVISIBLE);
                    tvViewHeaderTracks.setVisibility(View.VISIBLE);
                    tvViewHeaderTracks.setText(R.string.tracks_all);
                }
                break;
            case R.id.btn_show_dates:
                // Reloads the unfiltered sessions once per switch into date mode. The load is
                // asynchronous, so the panel below is filled from the dates of the previous load.
                if (!flagSchedule) {
                    getLoaderManager().restartLoader(LOADER_SESSIONS, bundle, this).forceLoad();
                    flagSchedule = true;
                }

                if (llDatesWrapper.getVisibility() != View.VISIBLE) {
                    listScheduleAdapter.clear();
                    listScheduleAdapter.addAll(rowScheduleItems);
                    llDatesWrapper.setVisibility(View.VISIBLE);
                    tvListHeader.setText(getResources().getString(R.string.schedule_now));
                } else {
                    llDatesWrapper.setVisibility(View.INVISIBLE);
                }
                // The current-choice label is hidden in both branches of the dates toggle.
                tvViewHeaderTracks.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    // Position 0 is the panel header. In date mode it scrolls to today and position p scrolls to
    // day p - 1, so position 2 goes to the second date. In track mode the header reloads all
    // sessions and any other row filters by its track. The panel is hidden after any pick.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (flagSchedule)   {
            if (position == 0) {
                scrollSessionToDay(-1);
                tvViewHeaderTracks.setText(getResources().getString(R.string.schedule_now));
                tvViewHeaderTracks.setVisibility(View.VISIBLE);
            } else {
                scrollSessionToDay(position - 1);
            }
        }   else {
            if (position == 0) {
                isFilteredAll = true;
                // Only the loader of the header's choice stays registered to reload on changes.
                getLoaderManager().destroyLoader(LOADER_SESSION_FILTERED);
                getLoaderManager().restartLoader(LOADER_SESSIONS, bundle, this).forceLoad();
                tvViewHeaderTracks.setText(R.string.tracks_all);
                tvViewHeaderTracks.setVisibility(View.VISIBLE);
            } else {
                isFilteredAll = false;
                // getItemAtPosition counts the header, so position maps straight to the clicked
                // track item, whose id is the session type id.
                RowItemSchedule mRowItem = (RowItemSchedule) parent.getItemAtPosition(position);
                sessionTypeId = getFilterSessionType(mRowItem.getItemID());
                // The unfiltered sessions loader is destroyed so that only the filtered loader
                // delivers results to the list.
                getLoaderManager().destroyLoader(LOADER_SESSIONS);
                getLoaderManager().restartLoader(LOADER_SESSION_FILTERED, bundle, this).forceLoad();
                tvViewHeaderTracks.setText(mRowItem.getDateSchedule());
                tvViewHeaderTracks.setVisibility(View.VISIBLE);
            }
        }
        // Closes the panel after any selection.
        if (llDatesWrapper.getVisibility() == View.VISIBLE) {
            llDatesWrapper.setVisibility(View.INVISIBLE);
        }
    }

    // Converts the session type id to its decimal string for the where clause, so 7 becomes "7".
    private String getFilterSessionType(int ID) {
        return String.valueOf(ID);
    }

}
