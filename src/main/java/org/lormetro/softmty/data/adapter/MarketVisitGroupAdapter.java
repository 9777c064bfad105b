/*
 * Binds the rows of a database cursor to a RecyclerView, one item per row, each showing the
 * group_name column. onCreateViewHolder inflates the item layout and sets the bold font once per
 * holder. onBindViewHolderCursor expects the cursor to be positioned on the row to show and only
 * sets the text.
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

public class MarketVisitGroupAdapter extends CursorRecyclerAdapter<MarketVisitGroupAdapter.ViewHolder>{
    final Typeface mArial;
    final Typeface mArialBold;

    public MarketVisitGroupAdapter(Context mContext, Cursor cursor){
        super(cursor);
        mArial = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
        mArialBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/ArialBold.ttf");
    }

    @Override
    public void onBindViewHolderCursor(ViewHolder holder, Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no group_name
        // column, so the query feeding this adapter must select a column under that name.
        int visitGroupNameIndex = cursor.getColumnIndexOrThrow("group_name");
        String visitGroupName = cursor.getString(visitGroupNameIndex);
        holder.tvMarketGroupName.setText(visitGroupName);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.market_visit_group_item, parent, false);
        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        // The font is set when the holder is created rather than on bind, because a holder keeps
        // its font when it is reused for other rows.
        viewHolder.tvMarketGroupName.setTypeface(mArialBold);
        return viewHolder;
    }

    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvMarketGroupName;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tvMarketGroupName = (TextView) itemLayoutView.findViewById(R.id.tv_market_visit_group_name);
        }
    }
}
