/*
 * Collects the static helpers behind the native service screens and the service widget.
 * ServiceType ties each service to its app url name and its API path. The parameters (township and
 * an extra value such as the fuel) are stored per type in SharedPreferencesCache and read back, or
 * derived from the device position when nothing is stored. getDataUrl turns a ServiceParams plus
 * an optional position into the request url. The view builders inflate layouts and fill them from
 * the answer's JSON entries, hiding every text whose value is missing or empty, and
 * getServiceButtons starts a new load through the menu or ActivityService.init.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.WeatherWidgetDataTask;
import android.russmedia.com.newsportalapps_v3.caching.JsonCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.RMLatLon;
import android.russmedia.com.newsportalapps_v3.dataobjects.ServiceParams;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native services (emergency services, gas stations, traffic, charts, weather, hyperlocal):
 * their types, the parameters kept per type, the data URLs and the views built from the data.
 */
public class UtilsService {

    // the township used when neither a chosen township nor a position is known
    public static final String DEFAULT_TOWNSHIP = "Bregenz";

    /**
     * Prefix of the per-type preference key; the constant's name is appended, e.g.
     * "service_params_WEATHER".
     */
    private static final String CACHE_KEY_PARAMS = "service_params_";

    /**
     * url is the service's name in app urls and web page names; path is appended to the API base.
     * HYPERLOCAL has no path because getDataUrl builds its url from url_township instead.
     */
    public enum ServiceType {
        HYPERLOCAL("gemeinde", null),
        WEATHER("weather", "/at/volat/weather"),
        EMERGENCIES("notdienste", "/at/volat/service/emergencyservices"),
        GASSTATIONS("spritpreise", "/at/volat/service/gasstations"),
        TRAFFIC("verkehr", "/at/volat/service/traffic"),
        CHARTS("charts", "/at/volat/service/charts");

        private final String url;
        private final String path;

        ServiceType(String url, String path) {
            this.url = url;
            this.path = path;
        }

        /**
         * The type of an app url "services/<name>" without its prefix, or of a web page name
         * ("wetter" is the weather page); null for anything else.
         */
        public static ServiceType fromUrl(String url) {
            // Matching is exact and case-sensitive; "wetter" is the one alias and is checked
            // before the loop, since WEATHER's own name is "weather".
            if (url == null)
                return null;
            if (url.equals("wetter"))
                return WEATHER;
            for (ServiceType t : values()) {
                if (t.url.equals(url))
                    return t;
            }
            return null;
        }
    }

    /**
     * The app url name ("services/<name>") of a web page name, or null when the page is no
     * service.
     */
    public static String getServiceUrlMapping(String slug) {
        ServiceType t = ServiceType.fromUrl(slug);
        // HYPERLOCAL is found by fromUrl but not reported as a service page, so "gemeinde" gives
        // null while "wetter" gives "weather".
        if (t == null || t == ServiceType.HYPERLOCAL)
            return null;
        return t.url;
    }

    /**
     * Whether something with the display times timeControl ({"from": "yyyy-MM-dd HH:mm:ss",
     * "to": …}, either may be missing) is shown now; def when there are no display times.
     */
    public static boolean display(JSONObject timeControl, boolean def) {
        // Missing or unparsable times count as absent, so a timeControl with only a malformed
        // "from" behaves like one with no start at all.
        Date from = parseTime(JsonParser.getString(timeControl, "from"));
        Date to = parseTime(JsonParser.getString(timeControl, "to"));
        if (from == null && to == null)
            return def;
        Date now = new Date();
        // Both bounds are inclusive: with "from" at ten o'clock on some day, the item is hidden
        // before that second and shown from it on, and it is still shown at the exact "to"
        // instant.
        return (from == null || !now.before(from)) && (to == null || !now.after(to));
    }

    private static Date parseTime(String time) {
        if (time == null)
            return null;
        try {
            // The formatter sets no time zone, so the times are read in the device's default zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The icon of a service; for emergency services subType (the discipline) picks a special one.
     */
    public static int getServiceIcon(ServiceType type, String subType) {
        // A null type, and HYPERLOCAL through the default branch, get the default icon.
        if (type == null)
            return R.drawable.service_icon_default;
        switch (type) {
            case EMERGENCIES:
                // Any discipline containing "apotheke" in any letter case, e.g.
                // "Apotheken-Notdienst", gets the apotheke icon; all other disciplines share the
                // notdienste icon.
                if (subType != null && subType.toLowerCase(Locale.GERMAN).contains("apotheke"))
                    return R.drawable.service_icon_apotheke;
                return R.drawable.service_icon_notdienste;
            case GASSTATIONS:
                return R.drawable.service_icon_spritpreise;
            case TRAFFIC:
                return R.drawable.service_icon_verkehr;
            case WEATHER:
                return R.drawable.service_icon_wetter;
            case CHARTS:
                return R.drawable.service_icon_charts;
            default:
                return R.drawable.service_icon_default;
        }
    }

    /*
     * parameters
     */

    /**
     * The parameters last used for the type, else the standard ones for the current position.
     */
    public static ServiceParams getServiceParams(RMActivity act, ServiceType type) {
        // Stored parameters always win; the current position is consulted only for a type with
        // nothing stored, and a null position there leads to the default township.
        ServiceParams params = getServiceParamsCached(act, type);
        if (params == null)
            params = getStandardServiceParams(act.getLocationManager().get_lat_lon(), type);
        return params;
    }

    /**
     * The parameters stored for the type, or null when none were stored.
     */
    public static ServiceParams getServiceParamsCached(Context ctx, ServiceType type) {
        // A null context or type gives null, which getServiceParams treats like nothing stored.
        if (ctx == null || type == null)
            return null;
        JSONObject stored = JsonParser.JSONObject(SharedPreferencesCache.getString(ctx, CACHE_KEY_PARAMS + type.name(), null));
        if (stored == null)
            return null;
        // isNull is checked first because optString would turn a JSON null into the text "null"; a
        // missing key also counts as null.
        String township = stored.isNull("township") ? null : stored.optString("township");
        String extra = stored.isNull("extra") ? null : stored.optString("extra");
        // The two flags are opposite: the first is true exactly when a township is stored, the
        // second exactly when none is, matching the position case of getStandardServiceParams.
        return new ServiceParams(type, township, extra, township != null, township == null);
    }

    public static void setServiceParamsCached(Context ctx, ServiceParams params) {
        // Nothing is stored without a type, since the key is built from it.
        if (params == null || params.getType() == null)
            return;
        JSONObject stored = new JSONObject();
        try {
            // Absent values are written as JSON null, so getServiceParamsCached reads them back as
            // null rather than as text.
            stored.put("township", params.getTownship() == null ? JSONObject.NULL : params.getTownship());
            stored.put("extra", params.getExtra() == null ? JSONObject.NULL : params.getExtra());
        } catch (JSONException e) {
            return;
        }
        // Overwrites any earlier entry for the type, so getServiceParams returns these values from
        // now on.
        SharedPreferencesCache.putString(ctx, CACHE_KEY_PARAMS + params.getType().name(), stored.toString());
        if (params.getType() == ServiceType.WEATHER) // the teaser's kept forecast is of the old place
            new JsonCache(ctx).removeObject(WeatherWidgetDataTask.CACHE_KEY);
    }

    /**
     * With a position the data is looked up for it, without one for the default township. Gas
     * stations start with Super 95.
     */
    public static ServiceParams getStandardServiceParams(RMLatLon latLon, ServiceType type) {
        // Only gas stations get a default extra value; other types start without one.
        String extra = type == ServiceType.GASSTATIONS ? "SUP" : null;
        // With a position the township stays null, so getDataUrl asks by coordinates; without one
        // the default township is set and flagged like a chosen one.
        if (latLon != null)
            return new ServiceParams(type, null, extra, false, true);
        return new ServiceParams(type, DEFAULT_TOWNSHIP, extra, true, false);
    }

    /**
     * The data url of the service: for the chosen township, else for the position, else for the
     * default township; the position is sent along for distances. Gas stations add the fuel.
     */
    public static String getDataUrl(Context ctx, ServiceParams params, RMLatLon latLon) {
        boolean dev = SharedPreferencesCache.getBoolean(ctx, "devApiActive", false);
        String township = params.getTownship();
        if (township == null && latLon == null)
            township = DEFAULT_TOWNSHIP;

        if (params.getType() == ServiceType.HYPERLOCAL) {
            // Every "%s" in the hyperlocal template is replaced by the encoded township; no
            // position or extra is added to this url.
            return Utils.get_versioned_url(ctx, ctx.getString(R.string.url_township), dev).replace("%s", encode(township));
        }

        StringBuilder url = new StringBuilder(Utils.get_versioned_url(ctx, ctx.getString(R.string.url_api_base), dev));
        url.append(params.getType().path);
        // sep starts as '?' and becomes '&' after the first parameter. Example for gas stations
        // with township "Feldkirch", position 47.4, 9.6 and extra "SUP":
        // ...gasstations?township=Feldkirch&lat=47.40000&lon=9.60000&fuel=SUP.
        char sep = '?';
        if (township != null) {
            url.append(sep).append("township=").append(encode(township));
            sep = '&';
        }
        if (latLon != null) {
            // Locale.US keeps a dot as the decimal separator, which a German default locale would
            // turn into a comma; five decimals are always written.
            url.append(sep).append(String.format(Locale.US, "lat=%.5f&lon=%.5f", latLon.lat, latLon.lon));
            sep = '&';
        }
        // The fuel is sent only for gas stations, even when other types carry an extra.
        if (params.getType() == ServiceType.GASSTATIONS && params.getExtra() != null) {
            url.append(sep).append("fuel=").append(encode(params.getExtra()));
        }
        return url.toString();
    }

    private static String encode(String s) {
        // A null value becomes an empty parameter value rather than the text "null".
        if (s == null)
            return "";
        try {
            // Form encoding turns spaces into "+", e.g. "St. Gallenkirch" becomes
            // "St.+Gallenkirch", and umlauts into their UTF-8 percent escapes.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * The name shown for the parameters: the township, else the township of the position.
     */
    public static String getTownship(RMActivity act, ServiceParams params) {
        // A chosen township is shown as it is; otherwise the township found for the current
        // position, and without that a fixed text for the user's location.
        if (params != null && params.getTownship() != null)
            return params.getTownship();
        String township = act.getLocationManager().get_service_township();
        return township != null ? township : "Ihr Standort";
    }

    /*
     * views of ActivityService
     */

    private static View inflate(Context c, int layout) {
        // Inflated without a parent, so the root's layout attributes are not applied until the
        // caller adds the view somewhere.
        return LayoutInflater.from(c).inflate(layout, null);
    }

    private static void setText(View v, int id, String text) {
        TextView tv = v.findViewById(id);
        // Every text filled through here is hidden for null or empty text, so missing JSON fields
        // take no space in the entry.
        if (text == null || text.isEmpty()) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    private static String address(JSONObject e) {
        String street = JsonParser.getString(e, "street");
        String zipcode = JsonParser.getString(e, "zipcode");
        String city = JsonParser.getString(e, "city");
        StringBuilder sb = new StringBuilder();
        if (street != null)
            sb.append(street);
        // Zip code and city are joined with a space and trimmed, and the street comes first with
        // ", " only when present. For example, street "Hauptstraße 1" and zip "6900" without a
        // city give "Hauptstraße 1, 6900"; nothing at all gives an empty string, which hides the
        // line.
        String place = ((zipcode != null ? zipcode : "") + " " + (city != null ? city : "")).trim();
        if (!place.isEmpty())
            sb.append(sb.length() > 0 ? ", " : "").append(place);
        return sb.toString();
    }

    /**
     * A general service entry: title and text on the entry's colours.
     */
    public static View initWidget(Context c, JSONObject e) {
        JSONObject config = JsonParser.getJSONObject(e, "config");
        View v = inflate(c, R.layout.pl_service_item);
        setText(v, R.id.service_item_title, JsonParser.getString(config, "title"));
        setText(v, R.id.service_item_text, JsonParser.getString(config, "text"));
        String color = JsonParser.getString(config, "color");
        String fontColor = JsonParser.getString(config, "fontColor");
        // Colours are strings for Color.parseColor, e.g. "#FF0000"; a malformed background colour
        // also skips the font colour, since both are set inside one try.
        try {
            if (color != null)
                v.setBackgroundColor(Color.parseColor(color));
            if (fontColor != null) {
                int fc = Color.parseColor(fontColor);
                ((TextView) v.findViewById(R.id.service_item_title)).setTextColor(fc);
                ((TextView) v.findViewById(R.id.service_item_text)).setTextColor(fc);
            }
        } catch (IllegalArgumentException ignored) {
            // a colour that does not parse keeps the layout's colours
        }
        return v;
    }

    public static View initHeadline(Context c, JSONObject e, String township) {
        View v = inflate(c, R.layout.pl_service_headline);
        // The township appears below the title; a null or empty township hides that line.
        setText(v, R.id.service_headline_title, JsonParser.getString(JsonParser.getJSONObject(e, "config"), "title"));
        setText(v, R.id.service_headline_township, township);
        return v;
    }

    public static View getGasstationView(Context c, JSONObject e) {
        View v = inflate(c, R.layout.pl_service_gasstation);
        setText(v, R.id.service_gasstation_name, JsonParser.getString(e, "name"));
        setText(v, R.id.service_gasstation_address, address(e));
        setText(v, R.id.service_gasstation_distance, JsonParser.getString(e, "distanceFormatted"));
        setText(v, R.id.service_gasstation_price, JsonParser.getString(e, "priceFormatted"));
        return v;
    }

    public static View getEmergencyView(Context c, JSONObject e) {
        View v = inflate(c, R.layout.pl_service_emergency);
        // type2 is the discipline: it is shown as text and also picks the icon through
        // getServiceIcon.
        String discipline = JsonParser.getString(e, "type2");
        ((ImageView) v.findViewById(R.id.service_emergency_icon)).setImageResource(getServiceIcon(ServiceType.EMERGENCIES, discipline));
        setText(v, R.id.service_emergency_type, discipline);
        setText(v, R.id.service_emergency_name, JsonParser.getString(e, "name"));
        setText(v, R.id.service_emergency_address, address(e));
        setText(v, R.id.service_emergency_phone, JsonParser.getString(e, "phone"));
        setText(v, R.id.service_emergency_times, JsonParser.getString(e, "openingTimes"));
        return v;
    }

    public static View getTrafficView(Context c, JSONObject e) {
        View v = inflate(c, R.layout.pl_service_traffic);
        setText(v, R.id.service_traffic_road_number, JsonParser.getString(e, "roadNumber"));
        setText(v, R.id.service_traffic_road, JsonParser.getString(e, "road"));
        setText(v, R.id.service_traffic_text, JsonParser.getString(e, "text"));
        setText(v, R.id.service_traffic_delay, JsonParser.getString(e, "delayFormatted"));
        return v;
    }

    /**
     * The numbers of the entry's elements ({title, number}), one row each, under its title.
     */
    public static View getServiceNumbers(Context c, JSONObject e) {
        // Each element becomes its own inflated row appended under the title in array order;
        // without an array only the title remains.
        LinearLayout v = (LinearLayout) inflate(c, R.layout.pl_service_numbers);
        setText(v, R.id.service_numbers_title, JsonParser.getString(JsonParser.getJSONObject(e, "config"), "title"));
        JSONArray numbers = JsonParser.getJSONArray(e, "elements");
        if (numbers != null) {
            for (int i = 0; i < numbers.length(); i++) {
                JSONObject n = JsonParser.getJSONObject(numbers, i);
                View row = inflate(c, R.layout.pl_service_number_row);
                setText(row, R.id.service_number_title, JsonParser.getString(n, "title"));
                setText(row, R.id.service_number_value, JsonParser.getString(n, "number"));
                v.addView(row);
            }
        }
        return v;
    }

    /**
     * The entry's buttons: "township" opens the service's menu (township search and locate me),
     * whose answer comes back to ActivityService.onActivityResult; "extra" shows the data for
     * another value (the fuel of the gas stations) in the same township.
     */
    public static View getServiceButtons(Context c, final ActivityService act, JSONObject e, final ServiceParams params) {
        LinearLayout v = (LinearLayout) inflate(c, R.layout.pl_service_buttons);
        // Without elements, the empty button container is returned.
        JSONArray buttons = JsonParser.getJSONArray(e, "elements");
        if (buttons == null)
            return v;
        for (int i = 0; i < buttons.length(); i++) {
            JSONObject b = JsonParser.getJSONObject(buttons, i);
            final String type = JsonParser.getString(b, "type");
            final String value = JsonParser.getString(b, "value");
            Button button = (Button) inflate(c, R.layout.pl_service_button);
            button.setText(JsonParser.getString(b, "title"));
            // The button whose value equals the current extra is marked selected, e.g. "SUP" under
            // the standard gas station parameters.
            if (params != null && value != null && value.equals(params.getExtra()))
                button.setSelected(true);
            // type and value are captured per button; a button of any other type, or an "extra"
            // button without params, does nothing when tapped.
            button.setOnClickListener(view -> {
                if ("township".equals(type)) {
                    // The menu is opened at cube position 0 with design 0, and the button's value
                    // goes along as "service".
                    Intent intent = new Intent(act, ActivityMenu.class);
                    intent.putExtra("cube_position", 0);
                    intent.putExtra("design", 0);
                    intent.putExtra("service", value);
                    act.startActivityForResult(intent, ActivityService.REQUEST_MENU);
                } else if ("extra".equals(type) && params != null) {
                    // Keeps the type and the township, replaces the extra with the button's value,
                    // takes the position flag from the screen, and hands the new parameters to the
                    // screen's init.
                    act.init(new ServiceParams(params.getType(), params.getTownship(), value, params.getTownship() != null, act.isPositionEnabled()));
                }
            });
            v.addView(button);
        }
        return v;
    }

    /*
     * tiles of the service widget (ServiceWidgetViewHolder)
     */

    public static View getWidgetMoreTile(RMActivity act) {
        return act.getLayoutInflater().inflate(R.layout.pl_service_widget_more_tile, null);
    }

    /**
     * Fills a medium tile: name, address and price of a gas station, or discipline, name and
     * phone of an emergency service.
     */
    public static View getWidgetDetailTileMedium(View el, JSONObject item, ServiceType type) {
        // The item's own type decides the tile, not the type argument: "gasstationInfo" fills a
        // gas station tile, anything else an emergency tile.
        boolean gas = "gasstationInfo".equals(JsonParser.getString(item, "type"));
        ((ImageView) el.findViewById(R.id.service_tile_icon)).setImageResource(
                getServiceIcon(gas ? ServiceType.GASSTATIONS : ServiceType.EMERGENCIES, JsonParser.getString(item, "type2")));
        if (gas) {
            setText(el, R.id.service_tile_title, JsonParser.getString(item, "name"));
            setText(el, R.id.service_tile_text, address(item));
            setText(el, R.id.service_tile_value, JsonParser.getString(item, "priceFormatted"));
        } else {
            setText(el, R.id.service_tile_title, JsonParser.getString(item, "type2"));
            setText(el, R.id.service_tile_text, JsonParser.getString(item, "name"));
            setText(el, R.id.service_tile_value, JsonParser.getString(item, "phone"));
        }
        return el;
    }

    /**
     * Fills a small tile with a gas station's name and price; null when the item has no price.
     */
    public static View getWidgetDetailTileSmall(View el, JSONObject item, ServiceType type) {
        // Items without a formatted price give null instead of a tile.
        String price = JsonParser.getString(item, "priceFormatted");
        if (price == null)
            return null;
        setText(el, R.id.service_tile_title, JsonParser.getString(item, "name"));
        setText(el, R.id.service_tile_value, price);
        return el;
    }
}
