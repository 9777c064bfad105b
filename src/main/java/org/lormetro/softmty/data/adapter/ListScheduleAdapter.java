/*
 * Shows a list of RowItemSchedule entries, one text line each, kept in ArrayAdapter's own storage.
 * getView inflates item_schedule only when no view is recycled, keeps its TextView in a holder
 * stored as the view's tag, and writes the item's schedule date into it.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.lormetro.softmty.R;
import org.lormetro.softmty.util.RowItemSchedule;

public class ListScheduleAdapter extends ArrayAdapter<RowItemSchedule> {


    public ListScheduleAdapter(Context context, ArrayList<RowItemSchedule> items) {
        // The layout passed here is ArrayAdapter's default row resource, but getView replaces the
        // default binding, so only tv_date_schedule is filled.
        super(context, R.layout.item_schedule, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        RowItemSchedule mRowItem = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule, parent, false);
            mViewHolder.mTvDateSchedule = (TextView)convertView.findViewById(R.id.tv_date_schedule);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.mTvDateSchedule.setText(mRowItem.getDateSchedule());

        return convertView;
    }

    private class ViewHolder {
        TextView mTvDateSchedule;
    }
}
