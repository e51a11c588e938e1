/*
 * Stand-in for the content API's local services, weather and girls, from data/services, data/weather
 * and data/places/townships.json:
 *  - <api>/1.1/at/(volat|portal)/service/emergencyservices|gasstations|traffic|charts: the page of
 *    the service for the request's township (or the township nearest to lat/lon): headline, buttons,
 *    the entries of the township's district (gas stations for "fuel", cheapest first, with the
 *    distance from lat/lon or the township), emergency numbers;
 *  - <api>/1.1/at/volat/weather?township=|region=|lat=&lon=: the forecast of the region, days from
 *    today; <api>/1.1/at/volat/weather/sailing?station=: 48 hourly wind values from today 0:00;
 *  - <api>/1.1/at/volat/girls: the girls galleries;
 *  - the service tiles and the weddings category (…/listview/srvcpage, …/filteredcategory) on the
 *    hosts the service grid uses;
 *  - the radar frames of the rain radar's own host (a small GIF for every frame).
 * Pictures point at the content API's /img/ placeholders.
 */
package stubserver;

import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

final class ServiceApi {

    private static final String[] API_HOSTS = {"api.newsportal.example", "api-dev.newsportal.example"};
    private static final String[] GRID_HOSTS = {"api-dev.example", "api.example", "api-dev.portal.example",
            "api.newsportal.example", "api-dev.newsportal.example"};
    private static final String RADAR_HOST = "niederschlag.lwz-vorarlberg.at";
    private static final String IMG = "https://api.newsportal.example/img/services/";
    private static final ZoneId ZONE = ZoneId.of("Europe/Vienna");
    private static final Pattern SERVICE = Pattern.compile(
            "^/1\\.1/at/(?:volat|portal)/service/(emergencyservices|gasstations|traffic|charts)/?$");

    private ServiceApi() {}

    static void register() {
        for (String host : API_HOSTS) {
            StubServer.route(host, "/1.1/at/", ServiceApi::service);
            StubServer.route(host, "/1.1/at/volat/weather", ServiceApi::weather);
            StubServer.route(host, "/1.1/at/volat/girls", request -> girls());
        }
        for (String host : GRID_HOSTS) {
            StubServer.route(host, "/1.2/at/portal/listview/srvcpage", request -> StubServer.Response.json(StubServer.data("services/tiles.json")));
            StubServer.route(host, "/1.2/at/", ServiceApi::weddings);
        }
        StubServer.route(RADAR_HOST, "/", ServiceApi::radar);
    }

    /*
     * places
     */

    /** The township named by the request, else the one nearest to its lat/lon, else null. */
    private static JSONObject place(StubServer.Request request) throws Exception {
        JSONArray townships = new JSONArray(StubServer.data("places/townships.json"));
        String name = request.param("township");
        if (name != null && !name.trim().isEmpty()) {
            for (int i = 0; i < townships.length(); i++) {
                JSONObject t = townships.getJSONObject(i);
                if (t.getString("township").equalsIgnoreCase(name.trim()) || t.getString("title").equalsIgnoreCase(name.trim())) {
                    return t;
                }
            }
            return null;
        }
        double[] pos = position(request);
        if (pos == null) {
            return null;
        }
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < townships.length(); i++) {
            JSONObject t = townships.getJSONObject(i);
            double d = km(pos[0], pos[1], t.getDouble("lat"), t.getDouble("lon"));
            if (d < best) {
                best = d;
                nearest = t;
            }
        }
        return nearest;
    }

    private static double[] position(StubServer.Request request) {
        try {
            return new double[] {Double.parseDouble(request.param("lat")), Double.parseDouble(request.param("lon"))};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance from the request's position (else the township's centre) to the entry, as "2,3 km". */
    private static String distance(StubServer.Request request, JSONObject place, JSONObject entry) throws Exception {
        double[] from = position(request);
        if (from == null) {
            from = new double[] {place.getDouble("lat"), place.getDouble("lon")};
        }
        return String.format(Locale.GERMAN, "%.1f km", km(from[0], from[1], entry.getDouble("lat"), entry.getDouble("lon")));
    }

    /** The entries of a data file that lie in the place's district. */
    private static List<JSONObject> inDistrict(String file, JSONObject place) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        if (place == null) {
            return out;
        }
        JSONArray all = new JSONArray(StubServer.data(file));
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            if (e.getString("district").equals(place.getString("district"))) {
                out.add(e);
            }
        }
        return out;
    }

    /*
     * services
     */

    private static StubServer.Response service(StubServer.Request request) throws Exception {
        Matcher m = SERVICE.matcher(request.path);
        if (!m.matches()) {
            return null;
        }
        JSONObject place = place(request);
        JSONArray elements = new JSONArray();
        String title;
        switch (m.group(1)) {
            case "emergencyservices":
                title = "Notdienste";
                elements.put(headline(title)).put(buttons("notdienste"));
                for (JSONObject e : inDistrict("services/emergencies.json", place)) {
                    elements.put(copy(e, "type2", "name", "street", "zipcode", "city", "phone", "openingTimes").put("type", "emergencyInfo"));
                }
                elements.put(new JSONObject().put("type", "servicenumbers").put("config", new JSONObject().put("title", "Notrufnummern"))
                        .put("elements", new JSONArray(StubServer.data("services/numbers.json"))));
                break;
            case "gasstations":
                title = "Spritpreise";
                String fuel = "DIE".equals(request.param("fuel")) ? "DIE" : "SUP";
                elements.put(headline(title)).put(buttons("spritpreise", "Super 95", "SUP", "Diesel", "DIE"));
                List<JSONObject> stations = inDistrict("services/gasstations.json", place);
                stations.sort((a, b) -> Double.compare(a.optJSONObject("prices").optDouble(fuel), b.optJSONObject("prices").optDouble(fuel)));
                for (JSONObject s : stations) {
                    elements.put(copy(s, "name", "street", "zipcode", "city").put("type", "gasstationInfo")
                            .put("icon", IMG + "gasstation.png")
                            .put("distanceFormatted", distance(request, place, s))
                            .put("priceFormatted", String.format(Locale.GERMAN, "%.3f €", s.getJSONObject("prices").getDouble(fuel))));
                }
                break;
            case "traffic":
                title = "Verkehr";
                elements.put(headline(title)).put(buttons("verkehr"));
                for (JSONObject t : inDistrict("services/traffic.json", place)) {
                    elements.put(copy(t, "roadNumber", "road", "text", "delayFormatted").put("type", "trafficInfo")
                            .put("icon", IMG + "traffic.png")
                            .put("distanceFormatted", distance(request, place, t)));
                }
                break;
            default:
                title = "Charts";
                elements.put(headline(title));
                JSONArray charts = new JSONArray(StubServer.data("services/charts.json"));
                for (int i = 0; i < charts.length(); i++) {
                    elements.put(new JSONObject().put("type", "service").put("config", charts.getJSONObject(i)));
                }
        }
        JSONObject config = new JSONObject().put("title", title);
        if (place != null) {
            config.put("township", place.getString("township"));
        }
        return StubServer.Response.json(new JSONObject().put("config", config).put("elements", elements).toString());
    }

    private static JSONObject headline(String title) throws Exception {
        return new JSONObject().put("type", "serviceheadline").put("config", new JSONObject().put("title", title));
    }

    /** "Ort ändern" (the service's menu) and, in pairs of title and value, the other choices. */
    private static JSONObject buttons(String menu, String... extras) throws Exception {
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("type", "township").put("title", "Ort ändern").put("value", menu));
        for (int i = 0; i + 1 < extras.length; i += 2) {
            list.put(new JSONObject().put("type", "extra").put("title", extras[i]).put("value", extras[i + 1]));
        }
        return new JSONObject().put("type", "servicebuttons").put("elements", list);
    }

    private static JSONObject copy(JSONObject from, String... keys) throws Exception {
        JSONObject to = new JSONObject();
        for (String k : keys) {
            to.put(k, from.opt(k));
        }
        return to;
    }

    /*
     * weather
     */

    private static StubServer.Response weather(StubServer.Request request) throws Exception {
        String path = request.path.replaceAll("/+$", "");
        if (path.equals("/1.1/at/volat/weather/sailing")) {
            return sailing(request);
        }
        if (!path.equals("/1.1/at/volat/weather")) {
            return null;
        }
        JSONObject forecasts = new JSONObject(StubServer.data("weather/forecasts.json"));
        String region = request.param("region");
        String nicename;
        if (region != null && forecasts.has(region)) {
            nicename = forecasts.getJSONObject(region).getString("nicename");
        } else {
            JSONObject place = place(request);
            if (place == null) {
                return StubServer.Response.notFound();
            }
            region = place.getString("region");
            nicename = place.getString("title");
        }
        JSONObject forecast = forecasts.getJSONObject(region);
        JSONArray days = forecast.getJSONArray("days");
        JSONArray out = new JSONArray();
        ZonedDateTime today = ZonedDateTime.now(ZONE);
        for (int i = 0; i < days.length(); i++) {
            out.put(new JSONObject(days.getJSONObject(i).toString())
                    .put("dayofweek", today.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMAN)));
        }
        JSONObject answer = new JSONObject()
                .put("region", new JSONObject().put("name", region).put("nicename", nicename))
                .put("detail", new JSONObject().put("sunrise", forecast.getString("sunrise")).put("sunset", forecast.getString("sunset")))
                .put("day", out);
        return StubServer.Response.json(answer.toString());
    }

    /** Hourly wind (knots), gusts and direction of the station, from today 0:00 local time on. */
    private static StubServer.Response sailing(StubServer.Request request) throws Exception {
        JSONObject stations = new JSONObject(StubServer.data("weather/sailing.json"));
        String code = request.param("station");
        if (code == null || !stations.has(code)) {
            return StubServer.Response.notFound();
        }
        JSONObject station = stations.getJSONObject(code);
        ZonedDateTime hour = ZonedDateTime.now(ZONE).toLocalDate().atStartOfDay(ZONE);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
        JSONArray out = new JSONArray();
        for (int h = 0; h < 48; h++, hour = hour.plusHours(1)) {
            int ws = station.getInt("wind") + (int) Math.round(3 * Math.sin(h * Math.PI / 12));
            out.put(new JSONObject().put("dtl", hour.format(format)).put("ws", ws)
                    .put("wg", ws + station.getInt("gust")).put("wd", (station.getInt("direction") + 5 * h) % 360));
        }
        return StubServer.Response.json(out.toString());
    }

    /*
     * girls, weddings, radar
     */

    private static StubServer.Response girls() throws Exception {
        return StubServer.Response.json(new JSONObject().put("elements", girlsGalleries()).toString());
    }

    /** The girls galleries, newest first, each with its thumbnail (also the dashboard's girls tile's). */
    static JSONArray girlsGalleries() throws Exception {
        JSONArray galleries = new JSONArray(StubServer.data("services/girls.json"));
        for (int i = 0; i < galleries.length(); i++) {
            JSONObject g = galleries.getJSONObject(i);
            g.put("thumbnail", "https://api.newsportal.example/img/girls/" + g.getInt("id") + ".png");
        }
        return galleries;
    }

    /**
     * The weddings category: for /volat/ as "categoryItem" entries (title, url of the picture), for
     * /portal/ as a list of articles. Other categories or post types are empty.
     */
    private static StubServer.Response weddings(StubServer.Request request) throws Exception {
        Matcher m = Pattern.compile("^/1\\.2/at/(volat|portal)/filteredcategory/?$").matcher(request.path);
        if (!m.matches()) {
            return null;
        }
        JSONObject args = new JSONObject(request.param("args") == null ? "{}" : request.param("args"));
        boolean weddings = "meinegemeinde".equals(request.param("cat")) && "nnp_weddings".equals(args.optString("post_type"));
        JSONArray all = weddings ? new JSONArray(StubServer.data("services/weddings.json")) : new JSONArray();
        JSONArray elements = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject w = all.getJSONObject(i);
            String picture = "https://api.newsportal.example/img/weddings/" + w.getInt("id") + ".png";
            if (m.group(1).equals("volat")) {
                elements.put(new JSONObject().put("type", "categoryItem").put("title", w.getString("title")).put("url", picture));
            } else {
                elements.put(new JSONObject().put("type", "article").put("id", w.getInt("id")).put("weight", "rowwide")
                        .put("title", w.getString("title")).put("date", w.getString("date"))
                        .put("image", new JSONObject().put("src", picture))
                        .put("content", "<p>" + w.getString("title") + "</p>"));
            }
        }
        JSONObject config = new JSONObject().put("title", request.param("title") == null ? "" : request.param("title"));
        return StubServer.Response.json(new JSONObject().put("config", config).put("elements", elements).toString());
    }

    private static StubServer.Response radar(StubServer.Request request) throws Exception {
        if (!request.path.endsWith("/_factory.php") || !"wmsimg".equals(request.param("op"))) {
            return null;
        }
        return new StubServer.Response(200, "image/gif", Files.readAllBytes(StubServer.dataPath("weather/radar.gif")));
    }
}
