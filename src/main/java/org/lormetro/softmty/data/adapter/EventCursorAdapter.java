/*
 * Binds event rows from a cursor to list items. Each item shows the uppercased name, a localized
 * from-to date line and a Picasso-loaded thumbnail, with headers over the groups of past, running
 * and upcoming events. setTimeEventsHeader walks the whole cursor, in the constructor and in
 * swapCursor before the base class takes the new cursor, and files each row's position into one of
 * three lists by comparing its start and end with the current time. bindView then shows header
 * text only on a row whose position comes first in one of those lists. A separate
 * SparseBooleanArray records selected positions.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.lormetro.softmty.R;

public class EventCursorAdapter extends CursorAdapter {

    // Array Headers
    private ArrayList<Integer> mHeadersLast = new ArrayList<>();
    /**
     * Along with mHeadersLast (events already ended), these hold cursor positions in ascending
     * order for events running now and events not yet started.
     */
    private ArrayList<Integer> mHeadersLive = new ArrayList<>();
    private ArrayList<Integer> mHeadersNext = new ArrayList<>();
    private ArrayList<String> mHeadersTime = new ArrayList<>();

    private int eventcounter =0;

    // Date
    private Date dateFechainicio;
    /**
     * Scratch values written by both bindView and setTimeEventsHeader; now holds the current time
     * from the latest header scan.
     */
    private Date dateFechafinal;
    private Date now;

    private String eventDate;

    // Layout
    private LayoutInflater mInflater;

    // Fonts
    final Typeface arial;
    private Typeface arialBold;

    // Selection
    private SparseBooleanArray mSelectedItemsIds;

    // Suffix
    private static final String C_ND ="nd";
    private static final String C_RD ="rd";
    private static final String C_TH ="th";
    private static final String C_ST ="st";
    /**
     * Language code compared with Locale.getLanguage() to pick the Spanish date pattern; the other
     * four constants are the ordinal suffixes returned by getDayOfMonthSuffix.
     */
    private static final String C_ES ="es";



    public EventCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = LayoutInflater.from(context);
        arial = Typeface.createFromAsset(mContext.getAssets(),  "fonts/Arial.ttf");
        arialBold = Typeface.createFromAsset(mContext.getAssets(),  "fonts/ArialBold.ttf");
        mSelectedItemsIds = new SparseBooleanArray();
        // Header positions for the initial cursor are built here; later cursors are handled in
        // swapCursor.
        setTimeEventsHeader(c);
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {

        TextView    tvEventName;
        TextView    tvEventDate;
        ImageView   ivEventImage;
        TextView    tvHeader;

        tvEventName = (TextView) view.findViewById(R.id.tv_event_name);
        tvEventDate = (TextView) view.findViewById(R.id.tv_event_date);
        ivEventImage = (ImageView) view.findViewById(R.id.iv_event);
        tvHeader    = (TextView) view.findViewById(R.id.tv_header_time);

        // Fonts are assigned on each bind because newView only inflates the row.
        tvEventName.setTypeface(arialBold);
        tvHeader.setTypeface(arialBold);
        tvEventDate.setTypeface(arial);


        int eventNameIndex = cursor.getColumnIndexOrThrow("event_name");
        int eventStartIndex = cursor.getColumnIndexOrThrow("event_start_date");
        int eventEndIndex = cursor.getColumnIndexOrThrow("event_end_date");

        int eventImageThumbURLIndex = cursor.getColumnIndexOrThrow("event_imagen_thumb");

        String eventName =  cursor.getString(eventNameIndex).toUpperCase(Locale.getDefault());
        String eventFechaInicio = cursor.getString(eventStartIndex);
        String eventFechaFinal = cursor.getString(eventEndIndex);

        String eventImageURL = cursor.getString(eventImageThumbURLIndex);

        tvEventName.setText(eventName);



        SimpleDateFormat outputDateFormat;

        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String Lang = Locale.getDefault().getLanguage();
        // Spanish uses one pattern: weekday, two-digit day, "de", month, "de", year, with names in
        // the device language. Every other language builds an English-style date with an ordinal
        // suffix.
        if (Lang.equals(C_ES)) {
            outputDateFormat = new SimpleDateFormat("EEEE dd 'de' MMMM 'de' yyyy", Locale.getDefault());
            try {
                dateFechainicio = formatoDelTexto.parse(eventFechaInicio);
                eventFechaInicio = outputDateFormat.format(dateFechainicio);
                dateFechafinal = formatoDelTexto.parse(eventFechaFinal);
                eventFechaFinal = outputDateFormat.format(dateFechafinal);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            eventDate = mContext.getString(R.string.from_date) + eventFechaInicio + mContext.getString(R.string.to_date) + eventFechaFinal;
        }
        else{
            try {
                dateFechainicio = formatoDelTexto.parse(eventFechaInicio);
                dateFechafinal = formatoDelTexto.parse(eventFechaFinal);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Each part is formatted separately so the suffix can follow the day, giving
            // "<weekday>, <month> <day><suffix>, <year>"; day 22 becomes 22nd.
            SimpleDateFormat outputDateFormatDAY_WEEK = new SimpleDateFormat("EEEE", Locale.getDefault());
            SimpleDateFormat  outputDateFormatMONTH = new SimpleDateFormat("MMMM", Locale.getDefault());
            SimpleDateFormat outputDateFormatDAY = new SimpleDateFormat("d", Locale.getDefault());
            SimpleDateFormat outputDateFormatYEAR= new SimpleDateFormat ("yyyy", Locale.getDefault());

            String YEAR =  outputDateFormatYEAR.format(dateFechainicio);
            String MONTH =   outputDateFormatMONTH.format(dateFechainicio);
            String DAY =  outputDateFormatDAY.format(dateFechainicio);
            // Pattern d gives the day without padding, so parseInt receives a value from 1 to 31.
            int startDayOfMonth = Integer.parseInt(DAY);
            String Suffix = getDayOfMonthSuffix(startDayOfMonth);
            MONTH = MONTH + " " + DAY + Suffix;
            String  DAY_WEEK = outputDateFormatDAY_WEEK.format(dateFechainicio);
            String eventInicio = DAY_WEEK + ", " + MONTH + ", " + YEAR;

            YEAR =  outputDateFormatYEAR.format(dateFechafinal);
            MONTH =   outputDateFormatMONTH.format(dateFechafinal);
            DAY =  outputDateFormatDAY.format(dateFechafinal);
            int endDayOfMonth = Integer.parseInt(DAY);
            String Suffixf = getDayOfMonthSuffix(endDayOfMonth);
            MONTH = MONTH + " " + DAY + Suffixf;
            DAY_WEEK = outputDateFormatDAY_WEEK.format(dateFechafinal);
            String eventFinal = DAY_WEEK + ", " + MONTH + ", " + YEAR;


            // The from_date and to_date resources surround the two formatted dates, so any spacing
            // between the parts comes from those strings.
            eventDate = mContext.getString(R.string.from_date) + eventInicio + mContext.getString(R.string.to_date) + eventFinal;
        }

        tvEventDate.setText(eventDate);


        // The default event image shows while loading and when loading fails; the context tag lets
        // Picasso pause or cancel these requests as a group.
        Picasso.with(context)
                .load(eventImageURL)
                .placeholder(R.drawable.default_evento)
                .error(R.drawable.default_evento)
                .tag(context)
                .into(ivEventImage);

        // CursorAdapter moves the cursor to the row being bound, so this is the list position.
        // Each header list is filled in ascending cursor order, so indexOf(position) == 0 marks
        // the lowest position in its group. Example: with past events at 0 and 1 and an upcoming
        // one at 2, rows 0 and 2 get headers and row 1 hides it.
        int position  = cursor.getPosition();


        // check if the position is in the array
        if(mHeadersLast.contains(position) && mHeadersLast.indexOf(position)==0) {
            // if it's in the array set the text and make header visible
            eventcounter = 1;
            tvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText(R.string.time_event_last);

        }
        else{
            eventcounter ++;
            // Visibility is set in every branch because a recycled row may still carry a header
            // from an earlier bind.
            tvHeader.setVisibility(View.GONE);
            // check if the position is in the array
            if(mHeadersNext.contains(position) && mHeadersNext.indexOf(position) == 0) {
                // if it's in the array set the text and make header visible
                eventcounter ++;
                tvHeader.setVisibility(View.VISIBLE);
                tvHeader.setText(R.string.time_event_next);
            }
            else{
                tvHeader.setVisibility(View.GONE);
                // check if the position is in the array
                if(mHeadersLive.contains(position) && mHeadersLive.indexOf(position)== 0) {
                    // if it's in the array set the text and make header visible
                    eventcounter = 1;
                    tvHeader.setVisibility(View.VISIBLE);
                    tvHeader.setText(R.string.time_event_now);

                }
                else{
                    eventcounter ++;
                    tvHeader.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps a day of month to its English ordinal suffix: 1, 21 and 31 give st; 2 and 22 give nd; 3
     * and 23 give rd; all others, including 11, 12 and 13, give th.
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


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_event, parent, false);
    }

    // Selection

    public void toggleSelection(int position) {
        // A position that is absent reads as false, so the first toggle selects it and the second
        // deselects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // Only true entries are stored, and deselecting deletes the key, so the array's size
        // equals the number of selected positions.
        if (value) {
            mSelectedItemsIds.put(position, true);
        }
        else {
            mSelectedItemsIds.delete(position);
        }
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        // A new instance replaces the old one, so an array returned earlier by getSelectedIds
        // keeps its entries and no longer tracks later changes.
        mSelectedItemsIds = new SparseBooleanArray();

    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The header lists are rebuilt before the base class installs the cursor and notifies the
        // list, so they match the new rows when it redraws. Selected positions are left unchanged.
        setTimeEventsHeader(cursor);
        return super.swapCursor(cursor);
    }

    private String getDateNow(){
        // setTimeEventsHeader parses this text back, which drops milliseconds and leaves now at
        // the same whole-second precision as the stored dates.
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formato.format(Calendar.getInstance().getTime());

    }

    private void setTimeEventsHeader(Cursor mCursor) {
        // All lists are cleared first so a new cursor never inherits positions from the previous
        // one; a null cursor leaves them empty and no header appears.
        mHeadersLast.clear();
        mHeadersLive.clear();
        mHeadersNext.clear();
        mHeadersTime.clear();

        String mHeaderTime ="";
        String mHeaderTimef= "";

        SimpleDateFormat formatoDelTexto2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        if (mCursor != null) {
            // This walk leaves the cursor after its last row; an empty cursor is already after
            // last and adds no position.
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {

                int position = mCursor.getPosition();

                int mHeaderTimeIndex = mCursor.getColumnIndexOrThrow("event_start_date");
                mHeaderTime = mCursor.getString(mHeaderTimeIndex);

                int mHeaderTimefIndex = mCursor.getColumnIndexOrThrow("event_end_date");
                mHeaderTimef = mCursor.getString(mHeaderTimefIndex);

                try {
                    dateFechainicio = formatoDelTexto.parse(mHeaderTime);
                    dateFechafinal = formatoDelTexto.parse(mHeaderTimef);
                    now = (formatoDelTexto2.parse(getDateNow()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // With now at 10:00, an event from 08:00 to 09:00 is past, one starting at 12:00
                // is next, and one from 09:00 to 11:00 is live. An event starting exactly at 10:00
                // is also live, because only strict before and after are tested.
                if (dateFechainicio.before(now) && dateFechafinal.before(now)) {

                    mHeadersLast.add(position);
                }
                else {
                    if (dateFechainicio.after(now)) {
                        mHeadersNext.add(position);
                    }
                    else {
                        mHeadersLive.add(position);
                    }
                }

                mCursor.moveToNext();
            }
        }
    }
}
