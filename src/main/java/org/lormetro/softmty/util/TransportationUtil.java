/*
 * Holds one transport leg of an itinerary, with a time, an origin, a destination and observations,
 * and passes the date on to ItineraryUtil. Every field is final and set once in the constructor.
 */
package org.lormetro.softmty.util;

public class TransportationUtil extends ItineraryUtil {
    private final String mTime;
    private final String mTransportFrom;
    private final String mTransportTo;
    private final String mObservations;

    public TransportationUtil(
            long date,
            String time,
            String transportFrom,
            String transportTo,
            String observations) {
        super(date);
        mTime = time;
        mTransportFrom = transportFrom;
        mTransportTo = transportTo;
        // A null observation becomes the empty string, so getObservations never returns null.
        // Time, origin and destination are stored as given, null included.
        mObservations = observations == null ? "" : observations;
    }

    public String getTime() {
        return mTime;
    }

    public String getTransportFrom() {
        return mTransportFrom;
    }

    public String getTransportTo() {
        return mTransportTo;
    }

    /**
     * @return The observations, never null.
     */
    public String getObservations() {
        return mObservations;
    }
}
