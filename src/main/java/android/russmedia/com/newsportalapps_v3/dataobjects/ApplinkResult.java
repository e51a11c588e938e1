/*
 * Classifies an incoming deep link or web URL into one of the TYPE_ constants, extracts the part
 * needed to act on it, and can then act on it. The constructor does all the parsing once. It reads
 * app resources and the devApiActive preference for the scheme, hosts, URL patterns and API base
 * URL, and fills type, data and canHandleApplink. handleApplinkresult then opens a webview,
 * forwards to EngagementEngine or navigates the activity for webview, special, list and unknown
 * links. Every other type is left for callers to handle through getType and getData.
 * otherUrlMapping writes type as a side effect, so it only works as part of the constructor's
 * branch chain.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivityExtWebview;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.activities.UtilsService;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import com.tormeto.engagement.EngagementEngine;

/**
 * Helper class to handle deeplinks/applinks from several sources.
 * This is splitting the incoming link into different types to handle them accordingly.
 */
public class ApplinkResult {
    /**
     * Values a caller compares getType against; only TYPE_WEBVIEW, TYPE_SPECIAL, TYPE_LISTVIEW and
     * the private TYPE_UNKNOWN trigger an action in handleApplinkresult.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_WEBVIEW = 1;
    public static final int TYPE_SPECIAL = 2;
    public static final int TYPE_LISTVIEW = 3;
    public static final int TYPE_SERVICE = 4;
    public static final int TYPE_VERIFY = 5;
    public static final int TYPE_RESET = 6;
    public static final int TYPE_LOGIN = 7;
    public static final int TYPE_VIDEO = 8;
    public static final int DIRECT_PURCHASE = 9;
    public static final int TYPE_VALIDATE_WEBVIEW = 10;
    public static final int TYPE_EXCLUDE_FIX = 12;
    public static final int TYPE_ABO_FIX = 13;
    private static final int TYPE_UNKNOWN = -10;                    // link not identified

    /**
     * Stays TYPE_UNKNOWN when no constructor branch matches, or when only the bare-scheme branch
     * matches.
     */
    private int type = TYPE_UNKNOWN;                  // type of link, one of the TYPE_ constants
    private String data;                            // identified part of the link
    /**
     * Set true only for video, webview, special, list and service results; article, token, login,
     * purchase, excluded and unknown links leave it false.
     */
    private boolean canHandleApplink = false; // can handle applink
    private String baseurl;
    /**
     * Versioned API root, switched by the devApiActive preference, that otherUrlMapping prefixes
     * to list-view paths.
     */
    private String apiBaseUrl;

    /**
     * Branches are tested in order and the first match wins, so the excluded portal paths are
     * checked before the web-base test that would otherwise catch them. webBaseUrl is compared by
     * prefix, and the dev host is only accepted while devApiActive is set.
     */
    public ApplinkResult(Uri applinkData, Context aContext, String webBaseUrl) {
        String applinkUrl, scheme, webviewProtocol, articleProtocol, specialProtocol;
        apiBaseUrl = Utils.get_versioned_url(aContext, aContext.getString(R.string.url_api_base), SharedPreferencesCache.getBoolean(aContext, "devApiActive", false));

        applinkUrl = applinkData.toString();
        scheme = aContext.getString(R.string.app_scheme);
        webviewProtocol = scheme + "://" + "webview" + "/";
        articleProtocol = scheme + "://" + "mobilenews" + "/";
        specialProtocol = scheme + "://" + "tee" + "/webview";

        baseurl = "https://" + aContext.getString(R.string.app_host);

        String path;
        String teeUrlPattern = aContext.getString(R.string.teeUrlPattern);
        String teeUrlPatternNew = aContext.getString(R.string.teeUrlPatternNew);

        // Substring checks, so these paths match anywhere in the URL, including the query string;
        // the full URL is kept unchanged as data.
        if (applinkUrl.contains("portal.example/profil") ||
                applinkUrl.contains("portal.example/einladung") ||
                applinkUrl.contains("portal.example/zugang-aktivieren") ||
                applinkUrl.contains("portal.example/premium-vplus") ||
                applinkUrl.contains("portal.example/angebotvplus") ||
                applinkUrl.contains("www.portal.example/vn-gutschein")) {
            type = TYPE_EXCLUDE_FIX;
            data = applinkUrl;
        }
        // Direct-purchase(!)
        else if (applinkUrl.startsWith("volat://checkout")) {
            type = DIRECT_PURCHASE;
            // When the link has no "android" text, data stays null; otherwise data is that query
            // parameter's value, which is still null if "android" appears only elsewhere in the
            // URL.
            if (applinkUrl.contains("android")) {
                data = Uri.parse(applinkUrl).getQueryParameter("android");
            }
        } else if (applinkUrl.startsWith(webBaseUrl) ||
                (SharedPreferencesCache.getBoolean(aContext, "devApiActive", false) &&
                        applinkUrl.startsWith("https://" + aContext.getString(R.string.app_host_dev)))) {
            // link from CUBE or TER-Deeplink CUBE content
            if (applinkUrl.contains("einladung")) {
                // Checks inside this branch are ordered: an invitation link wins over #signon,
                // which wins over /video/, before falling through to article, verify, reset, list
                // or service mapping and finally webview.
                type = TYPE_VALIDATE_WEBVIEW;
                data = applinkUrl;
            } else if (applinkUrl.contains("#signon")) {
                // signon --> handled extra
                type = TYPE_LOGIN;
            } else if (applinkUrl.contains("/video/")) {
                // data stays null for login; only the type carries the result.
                type = TYPE_VIDEO;
                data = "#" + applinkUrl + "/?noheader=1";
                canHandleApplink = true;
            } else {
                // navigate to article/special page
                path = Utils.parseArticleIdFromDeeplink(applinkUrl);
                if (path != null && !applinkUrl.contains("/video/")) {
                    type = TYPE_ARTICLE;
                    data = path;
                } else {
                    path = getVerifyToken(applinkUrl);
                    if (path != null) {
                        type = TYPE_VERIFY;
                        data = path;
                    } else {
                        path = getResetToken(applinkUrl);
                        if (path != null) {
                            type = TYPE_RESET;
                            data = path;
                        } else {
                            // check for links that should be included in the app
                            path = otherUrlMapping(applinkUrl);
                            if (path != null) {
                                data = path;
                                canHandleApplink = true;
                            } else {
                                // handle everything else as webview
                                type = TYPE_WEBVIEW;
                                data = applinkUrl;
                                canHandleApplink = true;
                            }
                        }
                    }
                }
            }
        } else if (applinkUrl.contains(teeUrlPattern) || (applinkUrl.contains(teeUrlPatternNew.replaceAll("\\*", "")))) {
            type = TYPE_SPECIAL;
            data = applinkUrl;
            canHandleApplink = true;
        } else if (applinkUrl.startsWith(webviewProtocol)) {
            type = TYPE_WEBVIEW;
            data = applinkUrl.replace(webviewProtocol, "");
            canHandleApplink = true;
        } else if (applinkUrl.startsWith(articleProtocol)) {
            type = TYPE_ARTICLE;
            // data is null if no article id can be parsed; canHandleApplink stays false either
            // way.
            data = Utils.parseArticleIdFromDeeplink(applinkUrl);
        } else if (applinkUrl.startsWith(specialProtocol)) {
            type = TYPE_SPECIAL;
            data = applinkUrl;
            canHandleApplink = true;
        } else if (applinkUrl.startsWith(scheme)) {
            data = applinkUrl.replaceFirst(scheme + "://", "");
        }
    }

    /**
     * Acts only on webview, special, list and unknown results; articles and all other types fall
     * through without effect, so callers dispatch those themselves. Null data makes each handled
     * case a no-op, except TYPE_UNKNOWN, which passes data on as it is.
     */
    public void handleApplinkresult(RMActivity aActivity) {
        switch (type) {
            case TYPE_ARTICLE:
                break;
            case TYPE_WEBVIEW: {
                if (data != null) {
                    // If appendQueryParam returns null, the URL is loaded without the noheader
                    // flag. data is overwritten, so a later getData returns the appended URL.
                    String webviewUrl = Utils.appendQueryParam(data, "noheader", "1");
                    if (webviewUrl != null) {
                        data = webviewUrl;
                    }
                    Intent webviewIntent = new Intent(aActivity, ActivityExtWebview.class);
                    Bundle parameters = new Bundle();
                    parameters.putString("urlToLoad", data);
                    parameters.putInt("design", 1);
                    webviewIntent.putExtras(parameters);
                    aActivity.startActivity(webviewIntent);
                }
            }
            break;
            case TYPE_SPECIAL:
                if (data != null) {
                    // Links matching teeUrlPattern forward only their entry parameter; other
                    // special links also forward a query string. Both paths run only when the app
                    // config enables engagement.
                    if (data.contains(aActivity.getString(R.string.teeUrlPattern))) {
                        if (aActivity.getAppConfig().cfg().useEngagement()) {
                            String entry = Utils.getUrlParam(data, "entry");
                            EngagementEngine.getInstance().handleDeepLink(entry, null);
                        }
                    } else {
                        if (aActivity.getAppConfig().cfg().useEngagement()) {
                            String tmpData = "";
                            String caller = Utils.getUrlCaller(data);
                            if (caller != null) {
                                tmpData += "caller=" + caller + "&";
                            }

                            if (data.contains("?")) {
                                String[] params = data.split("\\?", -1);
                                tmpData += params[1];
                            }
                            String entry = Utils.getUrlParam(data, "entry");
                            // A missing or empty entry falls back to /me/open.
                            if(entry == null || entry.equals("")){
                                entry = "/me/open";
                            }
                            EngagementEngine.getInstance().handleDeepLink(entry, tmpData);
                        }
                    }
                }
                break;
            case TYPE_LISTVIEW:
                if (data != null) {
                    aActivity.navigateTo(data, "nativeview", null, 0);
                }
                break;
            case TYPE_UNKNOWN: {
                // unidentified links are passed on to the CubeActivity
                if (aActivity instanceof CubeActivity) {
                    aActivity.navigateTo(data, "nativeview", null, 0);
                }
            }
            break;
            default:
                break;
        }
    }

    private String getVerifyToken(String url) {
        String token = null;
        int availability = -1;

        if (url.contains("#validate") && url.contains("?h=")) {
            availability = url.indexOf("?h=");
            token = url.substring(availability + 3);
        }

        return token;
    }

    /**
     * Same extraction as getVerifyToken, keyed on #reset instead.
     */
    private String getResetToken(String url) {
        String token = null;
        int availability = -1;

        if (url.contains("#reset") && url.contains("?h=")) {
            availability = url.indexOf("?h=");
            token = url.substring(availability + 3);
        }

        return token;
    }

    /**
     * Maps web URLs that have native counterparts to an API list URL or a services path, tested in
     * this order; e.g. .../category/sport becomes apiBaseUrl/at/volat/category/sport with
     * TYPE_LISTVIEW. A URL holding both category/ and news/ takes the category branch. When
     * nothing maps, it returns null and leaves type unchanged.
     */
    private String otherUrlMapping(String url) {
        String mappingUrl = null;

        if (url.contains("specials/")) {
            // contains TEE url
            mappingUrl = Utils.getAfterLastSlash(url);
            if (mappingUrl != null) {
                mappingUrl = apiBaseUrl + "/at/volat/special/" + mappingUrl;
                type = TYPE_LISTVIEW;
            }
        } else if (url.contains("gemeinde/")) {
            // contains townships (news from municipalities)
            mappingUrl = Utils.getAfterLastSlash(url);
            if (mappingUrl != null) {
                // The last path segment becomes the township query value instead of a path
                // segment.
                mappingUrl = apiBaseUrl + "/at/volat/hyperlocal" + "?township=" + mappingUrl;
                type = TYPE_LISTVIEW;
            }
        } else if (url.contains("category/")) {
            // contains category
            mappingUrl = Utils.getAfterLastSlash(url);
            if (mappingUrl != null) {
                mappingUrl = apiBaseUrl + "/at/volat/category/" + mappingUrl;
                type = TYPE_LISTVIEW;
            }
        } else if (url.contains("news/")) {
            // contains category lists
            mappingUrl = Utils.getAfterLastSlash(url);
            if (mappingUrl != null) {
                mappingUrl = apiBaseUrl + "/at/volat/category/" + mappingUrl;
                type = TYPE_LISTVIEW;
            }
        } else if (url.matches(baseurl + "/.*")) {
            // contains service urls on the portal host
            Uri parsedUri = Uri.parse(url);
            if(parsedUri != null){
                // Query parameters are removed first, so the last segment is the bare service
                // name.
                String cleanedUri = Utils.removeQueryParams(parsedUri);
                mappingUrl = Utils.getAfterLastSlash(cleanedUri);
                if (mappingUrl != null) {
                    String serviceUrl = UtilsService.getServiceUrlMapping(mappingUrl);
                    if (serviceUrl != null) {
                        mappingUrl = "services/" + serviceUrl;
                        type = TYPE_SERVICE;
                    } else {
                        // An unknown service name resets the result to null, so the constructor
                        // falls back to a webview.
                        mappingUrl = null;
                    }
                }
            }
        }
        return mappingUrl;
    }

    public boolean canHandleApplink() {
        return canHandleApplink;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
