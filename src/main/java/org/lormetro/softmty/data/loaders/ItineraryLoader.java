/*
 * Downloads one event's itinerary, turns its flights, hotels and transfers into provider inserts,
 * and replaces that event's stored itinerary rows in a single applyBatch call. loadInBackground
 * checks connectivity and the id, getItineraryData fetches and parses the response and maps
 * failures to Register codes, and the put methods append one insert per JSON entry to a shared
 * batch. deleteOldItineraryData is called last but places its deletes at the front of the batch,
 * so the old rows go before the new ones are written.
 */
package org.lormetro.softmty.data.loaders;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.lormetro.softmty.data.EventtoContract;
import org.lormetro.softmty.util.NetworkOperations;
import org.lormetro.softmty.util.NetworkUtils;
import org.lormetro.softmty.util.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryLoader extends BaseDataLoader {

    private final String mEventId;

    public ItineraryLoader(Context context, String eventId) {
        super(context);
        mEventId = eventId;
    }

    /**
     * Returns the outcome code that the base class caches and delivers.
     */
    @Override
    public Register loadInBackground() {

        Register data;

        // Being offline is reported as SERVER_ERROR, the same code used for an unreadable
        // response.
        if (!NetworkUtils.isOnline(mContext)){
            data = Register.SERVER_ERROR;
        } else {

            if(mEventId != null) {
                data = getItineraryData(mEventId);
                // Reports completion to the splash progress bar; the base class ignores this when
                // no activity was passed to it.
                postProgress(100);
            }else{
                data =Register.FAIL;
            }
        }
        return data;
    }

    /**
     * Each delete is inserted at index 0, so the batch ends up as the Transportation, Hotel and
     * Flight deletes followed by all inserts, and the deletes never touch the freshly inserted
     * rows.
     */
    private void deleteOldItineraryData(String eventId, ArrayList<ContentProviderOperation> batch){
        String[] args = new String[]{eventId};
        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.Flight.CONTENT_URI).withSelection("fk_event_id = ?", args).build());
        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.Hotel.CONTENT_URI).withSelection("fk_event_id = ?", args).build());
        batch.add(0, ContentProviderOperation.newDelete(EventtoContract.Transportation.CONTENT_URI).withSelection("fk_event_id = ?", args).build());
    }

    private Register getItineraryData(String eventId){
        Register data;
        try{
            // An empty id fails without contacting the server.
            if(eventId.length() != 0){
                // Querying the UserId using the eventId
                final long userId = Utils.getUserID(mContext, eventId);
                // The user id is sent together with the event id to fetch that user's itinerary
                // for the event.
                String resultItinerary = NetworkOperations.getItineraryData(eventId, userId);

                JSONObject jsonResponse = new JSONObject(resultItinerary);
                jsonResponse = jsonResponse.getJSONObject("response");
                // resultset is read before the status check, so a response without it throws
                // JSONException and yields SERVER_ERROR even when statuscode is 1.
                JSONObject resultSet = jsonResponse.getJSONObject("resultset");

                int statusCode = jsonResponse.getInt("statuscode");
                String statusMessage = jsonResponse.getString("statusmessage");
                // An error ocurred on web server
                if(statusCode == 1){
                    // The server's statusmessage is handed to Utils.setErrorMessage, and the
                    // stored itinerary is left unchanged.
                    Utils.setErrorMessage(mContext, statusMessage);
                    data = Register.FAIL;
                }else {
                    // The old rows are deleted only once every entry below has parsed, so an entry
                    // that fails to parse leaves the stored itinerary as it was.
                    JSONObject flights = resultSet.getJSONObject("vuelos");
                    // Departures and returns come from two arrays under vuelos and go into one
                    // table, told apart by is_return.
                    JSONArray departures = flights.getJSONArray("salida");
                    JSONArray returns = flights.getJSONArray("regreso");
                    JSONArray hotels = resultSet.getJSONArray("hoteles");
                    JSONArray transportation = resultSet.getJSONArray("traslados");


                    ArrayList<ContentProviderOperation> batch = new ArrayList<>();

                    // This call order fixes the insert order in the batch: departures, returns,
                    // hotels, then transfers.
                    putFlightData(departures, false, eventId, batch);
                    putFlightData(returns, true, eventId, batch);
                    putHotelData(hotels, eventId, batch);
                    putTransportationData(transportation, eventId, batch);

                    ContentResolver mContentResolver = mContext.getContentResolver();

                    // Delete the previous itinerary data of the event
                    deleteOldItineraryData(mEventId, batch);

                    // Applied against the provider authority string; a rejected operation surfaces
                    // as OperationApplicationException and maps to APP_ERROR.
                    mContentResolver.applyBatch("org.lormetro.softmty.data.EventtoProvider", batch);

                    // Data retrieved successfully
                    data = Register.SUCCESS;
                }
            }else{
                data = Register.FAIL;
            }
        }catch (IOException | NullPointerException | RemoteException | ParseException | OperationApplicationException e){
            e.printStackTrace();
            data = Register.APP_ERROR;
        }  catch (JSONException ex){
            ex.printStackTrace();
            data = Register.SERVER_ERROR;
        }
        return data;
    }



    /**
     * Appends one Flight insert per element, stamping each with the event id and the isReturn
     * flag; dates go in as epoch milliseconds and times as 12-hour text.
     */
    private void putFlightData(JSONArray flightsArray, boolean isReturn, String eventId, ArrayList<ContentProviderOperation> batch) throws JSONException, ParseException {
        String code;
        String date;
        String airline;
        String flightNumber;
        String flightFrom;
        String flightFromTime;
        String flightTo;
        String flightToTime;
        long dateLong;
        Date mDate;

        final int totalFlights = flightsArray.length();
        for(int i=0; i<totalFlights; i++){
            JSONObject flight = flightsArray.getJSONObject(i);
            code = flight.getString("clave").trim();
            String rawDate = flight.getString("fecha").trim();
            // Keeps only the text before the first space of fecha, so a value shaped like
            // yyyy-MM-dd HH:mm:ss is cut to its date part before parsing.
            date = rawDate.substring(0, rawDate.indexOf(" ")).trim();
            airline = flight.getString("aerolinea").trim();
            flightNumber = flight.getString("no_vuelo").trim();
            flightFrom = flight.getString("ciudad_sale").trim();
            flightFromTime = flight.getString("hora_sale").trim();
            flightTo = flight.getString("ciudad_llega").trim();
            flightToTime = flight.getString("hora_llega").trim();

            // A date that does not match yyyy-MM-dd throws ParseException, which abandons the
            // whole batch and ends as APP_ERROR.
            mDate = dateFormatItinerary.parse(date);
            dateLong = mDate.getTime();

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Flight.CONTENT_URI);
            operationBuilder.withValue("fk_event_id", eventId);
            operationBuilder.withValue("flight_code", code);
            operationBuilder.withValue("flight_date", dateLong);
            operationBuilder.withValue("flight_airline", airline);
            operationBuilder.withValue("flight_number", flightNumber);
            operationBuilder.withValue("flight_from", flightFrom);
            operationBuilder.withValue("flight_from_time", parseTime(flightFromTime));
            operationBuilder.withValue("flight_to", flightTo);
            operationBuilder.withValue("flight_to_time", parseTime(flightToTime));
            operationBuilder.withValue("is_return", isReturn);
            batch.add(operationBuilder.build());
        }
    }

    /**
     * Appends one Hotel insert per element, with check-in and check-out stored as epoch
     * milliseconds.
     */
    private void putHotelData(JSONArray hotels, String eventId, ArrayList<ContentProviderOperation> batch) throws JSONException, ParseException {
        String hotelName;
        String hotelAddress;
        String hotelPhone;
        String checkInDate, checkOutDate;
        String confirmation;
        String observations;

        long dateCheckInLong;
        Date mDateCheckIn;

        long dateCheckOutLong;
        Date mDateCheckOut;


        final int totalHotels = hotels.length();
        for(int i=0; i<totalHotels; i++){
            JSONObject hotel = hotels.getJSONObject(i);
            hotelName = hotel.getString("nombre").trim();
            hotelAddress = hotel.getString("direccion").trim();
            // All spaces are stripped from the phone, so "12 34 56" is stored as "123456".
            hotelPhone = hotel.getString("telefono").trim().replace(" ", "");
            checkInDate = hotel.getString("fecha").trim();
            checkOutDate = hotel.getString("fecha_salida").trim();
            confirmation = hotel.getString("no_confirmacion").trim();
            observations = hotel.getString("observaciones").trim();

            // Parsing date in
            mDateCheckIn = dateFormatItinerary.parse(checkInDate);
            dateCheckInLong = mDateCheckIn.getTime();

            //Parsing date out
            mDateCheckOut = dateFormatItinerary.parse(checkOutDate);
            dateCheckOutLong = mDateCheckOut.getTime();

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Hotel.CONTENT_URI);
            operationBuilder.withValue("fk_event_id", eventId);
            operationBuilder.withValue("hotel_name", hotelName);
            operationBuilder.withValue("hotel_address", hotelAddress);
            operationBuilder.withValue("hotel_phone", hotelPhone);
            operationBuilder.withValue("check_in_date", dateCheckInLong);
            operationBuilder.withValue("check_out_date", dateCheckOutLong);
            operationBuilder.withValue("confirmation_number", confirmation);
            operationBuilder.withValue("observations", observations);
            batch.add(operationBuilder.build());
        }
    }

    /**
     * Appends one Transportation insert per element; the date and the hora field are stored in
     * separate columns, the time reformatted through parseTime.
     */
    private void putTransportationData(JSONArray transportation, String eventId, ArrayList<ContentProviderOperation> batch) throws JSONException, ParseException {
        String date;
        String time;
        String transportFrom;
        String transportTo;
        String observations;
        long dateLong;
        Date mDate;

        final int totalTransports = transportation.length();
        for(int i=0; i<totalTransports; i++){
            JSONObject transport = transportation.getJSONObject(i);
            String rawDate = transport.getString("fecha").trim();
            // Same cut as for flight dates: the text after the first space is dropped before
            // parsing.
            date = rawDate.substring(0, rawDate.indexOf(" ")).trim();
            time = transport.getString("hora").trim();
            transportFrom = transport.getString("origen").trim();
            transportTo = transport.getString("destino").trim();
            observations = transport.getString("observaciones").trim();

            // Parsing date
            mDate = dateFormatItinerary.parse(date);
            dateLong = mDate.getTime();

            ContentProviderOperation.Builder operationBuilder = ContentProviderOperation.newInsert(EventtoContract.Transportation.CONTENT_URI);
            operationBuilder.withValue("fk_event_id", eventId);
            operationBuilder.withValue("transportation_date", dateLong);
            operationBuilder.withValue("transportation_time", parseTime(time));
            operationBuilder.withValue("transportation_from", transportFrom);
            operationBuilder.withValue("transportation_to", transportTo);
            operationBuilder.withValue("observations", observations);
            batch.add(operationBuilder.build());
        }
    }

    /**
     * Converts 24-hour HH:mm:ss text to 12-hour hh:mm a, so "14:05:00" becomes "02:05 PM" in an
     * English locale; input that does not parse is returned unchanged instead of failing the load.
     */
    private String parseTime(String time){
        try {
            SimpleDateFormat formatDateInput =  new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            SimpleDateFormat formatDateOutput =  new SimpleDateFormat("hh:mm a", Locale.getDefault());
            Date date = formatDateInput.parse(time);
            time = formatDateOutput.format(date);
            return time;
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return time;
    }
}
