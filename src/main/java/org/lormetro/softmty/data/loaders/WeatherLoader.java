/*
 * Produces a list of Weather entries for a location, one per forecast entry. Online, it fetches
 * the current weather and the forecast for the coordinates and parses both with parseWeatherJSON.
 * Offline, it reads the two JSON strings stored in the location row for locationId and parses
 * those instead. Any caught failure, or a missing location row, gives null.
 */
package org.lormetro.softmty.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;

import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.Utils;
import org.lormetro.softmty.util.Weather;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherLoader extends AsyncTaskLoader<ArrayList<Weather>> {

    private final double latitude;
    private final double longitude;
    /**
     * Used only for the offline lookup; the online path uses the coordinates alone.
     */
    private final long locationId;

    public WeatherLoader(Context context, double latitude, double longitude, long locationId) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationId = locationId;
    }


    @Override
    public ArrayList<Weather> loadInBackground() {
        if (Utils.isOnline(getContext())) {
            String currentJSON = null;
            try {
                currentJSON = NetworkOperations.getCurrentWeather(latitude, longitude);
                String forecastJSON = NetworkOperations.getWeatherForecast(latitude, longitude);
                // Fresh responses are parsed and returned but not written back to the location row
                // here.
                return parseWeatherJSON(currentJSON, forecastJSON);
            } catch (IOException|JSONException e) {
                // An online failure does not fall back to the stored weather; the method ends by
                // returning null.
                e.printStackTrace();
            }
        } else {
            // Offline: use the weather stored for the location
            try {
                String[] COLS_LOCATION = {
                        "_id",
                        "location_id",
                        "location_weather_current",
                        "location_weather_forecast"};
                Cursor cursor = getContext().getContentResolver().query(EventtoContract
                                .Location.buildItemUri(locationId), COLS_LOCATION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int weatherCurrentJSONIndex = cursor.getColumnIndexOrThrow("location_weather_current");
                    int weatherForecastJSONIndex = cursor.getColumnIndexOrThrow("location_weather_forecast");

                    String weatherCurrent = cursor.getString(weatherCurrentJSONIndex);
                    String weatherForecast = cursor.getString(weatherForecastJSONIndex);
                    cursor.close();

                    return parseWeatherJSON(weatherCurrent, weatherForecast);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (JSONException |NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Reached offline when the query returns null or finds no row, and after any caught
        // exception.
        return null;
    }

    /**
     * Reads main.temp from the current-weather JSON, the city name and country from the forecast's
     * city object, and dt plus the temp object from each entry of the forecast's list. Each
     * temperature is cast to int, which truncates toward zero: 23.8 becomes 23 and -1.6 becomes
     * -1. The label joins the name and country; for example, "Lima" and "PE" give "Lima, PE".
     */
    private ArrayList<Weather> parseWeatherJSON(String currentJSON, String forecastJSON) throws JSONException {
        /*Current weather String*/
        JSONObject currentWeatherResult = new JSONObject(currentJSON);
        JSONObject currentWeatherObject = currentWeatherResult.getJSONObject("main");
        int currentDayCelsius = (int) currentWeatherObject.getDouble("temp");

        JSONObject weatherResult = new JSONObject(forecastJSON);
        JSONObject cityObject = weatherResult.getJSONObject("city");
        String cityName = cityObject.getString("name");
        String countryPrefix = cityObject.getString("country");
        String city = cityName + ", " + countryPrefix;

        JSONArray listForecast = weatherResult.getJSONArray("list");
        ArrayList<Weather> forecast = new ArrayList<>();
        for (int i = 0; i < listForecast.length(); i++) {
            JSONObject forecastItem = listForecast.getJSONObject(i);
            long date = forecastItem.getLong("dt");
            JSONObject temperatureObject = forecastItem.getJSONObject("temp");

            // The first day uses the current temperature
            int dayCelsius = i == 0 ? currentDayCelsius : (int) temperatureObject.getDouble("day");
            // Min and max come from the forecast entry for every item, the first one included.
            int minCelsius = (int) temperatureObject.getDouble("min");
            int maxCelsius = (int) temperatureObject.getDouble("max");
            Weather weather = new Weather(city, date, dayCelsius, minCelsius, maxCelsius);
            forecast.add(weather);
        }
        return forecast;
    }

}
