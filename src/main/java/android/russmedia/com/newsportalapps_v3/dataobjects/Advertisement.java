/*
 * Keeps the global ad configuration and builds the URL for an ad web view from it. The
 * configuration maps each ad channel name to an array of objects, each mapping ad titles to
 * aliases. get_webview_url combines the alias found for a page's channel with the page's category,
 * the page type, location and screen width. The other two methods look up a channel or an alias on
 * their own.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import SharedStorage.SharedStorageManager;

import android.net.Uri;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * holds the global ad configuration
 */
public class Advertisement implements Serializable {

    /**
     * Stored as text, because org.json's JSONObject is not Serializable; getGlobalConfig parses it
     * again on each call.
     */
    private String globalConfig;

    public Advertisement(JSONObject advcfg) {
        this.globalConfig = advcfg.toString();
    }


    public JSONObject getGlobalConfig ()
    {
        return JsonParser.JSONObject(globalConfig);
    }

    public String get_webview_url (String url, final RMActivity theActivity, final JSONObject pageobj, final ListAd ad, final String articleId) {
        String articleid = "";
        String adalias = "";
        String categoryDescription = null;

        // A null or empty articleId both mean the page has no article.
        if (articleId != null) {
            if (!articleId.equals("")) {
                articleid = articleId;
            }
        }

        // The channel comes from the page's meta>ads>dfp>channel and is "default" when that is
        // absent.
        String adchannel = JsonParser.getString(JsonParser.nestedJSONObject(pageobj, "meta>ads>dfp"), "channel");
        if (adchannel == null) {
            adchannel = "default";
        }

        // For an article page, the alias is looked up by the ad's title in the channel's config
        // array, or in "default" when the channel has no entry. Otherwise the ad's own alias is
        // used.
        if (!articleid.equals("")) {
            // look up the alias for the ad title in the channel's (or default) ad config
            adalias = "";
            try {
                JSONObject globalJson = JsonParser.JSONObject(this.globalConfig);
                if (globalJson != null) {
                    JSONArray adcfg = null;
                    if ((adchannel != null) && !globalJson.isNull(adchannel)) {
                        adcfg = globalJson.getJSONArray(adchannel);
                    } else if (!globalJson.isNull("default")) {
                        adcfg = globalJson.getJSONArray("default");
                    }

                    String adkey = ad.get_title();
                    if ((adkey != null) && (adcfg != null) && adcfg.length() > 0) {
                        for (int index = 0, cnt = adcfg.length(); index < cnt; index++) {
                            JSONObject jsonObject = adcfg.getJSONObject(index);
                            try {
                                // getString throws when this entry lacks the key, so adalias keeps
                                // "". The first entry with a non-empty value ends the search.
                                adalias = jsonObject.getString(adkey);
                            } catch (JSONException e) {
                                // do nothing
                            }

                            if (!adalias.equals("")) {
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            adalias = ad.get_alias();
        }


        try {
            if (!pageobj.isNull("meta")) {
                JSONObject metaJson = pageobj.getJSONObject("meta");
                if (!metaJson.isNull("category")) {
                    JSONObject categoryJson = metaJson.getJSONObject("category");
                    if (!categoryJson.isNull("description")) {
                        categoryDescription = categoryJson.getString("description");
                    }
                }
            }
        } catch (JSONException e) {
            categoryDescription = null;
        }

        // A missing meta, category or description, or a JSON error while reading them, gives
        // "dashboard".
        if (categoryDescription == null) {
            categoryDescription = "dashboard";
        }


        String pagetype = "article-index";
        // An article gives "article-detail", the "homepage" channel gives "home", and anything
        // else gives "article-index".
        if (!articleid.equals("")) {
            pagetype = "article-detail";
        } else {
            if (adchannel.equals("homepage")) {
                pagetype = "home";
            } else {
                pagetype = "article-index";
            }
        }

        String def_location = theActivity.getGlimrAdString();
        if (def_location == null) {
            def_location = "";
        }

        int def_screenwidth = Utils.get_screenwidth_px();

        {
            RMLatLon latLon = theActivity.getLocationManager().get_lat_lon();

            String lat = "";
            String lon = "";

            String adext;

            // With no location fix, lat and lon are sent as empty values.
            if(latLon != null){
                lat = Double.toString(latLon.lat);
                lon = Double.toString(latLon.lon);
            }

            adext = theActivity.getAppConfig().cfg().get_ad_url_ext();
            Log.d("AdDebug", url);
            // The category description is URL-encoded here; the glimr string comes encoded.
            url = url +
                    adext +
                    "?adId=" + adalias +
                    "&categoryDescription=" + Uri.encode(categoryDescription) +
                    "&lat=" + lat +
                    "&lon=" + lon +
                    "&pagetype=" + pagetype +
                    "&glimrString=" + def_location +
                    "&screenWidth=" + Integer.toString(def_screenwidth) +
                    "&articleID=" + articleid +
                    "&platform=android";

            SharedStorageManager storageManager = new SharedStorageManager(theActivity.getBaseContext());

            String otpJson = storageManager.getString("OTPJS");
            // "&mobilecmp=1" is added only when the user check fails and a non-empty "OTPJS" value
            // is in shared storage.
            if(!User.isUserPur(theActivity.getBaseContext()) && otpJson != null && !otpJson.equals("")){
                url += "&mobilecmp=1";
            }

            Log.d("AdDebug", url);
            return url;
        }
    }


    /**
     * Uses the same channel-then-"default" lookup as get_webview_url, but returns null when no
     * entry has the key. An empty-string alias counts as found here and ends the search.
     */
    public String get_alias_from_adchannel (String adchannel, String adkey) {
        String adalias = null;
        Object tmp_adalias;
        try {
            JSONObject globalJson = JsonParser.JSONObject(this.globalConfig);
            if (globalJson != null) {

                JSONArray adcfg = null;
                if ((adchannel != null) && !globalJson.isNull(adchannel)) {
                    adcfg = globalJson.getJSONArray(adchannel);
                } else if (!globalJson.isNull("default")) {
                    adcfg = globalJson.getJSONArray("default");
                }

                if ((adkey != null) && (adcfg != null)) {
                    if (adcfg.length() > 0) {
                        for (int index = 0, cnt = adcfg.length(); index < cnt; index++) {
                            JSONObject jsonObject = adcfg.getJSONObject(index);
                            adalias = null;
                            try {
                                tmp_adalias = jsonObject.getString(adkey);
                                if (tmp_adalias != null) {
                                    if (tmp_adalias instanceof String) {
                                        adalias = ((String) tmp_adalias);
                                    }
                                }
                            } catch (JSONException e) {
                                // do nothing
                            }

                            if (adalias != null) {
                                break;
                            }
                        }
                    } else {
                        adalias = null;
                    }
                } else {
                    adalias = null;
                }
            } else {
                adalias = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adalias;
    }

    /**
     * Reads config>meta>ads>dfp>channel, so this expects the page JSON wrapped under "config",
     * unlike get_webview_url, which reads "meta" directly. It returns null when any level is
     * missing.
     */
    public String get_adchannel_from_pageobj(JSONObject pageJson) {
        String adchannel = null;
        try {
            if ((!pageJson.isNull("config")) &&
                    pageJson.has("config")) {

                JSONObject configJson = pageJson.getJSONObject("config");
                if (configJson.has("meta")) {
                    JSONObject metaJson = configJson.getJSONObject("meta");

                    if (metaJson.has("ads")) {
                        JSONObject adsConfig = metaJson.getJSONObject("ads");

                        if (adsConfig.has("dfp")) {
                            JSONObject dfpConfig = adsConfig.getJSONObject("dfp");

                            if (dfpConfig.has("channel")) {
                                adchannel = dfpConfig.getString("channel");
                            }
                        }
                    }
                }
            }
        } catch (JSONException emsg) {
            emsg.printStackTrace();
        }
        return adchannel;
    }
}
