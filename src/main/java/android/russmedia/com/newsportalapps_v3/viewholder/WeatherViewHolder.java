/*
 * Binds a weather list entry to a RecyclerView row and renders it in one of two layouts, chosen by
 * WeatherConfig.useNewWeatherdesign(). setCurrentItem looks up the old-design views and casts the
 * item to ListWeather. If the data is already there, it renders at once and also starts
 * WeatherWidgetDataTask. If not, it hands the holder to the item and starts the task, and
 * rendering waits until on_data_received_after_display is called. update_weather_view fills either
 * five fixed day slots or up to three inflated tiles, then sets the background from the first
 * day's state and sizes it to the widget height, which a one-shot layout listener corrects after
 * layout.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.graphics.Matrix;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.asynctasks.WeatherWidgetDataTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWeather;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherConfig;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
        /**
         * Root item view; every findViewById in setCurrentItem searches under it, on each bind.
         */
        private View view;
        private ListObject currentItem;

        //widget
        private TextView hl1;
        /**
         * The hl1–hl5, min, max and i fields are looked up only when the old design is active, and
         * stay null otherwise; update_weather_view reads them only under the same condition.
         */
        private TextView hl2;
        private TextView hl3;
        private TextView hl4;
        private TextView hl5;

        private TextView hl; // for old design

        private TextView min1;
        private TextView min2;
        private TextView min3;
        private TextView min4;
        private TextView min5;

        private TextView max1;
        private TextView max2;
        private TextView max3;
        private TextView max4;
        private TextView max5;

        private ImageView i1;
        private ImageView i2;
        private ImageView i3;
        private ImageView i4;
        private ImageView i5;

        /**
         * The constructor casts the item view's context to this type, so the row must be inflated
         * with an RMActivity context or construction throws ClassCastException; it then serves
         * strings, Glide, the inflater and navigation.
         */
        private RMActivity activity;
        private WeatherConfig weatherConfig;

        private ImageView background;
        private LinearLayout widget_wrapper;
        private ConstraintLayout tileCC;

        /**
         * Lowercased weather states whose new-design tile gets the blue background; states found
         * in neither list keep the tile layout's own background.
         */
        private final ArrayList<String> weather_mapping_blue = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "a_m", "b_m", "c_m", "d_m", "e_m"));
        private final ArrayList<String> weather_mapping_gray = new ArrayList<>(Arrays.asList("f","f_m", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z","g_m", "h_m", "i_m", "j_m", "k_m", "l_m", "m_m", "n_m", "o_m", "p_m", "q_m", "r_m", "s_m", "t_m", "u_m", "v_m", "w_m", "x_m", "y_m", "z_m"));

        public WeatherViewHolder(final View iv) {
            super(iv);

            view = iv;
            // The same config is consulted in setCurrentItem, update_weather_view, setWidgetHeight
            // and setBackground, so all of them follow one design choice per holder.
            weatherConfig = new WeatherConfig(iv.getContext());
            this.activity = (RMActivity) iv.getContext();

            // Tapping anywhere on the row opens the weather section, whatever data is shown.
            iv.setOnClickListener((v) -> {
                this.activity.navigateTo("services/weather", "nativeview", null, 0);
            });
        }

        @Override
        public void setCurrentItem(int n, ListObject data) {
            currentItem = data;

            background = view.findViewById(R.id.background);
            widget_wrapper = view.findViewById(R.id.weather_widget_wrapper);
            tileCC = view.findViewById(R.id.weather_tile_constraint_layout);

            if (!weatherConfig.useNewWeatherdesign() ) {
                hl = view.findViewById(R.id.weather_hl);
                hl1 = view.findViewById(R.id.weather_hl_1);
                i1 = view.findViewById(R.id.weather_img_1);
                min1 = view.findViewById(R.id.weather_min_1);
                max1 = view.findViewById(R.id.weather_max_1);

                hl2 = view.findViewById(R.id.weather_hl_2);
                i2 = view.findViewById(R.id.weather_img_2);
                min2 = view.findViewById(R.id.weather_min_2);
                max2 = view.findViewById(R.id.weather_max_2);

                hl3 = view.findViewById(R.id.weather_hl_3);
                i3 = view.findViewById(R.id.weather_img_3);
                min3 = view.findViewById(R.id.weather_min_3);
                max3 = view.findViewById(R.id.weather_max_3);

                hl4 = view.findViewById(R.id.weather_hl_4);
                i4 = view.findViewById(R.id.weather_img_4);
                min4 = view.findViewById(R.id.weather_min_4);
                max4 = view.findViewById(R.id.weather_max_4);

                hl5 = view.findViewById(R.id.weather_hl_5);
                i5 = view.findViewById(R.id.weather_img_5);
                min5 = view.findViewById(R.id.weather_min_5);
                max5 = view.findViewById(R.id.weather_max_5);
            }

            ListWeather weatherItem = (ListWeather) currentItem;
            // With data already present the row renders immediately from it, and the task is still
            // started to refresh the data.
            if (weatherItem.dataReady()) {
                on_data_received_after_display(weatherItem);
                new WeatherWidgetDataTask(this.activity, weatherItem, this.activity.getLocationManager()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            } else {
                // Without data nothing is drawn here; the holder is registered on the item, and
                // rendering happens only when on_data_received_after_display is later invoked.
                weatherItem.setRmViewholder(this);
                new WeatherWidgetDataTask(this.activity, weatherItem, this.activity.getLocationManager()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        }

        private void update_weather_view(JSONObject weather_data){
            JSONArray days = JsonParser.getJSONArray(weather_data, "day");
            
            String state1 = null;
            String state2 = null;
            String state3 = null;
            String state4 = null;
            String state5 = null;

            // -100 is the placeholder kept for any day or temperature missing from the response,
            // so such a slot displays "-100°".
            int temp_max1 = -100;
            int temp_min1 = -100;

            int temp_max2 = -100;
            int temp_min2 = -100;

            int temp_max3 = -100;
            int temp_min3 = -100;

            int temp_max4 = -100;
            int temp_min4 = -100;

            int temp_max5 = -100;
            int temp_min5 = -100;

            if(!weatherConfig.useNewWeatherdesign()) {
                String headline = null;

                JSONObject json_region = JsonParser.getJSONObject(weather_data, "region");
                // When a config object is present, its region replaces the top-level region, even
                // if that inner lookup yields nothing.
                JSONObject json_config = JsonParser.getJSONObject(weather_data, "config");

                String nicename = null;
                if (json_config != null) {
                    json_region = JsonParser.getJSONObject(json_config, "region");
                }


                nicename = JsonParser.getString(json_region, "nicename");

                if (json_region != null && nicename != null)
                    headline = activity.getString(R.string.weather_headline).replace("%s", nicename);

                if (days != null) {
                    int len = days.length();

                    // Only indices 0 to 4 are copied into the five slots, so days beyond the fifth
                    // are ignored, and slots past a shorter array keep null state and -100
                    // temperatures.
                    for (int i = 0; i < len; i++) {
                        JSONObject json_weather = JsonParser.getJSONObject(days, i);
                        String weather_state = null;

                        int tmin = -100;
                        int tmax = -100;

                        if (json_weather != null) {
                            weather_state = JsonParser.getString(json_weather, "weather_state");
                            // States are lowercased before use in the icon URL, so the URL always
                            // uses the lowercase form of the state.
                            if (weather_state != null)
                                weather_state = weather_state.toLowerCase();
                            Integer tmp_tmin = JsonParser.getInt(json_weather, "tempmin");
                            if (tmp_tmin != null)
                                tmin = tmp_tmin;

                            Integer tmp_tmax = JsonParser.getInt(json_weather, "tempmax");
                            if (tmp_tmax != null)
                                tmax = tmp_tmax;
                        }

                        if (i == 0) {
                            temp_min1 = tmin;
                            temp_max1 = tmax;
                            state1 = weather_state;
                        } else if (i == 1) {
                            temp_min2 = tmin;
                            temp_max2 = tmax;
                            state2 = weather_state;
                        } else if (i == 2) {
                            temp_min3 = tmin;
                            temp_max3 = tmax;
                            state3 = weather_state;
                        } else if (i == 3) {
                            temp_min4 = tmin;
                            temp_max4 = tmax;
                            state4 = weather_state;
                        } else if (i == 4) {
                            temp_min5 = tmin;
                            temp_max5 = tmax;
                            state5 = weather_state;
                        }
                    }
                }

                hl.setText(headline);

                // Day labels come from Utils.weather_get_headline with offsets 0 to 4, matching
                // the five slots rather than the dates in the response.
                hl1.setText(Utils.weather_get_headline(0));
                hl2.setText(Utils.weather_get_headline(1));
                hl3.setText(Utils.weather_get_headline(2));
                hl4.setText(Utils.weather_get_headline(3));
                hl5.setText(Utils.weather_get_headline(4));

                // A day without a state (or missing from the forecast) gets no icon: its URL names
                // no state and loads nothing.
                String url_weather_icon = this.activity.getString(R.string.url_weather_icon).replace("%s", state1 != null ? state1 : "");
                Log.v("ListWeather/Glide", url_weather_icon);
                Glide.with(this.activity).load(url_weather_icon).into(i1);
                url_weather_icon = this.activity.getString(R.string.url_weather_icon).replace("%s", state2 != null ? state2 : "");
                Log.v("ListWeather/Glide", url_weather_icon);
                Glide.with(this.activity).load(url_weather_icon).into(i2);
                url_weather_icon = this.activity.getString(R.string.url_weather_icon).replace("%s", state3 != null ? state3 : "");
                Log.v("ListWeather/Glide", url_weather_icon);
                Glide.with(this.activity).load(url_weather_icon).into(i3);
                url_weather_icon = this.activity.getString(R.string.url_weather_icon).replace("%s", state4 != null ? state4 : "");
                Log.v("ListWeather/Glide", url_weather_icon);
                Glide.with(this.activity).load(url_weather_icon).into(i4);
                url_weather_icon = this.activity.getString(R.string.url_weather_icon).replace("%s", state5 != null ? state5 : "");
                Log.v("ListWeather/Glide", url_weather_icon);
                Glide.with(this.activity).load(url_weather_icon).into(i5);

                // (char) 0x00B0 is the degree sign, so a tempmax of 23 shows as "23°".
                max1.setText(Integer.toString(temp_max1) + (char) 0x00B0);
                min1.setText(Integer.toString(temp_min1) + (char) 0x00B0);

                max2.setText(Integer.toString(temp_max2) + (char) 0x00B0);
                min2.setText(Integer.toString(temp_min2) + (char) 0x00B0);

                max3.setText(Integer.toString(temp_max3) + (char) 0x00B0);
                min3.setText(Integer.toString(temp_min3) + (char) 0x00B0);

                max4.setText(Integer.toString(temp_max4) + (char) 0x00B0);
                min4.setText(Integer.toString(temp_min4) + (char) 0x00B0);

                max5.setText(Integer.toString(temp_max5) + (char) 0x00B0);
                min5.setText(Integer.toString(temp_min5) + (char) 0x00B0);

            } else {
                if (days != null) {
                    // Reset so the background falls back to the null-state image when the first
                    // day cannot set it.
                    state1 = null;

                    // Example: a 5-day response gives 3 tiles and a 2-day response gives 2; an
                    // empty array gives none, leaving the wrapper empty.
                    int tiles_to_show = Math.min(days.length(), 3); // max show 3 tiles -> 3 days forecast
                    Utils.get_actual_hour();
                    
                    // The holder is recycled across binds, so old tiles must be removed first or
                    // each rebind would append another set.
                    widget_wrapper.removeAllViews();

                    for (int i = 0; i < tiles_to_show; i++) {
                        JSONObject json_weather = JsonParser.getJSONObject(days, i);
                        LinearLayout tile = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.pl_weather_aufmacher_tile, null);

                        ImageView icon;
                        TextView temp;
                        TextView day;
                        TextView status;
                        ConstraintLayout constraint_layout;


                        icon = tile.findViewById(R.id.weather_aufmacher_icon);
                        temp = tile.findViewById(R.id.weather_aufmacher_temp);
                        day = tile.findViewById(R.id.weather_aufmacher_day);
                        status = tile.findViewById(R.id.weather_aufmacher_status);
                        constraint_layout = tile.findViewById(R.id.weather_tile_constraint_layout);

                        // A null day entry still adds its inflated tile, left with the layout's
                        // default texts and image.
                        if (json_weather != null) {
                            String weather_state = JsonParser.getString(json_weather, "weather_state");
                            String dayofweek = JsonParser.getString(json_weather, "dayofweek");
                            String weather_text = JsonParser.getString(json_weather, "weather_text");
                            Integer tmax = JsonParser.getInt(json_weather, "tempmax");

                            if (weather_state != null)
                                weather_state = weather_state.toLowerCase();

                            // day or day + detail
                            if (i == 0) {
                                // Sunrise and sunset come from the top-level detail object, not
                                // from the day entry, and only the first tile uses them.
                                JSONObject detail = JsonParser.getJSONObject(weather_data, "detail");
                                // Parsing with HH:mm yields dates on the epoch day, so only hour
                                // and minute are compared with now, both in the default time zone.
                                DateFormat df = new SimpleDateFormat("HH:mm");
                                String sunrise = JsonParser.getString(detail, "sunrise");
                                String sunset = JsonParser.getString(detail, "sunset");

                                // detect if night for todays weather and use different background
                                // for night
                                Date date_sunrise;
                                Date date_sunset;
                                try {
                                    date_sunrise = (sunrise == null) ? null : df.parse(sunrise);
                                    date_sunset = (sunset == null) ? null : df.parse(sunset);
                                    Date now = new Date();

                                    // Night means now is at or before sunrise, or at or after
                                    // sunset, compared by hour, then minute. Example with sunrise
                                    // 06:30 and sunset 20:15: 05:50 and 06:30 count as night,
                                    // 12:00 and 20:10 as day, and 20:15 as night.
                                    if ((date_sunrise != null && date_sunset != null) &&
                                        ((now.getHours() <= date_sunrise.getHours() && (now.getHours() != date_sunrise.getHours() || now.getMinutes() <= date_sunrise.getMinutes())) ||
                                                (now.getHours() >= date_sunset.getHours() && (now.getHours() != date_sunset.getHours() || now.getMinutes() >= date_sunset.getMinutes())))
                                    ) {
                                        // The _m suffix marks the night variant of the state and
                                        // feeds only the row background via state1; the tile
                                        // itself keeps the plain state.
                                        state1 = weather_state + "_m";
                                    } else {
                                        state1 = weather_state;
                                    }
                                } catch (ParseException e) {
                                   Log.e("state1Error",e.toString());
                                   state1 = weather_state;
                                }

                                // The first tile is always labelled "Heute", whatever its
                                // dayofweek says.
                                day.setText("Heute");
                            } else if (dayofweek != null) {
                                day.setText(dayofweek);

                                // On the last tile the second child is hidden; this only happens
                                // for tiles after the first whose dayofweek is present, so a
                                // single tile keeps it.
                                if(i == tiles_to_show - 1) {
                                    View branch = tile.getChildAt(1);

                                    if(branch != null) {
                                        tile.getChildAt(1).setVisibility(View.GONE);
                                    }
                                }
                            }

                            if (weather_text != null)
                                status.setText(weather_text);

                            // set different style
                            if(weather_state != null) {
                                // The blue list is checked first, so a state in both lists would
                                // get the blue background.
                                if (weather_mapping_blue.contains(weather_state)) {
                                    constraint_layout.setBackgroundResource(R.drawable.weather_widget_bg_blue);
                                } else if (weather_mapping_gray.contains(weather_state)) {
                                    constraint_layout.setBackgroundResource(R.drawable.weather_widget_background_grey);
                                }
                            }

                            // set weather icon
                            int weather_icon = weatherConfig.get_weather_icon(weather_state);
                            // The icon is a local drawable resolved by WeatherConfig from the
                            // state, unlike the old design, which loads icons from a URL.
                            icon.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), weather_icon, null));

                            // Only the maximum temperature is shown, without a degree sign; if it
                            // is missing, the layout's default text stays.
                            if (tmax != null)
                                temp.setText(String.valueOf(tmax));
                        }

                        widget_wrapper.addView(tile);
                    }
                }
            }

            // state1 is the first day's raw state in the old design, and in the new design
            // possibly carries the night suffix.
            setBackground(state1, background);
            // Sizing runs after the new tiles are added so the wrapper's measurement includes
            // them.
            setWidgetHeight(widget_wrapper, background);
        }

        private void setWidgetHeight(LinearLayout wrapper, ImageView imageView) {
            if (weatherConfig.useNewWeatherdesign()) {
                // Measuring with UNSPECIFIED gives a height before layout, so the background can
                // be sized right away instead of waiting for a layout pass.
                wrapper.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                
                // anderes Breite&Höhenverhältnis im neuen Layout anpassen
                imageView.getLayoutParams().height = wrapper.getMeasuredHeight();
                
            } else {
                // The old design uses a fixed height of 364, in pixels as layout params take it,
                // until the listener replaces it with the real wrapper height.
                imageView.getLayoutParams().height = 364;
            }

            ViewTreeObserver viewTreeObserver = wrapper.getViewTreeObserver();
            // A new listener is added on every render; each one removes itself after its first
            // callback, so none piles up.
            viewTreeObserver.addOnGlobalLayoutListener(new RenderedListener(wrapper, imageView));
        }

        /**
         * Copies the wrapper's laid-out height to the background image. The rendered flag limits
         * this to the first global layout this listener sees, after which it removes itself.
         */
        private class RenderedListener implements ViewTreeObserver.OnGlobalLayoutListener {
            boolean rendered = false;
            LinearLayout wrapper;
            ImageView imageView;

            public RenderedListener(LinearLayout wrapper, ImageView imageView) {
                this.wrapper = wrapper;
                this.imageView = imageView;
            }

            @Override
            public void onGlobalLayout() {
                if (!rendered) {
                    // After layout, getHeight reflects the width the wrapper actually got, which
                    // can differ from the earlier unconstrained measurement.
                    int wrapper_height = this.wrapper.getHeight();

                    imageView.getLayoutParams().height = wrapper_height;

                    this.rendered = true;
                    this.wrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }

        private void setBackground(String weather_state, ImageView imageView) {
            // WeatherConfig chooses the background drawable from the state, including its night
            // form, and a null state passes through unchanged.
            int background_image_id = weatherConfig.get_weather_background(weather_state, imageView.getContext());
            imageView.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), background_image_id, null));

            if (weatherConfig.useNewWeatherdesign()) {
                Matrix mx = new Matrix();
                // The uniform scale makes the drawable's intrinsic width fill the screen width;
                // for example, a 1080-pixel screen and a 540-pixel drawable give 2.0.
                // setImageMatrix only affects drawing when the ImageView's scale type is MATRIX.
                float scale = (float) activity.getResources().getDisplayMetrics().widthPixels / (float) imageView.getDrawable().getIntrinsicWidth();
                mx.postScale(scale, scale);
                imageView.setImageMatrix(mx);
            }
        }

        /*
        *
        * weather
        * */

        @Override
        public void on_attach() {

        }

        /**
         * The RMRVViewHolder lifecycle hooks here have empty bodies, so attach, detach, reload and
         * translate leave the row as last rendered.
         */
        @Override
        public void on_detach() {

        }

        @Override
        public void on_reload() {

        }

        @Override
        public void translate(boolean change) {
        }

        @Override
        public void on_data_received_after_display(DeferredData dd) {
            // A null result, whether from missing data or a failed read, skips rendering and
            // leaves the previous views as they were.
            JSONObject json_data = getWeatherData(dd);
            if (json_data != null) {
                update_weather_view(json_data);
            }
        }

        private JSONObject getWeatherData(DeferredData dd) {
            JSONObject json_data = null;

            // Any exception thrown while reading the data is swallowed and turned into a null
            // result.
            try {
                json_data = dd.getData();
            }
            catch (Exception e) {
            }

            return json_data;
        }
        /*
        * end weather
        * */
}
