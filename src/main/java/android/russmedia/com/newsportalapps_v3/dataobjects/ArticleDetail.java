/*
 * Holds one article's display data, built from the article JSON and its meta object, plus extras
 * attached later through the add and set methods. The constructor copies the plain fields and
 * decodes HTML entities in the visible texts. It then reads paid flags, author, media, category,
 * video and town data from meta, and builds the video player page through setArticleVideoHtml.
 * JSON parts are stored as strings so the object stays serializable. getArticleConfig, getAuthor
 * and getPermalink parse those strings again on each call.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetail implements Serializable {
    private boolean externalArticle = false;
    /**
     * Both requirements default to false and change only when paidStatus carries the matching key.
     */
    private boolean requireLogIn = false;
    private boolean requirePlusAbo = false;
    private String id;
    private String title;
    private String excerpt;
    private String htmlContent;
    private String articleImgSrc;
    private String articleImgTitle;
    private String articleImgCopyright;
    private String articleVideoUrl;
    private String articleConfigString;
    private String date;
    private String modifiedDate;
    private String provider;
    private String externalPermalink;
    private String authorString;
    private String mediaArrayString;
    private String adsString;
    private String articleYoutubeId;
    private String articleBrightcoveId;
    private String articleVideoHtml;
    /**
     * Recommendation keys indexed by position, read through getRecommendationKey.
     */
    private ArrayList<String> recPositionKeys;
    private ArrayList<String> feedbackSubjects;
    private String feedbackTitle;
    private ArrayList<VPlusSlider> slider;
    private String category;
    private String categoryDescription;
    /**
     * True only when the category description contains meinegemeinde.
     */
    private boolean isGemeinde;
    /**
     * Set from the presence of the videoimage key in meta alone.
     */
    private boolean hasVideo;
    private String trackingTown;
    private String trackingRegion;

    public ArticleDetail(RMActivity aActivity, String id, String title, String excerpt, String htmlContent, String articleImgSrc,
                         String articleImgTitle, String articleImgCopyright, JSONObject articleConfig, String date, String modifiedDate,
                         JSONObject separateAuthor, JSONObject paidStatus, boolean externalArticle, String provider) {
        this.id = id;
        this.title = StringEscapeUtils.unescapeHtml4(title);
        this.excerpt = StringEscapeUtils.unescapeHtml4(excerpt);
        this.htmlContent = htmlContent;
        this.articleImgSrc = articleImgSrc;
        this.articleImgTitle = StringEscapeUtils.unescapeHtml4(articleImgTitle);
        this.articleImgCopyright = StringEscapeUtils.unescapeHtml4(articleImgCopyright);
        this.articleConfigString = articleConfig.toString();
        this.date = date;
        this.modifiedDate = modifiedDate;
        this.externalArticle = externalArticle;
        this.provider = provider;

        JSONObject jSonMeta = JsonParser.getJSONObject(articleConfig, "meta");

        if (paidStatus != null) {
            if (paidStatus.has("paid"))
                requirePlusAbo = JsonParser.getBoolean(paidStatus, "paid");
            if (paidStatus.has("login"))
                requireLogIn = JsonParser.getBoolean(paidStatus, "login");
        }

        // An explicit separateAuthor takes precedence over meta.author.
        if (separateAuthor == null) {
            JSONObject author = JsonParser.getJSONObject(jSonMeta, "author");
            if (author != null) {
                authorString = author.toString();
            }
        } else {
            authorString = separateAuthor.toString();
        }

        JSONArray mediaArray = JsonParser.getJSONArray(jSonMeta, "media-extension");
        if (mediaArray != null) {
            mediaArrayString = mediaArray.toString();
        }

        // read the category
        if (jSonMeta != null && jSonMeta.has("category")) {
            JSONObject catObject = JsonParser.getJSONObject(jSonMeta, "category");
            if (catObject != null) {
                // the category
                if (catObject.has("title")) {
                    category = JsonParser.getString(catObject, "title");
                }
                // the category description
                if (catObject.has("description")) {
                    // Stored as is; the gemeinde test below reads the same key again.
                    categoryDescription = JsonParser.getString(catObject, "description");
                }
                // is gemeinde
                if (catObject.has("description") && JsonParser.getString(catObject, "description").contains("meinegemeinde")) {
                    isGemeinde = true;
                }
            }
        }

        // This local shadows the articleVideoHtml field; the field is only set inside
        // setArticleVideoHtml.
        String articleVideoHtml = null;
        if (jSonMeta != null && jSonMeta.has("videoimage")) {
            hasVideo = true;
            articleVideoHtml = JsonParser.getString(jSonMeta, "videoimage");
        }

        if (jSonMeta != null && jSonMeta.has("brightcove_videoimage")) {
            JSONObject brightcoveVideo = JsonParser.getJSONObject(jSonMeta, "brightcove_videoimage");
            if (brightcoveVideo != null && brightcoveVideo.has("videoId")) {
                articleBrightcoveId = JsonParser.getString(brightcoveVideo, "videoId");
            }
        }

        if (jSonMeta != null && jSonMeta.has("mytown")) {
            JSONObject mytownObject = JsonParser.getJSONObject(jSonMeta, "mytown");
            if (mytownObject != null && mytownObject.has("town_name")) {
                trackingTown = JsonParser.getString(mytownObject, "town_name");
            }
            if (mytownObject != null && mytownObject.has("town_region")) {
                trackingRegion = JsonParser.getString(mytownObject, "town_region");
            }
        }


        if (articleVideoHtml != null) {
            // Trimmed first so surrounding whitespace does not end up in the iframe src.
            setArticleVideoHtml(articleVideoHtml.trim());
        }

        externalPermalink = Utils.getExternalPermalink(aActivity, jSonMeta);
    }

    /**
     * aAds must not be null; only its string form is kept.
     */
    public void add_ads(JSONArray aAds) {
        adsString = aAds.toString();
    }

    public void addRecommendations(ArrayList<String> recKeys) {
        this.recPositionKeys = recKeys;
    }

    public void addSlider(ArrayList<VPlusSlider> slider) {
        this.slider = slider;
    }

    public ArrayList<VPlusSlider> getSlider() {
        return slider;
    }

    public void addSubjects(ArrayList<String> subjects) {
        this.feedbackSubjects = subjects;
    }

    public void setFeedbackTitle(String feedbackTitle) {
        this.feedbackTitle = feedbackTitle;
    }

    /**
     * The argument is kept as articleVideoUrl, and the articleVideoHtml field receives a generated
     * page that embeds it in a full-size iframe.
     */
    public void setArticleVideoHtml(String articleVideoHtml) {
        articleVideoUrl = articleVideoHtml;
        Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");

        Matcher matcher = pattern.matcher(articleVideoUrl);

        if(articleVideoHtml.replace(".", "").toLowerCase().contains("youtube") && matcher.find()) {
           articleYoutubeId = matcher.group();
        }else{
            if(articleVideoUrl.contains("?")){
                articleVideoUrl = articleVideoUrl + "&playsinline=1&autoplay=1";
            }else{
                articleVideoUrl = articleVideoUrl + "?playsinline=1&autoplay=1";
            }
        }

        articleVideoHtml = "<html>" +
                "<head>" +
                "<script src=\"https://code.jquery.com/jquery-latest.min.js\" type=\"text/javascript\"></script>" +
                "</head>" +
                "<body style='margin:0px;'>" +
                "<iframe type='text/html' width='100%' height='100%' src='" + articleVideoUrl + "' frameborder='0'>" +
                "</body>" +
                "</html>";
        this.articleVideoHtml = articleVideoHtml;
    }
    
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getArticleImgSrc() {
        return articleImgSrc;
    }

    public String getArticleImgTitle() {
        return articleImgTitle;
    }

    public String getArticleImgCopyright() {
        return articleImgCopyright;
    }

    public String getArticleVideoHtml() {
        return articleVideoHtml;
    }

    public String getArticleVideoUrl() {
        return articleVideoUrl;
    }

    /**
     * Parses the stored string through JsonParser on every call.
     */
    public JSONObject getArticleConfig() {
        return JsonParser.JSONObject(articleConfigString);
    }
    public String getMediaArrayString() {
        return mediaArrayString;
    }

    public String getArticleConfigString() {
        return articleConfigString;
    }

    public String getDate() {
        return date;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    /**
     * Reads meta.permalink from a fresh parse; returns null when either key is missing or JSON
     * access throws.
     */
    public String getPermalink(){
        String permaLink = null;
        JSONObject articleConfig = getArticleConfig();
        try {
            if(articleConfig.has("meta")){
                JSONObject metaObj = articleConfig.getJSONObject("meta");
                if(metaObj.has("permalink")){
                    permaLink = metaObj.getString("permalink");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return permaLink;
    }

    public String getExternalPermalink() {
        return externalPermalink;
    }

    public JSONObject getAuthor() {
        return JsonParser.JSONObject(authorString);
    }

    public String getAuthorString() {
        return authorString;
    }

    public String getAdsString() {
        return adsString;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Always returns null here.
     */
    public String getBadge(){ return null; }

    public String getArticleYoutubeId() {
        return articleYoutubeId;
    }

    /**
     * Returns null when no keys were added or recPosition is at or past the end; a negative
     * recPosition throws from ArrayList.get.
     */
    public String getRecommendationKey(int recPosition) {
        String recommendationKey = null;
        if (recPositionKeys != null) {
            if (recPositionKeys.size() > recPosition)
                recommendationKey = recPositionKeys.get(recPosition);
        }
        return recommendationKey;
    }

    public String getFeedbackTitle() {
        return feedbackTitle;
    }

    public ArrayList<String> getFeedbackSubjects() {
        return feedbackSubjects;
    }

    public boolean isRequireLogIn() {
        return requireLogIn;
    }

    public boolean isRequirePlusAbo() {
        return requirePlusAbo;
    }

    public boolean isExternalArticle() {
        return externalArticle;
    }

    public String getArticleBrightcoveId() {
        return articleBrightcoveId;
    }

    public String getProvider() {
        return provider;
    }

    public boolean isGemeinde() {
        return isGemeinde;
    }

    public String getTrackingTown() {
        return trackingTown;
    }

    public String getTrackingRegion() {
        return trackingRegion;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }
}
