/*
 * Binds a cursor of session rows to list items grouped by day. Each change of session_date starts
 * a new day, and the first row of each day shows a date header. Every row shows its number within
 * its day. The constructor and swapCursor walk the whole cursor first, building the day positions
 * (mHeaders, mHeaderDates) and the parsed start times (mDates), so bindView, getDayPosition and
 * getHeaderDates read lists that match the current cursor. Clicks on a row's session or speaker
 * area go to the hosting Context, which must implement both listener interfaces.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.lormetro.softmty.R;
import org.lormetro.softmty.fragment.list.SpeakersListFragment;

/**
 * One instance handles clicks on the session and speaker areas of every row, telling them apart by
 * view id and finding the row through the view's tag.
 */
public class SessionCursorAdapter extends CursorAdapter implements View.OnClickListener {


    /**
     * Reassigned on every bind to the header view of the row being bound, so it only refers to
     * that row during that bindView call.
     */
    private TextView tvHeader;

    /**
     * Holds the cursor position of each day's first row, in ascending order, and mHeaderDates
     * holds the matching session_date text at the same index.
     */
    private ArrayList<Integer> mHeaders = new ArrayList<>();
    private ArrayList<String> mHeaderDates = new ArrayList<>();
    /**
     * Holds the start date-time of each row that parsed, in cursor order. A row whose text fails
     * to parse adds nothing, so entries line up with cursor positions only while every row parses.
     */
    private ArrayList<Date> mDates = new ArrayList<>();
    private List<Integer> mResId = new ArrayList<>();

    private LayoutInflater mInflater;
    private Typeface arial;
    private Typeface arialBold;
    /**
     * When true, setSectionPositions leaves groups and statusGroup untouched and skips the
     * past/future marking.
     */
    private boolean isFiltered;

    private  OnSessionSelectedListener onSessionClickListener;
    private static final String C_ST = "st";
    private static final String C_ND = "nd";
    private static final String C_TH = "th";
    private static final String C_ES = "es";

    private SpeakersListFragment.OnSpeakerSelectedListener onSpeakerSelected;


    /**
     * Holds the last header day parsed in bindView, and being a field it carries over from one
     * bind to the next.
     */
    private Date date;
    private static final String C_RD = "rd";
    /**
     * Holds the 1-based day number for each cursor position. statusGroup holds, per position,
     * whether that row's day was marked as already started.
     */
    private ArrayList<Integer> groups = new ArrayList<>();
    private ArrayList<Boolean> statusGroup = new ArrayList<>();


    /**
     * Throws ClassCastException unless the Context implements both OnSessionSelectedListener and
     * OnSpeakerSelectedListener. The lists are then built from c, and a null c leaves them empty.
     */
    public SessionCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = LayoutInflater.from(context);
        this.arial = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Arial.ttf");
        this.arialBold = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/ArialBold.ttf");
        try {
            this.onSessionClickListener = (OnSessionSelectedListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext + " must implement OnSessionSelectedListener!");
        }
        try {
            this.onSpeakerSelected = (SpeakersListFragment.OnSpeakerSelectedListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext + " must implement OnSpeakerSelectedListener!");
        }
        setSectionPositions(c);
        setDates(c);
    }


    /**
     * Walks the whole cursor, joining session_date and session_start into yyyy-MM-dd HH:mm:ss text
     * and parsing it. It leaves the cursor past its last row, which does not disturb binding
     * because CursorAdapter moves the cursor to each position before calling bindView.
     */
    private void setDates(Cursor cursor) {
        mDates.clear();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int sessionStartIndex = cursor.getColumnIndexOrThrow("session_start");
                String sessionStart = cursor.getString(sessionStartIndex);
                int dateIndex = cursor.getColumnIndexOrThrow("session_date");
                String sessionDate = cursor.getString(dateIndex);
                String dateInString = sessionDate + " " + sessionStart;
                Date date;
                try {
                    date = formatter.parse(dateInString);
                    mDates.add(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
    }

    /**
     * Rebuilds the day and date lists from the new cursor before the base class installs it and
     * notifies the list, so rows bound after the swap never read lists built from the old cursor.
     */
    @Override
    public Cursor swapCursor(Cursor c) {
        setSectionPositions(c);
        setDates(c);
        return super.swapCursor(c);
    }

    /**
     * Makes one pass over the cursor, recording as a day header each row whose trimmed
     * session_date differs from the previous row's. For example, dates A, A, B give mHeaders [0,
     * 2], mHeaderDates [A, B] and, when not filtered, groups [1, 1, 2].
     */
    private void setSectionPositions(Cursor cursor) {

        mHeaderDates.clear();
        mHeaders.clear();
        // Rebuilt per cursor like the headers, but left as they are when filtered.
        if (!isFiltered) {
            groups.clear();
            statusGroup.clear();
        }
        String mHeader = "";
        if (cursor != null) {
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast()) {
                int position = cursor.getPosition();
                int headerDateIndex = cursor.getColumnIndexOrThrow("session_date");
                String headerDate = cursor.getString(headerDateIndex).trim();
                int sessionStartIndex = cursor.getColumnIndexOrThrow("session_start");
                String sessionStart = cursor.getString(sessionStartIndex);
                String dateInString = headerDate + " " + sessionStart;

                if (!mHeader.equals(headerDate)) {
                    mHeaders.add(position);
                    mHeaderDates.add(headerDate);
                    mHeader = headerDate;
                    // Day numbers start at 1 because index is bumped before this row's day is
                    // recorded in groups.
                    index++;
                    mResId.add(R.drawable.ic_expand_more);
                }

                if (!isFiltered) {
                    // Appended in cursor order, so groups.get(position) below reads this same
                    // row's day number.
                    groups.add(index);
                    statusGroup.add(false);
                }

                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date sessionDate = formatter.parse(dateInString);
                    // Formatting now and parsing it back drops milliseconds, so it compares at the
                    // same second precision as the session time.
                    Date now = formatter.parse(getDateNow());
                    if (!isFiltered) {
                        // Every row already seen in the same day takes this row's status, so each
                        // day ends with the status of its last row in cursor order. With rows at
                        // 9:00 and 18:00 and now at 12:00, both end false.
                        if (sessionDate.before(now)) {
                            int groupId = groups.get(position);
                            for (int i = 0; i < groups.size(); i++) {
                                if (groups.get(i) == groupId) {
                                    statusGroup.set(i, true);
                                }
                            }
                        } else {
                            int groupId = groups.get(position);
                            for (int i = 0; i < groups.size(); i++) {
                                if (groups.get(i) == groupId) {
                                    statusGroup.set(i, false);
                                }
                            }
                        }
                    }

                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
    }


    /**
     * Fills the row from the cursor's current row. Header visibility and the session number both
     * come from the lists rebuilt for this cursor.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView tvSessionName = (TextView) view.findViewById(R.id.tv_session_name);
        TextView tvSessionRoom = (TextView) view.findViewById(R.id.tv_session_room);
        TextView tvSessionHour = (TextView) view.findViewById(R.id.tv_session_hour);
        TextView tvSessionNumber = (TextView) view.findViewById(R.id.tv_session_number);
        RelativeLayout rlsessionWrapper = (RelativeLayout) view.findViewById(R.id.rl_session_wrapper);
        RelativeLayout rlSpeakerWrapper = (RelativeLayout) view.findViewById(R.id.rl_speaker_wrapper);

        // Speaker details
        TextView tvSpeakerName = (TextView) view.findViewById(R.id.tv_speaker_name);
        TextView tvSpeakerPosition = (TextView) view.findViewById(R.id.tv_speaker_position);
        tvHeader = (TextView) view.findViewById(R.id.tv_date_header);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.childView);
        int cursorPosition = cursor.getPosition();
        // The tags hold the cursor position, so onClick can move the cursor back to this row.
        rlsessionWrapper.setTag(cursorPosition);
        rlSpeakerWrapper.setTag(cursorPosition);

        rlsessionWrapper.setOnClickListener(this);

        // Change font to our Custom Fonts
        tvSessionName.setTypeface(arialBold);
        tvSessionRoom.setTypeface(arial);
        tvSessionHour.setTypeface(arial);
        tvSpeakerName.setTypeface(arialBold);
        tvSpeakerPosition.setTypeface(arial);
        tvSessionNumber.setTypeface(arialBold);

        tvHeader.setTypeface(arialBold);
        //Finding the column position
        int sessionNameIndex = cursor.getColumnIndexOrThrow("session_name");
        int sessionStartIndex = cursor.getColumnIndexOrThrow("session_start");
        int sessionEndIndex = cursor.getColumnIndexOrThrow("session_end");
        int sessionRoomIndex = cursor.getColumnIndexOrThrow("session_room");
        int speakerNameIndex = cursor.getColumnIndexOrThrow("speaker_name");
        int positionSpeakerIndex = cursor.getColumnIndexOrThrow("speaker_position");
        int headerDateIndex = cursor.getColumnIndexOrThrow("session_date");

        // Reading values from cursor
        String sessionName = cursor.getString(sessionNameIndex);
        String sessionRoom = cursor.getString(sessionRoomIndex);
        String speakerName = cursor.getString(speakerNameIndex);
        String speakPosition = cursor.getString(positionSpeakerIndex);
        String headerDate = cursor.getString(headerDateIndex).trim();

        String sessionEnd = cursor.getString(sessionEndIndex);
        String sessionStart = cursor.getString(sessionStartIndex);

        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());


        // Only a speaker name longer than one character makes the speaker area clickable and
        // shows the arrow icon. Otherwise the listener is removed and the arrow icon is cleared,
        // as the row view may be a recycled one.
        ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_arrow_speaker);
        if (speakerName.length() > 1) {
            rlSpeakerWrapper.setOnClickListener(this);
            ivArrow.setImageResource(R.drawable.ic_arrow_right);
        } else {
            rlSpeakerWrapper.setOnClickListener(null);
            ivArrow.setImageResource(android.R.color.transparent);
        }


        // Parse start/end time to string and add it to display
        try {
            // Turns HH:mm:ss into 12-hour text, for example 14:30:00 becomes 2:30 PM in an English
            // locale. If a parse fails, the values not yet converted keep their raw text.
            Date dateSessionStart = formatoDelTexto.parse(sessionStart);
            sessionStart = outputDateFormat.format(dateSessionStart);
            Date dateSessionEnd = formatoDelTexto.parse(sessionEnd);
            sessionEnd = outputDateFormat.format(dateSessionEnd);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String Lang = Locale.getDefault().getLanguage();

        String sessionHour = sessionStart + mContext.getString(R.string.to_hour) + sessionEnd;
        int position = cursor.getPosition();

        // Gives the row's 1-based place within its day, which becomes the shown session number.
        int positionInDay = getPositionInDay(position);
        // Session number is counted from the first session of its day
        String sessionNumber = mContext.getString(R.string.session_number, positionInDay);
        if (mHeaders.contains(position)) {
            // Spanish headers read day, month name and year, with each word capitalized. Other
            // languages read month name, day with an English ordinal suffix, a comma and the year,
            // for example day 22 gives 22nd.
            if (Lang.equals(C_ES)) {
                SimpleDateFormat formatHeader = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                try {
                    date = formatter.parse(headerDate);
                    headerDate = formatHeader.format(date);
                    headerDate = WordUtils.capitalize(headerDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    date = formatter.parse(headerDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat outputDateFormatMonth = new SimpleDateFormat("MMMM", Locale.getDefault());
                SimpleDateFormat outputDateFormatDay = new SimpleDateFormat("d", Locale.getDefault());
                SimpleDateFormat outputDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
                String YEAR = outputDateFormatYear.format(date);
                String MONTH = outputDateFormatMonth.format(date);
                String DAY = outputDateFormatDay.format(date);

                // DAY comes from pattern d, so it has no leading zero and parses as 1 to 31.
                int dayOfMonth = Integer.parseInt(DAY);
                String Suffix = getDayOfMonthSuffix(dayOfMonth);
                MONTH = MONTH + " " + DAY + Suffix;
                headerDate = MONTH;
                headerDate = WordUtils.capitalize(headerDate + ", " + YEAR);
            }
            tvHeader.setVisibility(View.VISIBLE);
        } else {
            // The header is hidden on all but a day's first row, though the raw date text is still
            // set below.
            tvHeader.setVisibility(View.GONE);
        }

        tvHeader.setText(headerDate);
        tvSessionNumber.setText(sessionNumber);
        tvSessionName.setText(sessionName.toUpperCase(Locale.getDefault()));
        tvSessionRoom.setText(sessionRoom);
        tvSessionHour.setText(sessionHour);
        tvSpeakerName.setText(speakerName.toUpperCase(Locale.getDefault()));
        tvSpeakerPosition.setText(speakPosition);

    }


    /**
     * mHeaders is ascending, so the last header at or before position wins. With mHeaders [0, 4],
     * position 6 gives 6 - 4 + 1 = 3. It returns 0 when no header is at or before position.
     */
    private int getPositionInDay(int position) {
        int positionInDay = 0;
        int headersSize = mHeaders.size();
        for (int i = 0; i < headersSize; i++) {
            int headerItem = mHeaders.get(i);
            if (headerItem <= position) {
                positionInDay = position - headerItem + 1;
            }
        }
        return positionInDay;
    }

    /**
     * Read only by setSectionPositions, so it takes effect on the next swapCursor and not on rows
     * already bound.
     */
    public void setFiltered(boolean isFiltered){
        this.isFiltered = isFiltered;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return mInflater.inflate(R.layout.session_item, parent, false);
    }

    /**
     * Moves the adapter's cursor to the row stored in the clicked view's tag. It reads every
     * speaker column before checking which area was clicked, so those columns must exist even for
     * a session click. A closed or stale cursor is caught and only logged.
     */
    @Override
    public void onClick(View v) {
        try {
            int position = (int)v.getTag();
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);

            int speakNameIndex = cursor.getColumnIndexOrThrow("speaker_name");
            int speakerImageIndex = cursor.getColumnIndexOrThrow("speaker_picture");
            int speakerPositionIndex = cursor.getColumnIndexOrThrow("speaker_position");
            int speakerCompanyIndex = cursor.getColumnIndexOrThrow("speaker_company");
            int speakerCVIndex = cursor.getColumnIndexOrThrow("speaker_cv");
            int speakerTwitterIndex = cursor.getColumnIndexOrThrow("speaker_twitter");
            int speakerEmailIndex = cursor.getColumnIndexOrThrow("speaker_email");
            int speakerLinkedInIndex = cursor.getColumnIndexOrThrow("speaker_linkedin");

            String speakerName = cursor.getString(speakNameIndex);
            String speakerImageUrl= cursor.getString(speakerImageIndex);
            String speakerPosition = cursor.getString(speakerPositionIndex);
            String speakerCompany = cursor.getString(speakerCompanyIndex);
            String speakerCV = cursor.getString(speakerCVIndex);
            String speakerTwitter = cursor.getString(speakerTwitterIndex);
            String speakerEmail = cursor.getString(speakerEmailIndex);
            String speakerLinkedIn = cursor.getString(speakerLinkedInIndex);

            switch (v.getId()) {
                case R.id.rl_session_wrapper:
                    int sessionIdIndex = cursor.getColumnIndexOrThrow("session_id");
                    long sessionId = cursor.getLong(sessionIdIndex);
                    // Passes the row's overall cursor position plus one, not the in-day number
                    // shown on the row.
                    onSessionClickListener.onSessionSelected(String.valueOf(position + 1), sessionId);
                    break;

                case R.id.rl_speaker_wrapper:
                    onSpeakerSelected.onSpeakerSelected(speakerName, speakerPosition,speakerCompany, speakerCV,
                            speakerImageUrl, speakerTwitter, speakerEmail,speakerLinkedIn);
                    break;

            }

        } catch (IllegalStateException | StaleDataException e) {
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the hosting Context, it receives the number text and the session_id of the
     * clicked row.
     */
    public interface OnSessionSelectedListener {
        void onSessionSelected(String sessionNumber,long sessionId);
    }

    /**
     * Maps a 0-based day index to the cursor position of that day's first row; an index past the
     * last day gives the last day's, and 0 when there is no day. A negative index throws.
     */
    public int getDayPosition(int dayToGo) {
        if (mHeaders.isEmpty()) return 0;
        return dayToGo > mHeaders.size() - 1 ? mHeaders.get(mHeaders.size() - 1) : mHeaders.get(dayToGo);
    }

    /**
     * Returns the index of the last mDates entry at or before date, or 0 when there is none or the
     * list is empty. With entries 9:00, 10:00 and 11:00 on one day, a date of 10:30 gives 1.
     */
    public int getDayPosition(Date date) {
        int position = -1;
        for (int i = 0; i < mDates.size(); i++) {
            Date arrDate = mDates.get(i);
            if (date.compareTo(arrDate) >= 0) {
                position = i;
            }
        }
        if (position == -1) position = 0;
        return position;
    }

    /**
     * Returns the live list, which swapCursor clears and refills in place.
     */
    public ArrayList<String> getHeaderDates() {
        return mHeaderDates;
    }

    /**
     * Days 11, 12 and 13 fall to the default and get th. Only 1, 21 and 31 get st, only 2 and 22
     * get nd, and only 3 and 23 get rd.
     */
    String getDayOfMonthSuffix(final int Day) {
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

    /**
     * Gives the current time in the pattern setSectionPositions parses, so it can be parsed back
     * for comparison.
     */
    private String getDateNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }
}
