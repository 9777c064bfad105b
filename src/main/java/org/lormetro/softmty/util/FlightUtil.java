/*
 * Holds one flight of an itinerary as fixed values set once in the constructor. Its date goes to
 * the base class, so flights share getDate with other itinerary entries. Times and places stay as
 * the given strings and are never parsed.
 */
package org.lormetro.softmty.util;

public class FlightUtil extends ItineraryUtil {
    private final String mCode;
    private final String mAirline;
    private final String mFlightNumber;
    private final String mFlightFrom;
    private final String mFlightFromTime;
    private final String mFlightTo;
    private final String mFlightToTime;
    private final boolean mIsReturn;

    public FlightUtil(
            String code,
            long date,
            String airline,
            String flightNumber,
            String flightFrom,
            String flightFromTime,
            String flightTo,
            String flightToTime,
            boolean isReturn) {
        // The date is the only value the base class stores; every other value stays in this class.
        super(date);
        mCode = code;
        mAirline = airline;
        mFlightNumber = flightNumber;
        mFlightFrom = flightFrom;
        mFlightFromTime = flightFromTime;
        mFlightTo = flightTo;
        mFlightToTime = flightToTime;
        mIsReturn = isReturn;
    }

    public String getCode() {
        return mCode;
    }

    public String getAirline() {
        return mAirline;
    }

    public String getFlightNumber() {
        return mFlightNumber;
    }

    public String getFlightFrom() {
        return mFlightFrom;
    }

    /**
     * Joins origin and destination with a spaced dash: from "MEX" and to "MTY" give "MEX - MTY". A
     * null end shows as "null".
     */
    public String getFlightRound() {
        return mFlightFrom + " - " + mFlightTo;
    }

    public String getFlightFromTime() {
        return mFlightFromTime;
    }

    public String getFlightTo() {
        return mFlightTo;
    }

    public String getFlightToTime() {
        return mFlightToTime;
    }

    public boolean isReturn() {
        return mIsReturn;
    }
}
