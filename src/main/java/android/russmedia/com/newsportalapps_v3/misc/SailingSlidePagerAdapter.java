/*
 * ViewPager adapter with one page per configured sailing station, each page listing hourly wind
 * speed, gust and direction. sailing_data caches each station's JSONArray by page position.
 * instantiateItem inflates a page and renders it from the cache, or, when nothing is cached yet,
 * starts a WeatherSailingDataTask with the station's url, the page view and the position.
 * render_view stores the array and fills the page with rows that begin at the first entry whose
 * hour equals rh_hour, grouped under one date headline per day. With the new weather design,
 * setViewBackground paints day or night colors and rounded ends.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.WeatherSailingDataTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.WeatherConfig;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SailingSlidePagerAdapter extends PagerAdapter {

    private WeatherConfig weatherConfig;
    private ArrayList<JSONArray> sailing_data;
    private boolean night;

    public SailingSlidePagerAdapter(WeatherConfig weatherConfig, boolean night) {
        this.weatherConfig = weatherConfig;
        sailing_data = new ArrayList<JSONArray>();
        this.night = night;

        // Pre-filling with null makes the list as long as the station config, so set(pos) in
        // render_view and get(position) in instantiateItem stay in range; e.g. three stations give
        // [null, null, null].
        for (int i = 0; i < weatherConfig.get_sailing_cfg().size(); i++)
            sailing_data.add(i, null);
    }

    public void render_view(JSONArray sailing_jsonarray, View rl, int pos) {
        // Storing the array here lets instantiateItem rebuild the page from memory after it was
        // destroyed, without another download.
        sailing_data.set(pos, sailing_jsonarray);
        String sname = weatherConfig.get_sailing_cfg().get(pos).station_name;

        TextView tv_day = rl.findViewById(R.id.weather_sailing_headline);
        tv_day.setText(sname);

        LinearLayout ll_sailing_data = rl.findViewById(R.id.pl_sailing_data);

        int l = sailing_jsonarray.length();
        boolean found_next_hours = false;

        int last_day_displayed = -1;

        int rh_hour = Utils.get_actual_hour();

        // Title (TODO: should it be inflated too?)
        // Size was diff. when using a different layout so using the old approach
        if (weatherConfig.useNewWeatherdesign()) {
            // The page's first child gets the fully rounded background, and the station headline
            // gets the top-rounded one.
            setViewBackground(((RelativeLayout) rl).getChildAt(0), 0);
            setViewBackground(tv_day, 1);
        }

        // An empty array leaves the page with just the station headline.
        if (l > 0) {

            // Seeding with yesterday's day of month makes the first shown entry differ, so it
            // opens with a date headline. An entry that starts a new day gets the headline and
            // then its own row of wind values.
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            last_day_displayed = yesterday.get(Calendar.DAY_OF_MONTH);

            boolean first_headline = true;

            for (int i = 0; i < l; i++) {
                JSONObject jo = JsonParser.getJSONObject(sailing_jsonarray, i);

                String dtl = JsonParser.getString(jo, "dtl");
                Integer wind_speed = JsonParser.getInt(jo, "ws");
                Integer wg = JsonParser.getInt(jo, "wg");
                Integer wind_direction = JsonParser.getInt(jo, "wd");

                // parse local time with a fixed CET/CEST offset
                SimpleDateFormat sdfLocal;

                // The pattern follows the entry's own offset, so entries of either offset
                // ("+02:00" or "+01:00") parse on any device zone. Entries that fail to parse are
                // skipped.
                if (dtl.endsWith("+02:00"))
                    sdfLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+02:00'", Locale.GERMANY);
                else
                    sdfLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+01:00'", Locale.GERMANY);

                Date date = null;
                try {
                    date = sdfLocal.parse(dtl);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {

                    // The quoted offset is matched only as text, so parsing and formatting both
                    // use the device zone and the hour comes back as written. For example,
                    // "…T14:00:00+02:00" gives dtl_hour 14 and the row label "14:00".
                    CharSequence dtl_hh_u = DateFormat.format("HH", date);
                    int dtl_hour = Integer.parseInt(dtl_hh_u.toString());

                    // Only the hour is compared, and the flag is never reset. The first entry at
                    // rh_hour therefore starts the list, and every later entry is shown; with
                    // rh_hour 14 and entries at 12, 13, 14 and 15, the rows are 14:00 and 15:00.
                    // If no entry has that hour, no rows are added.
                    if (rh_hour == dtl_hour)
                        found_next_hours = true;

                    if (found_next_hours) {
                        // Tag
                        CharSequence dtl_d_u = DateFormat.format("d", date);
                        // Day and month come from the same date. "d" drops the leading zero and
                        // "MM" keeps it, so the headline for the 5th of March reads "5.03".
                        int dtl_day = Integer.parseInt(dtl_d_u.toString());
                        CharSequence dtl_m_u = DateFormat.format("MM", date);

                        LayoutInflater inflater = (LayoutInflater) rl.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View v = null;
                        if (dtl_day != last_day_displayed) {
                            last_day_displayed = dtl_day;
                            // Rows are inflated without a parent. Headlines are added with
                            // explicit match-parent params, while data lines get the container's
                            // default params.
                            v = inflater.inflate(R.layout.pl_sailing_headline, null);
                            TextView tv_date_to_show = v.findViewById(R.id.weather_sailing_inter_headline);
                            tv_date_to_show.setText(dtl_d_u.toString() + "." + dtl_m_u.toString());
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            if (weatherConfig.useNewWeatherdesign()) {
                                // Here we check if it's the first Headline
                                if (first_headline) {
                                    first_headline = false;
                                } else {
                                    lp.setMargins(0, 5, 0, 0);
                                }
                                setViewBackground(v, 2);
                            }

                            ll_sailing_data.addView(v, lp);
                        }
                        {
                            //data line
                            String dtl_hh = dtl_hh_u.toString() + ":00";
                            v = inflater.inflate(R.layout.pl_sailing_dataline, null);
                            // In the new design, the array's last entry gets the bottom-rounded
                            // background and all others a flat color. Padding is in raw pixels: 50
                            // on each side, 10 on top, and at the bottom 70 for the 23:00 row that
                            // closes a day or 10 otherwise.
                            if (weatherConfig.useNewWeatherdesign()) {
                                if (i == l - 1) {
                                    setViewBackground(v, 3);
                                } else {
                                    setViewBackground(v, 2);
                                }
                                // Last layout should have extra padding
                                if (dtl_hour == 23) {
                                    //TODO Make conversion from size in DP
                                    v.setPadding(50, 10, 50, 70);
                                } else {
                                    v.setPadding(50, 10, 50, 10);
                                }
                            }

                            TextView dtl_tv_val = v.findViewById(R.id.weather_sailing_time);
                            TextView dtl_ws_val = v.findViewById(R.id.weather_sailing_wind);
                            TextView dtl_wg_val = v.findViewById(R.id.weather_sailing_gust);
                            ImageView dtl_wd_needle = v.findViewById(R.id.weather_sailing_needle);

                            dtl_tv_val.setText(dtl_hh);
                            // ws, wg and wd are boxed, and a null one leaves its view as inflated.
                            // Speed and gust get a " kn" suffix. The direction is used directly as
                            // the needle's clockwise rotation in degrees, so wd 90 turns it a
                            // quarter turn.
                            if (wind_speed != null) dtl_ws_val.setText(wind_speed + " kn");
                            if (wg != null) dtl_wg_val.setText(wg + " kn");
                            if (wind_direction != null) dtl_wd_needle.setRotation(wind_direction);

                            ll_sailing_data.addView(v);
                        }
                    }
                }
            }
        }
    }


    /**
     * radc selects the shape: 0 is fully rounded, 1 rounded top, 3 rounded bottom, and any other
     * value a flat color with no shape. The night flag picks between the two colors. The casts
     * require those drawables to inflate as GradientDrawable.
     */
    private void setViewBackground(View v, int radc) {
        if (v != null) {
            switch (radc) {
                case 0:
                    v.setBackground(ResourcesCompat.getDrawable(v.getContext().getResources(), R.drawable.weather_rounded_corners, null));

                    if (night) {
                        ((GradientDrawable) v.getBackground()).setColor(Color.parseColor("#FF0C2533"));
                    } else {
                        ((GradientDrawable) v.getBackground()).setColor(Color.parseColor("#FF009ADC"));
                    }
                    break;
                case 1:
                    v.setBackground(ResourcesCompat.getDrawable(v.getContext().getResources(), R.drawable.weather_rounded_corners_top, null));

                    if (night) {
                        ((GradientDrawable) v.getBackground()).setColor(Color.parseColor("#FF0C2533"));
                    } else {
                        ((GradientDrawable) v.getBackground()).setColor(Color.parseColor("#FF009ADC"));
                    }
                    break;
                default:
                    if (night) {
                        v.setBackgroundColor(Color.parseColor("#FF0C2533"));
                    } else {
                        v.setBackgroundColor(Color.parseColor("#FF009ADC"));
                    }
                    break;
                case 3:
                    // Case 3 recolors only at night; by day the bottom-rounded drawable keeps the
                    // color from its resource.
                    v.setBackground(ResourcesCompat.getDrawable(v.getContext().getResources(), R.drawable.weather_rounded_corners_bottom, null));
                    if (night) {
                        ((GradientDrawable) v.getBackground()).setColor(Color.parseColor("#FF0C2533"));
                    }
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        return weatherConfig.get_sailing_cfg().size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The page view returned by instantiateItem is itself the key object, so an identity
        // comparison pairs them.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Pages are inflated detached and added to the container below, and returning the view
        // makes it the page's key.
        View rl = inflater.inflate(R.layout.weather_sailing_page, null);

        if (sailing_data.get(position) != null) {
            render_view(sailing_data.get(position), rl, position);
        } else {
            String data_url = weatherConfig.get_sailing_cfg().get(position).data_url;
            // The station code replaces each "%s" in the configured url template.
            data_url = data_url.replace("%s", weatherConfig.get_sailing_cfg().get(position).station_code);

            // The task runs on the shared thread pool, so several pages can load at once. It
            // receives this adapter, the detached page view and its position.
            new WeatherSailingDataTask(this, rl, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data_url);
        }

        container.addView(rl);

        return rl;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Only the view is removed; sailing_data keeps the station's array.
        container.removeView((View) view);
    }
}
