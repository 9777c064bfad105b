/*
 * Shows a list of session rows, each a map from column name to text, and sends clicks on a row's
 * session or speaker area to the hosting Context. data and mArrayPositions are parallel lists: row
 * i shows data[i] and is numbered mArrayPositions[i] + 1, so the positions list must be at least
 * as long as data. The constructor and swapData replace a null list with an empty one. getView
 * reuses row views through a ViewHolder kept in the view's tag.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.lormetro.softmty.R;
import org.lormetro.softmty.fragment.list.SpeakersListFragment;

/**
 * Custom Adapter to show Session details
 * On a Current Event Live ...
 */
public class SessionLiveBaseAdapter extends BaseAdapter implements View.OnClickListener {

    private OnSessionLiveSelectedListener onSessionLiveClickListener;
    private Context mContext;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Each getView and onClick overwrites this with the current row's map, so it holds whichever
     * row was handled last.
     */
    HashMap<String, String> mapResult = new HashMap<>();
    /**
     * Only setPositionEvent writes it and only getPosition reads it.
     */
    private int positionitem;
    private Typeface arialBold;
    /**
     * Holds the 0-based session number for each row, which is shown and reported as value + 1.
     */
    private ArrayList<Integer> mArrayPositions;

    private SpeakersListFragment.OnSpeakerSelectedListener onSpeakerSelected;
    final Typeface arial;

    /**
     * Throws ClassCastException unless the Context implements both listener interfaces. The given
     * lists are stored by reference, not copied.
     */
    public SessionLiveBaseAdapter(Context context, ArrayList<HashMap<String, String>> mData, ArrayList<Integer> positions) {
        super();
        mData = (mData == null ? new ArrayList<HashMap<String, String>>() : mData);
        positions = (positions == null ? new ArrayList<Integer>() : positions);
        this.data = mData;
        this.mContext = context;
        this.mArrayPositions = positions;
        this.arial = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Arial.ttf");
        this.arialBold = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/ArialBold.ttf");
        try {
            this.onSessionLiveClickListener = (OnSessionLiveSelectedListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext + " must implement OnSessionLiveSelectedListener!");
        }
        try {
            this.onSpeakerSelected = (SpeakersListFragment.OnSpeakerSelectedListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext + " must implement OnSpeakerSelectedListener!");
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an id follows the position and not the session once swapData
        // changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Holds this row's map for everything bound below.
        mapResult = data.get(position);

        ViewHolder mViewHolder;
        // A view is inflated only when none is recycled. Fonts are set here once because a
        // recycled view keeps them.
        if (convertView == null) {

            mViewHolder = new ViewHolder();

            LayoutInflater mLayoutInflater = LayoutInflater.from(this.mContext);
            convertView = mLayoutInflater.inflate(R.layout.session_item_live, parent,
                    false);

            convertView.setTag(mViewHolder);

            mViewHolder.tv_session_number = (TextView) convertView.findViewById(R.id.tv_session_number_live);
            mViewHolder.tv_session_name = (TextView) convertView.findViewById(R.id.tv_session_name_live);
            mViewHolder.tv_session_room = (TextView) convertView.findViewById(R.id.tv_session_room_live);
            mViewHolder.tv_session_hour = (TextView) convertView.findViewById(R.id.tv_session_hour_live);
            mViewHolder.tv_speaker_name = (TextView) convertView.findViewById(R.id.tv_speaker_name_live);
            mViewHolder.tv_speaker_position = (TextView) convertView.findViewById(R.id.tv_speaker_position_live);
            mViewHolder.rlsessionWrapper_live = (RelativeLayout) convertView.findViewById(R.id.rl_session_wrapper_live);
            mViewHolder.rlSpeakerWrapper_live = (RelativeLayout) convertView.findViewById(R.id.rl_speaker_wrapper_live);
            mViewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow_speaker_live);

            mViewHolder.tv_session_number.setTypeface(arialBold);
            mViewHolder.tv_session_name.setTypeface(arialBold);
            mViewHolder.tv_session_room.setTypeface(arial);
            mViewHolder.tv_session_hour.setTypeface(arial);
            mViewHolder.tv_speaker_name.setTypeface(arialBold);


        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // For example, an mArrayPositions value of 2 shows session number 3.
        String sessionNumber = mContext.getString(R.string.session_number, mArrayPositions.get(position) + 1);
        mViewHolder.tv_session_number.setText(sessionNumber);
        mViewHolder.tv_session_name.setText(mapResult.get("session_name"));
        mViewHolder.tv_session_room.setText(mapResult.get("session_room"));
        mViewHolder.tv_speaker_name.setText(mapResult.get("speaker_name"));
        mViewHolder.tv_speaker_position.setText(mapResult.get("speaker_position"));


        // The tags hold the list position, so onClick can find this row's map.
        mViewHolder.rlsessionWrapper_live.setTag(position);
        mViewHolder.rlSpeakerWrapper_live.setTag(position);

        String speakerName = mapResult.get("speaker_name");

        mViewHolder.rlsessionWrapper_live.setOnClickListener(this);
        // speaker_name must be present. A null value throws here.
        // A recycled row gets the arrow back, or loses the listener of the speaker it showed.
        if (speakerName.length() > 1) {
            mViewHolder.rlSpeakerWrapper_live.setOnClickListener(this);
            mViewHolder.ivArrow.setImageResource(R.drawable.ic_arrow_right);
        } else {
            mViewHolder.rlSpeakerWrapper_live.setOnClickListener(null);
            mViewHolder.ivArrow.setImageResource(android.R.color.transparent);
        }


        String datestart = mapResult.get("session_start");
        String dateEnd = mapResult.get("session_end");

        try {
            // Both times are parsed before either is reformatted, so one failed parse leaves both
            // as raw text. Otherwise 09:05:00 shows as 9:05 AM in an English locale.
            Date datestartD = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(datestart);
            Date dateendD = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).parse(dateEnd);
            datestart = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(datestartD);
            dateEnd = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(dateendD);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Concatenating start and end hours
        String datehour = datestart + mContext.getString(R.string.to_hour) + dateEnd;

        mViewHolder.tv_session_hour.setText(datehour);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the row position set in getView.
        int position = (int)v.getTag();
        try {
            mapResult = data.get(position);

            String speakerName = mapResult.get("speaker_name");
            String speakerImageUrl = mapResult.get("speaker_picture");
            String speakerPosition = mapResult.get("speaker_position");
            String speakerCompany = mapResult.get("speaker_company");
            String speakerCV = mapResult.get("speaker_cv");
            String speakerTwitter = mapResult.get("speaker_twitter");
            String speakerEmail = mapResult.get("speaker_email");
            String speakerLinkedIn = mapResult.get("speaker_linkedin");


            switch (v.getId()) {
                case R.id.rl_session_wrapper_live:
                    // Long.parseLong needs session_id to hold decimal digits.
                    long sessionId = Long.parseLong(mapResult.get("session_id"));
                    // Reports the same session number the row shows.
                    onSessionLiveClickListener.onSessionSelectedLive(String.valueOf(mArrayPositions.get(position) + 1), sessionId);
                    break;

                case R.id.rl_speaker_wrapper_live:
                    onSpeakerSelected.onSpeakerSelected(speakerName, speakerPosition,speakerCompany,
                            speakerCV, speakerImageUrl, speakerTwitter, speakerEmail,speakerLinkedIn);
                    break;

            }
        }catch (ArrayIndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
    }

    public void setPositionEvent(int position) {
        this.positionitem = position;
    }

    public int getPosition() {
        return positionitem;
    }

    private class ViewHolder {
        TextView tv_session_number;
        TextView tv_session_name;
        TextView tv_session_room;
        TextView tv_session_hour;
        TextView tv_speaker_name;
        TextView tv_speaker_position;
        RelativeLayout rlsessionWrapper_live;
        RelativeLayout rlSpeakerWrapper_live;
        ImageView ivArrow;
    }

    /**
     * Replaces both lists by reference and redraws the list, and a null for either gives an empty
     * list.
     */
    public void swapData(ArrayList<HashMap<String, String>> mData, ArrayList<Integer> mArrayPositions) {
        mData = (mData == null ? new ArrayList<HashMap<String, String>>() : mData);
        mArrayPositions = (mArrayPositions == null ? new ArrayList<Integer>() : mArrayPositions);
        this.data = mData;
        this.mArrayPositions = mArrayPositions;
        this.notifyDataSetChanged();
    }

    public interface OnSessionLiveSelectedListener {
        void onSessionSelectedLive(String sessionNumber,long sessionId);
    }


}
