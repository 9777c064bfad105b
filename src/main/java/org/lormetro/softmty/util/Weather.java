package org.lormetro.softmty.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The forecast of one day at a city, in Celsius; the Fahrenheit values are computed from it.
 */
public class Weather {
    private final String mCityName;
    private final long mDate;
    private final int mDayCelsius;
    private final int mMinCelsius;
    private final int mMaxCelsius;

    /**
     * @param cityName The city, as "name, country".
     * @param date The day, in seconds since the epoch.
     * @param dayCelsius The temperature of the day.
     * @param minCelsius The minimum temperature of the day.
     * @param maxCelsius The maximum temperature of the day.
     */
    public Weather(String cityName, long date, int dayCelsius, int minCelsius, int maxCelsius) {
        mCityName = cityName;
        mDate = date;
        mDayCelsius = dayCelsius;
        mMinCelsius = minCelsius;
        mMaxCelsius = maxCelsius;
    }

    public String getCityName() {
        return mCityName;
    }

    public long getDate() {
        return mDate;
    }

    public int getDayCelsius() {
        return mDayCelsius;
    }

    public int getMinCelsius() {
        return mMinCelsius;
    }

    public int getMaxCelsius() {
        return mMaxCelsius;
    }

    public int getDayFarenheit() {
        return toFarenheit(mDayCelsius);
    }

    public int getMinFarenheit() {
        return toFarenheit(mMinCelsius);
    }

    public int getMaxFarenheit() {
        return toFarenheit(mMaxCelsius);
    }

    /**
     * @return The name of the day in the device locale, capitalized, e.g. "Lunes".
     */
    public String getDateString() {
        String day = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(mDate * 1000));
        if (day.isEmpty()) {
            return day;
        }
        return day.substring(0, 1).toUpperCase(Locale.getDefault()) + day.substring(1);
    }

    private static int toFarenheit(int celsius) {
        return Math.round(celsius * 9 / 5f + 32);
    }
}
