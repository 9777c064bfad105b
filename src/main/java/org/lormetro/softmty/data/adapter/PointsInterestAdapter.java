/*
 * Binds a cursor of points of interest to a RecyclerView, each item showing the nombre column in
 * bold above the direccion column in the regular font. CursorRecyclerAdapter drives the two
 * overrides: onCreateViewHolder inflates item_point_interest and sets both fonts once per holder,
 * then onBindViewHolderCursor copies the two strings from the cursor's current row into that
 * holder's views.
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
 * Custom CursorRecyclerAdapter to get all the points of interest
 */
public class PointsInterestAdapter extends CursorRecyclerAdapter<PointsInterestAdapter.ViewHolder> {
    final Typeface mArial;
    final Typeface mArialBold;

    /**
     * Both fonts are loaded from assets once here and shared by every holder, instead of being
     * read again for each row.
     */
    public PointsInterestAdapter(Context mContext, Cursor cursor) {
        super(cursor);
        mArial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        mArialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
    }

    @Override
    public void onBindViewHolderCursor(ViewHolder holder, Cursor cursor) {
        // Column indexes are looked up by name on every bind; a cursor that lacks either column
        // makes getColumnIndexOrThrow throw IllegalArgumentException, so the query must select
        // both names.
        final int pointInterestNameIndex = cursor.getColumnIndexOrThrow("nombre");
        final int pointInterestAddressIndex = cursor.getColumnIndexOrThrow("direccion");
        String pointInterestName = cursor.getString(pointInterestNameIndex);
        String pointInterestAddress = cursor.getString(pointInterestAddressIndex);
        holder.tvPointInterestName.setText(pointInterestName);
        holder.tvPointInterestAddress.setText(pointInterestAddress);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_point_interest, parent, false);
        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        viewHolder.tvPointInterestName.setTypeface(mArialBold);
        viewHolder.tvPointInterestAddress.setTypeface(mArial);
        return viewHolder;
    }

    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvPointInterestName;
        public TextView tvPointInterestAddress;
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvPointInterestName = (TextView) itemLayoutView.findViewById(R.id.tv_point_interest_name);
            tvPointInterestAddress = (TextView) itemLayoutView.findViewById(R.id.tv_point_interest_address);
        }
    }
}
