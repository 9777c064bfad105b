/*
 * Shows a list of Weather entries in a RecyclerView, one row per entry with a date label and
 * minimum and maximum temperatures. A flag chooses Celsius or Fahrenheit. setMetric changes that
 * flag and rebinds the rows, so onBindViewHolder formats each value with the matching string
 * resource and getters. The adapter keeps a reference to the caller's list rather than a copy, and
 * a null list is replaced by an empty one.
 */
package org.lormetro.softmty.data.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lormetro.softmty.R;
import org.lormetro.softmty.util.Weather;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.ViewHolder> {

    private final Context mContext;
    final Typeface mArial;
    final Typeface mArialBold;
    /**
     * Defaults to true, so rows show Celsius until setMetric(false) is called.
     */
    private boolean isMetric = true;

    private ArrayList<Weather> weatherArrayList;


    /**
     * Looks up the row's views once per inflated row, so binding does not call findViewById again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvMinTemperature;
        public TextView tvMinTemperatureLabel;
        public TextView tvMaxTemperature;
        public TextView tvMaxTemperatureLabel;
        public TextView tvDayName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMinTemperature = (TextView) itemView.findViewById(R.id.tv_min_temperature);
            tvMinTemperatureLabel = (TextView) itemView.findViewById(R.id.tv_min_temperature_label);
            tvMaxTemperature = (TextView) itemView.findViewById(R.id.tv_max_temperature);
            tvMaxTemperatureLabel = (TextView) itemView.findViewById(R.id.tv_max_temperature_label);
            tvDayName = (TextView) itemView.findViewById(R.id.tv_day_forecast);
        }

    }

    public WeatherAdapter(Context c, ArrayList<Weather> weatherData){

        // A null argument becomes an empty list, so getItemCount and getItem never work on null.
        weatherData = weatherData == null ? new ArrayList<Weather>() : weatherData;

        mContext = c;


        mArial = Typeface.createFromAsset(c.getAssets(), "fonts/Arial.ttf");
        mArialBold = Typeface.createFromAsset(c.getAssets(), "fonts/ArialBold.ttf");

        weatherArrayList = weatherData;
    }

    public void setMetric(boolean metric){

        this.isMetric = metric;

        // Both calls make the rows rebind, so each one picks up the new unit format.
        notifyDataSetChanged();
        notifyItemRangeChanged(0, weatherArrayList.size());
    }

    public Weather getItem(int position){
        // Out-of-range positions return null instead of throwing. For example, with 5 items,
        // position 5 or -1 gives null.
        if(position >= 0 && position < weatherArrayList.size()){
            return weatherArrayList.get(position);
        }else {
            return null;
        }
    }

    @Override
    public WeatherAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.weather_item, parent, false);

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(WeatherAdapter.ViewHolder holder, int position) {

        // Unlike getItem, this indexes the list directly. RecyclerView only binds positions below
        // getItemCount.
        Weather weather = weatherArrayList.get(position);

        String minTemperature;
        String maxTemperature;

        if(isMetric) {
            // The string resource is used as a String.format pattern with one argument, the value
            // from the getter, and it is formatted in the default locale.
            String format = mContext.getResources().getString(R.string.temperature_celsius_number);

            minTemperature = String.format(format, weather.getMinCelsius());
            maxTemperature = String.format(format, weather.getMaxCelsius());
        }else {
            String format = mContext.getResources().getString(R.string.temperature_farenheit_number);

            minTemperature = String.format(format, weather.getMinFarenheit());
            maxTemperature = String.format(format, weather.getMaxFarenheit());

        }

        holder.tvMinTemperature.setText(minTemperature);
        holder.tvMaxTemperature.setText(maxTemperature);

        holder.tvDayName.setText(weather.getDateString());

        // Typefaces are set on every bind. The two labels also get Arial, although their text
        // comes from the layout and is not set here.
        holder.tvMinTemperature.setTypeface(mArial);
        holder.tvMaxTemperature.setTypeface(mArial);
        holder.tvDayName.setTypeface(mArialBold);
        holder.tvMinTemperatureLabel.setTypeface(mArial);
        holder.tvMaxTemperatureLabel.setTypeface(mArial);

    }

    @Override
    public int getItemCount() {
        return weatherArrayList.size();
    }
}
