/*
 * Marks one notification as read by setting notification_read to 1 on its item URI, off the main
 * thread. The result is always null, so a caller learns only that the update ran, not whether a
 * row changed.
 */
package org.lormetro.softmty.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;

import org.lormetro.softmty.data.EventtoContract;

public class UpdateNotificationLoader extends AsyncTaskLoader<Boolean> {
    private final long notificationId;

    public UpdateNotificationLoader(Context context, long notificationId) {
        super(context);
        this.notificationId = notificationId;
    }

    @Override
    public Boolean loadInBackground() {
        ContentValues values = new ContentValues();
        values.put("notification_read", 1);
        getContext().getContentResolver().update(EventtoContract.Notification
                .buildItemUri(notificationId), values, null, null);
        return null;
    }

}
