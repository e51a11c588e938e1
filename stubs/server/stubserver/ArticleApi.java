/*
 * Stand-in for the content API's articles and galleries: GET <api>/1.1/at/volat/article/<id> answers
 * data/articles/<id>.json, GET <api>/1.1/at/volat/gallery/<id> answers data/articles/gallery/<id>.json;
 * an unknown id is a 404.
 */
package stubserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ArticleApi {

    private static final Pattern ARTICLE = Pattern.compile("^/1\\.1/at/volat/article/([A-Za-z0-9_-]+)/?$");
    private static final Pattern GALLERY = Pattern.compile("^/1\\.1/at/volat/gallery/([A-Za-z0-9_-]+)/?$");

    private ArticleApi() {}

    static void register() {
        for (String host : new String[] {"api.newsportal.example", "api-dev.newsportal.example"}) {
            StubServer.route(host, "/1.1/at/volat/article/", request -> byId(ARTICLE, request.path, "articles/"));
            StubServer.route(host, "/1.1/at/volat/gallery/", request -> byId(GALLERY, request.path, "articles/gallery/"));
        }
    }

    private static StubServer.Response byId(Pattern pattern, String path, String dir) {
        Matcher m = pattern.matcher(path);
        if (!m.matches()) {
            return null;
        }
        String json = StubServer.data(dir + m.group(1) + ".json");
        return json == null ? null : StubServer.Response.json(json);
    }
}
