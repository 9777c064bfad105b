/*
 * Shows each cursor row as an inflated item_development view holding the customer_development_name
 * column in Arial. newView only inflates a row, and bindView sets the text for the current cursor
 * position, so a reused row gets its text and typeface set again on each bind.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.lormetro.softmty.R;

/**
 * The developments of a market visit, one row per "customer_development_name". A tap on a row is
 * handled by the list's item click listener.
 */
public class DevelopmentAdapter extends CursorAdapter {
    /**
     * Loaded once in the constructor and shared by every row, so binding never reads the asset
     * file again.
     */
    private final Typeface arial;

    public DevelopmentAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        arial = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView developmentName = (TextView) view.findViewById(R.id.tv_development_name);
        // Looked up by name on each bind; getColumnIndexOrThrow throws IllegalArgumentException if
        // the cursor lacks this column.
        int developmentNameIndex = cursor.getColumnIndexOrThrow("customer_development_name");
        developmentName.setTypeface(arial);
        developmentName.setText(cursor.getString(developmentNameIndex));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_development, parent, false);
    }
}
