/*
 * Stand-in for the content API's articles and galleries: GET <api>/1.1/at/volat/article/<id> answers
 * data/articles/<id>.json, GET <api>/1.1/at/volat/gallery/<id> answers data/articles/gallery/<id>.json.
 * An article without a file is built from its teaser in the lists of data/content/lists (its text
 * is the teaser's content, else its excerpt); a gallery without a file from the girls gallery of
 * that id (data/services/girls.json, one picture per number). Other ids are a 404.
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONObject;

final class ArticleApi {

    private static final Pattern ARTICLE = Pattern.compile("^/1\\.1/at/volat/article/([A-Za-z0-9_-]+)/?$");
    private static final Pattern GALLERY = Pattern.compile("^/1\\.1/at/volat/gallery/([A-Za-z0-9_-]+)/?$");
    private static final int GIRL_PICTURES = 4;

    private ArticleApi() {}

    static void register() {
        for (String host : new String[] {"api.newsportal.example", "api-dev.newsportal.example"}) {
            StubServer.route(host, "/1.1/at/volat/article/", request -> byId(ARTICLE, request.path, "articles/"));
            StubServer.route(host, "/1.1/at/volat/gallery/", request -> byId(GALLERY, request.path, "articles/gallery/"));
        }
    }

    private static StubServer.Response byId(Pattern pattern, String path, String dir) throws Exception {
        Matcher m = pattern.matcher(path);
        if (!m.matches()) {
            return null;
        }
        String json = StubServer.data(dir + m.group(1) + ".json");
        if (json == null) {
            JSONObject built = pattern == ARTICLE ? fromTeaser(m.group(1)) : girlsGallery(m.group(1));
            json = built == null ? null : built.toString();
        }
        return json == null ? null : StubServer.Response.json(json);
    }

    /** The article of a teaser that a list holds: the list's shape, with the teaser as its element. */
    private static JSONObject fromTeaser(String id) throws Exception {
        try (Stream<Path> lists = Files.list(StubServer.dataPath("content/lists"))) {
            for (Path list : (Iterable<Path>) lists.sorted()::iterator) {
                JSONObject teaser = find(new JSONObject(StubServer.data("content/lists/" + list.getFileName())), id);
                if (teaser != null) {
                    JSONObject article = new JSONObject(teaser.toString());
                    if (!article.has("content")) {
                        article.put("content", "<p>" + article.optString("excerpt") + "</p>");
                    }
                    JSONObject meta = article.optJSONObject("meta");
                    JSONObject config = new JSONObject().put("title", article.optString("title"))
                            .put("meta", new JSONObject().put("permalink", meta == null ? "" : meta.optString("permalink")));
                    return new JSONObject().put("config", config).put("elements", new JSONArray().put(article));
                }
            }
        }
        return null;
    }

    /** The article element of that id anywhere in the JSON, or null. */
    private static JSONObject find(Object json, String id) {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            if ("article".equals(o.optString("type")) && id.equals(o.opt("id") + "")) {
                return o;
            }
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                JSONObject found = find(o.opt(keys.next()), id);
                if (found != null) {
                    return found;
                }
            }
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                JSONObject found = find(((JSONArray) json).opt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A girls gallery: its title, and pictures numbered 1.. under /img/girls/. */
    private static JSONObject girlsGallery(String id) throws Exception {
        JSONArray girls = ServiceApi.girlsGalleries();
        for (int i = 0; i < girls.length(); i++) {
            JSONObject girl = girls.getJSONObject(i);
            if (id.equals(girl.get("id") + "")) {
                JSONArray pictures = new JSONArray();
                for (int n = 1; n <= GIRL_PICTURES; n++) {
                    pictures.put(new JSONObject().put("src", "https://api.newsportal.example/img/girls/" + id + "-" + n + ".png")
                            .put("title", girl.getString("title") + " (" + n + ")").put("copyright", "Foto: Newsportal"));
                }
                JSONObject config = new JSONObject().put("title", girl.getString("title")).put("gimmick", "Girls").put("galleryId", id);
                return new JSONObject().put("config", config).put("elements", pictures);
            }
        }
        return null;
    }
}
