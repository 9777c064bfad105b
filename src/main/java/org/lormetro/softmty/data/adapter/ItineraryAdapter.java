/*
 * Feeds a list of itinerary entries into a list view, one row per entry, where each row shows the
 * flight, hotel or transport section that matches the entry's runtime type and hides the other
 * two. The constructor and swapData both store the list and rebuild mHeaders, the positions where
 * an entry's date differs from the entry before it, so getView shows the date line only on the
 * first row of each run of equal dates. getView inflates the row layout only when no view is
 * recycled and caches its child views in a Viewholder. It then hands off to one of the three
 * put...Data methods, each of which also formats the row's date through setItineraryDate.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.lormetro.softmty.R;
import org.lormetro.softmty.util.FlightUtil;
import org.lormetro.softmty.util.HotelUtil;
import org.lormetro.softmty.util.ItineraryUtil;
import org.lormetro.softmty.util.TransportationUtil;

public class ItineraryAdapter extends BaseAdapter{

    /**
     * Positions, in ascending order, of the rows that start a new date; getView checks a position
     * with contains, so each lookup scans this list.
     */
    private ArrayList<Integer> mHeaders = new ArrayList<>();
    private LayoutInflater mInflater;
    private Typeface mArial;
    private Typeface mArialBold;
    private ArrayList<ItineraryUtil> itineraries;
    int mCheckOutHotelPosition = -1;

    /**
     * A null list is replaced by an empty one so getCount and getItem always have a list to read;
     * both fonts are loaded from assets once here and shared by every row.
     */
    public ItineraryAdapter(Context context, ArrayList<ItineraryUtil> itineraries){
        this.mInflater = LayoutInflater.from(context);
        mArial = Typeface.createFromAsset(context.getAssets(), "fonts/Arial.ttf");
        mArialBold = Typeface.createFromAsset(context.getAssets(), "fonts/ArialBold.ttf");
        this.itineraries = itineraries != null ? itineraries : new ArrayList<ItineraryUtil>();
        setDateHeaderPositions(itineraries);
    }

    /**
     * Replaces the whole data set and recomputes header positions before notifyDataSetChanged, so
     * the redraw sees headers that match the new list; the list is kept by reference, not copied.
     */
    public void swapData(ArrayList<ItineraryUtil> itineraries){
        this.itineraries = itineraries != null ? itineraries : new ArrayList<ItineraryUtil>();
        setDateHeaderPositions(itineraries);
        notifyDataSetChanged();
    }

    /**
     * Walks the list once and records index i whenever its date differs from the previous entry's.
     * Example: dates [A, A, B, A] give headers [0, 2, 3], because the last A is not next to the
     * first two, so equal dates share one header only when adjacent. Starting from -1 makes index
     * 0 a header unless its date is itself -1. With a null argument mHeaders is left as it was.
     */
    private void setDateHeaderPositions(ArrayList<ItineraryUtil> itineraries) {
        if(itineraries != null) {
            mHeaders.clear();
            long mHeader = -1;
            for (int i = 0; i < itineraries.size(); i++) {
                long date = itineraries.get(i).getDate();
                if (mHeader != date) {
                    mHeaders.add(i);
                    mHeader = date;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return itineraries.size();
    }

    @Override
    public Object getItem(int position) {
        return itineraries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay stable across swapData.
        return position;
    }

    /**
     * A fresh view gets every child view looked up and its font set once, with header labels in
     * the regular font and values in the bold one, then the holder is stored as the view's tag; a
     * recycled view takes its holder back from the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.itinerary_item, parent, false);
            viewholder = new Viewholder();
            viewholder.tvItineraryDate = (TextView) convertView.findViewById(R.id.tv_itinerary_date);
            viewholder.tvItineraryNumber = (TextView) convertView.findViewById(R.id.tv_itinerary_number);
            viewholder.tvItineraryType = (TextView) convertView.findViewById(R.id.tv_itinerary_type);
            viewholder.tvItineraryDescription = (TextView) convertView.findViewById(R.id.tv_itinerary_description);
            viewholder.wrapperFlights = (RelativeLayout) convertView.findViewById(R.id.wrapper_flights);
            viewholder.tvFlightFromTimeHeader = (TextView) convertView.findViewById(R.id.tv_flight_from_time_header);
            viewholder.tvFlightFromTime = (TextView) convertView.findViewById(R.id.tv_flight_from_time);
            viewholder.tvFlightToTimeHeader = (TextView) convertView.findViewById(R.id.tv_flight_to_time_header);
            viewholder.tvFlightToTime = (TextView) convertView.findViewById(R.id.tv_flight_to_time);
            viewholder.tvFlightCodeHeader = (TextView) convertView.findViewById(R.id.tv_flight_code_header);
            viewholder.tvFlightCode = (TextView) convertView.findViewById(R.id.tv_flight_code);
            viewholder.wrapperHotels = (RelativeLayout) convertView.findViewById(R.id.wrapper_hotels);
            viewholder.tvHotelAddressHeader = (TextView) convertView.findViewById(R.id.tv_hotel_address_header);
            viewholder.tvHotelAddress = (TextView) convertView.findViewById(R.id.tv_hotel_address);
            viewholder.tvHotelPhoneHeader = (TextView) convertView.findViewById(R.id.tv_hotel_phone_header);
            viewholder.tvHotelPhone = (TextView) convertView.findViewById(R.id.tv_hotel_phone);
            viewholder.tvHotelObservationsHeader = (TextView) convertView.findViewById(R.id.tv_hotel_observations_header);
            viewholder.tvHotelObservations = (TextView) convertView.findViewById(R.id.tv_hotel_observations);
            viewholder.wrapperTransport = (RelativeLayout) convertView.findViewById(R.id.wrapper_transport);
            viewholder.tvTransportTimeHeader = (TextView) convertView.findViewById(R.id.tv_transportation_time_header);
            viewholder.tvTransportTime = (TextView) convertView.findViewById(R.id.tv_transportation_time);
            viewholder.tvTransportToHeader = (TextView) convertView.findViewById(R.id.tv_transportation_to_header);
            viewholder.tvTransportTo = (TextView) convertView.findViewById(R.id.tv_transportation_to);
            viewholder.tvTransportObservationsHeader = (TextView) convertView.findViewById(R.id.tv_transportation_observations_header);
            viewholder.tvTransportObservations = (TextView) convertView.findViewById(R.id.tv_transportation_observations);
            viewholder.tvItineraryDate.setTypeface(mArial);
            viewholder.tvItineraryNumber.setTypeface(mArial);
            viewholder.tvItineraryType.setTypeface(mArial);
            viewholder.tvItineraryDescription.setTypeface(mArial);
            viewholder.tvFlightFromTimeHeader.setTypeface(mArial);
            viewholder.tvFlightFromTime.setTypeface(mArialBold);
            viewholder.tvFlightToTimeHeader.setTypeface(mArial);
            viewholder.tvFlightToTime.setTypeface(mArialBold);
            viewholder.tvFlightCodeHeader.setTypeface(mArial);
            viewholder.tvFlightCode.setTypeface(mArialBold);
            viewholder.tvHotelAddressHeader.setTypeface(mArial);
            viewholder.tvHotelAddress.setTypeface(mArialBold);
            viewholder.tvHotelPhoneHeader.setTypeface(mArial);
            viewholder.tvHotelPhone.setTypeface(mArialBold);
            viewholder.tvHotelObservationsHeader.setTypeface(mArial);
            viewholder.tvHotelObservations.setTypeface(mArialBold);
            viewholder.tvTransportTimeHeader.setTypeface(mArial);
            viewholder.tvTransportTime.setTypeface(mArialBold);
            viewholder.tvTransportToHeader.setTypeface(mArial);
            viewholder.tvTransportTo.setTypeface(mArialBold);
            viewholder.tvTransportObservationsHeader.setTypeface(mArial);
            viewholder.tvTransportObservations.setTypeface(mArialBold);
            convertView.setTag(viewholder);
        }else{
            viewholder = (Viewholder) convertView.getTag();
        }
        // Rows are recycled, so the date line must be shown or hidden on every call; otherwise a
        // reused header row would keep showing its date on a row that is not a header.
        if(mHeaders.contains(position)){
            viewholder.tvItineraryDate.setVisibility(View.VISIBLE);
        }else{
            viewholder.tvItineraryDate.setVisibility(View.GONE);
        }
        ItineraryUtil item = itineraries.get(position);
        // Exactly one of the three section wrappers is made visible per row; any entry that is
        // neither a FlightUtil nor a HotelUtil is cast to TransportationUtil, which throws
        // ClassCastException for any other type.
        if(item instanceof FlightUtil){
            viewholder.wrapperFlights.setVisibility(View.VISIBLE);
            viewholder.wrapperHotels.setVisibility(View.GONE);
            viewholder.wrapperTransport.setVisibility(View.GONE);
            FlightUtil flight = (FlightUtil) item;
            putFlightData(viewholder, flight);
        }else if(item instanceof HotelUtil){
            viewholder.wrapperFlights.setVisibility(View.GONE);
            viewholder.wrapperHotels.setVisibility(View.VISIBLE);
            viewholder.wrapperTransport.setVisibility(View.GONE);
            HotelUtil hotel = (HotelUtil) item;
            putHotelData(viewholder, hotel);
        }else{
            viewholder.wrapperFlights.setVisibility(View.GONE);
            viewholder.wrapperHotels.setVisibility(View.GONE);
            viewholder.wrapperTransport.setVisibility(View.VISIBLE);
            TransportationUtil transport = (TransportationUtil) item;
            putTransportData(viewholder, transport);
        }
        return convertView;
    }

    /**
     * Fills the shared header lines with flight number, airline and round description, then the
     * flight section's departure time, arrival time and code.
     */
    private void putFlightData(Viewholder holder, FlightUtil flight) {
        setItineraryDate(flight, holder.tvItineraryDate);
        holder.tvItineraryNumber.setText(flight.getFlightNumber());
        holder.tvItineraryType.setText(flight.getAirline());
        if(flight.isReturn()){
        }
        // The start (left) drawable is set on every bind, so a recycled row switches to this entry
        // type's icon instead of keeping the previous row's.
        holder.tvItineraryType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.itiner_icono_avion, 0, 0, 0);
        holder.tvItineraryDescription.setText(flight.getFlightRound());
        holder.tvFlightFromTime.setText(flight.getFlightFromTime());
        holder.tvFlightToTime.setText(flight.getFlightToTime());
        holder.tvFlightCode.setText(flight.getCode());
    }

    /**
     * The header lines show confirmation number and hotel name; the description is a string
     * resource picked by isCheckIn, the check-in text when true and the check-out text otherwise.
     */
    private void putHotelData(Viewholder holder, HotelUtil hotel){
        setItineraryDate(hotel, holder.tvItineraryDate);
        holder.tvItineraryNumber.setText(hotel.getConfirmationNumber());
        holder.tvItineraryType.setText(hotel.getName());
        holder.tvItineraryType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.itiner_icono_maleta, 0, 0, 0);
        int descriptionRes = hotel.isCheckIn() ? R.string.hotel_check_in : R.string.hotel_check_out;
        holder.tvItineraryDescription.setText(descriptionRes);
        holder.tvHotelAddress.setText(hotel.getAddress());
        holder.tvHotelPhone.setText(hotel.getPhone());
        // As for a transfer, an empty observations string hides both the text and its header.
        int visibility = hotel.getObservations().length() > 0 ? View.VISIBLE : View.GONE;
        holder.tvHotelObservations.setVisibility(visibility);
        holder.tvHotelObservationsHeader.setVisibility(visibility);
        holder.tvHotelObservations.setText(hotel.getObservations());
    }

    /**
     * The number line is cleared with null so a recycled row does not keep a flight number or
     * confirmation number; the type line uses a fixed string resource and the description shows
     * where the transport starts.
     */
    private void putTransportData(Viewholder holder, TransportationUtil transport){
        setItineraryDate(transport, holder.tvItineraryDate);
        holder.tvItineraryNumber.setText(null);
        holder.tvItineraryType.setText(R.string.transportation);
        holder.tvItineraryType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.itiner_icono_volante, 0, 0, 0);
        holder.tvItineraryDescription.setText(transport.getTransportFrom());
        holder.tvTransportTime.setText(transport.getTime());
        holder.tvTransportTo.setText(transport.getTransportTo());
        String observations = transport.getObservations();
        // Both observation views get their visibility set on every bind, so a recycled transport
        // row does not keep the shown or hidden state of the entry it showed before.
        int visibility = observations.length() > 0 ? View.VISIBLE : View.GONE;
        holder.tvTransportObservations.setVisibility(visibility);
        holder.tvTransportObservationsHeader.setVisibility(visibility);
        holder.tvTransportObservations.setText(transport.getObservations());
    }

    /**
     * Turns the entry's millisecond date into a two-digit day followed by the full month name, in
     * the device's default locale; a new SimpleDateFormat is built on each call.
     */
    private void setItineraryDate(ItineraryUtil itinerary, TextView tvItineraryDate) {
        DateFormat dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        long dateLong = itinerary.getDate();
        Date date = new Date(dateLong);
        String dateString = dateFormat.format(date);
        tvItineraryDate.setText(dateString);
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated; fields
     * are grouped as shared header lines, then the flight, hotel and transport sections, each with
     * its wrapper layout.
     */
    static class Viewholder{
        TextView tvItineraryDate;
        TextView tvItineraryNumber;
        TextView tvItineraryType;
        TextView tvItineraryDescription;
        TextView tvFlightFromTimeHeader;
        TextView tvFlightFromTime;
        TextView tvFlightToTimeHeader;
        TextView tvFlightToTime;
        TextView tvFlightCodeHeader;
        TextView tvFlightCode;
        RelativeLayout wrapperFlights;
        TextView tvHotelAddressHeader;
        TextView tvHotelAddress;
        TextView tvHotelPhoneHeader;
        TextView tvHotelPhone;
        TextView tvHotelObservationsHeader;
        TextView tvHotelObservations;
        RelativeLayout wrapperHotels;
        TextView tvTransportTimeHeader;
        TextView tvTransportTime;
        TextView tvTransportToHeader;
        TextView tvTransportTo;
        TextView tvTransportObservationsHeader;
        TextView tvTransportObservations;
        RelativeLayout wrapperTransport;
    }
}
