/*
 * Shows one notification message per cursor row, with an icon that tells read from unread. newView
 * inflates the row layout through one inflater made in the constructor. bindView reads
 * notification_message and notification_read from the current row and sets the text, font and
 * icon.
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
 * Custom adapter to get notifications
 */
public class NotificationsAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;
    private Typeface arial;
    public NotificationsAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mLayoutInflater = LayoutInflater.from(context);
        arial = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvNotification = (TextView) view.findViewById(R.id.tv_notification);
        final int notificationTitleIndex = cursor.getColumnIndexOrThrow("notification_message");
        final int notificationReadIndex = cursor.getColumnIndexOrThrow("notification_read");
        // A notification_read value of 0 picks icono_alerta_on and any other value
        // icono_alerta_off; the icon is set on every bind, so a recycled row never keeps the
        // previous row's icon.
        int iconRes = cursor.getInt(notificationReadIndex) == 0 ? R.drawable.icono_alerta_on : R.drawable.icono_alerta_off;
        String notificationTitle = cursor.getString(notificationTitleIndex);
        tvNotification.setTypeface(arial);
        tvNotification.setText(notificationTitle);
        tvNotification.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.notification_item, parent, false);
    }
}
