/*
 * Shows emergency contacts from a cursor in a RecyclerView, each item with a name, a description
 * and a phone number. onCreateViewHolder inflates the row layout and fixes the fonts once per
 * holder: bold for the name and regular for the other two. onBindViewHolderCursor then only copies
 * the nombre, descripcion and telefono columns of the current cursor row into the three text
 * views.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.lormetro.softmty.R;
import org.lormetro.softmty.util.CursorRecyclerAdapter;

/**
 * EmergencyNumberAdapter
 */

public class EmergencyNumberAdapter extends CursorRecyclerAdapter<EmergencyNumberAdapter.ViewHolder> {

    // Fonts
    final Typeface mArial;
    /**
     * Created once from the app assets and shared by all holders, instead of being loaded for each
     * row.
     */
    final Typeface mArialBold;

    public EmergencyNumberAdapter( Context mContext, Cursor cursor)
    {
        super(cursor);
        mArial = Typeface.createFromAsset(mContext.getAssets(),  "fonts/Arial.ttf");
        mArialBold = Typeface.createFromAsset(mContext.getAssets(),  "fonts/ArialBold.ttf");
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvEmergencyNumberName;
        public TextView tvEmergencyNumberDescription;
        public TextView tvEmergencyNumberPhone;

        public ViewHolder(View itemView) {
            super(itemView);
            tvEmergencyNumberName = (TextView)itemView.findViewById(R.id.tv_emergency_number_title);
            tvEmergencyNumberDescription = (TextView)itemView.findViewById(R.id.tv_emergency_number_description);
            tvEmergencyNumberPhone = (TextView)itemView.findViewById(R.id.tv_emergency_number_phone);

        }
    }




    @Override
    public void onBindViewHolderCursor(ViewHolder viewHolder, Cursor cursor)
    {
        // Each lookup throws IllegalArgumentException when its column is missing, so a query
        // without these three columns fails at the first bind.
        int emergencyNumberNameIndex = cursor.getColumnIndexOrThrow("nombre");
        int emergencyNumberDescriptionIndex = cursor.getColumnIndexOrThrow("descripcion");
        int emergencyNumberPhoneIndex = cursor.getColumnIndexOrThrow("telefono");

        String emergencyNumberName = cursor.getString(emergencyNumberNameIndex);
        String emergencyNumberDescription = cursor.getString(emergencyNumberDescriptionIndex);
        String emergencyNumberPhone = cursor.getString(emergencyNumberPhoneIndex);

        // Values are shown exactly as stored; the phone text is not reformatted.
        viewHolder.tvEmergencyNumberName.setText(emergencyNumberName);
        viewHolder.tvEmergencyNumberDescription.setText(emergencyNumberDescription);
        viewHolder.tvEmergencyNumberPhone.setText(emergencyNumberPhone);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_emergency, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // Only fonts are set at creation; text is left for binding because the holder is reused
        // for other rows.
        viewHolder.tvEmergencyNumberName.setTypeface(mArialBold);
        viewHolder.tvEmergencyNumberDescription.setTypeface(mArial);
        viewHolder.tvEmergencyNumberPhone.setTypeface(mArial);
        return viewHolder;
    }




}
