/*
 * Holds one hotel stay as fixed values, seen as either its check-in or its check-out event. The
 * chosen event's date becomes the base class date, while both dates stay readable through their
 * own getters.
 */
package org.lormetro.softmty.util;

public class HotelUtil extends ItineraryUtil {
    private final String mName;
    private final String mAddress;
    private final String mPhone;
    private final long mCheckInDate;
    private final long mCheckOutDate;
    private final String mConfirmationNumber;
    private final String mObservations;
    /**
     * Records which of the two dates was passed up as the base date.
     */
    private final boolean mIsCheckIn;

    public HotelUtil(
            String name,
            String address,
            String phone,
            long checkInDate,
            long checkOutDate,
            String confirmationNumber,
            String observations,
            boolean isCheckIn) {
        // Picks the base date by the flag. With check-in 1000, check-out 5000 and isCheckIn false,
        // getDate returns 5000; with true it returns 1000.
        super(isCheckIn ? checkInDate : checkOutDate);
        mName = name;
        mAddress = address;
        mPhone = phone;
        mCheckInDate = checkInDate;
        mCheckOutDate = checkOutDate;
        mConfirmationNumber = confirmationNumber;
        mObservations = observations;
        mIsCheckIn = isCheckIn;
    }

    public boolean isCheckIn() {
        return mIsCheckIn;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public long getCheckInDate() {
        return mCheckInDate;
    }

    public long getCheckOutDate() {
        return mCheckOutDate;
    }

    public String getConfirmationNumber() {
        return mConfirmationNumber;
    }

    public String getObservations() {
        return mObservations;
    }
}
