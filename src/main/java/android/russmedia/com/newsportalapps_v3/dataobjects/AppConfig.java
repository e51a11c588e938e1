/*
 * Builds every app configuration section from one config JSON through JsonParser when constructed,
 * and exposes them through getters. When the JSON is null, only rmAppConfig is built, the other
 * sections stay null and baseColor stays 0. A few getters supply fallbacks: the comment config,
 * the GA id and the domain check.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.graphics.Color;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.caching.RMPushConfig;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * parent AppConfig object, containing data objects with all configuration
 */
public class AppConfig {

    private ArrayList<PagerItemConfig> cubePageConfig;
    private ArrayList<PagerItemConfig> nonCubePageConfig;
    private MenuConfig menuConfig;
    private String appLogoUrl;
    private DomainConfig domainConfig;
    private RMAppConfig rmAppConfig;
    private RMPushConfig pushConfig;
    private CommentConfig commentConfig;
    private ConsoleConfig consoleConfig;
    private UpdateScreenConfig updateScreenConfig;
    private BottomBarConfig bottomBarConfig;
    private String trackingGaId;
    private int baseColor;



    public AppConfig(RMActivity activity, JSONObject configJson) {

        // Built from the activity alone, so cfg() works even when configJson is null.
        rmAppConfig = new RMAppConfig(activity);

        if (configJson != null) {
            cubePageConfig = JsonParser.parseCubePageConfig(configJson);
            nonCubePageConfig = JsonParser.parseNonCubePageConfig(configJson);
            menuConfig = JsonParser.getmenuConfig(configJson);
            appLogoUrl = JsonParser.getAppLogoUrl(configJson);
            domainConfig = new DomainConfig(JsonParser.nestedJSONObject(configJson, "config>domain"));
            pushConfig = JsonParser.getPushConfig(activity, configJson);
            commentConfig = JsonParser.getCommentConfig(configJson);
            consoleConfig = JsonParser.getConsoleConfig(configJson);
            updateScreenConfig = JsonParser.getUpdateScreenConfig(configJson);
            bottomBarConfig = JsonParser.getBottombarConfig(JsonParser.nestedJSONObject(configJson, "config>bottomMenu"));
            // Read from config>tracking>ga>gaId; processTrackingConfig may replace it later.
            trackingGaId = JsonParser.getString(JsonParser.nestedJSONObject(configJson, "config>tracking>ga"), "gaId");
            String baseColorString = JsonParser.getString(JsonParser.getConfig(configJson), "baseColor");
            // The color string goes through Color.parseColor, for example "#FF0000". When it is
            // absent, the theme color resource is used.
            if(baseColorString != null){
                baseColor = Color.parseColor(baseColorString);
            }else{
                baseColor = ContextCompat.getColor(activity, R.color.rm_theme_color);
            }
        }
    }

    public ArrayList<PagerItemConfig> getCubePageConfig() {
        return cubePageConfig;
    }

    public ArrayList<PagerItemConfig> getNonCubePageConfig() {
        return nonCubePageConfig;
    }


    /**
     * Returns the index of the first cube page whose data URL equals id or whose pattern list
     * holds id exactly. Matching is plain string equality, not pattern matching. For pages [a, b
     * with patterns ["x"]], id "x" gives 1, and no match gives -1.
     */
    public int findCubePage(String id)
    {
        int pageIndex = -1;
        if(this.cubePageConfig != null){
            for (int i = 0; i < this.cubePageConfig.size(); i++) {
                String dataUrl = this.cubePageConfig.get(i).getDataUrl();
                if (dataUrl.equals(id)) {
                    pageIndex = i;
                    break;
                } else {
                    List<String> patterns = cubePageConfig.get(i).getPatterns();
                    boolean found = false;

                    for (String subpattern : patterns) {
                        if (id.equals(subpattern)) {
                            pageIndex = i;
                            found = true;
                            break;
                        }
                    }

                    if (found) {
                        break;
                    }
                }
            }
        }
        return pageIndex;
    }

    public RMAppConfig cfg() {
        return rmAppConfig;
    }

    /**
     * With no domain config, every URL counts as within the domain.
     */
    public boolean urlIsWithinDomain(String checkUrl) {
        if (domainConfig != null) {
            return domainConfig.urlIsWithinDomain(checkUrl);
        }
        return true;
    }

    /**
     * An index out of range, or no parsed pages at all, gives null.
     */
    public PagerItemConfig getCubePageConfig(int index) {
        try {
            return cubePageConfig.get(index);
        } catch (IndexOutOfBoundsException ex) {
            return null;
        } catch (NullPointerException eb) {
            return null;
        }
    }

    /**
     * The fallback is stored in the field, so later calls return that same object.
     */
    public CommentConfig getCommentConfig() {
        //use dummy commentconfig if none has been parsed from config
        if (commentConfig == null) {
            commentConfig = Utils.getFallbackCommentConfig();
        }
        return commentConfig;
    }

    public void processTrackingConfig(JSONObject trackJson){
        // When trackJson has no "ga>gaId", this sets null, and getTrackingGaId then falls back to
        // the string resource.
        trackingGaId = JsonParser.getString(JsonParser.getJSONObject(trackJson, "ga"), "gaId");
    }

    public String getTrackingGaId(RMActivity activity) {
        if (trackingGaId != null) {
            return trackingGaId;
        } else {
            return activity.getString(R.string.tracking_ga_id);
        }
    }

    /**
     * Null when the config had no domain section.
     */
    public String getBaseUrl(){
        if(domainConfig != null){
            return domainConfig.getBaseUrl();
        }
        return null;
    }

    public ConsoleConfig getConsoleConfig() {
        return consoleConfig;
    }

    public UpdateScreenConfig getUpdateScreenConfig() {
        return updateScreenConfig;
    }

    public MenuConfig getMenuConfig(){
        return menuConfig;
    }

    public RMPushConfig getPushConfig(){
        return pushConfig;
    }

    public int getBaseColor() {
        return baseColor;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public BottomBarConfig getBottomBarConfig() {
        return bottomBarConfig;
    }
}
