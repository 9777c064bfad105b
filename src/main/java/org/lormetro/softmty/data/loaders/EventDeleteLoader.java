/*
 * Deletes one event and, only when its event row was actually removed, every row in nine dependent
 * tables whose fk_event_id matches, returning true if anything was deleted.
 */
package org.lormetro.softmty.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;

import org.lormetro.softmty.data.EventtoContract;

public class EventDeleteLoader extends AsyncTaskLoader<Boolean>{

    private final static String EQUALS = " = ";
    private final String eventId;

    public EventDeleteLoader(Context context, String eventId) {
        super(context);
        this.eventId = eventId;
    }

    @Override
    public Boolean loadInBackground() {

        ContentResolver mContentResolver = getContext().getContentResolver();
        String[] args = new String[]{eventId};
        // The id is bound through the ? placeholder, so eventId "7" gives selection event_id = ?
        // with args ["7"]; a count of zero means no such event and skips the child deletes.
        int deleted = mContentResolver.delete(EventtoContract.Event.CONTENT_URI, "event_id" + EQUALS + "?", args);
        // Each delete is a separate resolver call, so a failure part way leaves the earlier tables
        // already cleared.
        if(deleted>0){
            deleted += mContentResolver.delete(EventtoContract.Question.CONTENT_URI, "fk_event_id" + EQUALS + "?", args);
            deleted += mContentResolver.delete(EventtoContract.Answer.CONTENT_URI, "fk_event_id" + EQUALS + "?", args);
            deleted += mContentResolver.delete(EventtoContract.Speaker.CONTENT_URI, "fk_event_id" + EQUALS + "?", args);
            deleted += mContentResolver.delete(EventtoContract.SessionType.CONTENT_URI, "fk_event_id" + EQUALS + "?", args);
            deleted += mContentResolver.delete(EventtoContract.Location.CONTENT_URI, "fk_event_id" + EQUALS + "?", args);
            deleted += mContentResolver.delete(EventtoContract.Session.CONTENT_URI, "fk_event_id" + EQUALS + "?", args);
            deleted += mContentResolver.delete(EventtoContract.Flight.CONTENT_URI, "fk_event_id" + EQUALS + "?", args);
            deleted += mContentResolver.delete(EventtoContract.Hotel.CONTENT_URI, "fk_event_id" + EQUALS + "?", args);
            deleted += mContentResolver.delete(EventtoContract.Transportation.CONTENT_URI, "fk_event_id" + EQUALS + "?", args);

        }

        // Because child deletes run only after the event row went, this is true exactly when the
        // event row was deleted.
        return deleted > 0;
    }

}
