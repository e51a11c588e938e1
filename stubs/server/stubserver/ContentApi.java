/*
 * Stand-in for the content API: the app config (cfg_url) and the native lists (dashboard,
 * categories, specials, social, hyperlocal by township), served from data/content. A list file
 * holds all its elements and a "pageSize"; the answer is the page the request's "page" parameter
 * names (default 1), with config.nextPage pointing at the next one while elements are left.
 * Hyperlocal lists keep the elements of the requested township (and those of no township).
 * The girls tile (article id -10) brings the girls galleries along.
 * Answers for the dev host (api-dev.) name the dev host in their URLs. Also serves /img/ on the
 * API host: data/content/img/<path>, else a plain placeholder picture of a colour the path gives.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentApi {

    private static final String[] HOSTS = {"api.newsportal.example", "api-dev.newsportal.example"};
    private static final String API = "https://api.newsportal.example";
    private static final Pattern LIST = Pattern.compile(
            "^/1\\.1/at/(?:volat|portal)/(dashboard|listview/([a-z0-9_-]+)|category/([a-z0-9_-]+)|special/([a-z0-9_-]+)|hyperlocal)/?$");

    private static JSONObject updateScreen;

    private ContentApi() {}

    static void register() {
        for (String host : HOSTS) {
            StubServer.route(host, "/1.1/at/volat/config/android", ContentApi::config);
            StubServer.route(host, "/1.1/at/", ContentApi::list);
            StubServer.route(host, "/img/", ContentApi::image);
        }
    }

    /** The update screen versions of the next config answers (as a new release would set them); null: the data file's. */
    public static synchronized void setUpdateScreen(int currentVersion, int lastSupported) {
        updateScreen = new JSONObject();
        try {
            updateScreen.put("currentVersion", currentVersion).put("lastSupported", lastSupported)
                    .put("currentSDK", 0).put("lastSupportedSDK", 0);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void reset() {
        updateScreen = null;
    }

    private static synchronized StubServer.Response config(StubServer.Request request) throws Exception {
        JSONObject config = new JSONObject(forHost(StubServer.data("content/config.json"), request.host));
        if (updateScreen != null) {
            config.getJSONObject("config").put("updateScreen", new JSONObject(updateScreen.toString()));
        }
        return StubServer.Response.json(config.toString());
    }

    private static StubServer.Response list(StubServer.Request request) throws Exception {
        Matcher m = LIST.matcher(request.path);
        if (!m.matches()) {
            return null;
        }
        String name = m.group(2) != null ? m.group(2) : m.group(3) != null ? "category-" + m.group(3)
                : m.group(4) != null ? "special-" + m.group(4) : m.group(1);
        String data = StubServer.data("content/lists/" + name + ".json");
        if (data == null) {
            return null;
        }
        JSONObject list = new JSONObject(forHost(data, request.host));
        JSONArray all = list.optJSONArray("elements");
        if (all == null) {
            return StubServer.Response.json(list.toString());
        }
        if (name.equals("hyperlocal")) {
            all = township(list, all, request.param("township"));
        }
        int size = Math.max(1, list.optInt("pageSize", all.length()));
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(request.param("page")));
        } catch (NumberFormatException e) {
            // no or no valid page: the first
        }
        JSONArray elements = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            elements.put(all.get(i));
            if (all.getJSONObject(i).optInt("id") == -10) {
                all.getJSONObject(i).put("girls", ServiceApi.girlsGalleries());
            }
        }
        JSONObject config = list.optJSONObject("config");
        if (config == null) {
            config = new JSONObject();
        }
        if (page * size < all.length()) {
            config.put("nextPage", "https://" + request.host + request.path + "?" + withPage(request.query, page + 1));
        }
        JSONObject answer = new JSONObject();
        answer.put("config", config);
        answer.put("elements", elements);
        return StubServer.Response.json(answer.toString());
    }

    /** The elements of the township (and those of none); the config names the township. */
    private static JSONArray township(JSONObject list, JSONArray all, String township) throws Exception {
        String name = township == null || township.trim().isEmpty() ? null : township.trim();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            String own = e.optString("township", null);
            if (own == null) {
                kept.put(e);
            } else if (name != null && own.toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT))) {
                name = own;
                kept.put(e);
            }
        }
        String shown = name == null ? "Gemeinde" : name;
        list.put("config", new JSONObject(list.getJSONObject("config").toString().replace("%s", shown)));
        return kept;
    }

    private static String withPage(String query, int page) {
        StringBuilder out = new StringBuilder();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.isEmpty() && !pair.startsWith("page=")) {
                    out.append(pair).append('&');
                }
            }
        }
        return out.append("page=").append(page).toString();
    }

    private static String forHost(String json, String host) {
        return host.startsWith("api-dev.") ? json.replace(API, "https://" + host) : json;
    }

    private static StubServer.Response image(StubServer.Request request) throws IOException {
        Path file = StubServer.dataPath("content" + request.path);
        if (!request.path.contains("..") && Files.isRegularFile(file)) {
            return new StubServer.Response(200, "image/png", Files.readAllBytes(file));
        }
        int hash = request.path.hashCode();
        Color color = Color.getHSBColor((hash & 0xff) / 255f, 0.35f, 0.75f);
        BufferedImage picture = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 160; x++) {
                picture.setRGB(x, y, y > 60 ? color.darker().getRGB() : color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return new StubServer.Response(200, "image/png", png.toByteArray());
    }
}
