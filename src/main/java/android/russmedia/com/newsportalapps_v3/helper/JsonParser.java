/*
 * Turns the API's app-config and list JSON into the app's data objects. The null-tolerant getters
 * at the top serve every parser below, so the parsers can walk optional structure without checks
 * and fill in defaults through intOr, orDefault and isTrue. The config parsers each read one
 * section of the app config: pages, menus, push options, comments, console, updates, bottom bar
 * and ads. getListElements walks a list answer's elements and dispatches each one by its type to a
 * parser or data-object constructor. As a side effect it fills the article cache and the dashboard
 * id list.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.caching.ArticleDetailCache;
import android.russmedia.com.newsportalapps_v3.caching.DashboardArticleIds;
import android.russmedia.com.newsportalapps_v3.caching.RMPushConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.AddArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.Advertisement;
import android.russmedia.com.newsportalapps_v3.dataobjects.ArticleDetail;
import android.russmedia.com.newsportalapps_v3.dataobjects.AufmacherExtensions;
import android.russmedia.com.newsportalapps_v3.dataobjects.BottomBarConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.CommentConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.ConsoleConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.Girls;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListNews;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListServiceWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListStickyVideoWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListTwitter;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWeather;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWebview;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediaSliderItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediacenterElement;
import android.russmedia.com.newsportalapps_v3.dataobjects.MenuConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.MenuItem;
import android.russmedia.com.newsportalapps_v3.dataobjects.MostEverythingElement;
import android.russmedia.com.newsportalapps_v3.dataobjects.NativeAdvertisement;
import android.russmedia.com.newsportalapps_v3.dataobjects.PagerItemConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.PremiumContentCount;
import android.russmedia.com.newsportalapps_v3.dataobjects.PremiumContentWidget;
import android.russmedia.com.newsportalapps_v3.dataobjects.UpdateScreenConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.VPlusSlider;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the API's JSON. Every getter accepts a null object and a missing key and then returns null,
 * so calls can be chained and only the end result needs a check.
 */
public class JsonParser {

    private static final String TAG = "JsonParser";

    // ---------------------------------------------------------------- null-tolerant getters

    /**
     * Parses text into an object; null for null or for text that is no JSON object.
     */
    public static JSONObject JSONObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The value as text (numbers and booleans too); null when missing or JSON null.
     */
    public static String getString(JSONObject obj, String key) {
        // isNull is true for a missing key as well as for JSON null, so optString's empty-string
        // default never reaches callers here.
        if (obj == null || key == null || obj.isNull(key)) {
            return null;
        }
        return obj.optString(key);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return null;
        }
        // Null also when the key holds something other than an object, such as an array or a
        // string.
        return obj.optJSONObject(key);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        if (array == null) {
            return null;
        }
        // Null also for an index out of range or an element that is no object, so the loops below
        // can skip such entries with one null check.
        return array.optJSONObject(index);
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return null;
        }
        // Null also when the value is not an array.
        return obj.optJSONArray(key);
    }

    /**
     * The value as a number (numeric text too); null when missing or not a number.
     */
    public static Integer getInt(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) {
            return null;
        }
        Object value = obj.opt(key);
        if (value instanceof Number) {
            // Fractions are truncated toward zero, so 3.9 gives 3; a long outside the int range
            // wraps, as intValue does.
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed first, so " 42 " gives 42; decimal text such as "3.5" fails and
            // gives null, unlike the number 3.5.
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * true/false, also from the texts "true"/"false" and the numbers 1/0; null when missing.
     */
    public static Boolean getBoolean(JSONObject obj, String key) {
        if (obj == null || key == null || obj.isNull(key)) {
            return null;
        }
        Object value = obj.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, such as 2 or -1; a fraction like 0.5 truncates to 0 and
            // is false.
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        // The words are compared ignoring case, but only "1" and "0" count as numeric text;
        // anything else, such as "yes", gives null.
        if (text.equalsIgnoreCase("true") || text.equals("1")) {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equals("0")) {
            return false;
        }
        return null;
    }

    /**
     * Follows a path of object keys separated by ">", e.g. "config>tracking>ga".
     */
    public static JSONObject nestedJSONObject(JSONObject obj, String path) {
        JSONObject current = obj;
        // A null path throws. Inner empty keys are kept by split, so "a>>b" looks up an empty key
        // and ends in null, and a null obj ends in null at the first step.
        for (String key : path.split(">")) {
            // Keys are trimmed, so "config > meta" works like "config>meta".
            current = getJSONObject(current, key.trim());
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    public static JSONObject getConfig(JSONObject obj) {
        // Most elements keep their settings under "config", and the parsers below reach it through
        // this.
        return getJSONObject(obj, "config");
    }

    // ---------------------------------------------------------------- app config

    public static ArrayList<PagerItemConfig> parseCubePageConfig(JSONObject appConfig) {
        return parsePages(getJSONArray(appConfig, "cube"));
    }

    public static ArrayList<PagerItemConfig> parseNonCubePageConfig(JSONObject appConfig) {
        return parsePages(getJSONArray(appConfig, "pages"));
    }

    /**
     * Always returns a list, empty when the array is missing; entries that are no objects are
     * skipped, so result positions can differ from those in the JSON.
     */
    private static ArrayList<PagerItemConfig> parsePages(JSONArray pages) {
        ArrayList<PagerItemConfig> result = new ArrayList<>();
        if (pages == null) {
            return result;
        }
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = getJSONObject(pages, i);
            if (page == null) {
                continue;
            }
            // A missing patterns array becomes an empty list, not null.
            result.add(new PagerItemConfig(getString(page, "name"), getString(page, "type"), getString(page, "title"),
                    getString(page, "dataUrl"), getConfig(page), stringList(getJSONArray(page, "patterns"))));
        }
        return result;
    }

    /**
     * Menus of the cube pages (by position) and of the other pages (by name).
     */
    public static MenuConfig getmenuConfig(JSONObject appConfig) {
        // One entry is added for every cube array element, even one that is no object or has no
        // menu, so cubeMenus and cubeTitles always have the cube array's length.
        ArrayList<ArrayList<MenuItem>> cubeMenus = new ArrayList<>();
        ArrayList<String> cubeTitles = new ArrayList<>();
        JSONArray cube = getJSONArray(appConfig, "cube");
        if (cube != null) {
            for (int i = 0; i < cube.length(); i++) {
                JSONObject page = getJSONObject(cube, i);
                JSONObject menu = getJSONObject(page, "menu");
                cubeMenus.add(parseMenuItems(getJSONArray(menu, "elements")));
                String title = getString(menu, "title");
                // The menu's own title wins, and a menu without one falls back to the page title,
                // which may be null as well.
                cubeTitles.add(title != null ? title : getString(page, "title"));
            }
        }
        HashMap<String, ArrayList<MenuItem>> nonCubeMenus = new HashMap<>();
        JSONArray pages = getJSONArray(appConfig, "pages");
        if (pages != null) {
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = getJSONObject(pages, i);
                String name = getString(page, "name");
                // Pages without a name are skipped; when two pages share a name, put keeps the
                // later page's menu.
                if (name != null) {
                    nonCubeMenus.put(name, parseMenuItems(getJSONArray(getJSONObject(page, "menu"), "elements")));
                }
            }
        }
        return new MenuConfig(cubeMenus, cubeTitles, nonCubeMenus);
    }

    private static ArrayList<MenuItem> parseMenuItems(JSONArray items) {
        ArrayList<MenuItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = getJSONObject(items, i);
            if (item == null) {
                continue;
            }
            Boolean highlight = getBoolean(item, "highlight");
            // Missing fields fall back: type to "menuitem", color to "#FFFFFF", fontColor to
            // "#000000" and viewType to "nativeview"; highlight counts whenever getBoolean reads
            // true, so 1 or "1" enable it too.
            result.add(new MenuItem(getString(item, "title"), getString(item, "name"), orDefault(getString(item, "type"), "menuitem"),
                    getString(item, "url"), orDefault(getString(item, "color"), "#FFFFFF"),
                    orDefault(getString(item, "fontColor"), "#000000"), orDefault(getString(item, "viewType"), "nativeview"),
                    highlight != null && highlight, getString(item, "icon"), getString(item, "searchResultUrl"), null));
        }
        return result;
    }

    public static String getAppLogoUrl(JSONObject appConfig) {
        return getString(getConfig(appConfig), "logo");
    }

    /**
     * The push categories are the options of the settings page ("einstellungen") that carry an
     * action; the tracking switches ivw and ga are none.
     */
    public static RMPushConfig getPushConfig(RMActivity activity, JSONObject appConfig) {
        // names and actions are parallel lists: the entry at index i of one belongs to index i of
        // the other.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> actions = new ArrayList<>();
        for (PagerItemConfig page : parseNonCubePageConfig(appConfig)) {
            // If several pages share this name, the options of all of them are collected, in page
            // order.
            if (!"einstellungen".equals(page.getName())) {
                continue;
            }
            // The options sit two levels down: the page config's "elements" object holds the
            // "elements" array.
            JSONArray options = getJSONArray(getJSONObject(page.getConfig(), "elements"), "elements");
            if (options == null) {
                continue;
            }
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = getJSONObject(options, i);
                String name = getString(option, "name");
                String action = getString(getConfig(option), "action");
                // All conditions must hold; an option without a name or a config action is skipped
                // silently.
                if ("option".equals(getString(option, "type")) && name != null && action != null
                        && !name.equals("ivw") && !name.equals("ga")) {
                    names.add(name);
                    actions.add(action);
                }
            }
        }
        return new RMPushConfig(activity, names, actions);
    }

    /**
     * Null when the config has no comment section (AppConfig then uses the fallback).
     */
    public static CommentConfig getCommentConfig(JSONObject appConfig) {
        JSONObject comments = getJSONObject(getConfig(appConfig), "comments");
        return comments == null ? null : new CommentConfig(comments);
    }

    public static ConsoleConfig getConsoleConfig(JSONObject appConfig) {
        // Unlike comments and updates, a missing console section still gives an object, built from
        // null.
        return new ConsoleConfig(getJSONObject(getConfig(appConfig), "console"));
    }

    /**
     * Null when the config has no update section.
     */
    public static UpdateScreenConfig getUpdateScreenConfig(JSONObject appConfig) {
        JSONObject update = getJSONObject(getConfig(appConfig), "updateScreen");
        if (update == null) {
            return null;
        }
        // Every missing or non-numeric field reads as 0.
        return new UpdateScreenConfig(intOr(update, "currentVersion", 0), intOr(update, "lastSupported", 0),
                intOr(update, "currentSDK", 0), intOr(update, "lastSupportedSDK", 0));
    }

    /**
     * Titles and icon names of the bottom bar slots; both empty without a bottom bar.
     */
    public static BottomBarConfig getBottombarConfig(JSONObject bottomMenu) {
        ArrayList<String> texts = new ArrayList<>();
        ArrayList<String> icons = new ArrayList<>();
        // Items without an icon are skipped entirely, so texts and icons keep the same length and
        // stay index-aligned; a missing title becomes an empty string.
        JSONArray items = getJSONArray(bottomMenu, "elements");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = getJSONObject(items, i);
                String icon = getString(item, "icon");
                if (icon != null) {
                    icons.add(icon);
                    texts.add(orDefault(getString(item, "title"), ""));
                }
            }
        }
        return new BottomBarConfig(texts, icons);
    }

    /**
     * The ad table of the app config ("ads": channel → list of {slot title: alias}).
     */
    public static Advertisement processAppConfig(RMActivity activity, JSONObject config) {
        JSONObject ads = getJSONObject(config, "ads");
        // Without an ads section an empty object is used, so the Advertisement is never built from
        // null.
        return new Advertisement(ads != null ? ads : new JSONObject());
    }

    // ---------------------------------------------------------------- lists

    /**
     * An ad element. Its alias is the element's own, else the one the ad table gives its title in
     * adChannel (null: the "default" channel).
     */
    public static ListAd process_ad(Advertisement advertisement, JSONObject adJson, String adChannel) {
        JSONObject config = getConfig(adJson);
        String title = getString(config, "title");
        String alias = getString(config, "alias");
        if (alias == null && advertisement != null) {
            alias = advertisement.get_alias_from_adchannel(adChannel, title);
        }
        String adType = getString(config, "adType");
        // Only adType "appnexus" or "3" selects AppNexus; any other value, a missing one included,
        // gives a web-view ad.
        int type = "appnexus".equals(adType) || "3".equals(adType) ? ListAd.AD_TYPE_APPNEXUS : ListAd.AD_TYPE_WEBVIEW;
        return new ListAd(type, title, alias, getString(config, "url"), config);
    }

    /**
     * Turns the "elements" of a list answer into list items, in order. Elements of an unknown type
     * are left out, as are ads with skipAds. Articles that come with their content are put into
     * articleCache; the ids of all articles go to dashboardIds when given.
     */
    public static ArrayList<ListObject> getListElements(RMActivity activity, ArticleDetailCache articleCache,
                                                        DashboardArticleIds dashboardIds, String caller,
                                                        JSONObject response, boolean skipAds, Advertisement advertisement,
                                                        String articleTemplateAddExt, boolean redesignAufmacher) {
        ArrayList<ListObject> list = new ArrayList<>();
        JSONArray elements = getJSONArray(response, "elements");
        if (elements == null) {
            return list;
        }
        // The channel is read once per answer and used for every ad element in it; it is null when
        // any step of the path is missing.
        String adChannel = getString(nestedJSONObject(response, "config>meta>ads>dfp"), "channel");
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = getJSONObject(elements, i);
            String type = getString(element, "type");
            // Elements without a type are skipped before any parsing.
            if (type == null) {
                continue;
            }
            // item stays null for unknown types and for ads or native ads under skipAds, and
            // nothing is added for those.
            ListObject item = null;
            try {
                switch (type) {
                    case "article":
                        item = parseNews(activity, articleCache, dashboardIds, element, articleTemplateAddExt, redesignAufmacher);
                        break;
                    case "weather":
                        item = new ListWeather(element);
                        break;
                    case "ad":
                        item = skipAds ? null : process_ad(advertisement, element, adChannel);
                        break;
                    case "nativead":
                        JSONObject adConfig = getConfig(element);
                        item = skipAds ? null : new NativeAdvertisement(getString(adConfig, "title"), getString(adConfig, "adUnit"));
                        break;
                    case "slider":
                        item = parseSlider(element, ListObject.List_Type_Slider);
                        break;
                    case "mediaslider":
                        item = parseSlider(element, ListObject.List_Type_Mediaslider);
                        break;
                    case "galleryslider":
                        item = parseSlider(element, ListObject.List_Type_Galleryslider);
                        break;
                    case "radioplayer":
                        // These three types are stored unparsed, tagged only with their list type.
                        item = new DeferredData(ListObject.List_Type_Radioplayer, element);
                        break;
                    case "radiocharts":
                        item = new DeferredData(ListObject.List_Type_Radiocharts, element);
                        break;
                    case "chartbeat":
                        item = new DeferredData(ListObject.List_Type_Chartbeat, element);
                        break;
                    case "twitter":
                        item = new ListTwitter(getJSONArray(element, "elements"));
                        break;
                    case "webview":
                        item = parseWebview(element, ListWebview.WEBVIEW_TYPE_GENERAL);
                        break;
                    case "pinpoll":
                        item = parseWebview(element, ListWebview.WEBVIEW_TYPE_PINPOLL);
                        break;
                    case "facebook":
                        item = parseWebview(element, ListWebview.WEBVIEW_TYPE_FACEBOOKWIDGET);
                        break;
                    case "instagram":
                        item = parseWebview(element, ListWebview.WEBVIEW_TYPE_INSTAGRAMWIDGET);
                        break;
                    case "servicewidget":
                        item = new ListServiceWidget(element);
                        break;
                    case "mosteverything":
                        MostEverythingElement mostEverything = new MostEverythingElement(activity);
                        mostEverything.processData(element);
                        item = mostEverything;
                        break;
                    case "mediacenter":
                        MediacenterElement mediacenter = new MediacenterElement(activity);
                        mediacenter.processData(element);
                        item = mediacenter;
                        break;
                    case "livevideo":
                        item = new ListStickyVideoWidget(element);
                        break;
                    case "vplusslider":
                        item = VPlusSlider.fromJson(element);
                        break;
                    case "premiumcontent":
                        item = new PremiumContentWidget(element, activity, articleCache);
                        break;
                    case "premiumcontentcount":
                        item = new PremiumContentCount(element);
                        break;
                    default:
                        Log.d(TAG, caller + ": element type " + type + " not shown");
                }
            } catch (JSONException e) {
                Log.w(TAG, caller + ": element " + i + " (" + type + ") skipped", e);
            }
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    private static ListNews parseNews(RMActivity activity, ArticleDetailCache articleCache, DashboardArticleIds dashboardIds,
                                      JSONObject element, String articleTemplateAddExt, boolean redesignAufmacher) {
        // A missing or non-numeric id becomes 0, which takes neither the girls branch nor the
        // caching branch below.
        Integer id = getInt(element, "id");
        int articleId = id != null ? id : 0;
        JSONObject image = getJSONObject(element, "image");
        JSONObject meta = getJSONObject(element, "meta");
        JSONObject titlelink = getJSONObject(element, "titlelink");

        // A title link is opened instead of the article; on the portal's own domain with the app
        // template. Otherwise an article living outside the domain opens its permalink.
        String externalPermalink = getString(titlelink, "url");
        if (externalPermalink != null) {
            // The extension is appended only to in-domain links; when the link already has a
            // query, the extension's leading ? becomes &, so "…?b=1" with extension "?t=x" ends in
            // "…?b=1&t=x".
            if (articleTemplateAddExt != null && activity.getAppConfig().urlIsWithinDomain(externalPermalink)) {
                externalPermalink += externalPermalink.contains("?") ? articleTemplateAddExt.replaceFirst("^\\?", "&") : articleTemplateAddExt;
            }
        } else {
            // Without a title link, the permalink is taken from the meta block through
            // Utils.getExternalPermalink.
            externalPermalink = Utils.getExternalPermalink(activity, meta);
        }

        ListNews news = new ListNews(getString(element, "title"), getString(element, "excerpt"), getString(image, "src"),
                getString(image, "portrait"), getJSONObject(element, "mediaLabel"), getString(element, "gimmick"),
                getString(element, "date"), getString(element, "modified"), articleId, isTrue(element, "playbutton"),
                isTrue(element, "portraitMode"), externalPermalink, isTrue(element, "paid"), getString(element, "provider"));

        // A weight not found in ListNews.weight_types, a missing one included, falls back to
        // List_Type_Small.
        Integer listType = ListNews.weight_types.get(getString(element, "weight"));
        news.set_type(listType != null ? listType : ListObject.List_Type_Small);
        // media is parsed even when it is missing, so every news item gets a MediaObject.
        news.set_media(parseMedia(getJSONObject(element, "media")));
        JSONObject extensions = getJSONObject(element, "extensions");
        // Extensions are attached only when redesignAufmacher is set, and are otherwise ignored
        // even when present.
        if (redesignAufmacher && extensions != null) {
            news.set_extensions(new AufmacherExtensions(extensions));
        }
        JSONObject gif = getJSONObject(element, "gif");
        news.setGifImageUrl(getString(gif, "url"));
        news.setGifImageCopyright(getString(gif, "copyright"));
        // Without a title link, the iframe flag is false and the banner is an empty string.
        news.setTitlelink_iframe(isTrue(titlelink, "iframe"));
        news.setTitlelink_banner(orDefault(getString(titlelink, "banner"), ""));

        if (articleId == -10) {
            // the girls tile brings the galleries of the girls screen along
            JSONArray girls = getJSONArray(element, "girls");
            if (girls != null) {
                Girls.getInstance().set_data(girls);
            }
        }
        // Only positive ids are recorded and cached, so neither 0 nor the girls id reaches
        // dashboardIds or the cache.
        if (articleId > 0) {
            if (dashboardIds != null) {
                dashboardIds.add(Integer.toString(articleId));
            }
            String content = getString(element, "content");
            // Caching needs both a cache and the full content; teasers without content only have
            // their ids recorded.
            if (articleCache != null && content != null) {
                // The paid and login flags are packed into a small object for ArticleDetail, with
                // missing ones as false.
                JSONObject paidStatus = new JSONObject();
                try {
                    paidStatus.put("paid", isTrue(element, "paid"));
                    paidStatus.put("login", isTrue(element, "login"));
                } catch (JSONException e) {
                    // values are plain booleans
                }
                // The second-to-last argument is true whenever a permalink was found above,
                // whether from the title link or from meta.
                ArticleDetail detail = new ArticleDetail(activity, Integer.toString(articleId), getString(element, "title"),
                        getString(element, "excerpt"), content, getString(image, "src"), getString(image, "title"),
                        getString(image, "copyright"), element, getString(element, "date"), getString(element, "modified"),
                        getJSONObject(element, "author"), paidStatus, externalPermalink != null, getString(element, "provider"));
                // The serialized detail is stored under the id as text, the same string added to
                // dashboardIds.
                articleCache.put(Integer.toString(articleId), Utils.serialize(detail));
            }
        }
        return news;
    }

    /**
     * Media counts and additional articles of a teaser; all zero and no articles without "media".
     */
    private static MediaObject parseMedia(JSONObject media) {
        ArrayList<AddArticleDetail> articles = new ArrayList<>();
        JSONArray list = getJSONArray(media, "articles");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject a = getJSONObject(list, i);
                if (a != null) {
                    // id, commentCount and premium are passed as boxed values and are null when
                    // missing.
                    articles.add(new AddArticleDetail(getInt(a, "id"), getInt(a, "commentCount"), getString(a, "title"),
                            getString(a, "image"), getString(a, "category"), getString(a, "provider"), getBoolean(a, "premium")));
                }
            }
        }
        return new MediaObject(intOr(media, "video_count", 0), intOr(media, "gallery_count", 0),
                intOr(media, "galleryimages_count", 0), intOr(media, "comment_count", 0),
                intOr(media, "article_count", articles.size()), articles);
    }

    private static MediaSlider parseSlider(JSONObject element, int listType) {
        JSONObject config = getConfig(element);
        // galleryId is attached only to picture items, not to ad items.
        String galleryId = getString(config, "galleryId");
        ArrayList<MediaSliderItem> items = new ArrayList<>();
        JSONArray pictures = getJSONArray(element, "elements");
        if (pictures != null) {
            for (int i = 0; i < pictures.length(); i++) {
                JSONObject picture = getJSONObject(pictures, i);
                if (picture == null) {
                    continue;
                }
                if ("ad".equals(getString(picture, "type"))) {
                    // An ad entry carries "ad//" followed by the picture's JSON text in place of
                    // an image URL, with no caption fields; non-ad entries without src are
                    // dropped.
                    items.add(new MediaSliderItem("ad//" + picture, null, null, null, false, null, element));
                } else if (getString(picture, "src") != null) {
                    items.add(new MediaSliderItem(getString(picture, "src"), getString(picture, "title"),
                            getString(picture, "copyright"), getString(picture, "description"), true, galleryId, element));
                }
            }
        }
        return new MediaSlider(config, items, getString(config, "gimmick"), getString(config, "title"), listType);
    }

    private static ListWebview parseWebview(JSONObject element, int webviewType) {
        JSONObject config = getConfig(element);
        // userInteraction is false unless it reads true; url and html may both be null.
        return new ListWebview(webviewType, getString(config, "url"), getString(config, "html"), getString(config, "title"),
                getJSONObject(config, "timeControl"), isTrue(config, "userInteraction"));
    }

    // ---------------------------------------------------------------- internal

    private static ArrayList<String> stringList(JSONArray array) {
        ArrayList<String> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries for which optString returns its null fallback are left out; others,
                // numbers included, are kept as text.
                String s = array.optString(i, null);
                if (s != null) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    private static boolean isTrue(JSONObject obj, String key) {
        Boolean value = getBoolean(obj, key);
        // Collapses the three-way result, so a missing or unreadable value counts as false.
        return value != null && value;
    }

    private static int intOr(JSONObject obj, String key, int fallback) {
        Integer value = getInt(obj, key);
        // A missing value and a non-numeric one both give the fallback.
        return value != null ? value : fallback;
    }

    private static String orDefault(String value, String fallback) {
        return value != null ? value : fallback;
    }
}
