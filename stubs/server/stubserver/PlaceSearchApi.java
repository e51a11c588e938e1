/*
 * Stand-in for the content API's place search (the menu's search field):
 * GET <api>/1.1/at/volat/search/township?keyword=<term> answers the townships of
 * data/places/townships.json whose title contains the term (case-insensitive), as a JSON array of
 * {"title", "township"}.
 */
package stubserver;

import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

final class PlaceSearchApi {

    private PlaceSearchApi() {}

    static void register() {
        for (String host : new String[] {"api.newsportal.example", "api-dev.newsportal.example"}) {
            StubServer.route(host, "/1.1/at/volat/search/township", PlaceSearchApi::search);
        }
    }

    private static StubServer.Response search(StubServer.Request request) throws Exception {
        String keyword = request.param("keyword");
        String term = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        JSONArray townships = new JSONArray(StubServer.data("places/townships.json"));
        JSONArray matches = new JSONArray();
        for (int i = 0; i < townships.length(); i++) {
            JSONObject township = townships.getJSONObject(i);
            if (township.getString("title").toLowerCase(Locale.ROOT).contains(term)) {
                matches.put(township);
            }
        }
        return StubServer.Response.json(matches.toString());
    }
}
