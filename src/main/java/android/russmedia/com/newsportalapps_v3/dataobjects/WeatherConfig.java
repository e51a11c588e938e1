/*
 * Built from resources for a Context. The constructor reads the design flag and pairs the sailing
 * station names and codes into WeatherSailingCfg entries that share one data url. get_weather_icon
 * and get_weather_background map a weather state to drawable ids by its lowercased first letter
 * and the night suffix.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.content.res.Resources;
import android.russmedia.com.newsportalapps_v3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather settings of the app (resources): the design, the icons and backgrounds of the
 * weather states and the sailing stations.
 *
 * A weather state is a letter, "a" (clear) to "z", with "_m" for the night: a-e clear to cloudy,
 * f-h overcast and fog, i-n rain, o-q thunderstorms, r-v snow, w-z sleet.
 */
public class WeatherConfig {

    private final boolean newDesign;
    private final List<WeatherSailingCfg> sailingCfg = new ArrayList<>();

    public WeatherConfig(Context context) {
        Resources res = context.getResources();
        newDesign = res.getBoolean(R.bool.weather_new_design);
        String[] names = res.getStringArray(R.array.weather_sailing_station_names);
        String[] codes = res.getStringArray(R.array.weather_sailing_station_codes);
        String url = context.getString(R.string.url_weather_sailing);
        // Stops at the shorter array, so a name without a code, or a code without a name, is
        // dropped instead of throwing.
        for (int i = 0; i < names.length && i < codes.length; i++)
            sailingCfg.add(new WeatherSailingCfg(names[i], url, codes[i]));
    }

    public boolean useNewWeatherdesign() {
        return newDesign;
    }

    public List<WeatherSailingCfg> get_sailing_cfg() {
        return sailingCfg;
    }

    public int get_weather_icon(String state) {
        char s = letter(state);
        // Night changes only the clear-sky icon: "a_m" gives the night icon, but "b_m" still gives
        // the partly cloudy one.
        boolean night = state != null && state.endsWith("_m");
        if (s == 'a')
            return night ? R.drawable.weather_icon_night : R.drawable.weather_icon_sunny;
        if (s >= 'b' && s <= 'c')
            return R.drawable.weather_icon_partly;
        if (s >= 'd' && s <= 'h')
            return R.drawable.weather_icon_cloudy;
        if (s >= 'i' && s <= 'n')
            return R.drawable.weather_icon_rain;
        if (s >= 'o' && s <= 'q')
            return R.drawable.weather_icon_thunder;
        if (s >= 'r' && s <= 'z')
            return R.drawable.weather_icon_snow;
        // Reached for a null or empty state and for any first character outside a to z.
        return R.drawable.weather_icon_cloudy;
    }

    public int get_weather_background(String state, Context context) {
        // Night takes precedence over the letter, so "i_m" gets the night background even though i
        // is rain.
        if (state != null && state.endsWith("_m"))
            return R.drawable.weather_background_night;
        char s = letter(state);
        if (s >= 'a' && s <= 'e')
            return R.drawable.weather_background_day;
        return R.drawable.weather_background_cloudy;
    }

    private static char letter(String state) {
        // The space matches no range, so a null or empty state falls through to each method's
        // default.
        return state == null || state.isEmpty() ? ' ' : Character.toLowerCase(state.charAt(0));
    }
}
