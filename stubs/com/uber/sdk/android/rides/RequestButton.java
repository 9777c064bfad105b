// Stand-in for Uber's com.uber.sdk.android.rides.RequestButton (rides-android is not served
// here): a Button that, when tapped, opens the Uber deep link for a ride to its RideParameters
// (ACTION_VIEW uber://?action=setPickup&pickup=my_location&dropoff[...]=...), or Uber's mobile
// site with the same query when nothing handles uber://.
package com.uber.sdk.android.rides;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A tap opens the ride link with no client_id query parameter, whereas Uber's own button adds the
 * client ID that the app registered with its SDK.
 */
public class RequestButton extends Button {

    private RideParameters mRideParameters;

    public RequestButton(Context context) {
        this(context, null);
    }

    public RequestButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public RequestButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText() == null || getText().length() == 0) {
            setText("Ride there with Uber");
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRide();
            }
        });
    }

    public void setRideParameters(RideParameters rideParameters) {
        mRideParameters = rideParameters;
    }

    private void requestRide() {
        Uri deepLink = rideUri("uber://");
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, deepLink));
        } catch (ActivityNotFoundException e) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, rideUri("https://m.uber.com/ul/")));
        }
    }

    private Uri rideUri(String base) {
        Uri.Builder builder = Uri.parse(base).buildUpon()
                .appendQueryParameter("action", "setPickup")
                .appendQueryParameter("pickup", "my_location");
        RideParameters p = mRideParameters;
        if (p != null && p.getDropoffLatitude() != null && p.getDropoffLongitude() != null) {
            builder.appendQueryParameter("dropoff[latitude]", String.valueOf(p.getDropoffLatitude()));
            builder.appendQueryParameter("dropoff[longitude]", String.valueOf(p.getDropoffLongitude()));
            if (p.getDropoffNickname() != null) {
                builder.appendQueryParameter("dropoff[nickname]", p.getDropoffNickname());
            }
            if (p.getDropoffAddress() != null) {
                builder.appendQueryParameter("dropoff[formatted_address]", p.getDropoffAddress());
            }
        }
        return builder.build();
    }
}
