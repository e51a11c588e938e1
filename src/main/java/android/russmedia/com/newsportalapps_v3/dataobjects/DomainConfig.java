/*
 * Built once from the domain object. Hosts from "hosts" are lowercased, and when there are none
 * the host of baseUrl is used. urlIsWithinDomain lowercases the url's host and accepts it when it
 * equals a configured host or ends in "." plus one of them.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The portal's web domain ("config" > "domain"): its base url and the hosts that belong to it.
 */
public class DomainConfig {
    private String baseUrl;
    private final ArrayList<String> hosts = new ArrayList<>();

    public DomainConfig(JSONObject domain) {
        baseUrl = JsonParser.getString(domain, "baseUrl");
        JSONArray hostArray = JsonParser.getJSONArray(domain, "hosts");
        if (hostArray != null) {
            for (int i = 0; i < hostArray.length(); i++) {
                String host = hostArray.optString(i, null);
                if (host != null) {
                    hosts.add(host.toLowerCase());
                }
            }
        }
        if (hosts.isEmpty() && baseUrl != null) {
            String host = Uri.parse(baseUrl).getHost();
            if (host != null) {
                hosts.add(host.toLowerCase());
            }
        }
    }

    /**
     * True when the url's host is one of the domain's hosts or a subdomain of one. Without any
     * host configured every url counts as inside.
     */
    public boolean urlIsWithinDomain(String url) {
        if (hosts.isEmpty()) {
            return true;
        }
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // Urls without a host, such as relative paths or "mailto:" links, count as outside.
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String domainHost : hosts) {
            // The leading dot keeps "otherexample.com" from matching "example.com", while
            // "news.example.com" matches.
            if (host.equals(domainHost) || host.endsWith("." + domainHost)) {
                return true;
            }
        }
        return false;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
