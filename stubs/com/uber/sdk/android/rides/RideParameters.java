// Stand-in for Uber's com.uber.sdk.android.rides.RideParameters (rides-android is not served
// here): where a ride requested with RequestButton goes.
package com.uber.sdk.android.rides;

/**
 * Carries only a dropoff point, unlike Uber's RideParameters, whose builder also takes a pickup
 * location and a product ID.
 */
public final class RideParameters {

    private final Float dropoffLatitude;
    private final Float dropoffLongitude;
    private final String dropoffNickname;
    private final String dropoffAddress;

    private RideParameters(Builder builder) {
        dropoffLatitude = builder.dropoffLatitude;
        dropoffLongitude = builder.dropoffLongitude;
        dropoffNickname = builder.dropoffNickname;
        dropoffAddress = builder.dropoffAddress;
    }

    public Float getDropoffLatitude() {
        return dropoffLatitude;
    }

    public Float getDropoffLongitude() {
        return dropoffLongitude;
    }

    public String getDropoffNickname() {
        return dropoffNickname;
    }

    public String getDropoffAddress() {
        return dropoffAddress;
    }

    public static class Builder {
        private Float dropoffLatitude;
        private Float dropoffLongitude;
        private String dropoffNickname;
        private String dropoffAddress;

        /** nickname and address may be null. */
        public Builder setDropoffLocation(float latitude, float longitude, String nickname, String address) {
            dropoffLatitude = latitude;
            dropoffLongitude = longitude;
            dropoffNickname = nickname;
            dropoffAddress = address;
            return this;
        }

        public RideParameters build() {
            return new RideParameters(this);
        }
    }
}
