/*
 * Keeps the single date that each itinerary entry subclass passes in.
 */
package org.lormetro.softmty.util;

public class ItineraryUtil {
    protected final long mDate;

    public ItineraryUtil(long date) {
        mDate = date;
    }

    public long getDate() {
        return mDate;
    }
}
