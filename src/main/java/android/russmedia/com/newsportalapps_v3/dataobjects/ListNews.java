/*
 * Holds one news teaser for a list screen: title, excerpt, images, dates, paid flag and media
 * label, plus the list type that ListObject consumers read through getListType. set_type stores
 * that value, and weight_types is a shared lookup from feed layout keys to the list-type constants
 * it expects. Media, extensions, GIF image and title-link settings are optional and attached after
 * construction through setters.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ListNews extends ListObject {
    /**
     * Static, mutable and shared by all instances. An unmapped key returns null from get, so a
     * lookup must be checked before it is unboxed into set_type's int.
     */
    public static final Map<String, Integer> weight_types = new HashMap<>();
    /**
     * Same string as the sponsored-content key in weight_types.
     */
    public static final String EXTRACAT_SPONSORED = "sponsored-content";

    static {
        // Several keys share one list type: 1L, 1R, 2L, 2R and large all map to List_Type_Big, and
        // 0M and marquee both map to List_Type_Marquee.
        weight_types.put("0M", List_Type_Marquee); // Text Slider Top (replaces marquee)
        weight_types.put("1L", List_Type_Big);//toppar: links big
        weight_types.put("1R", List_Type_Big);//toppar: rechts big
        weight_types.put("2L", List_Type_Big);
        weight_types.put("2R", List_Type_Big);//toppar: rechts small
        weight_types.put("3L", List_Type_Small);//toppar: links 2 elements
        weight_types.put("3R", List_Type_Small);//toppar: rechts 2 elements
        weight_types.put("4L", List_Type_Small);//toppar: links basic
        weight_types.put("4R", List_Type_Small);//toppar: rechts basic
        weight_types.put("5", List_Type_Small);// streamlist
        weight_types.put("live", List_Type_Live); // livestream + Liveticker
        weight_types.put("sponsored-content", List_Type_Sponsored); // Trinity
        weight_types.put("marquee", List_Type_Marquee);// marquee
        weight_types.put("top", List_Type_Big_First); // Top-page (title + url)
        weight_types.put("large", List_Type_Big); // TOP-Stoerer Linke Seite
        weight_types.put("rowwide", List_Type_Small); // normale List-Ansicht breit
        weight_types.put("rowsmall", List_Type_Small_Half);   // normale List-Ansicht
        weight_types.put("special", List_Type_Special);   // sonderbehandlung
        weight_types.put("special-visual", List_Type_Special_Visual);   // sonderbehandlung

    }

    private String type = null;
    private int _article_id;
    private String _title;
    private String _excerpt;
    private String _date;
    private String _modified;
    private String _picurl;
    private String _picurlPortrait;
    private String _gimmick;
    private MediaObject media = null;
    private AufmacherExtensions _extensions = null;
    /**
     * Defaults to 0 until set_type is called.
     */
    private int list_type;
    /**
     * Set to 0 in the constructor and not changed by this class.
     */
    private int _position;
    private boolean _playbutton;
    private boolean _media_portrait_mode;
    private String mediaLabelText;
    private String mediaLabelImage;
    private boolean mediaLabelRed;
    private String _externalPermalink;
    private String _provider;
    private String gifImageUrl;
    private String gifImageCopyright;
    private boolean _paid;

    private boolean titlelink_iframe = false;
    /**
     * Empty string rather than null until set.
     */
    private String titlelink_banner = "";


    /**
     * mediaLabel may be null, and the red check guards that case itself. mediaLabelRed depends
     * only on the presence of the red key, so a red value of false still sets it true.
     */
    public ListNews(String title, String excerpt, String picurl, String picurlPortrait, JSONObject mediaLabel, String gimmick,
                    String date, String modified, int article_id, boolean playbutton, boolean media_portrait_mode,
                    String externalPermalink, boolean paid, String provider) {

        _title = title;
        _excerpt = excerpt;
        _picurl = picurl;
        _picurlPortrait = picurlPortrait;
        _gimmick = gimmick;
        _article_id = article_id;
        _date = date;
        _modified = modified;
        _position = 0;
        _playbutton = playbutton;
        _media_portrait_mode = media_portrait_mode;
        _externalPermalink = externalPermalink;
        _provider = provider;
        _paid = paid;
        mediaLabelText = JsonParser.getString(mediaLabel, "label");
        mediaLabelImage = JsonParser.getString(mediaLabel, "image");
        if(mediaLabel != null && mediaLabel.has("red")){
            mediaLabelRed = true;
        }else{
            mediaLabelRed = false;
        }
    }

    public String get_title() {
        return _title;
    }

    public String get_excerpt() {
        return _excerpt;
    }

    public String get_date() {
        return _date;
    }

    public String get_picurl() {
        return _picurl;
    }

    public String get_picurlPortrait() {
        return _picurlPortrait;
    }

    public String get_gimmick() {
        return _gimmick;
    }

    @Override
    public boolean isTikTok() {
        return true;
    }

    public int get_position() {
        return _position;
    }

    public int get_article_id() {
        return _article_id;
    }

    public boolean get_playbutton() {
        return _playbutton;
    }

    public boolean is_media_portrait_mode() {
        return _media_portrait_mode;
    }

    public void set_type(int aListType) {
        this.list_type = aListType;
    }

    public void set_media(MediaObject media) {
        this.media = media;
    }

    public MediaObject get_media() {
        return media;
    }

    public void set_extensions(AufmacherExtensions extensions) {
        _extensions = extensions;
    }

    public AufmacherExtensions get_extensions() {
        return _extensions;
    }

    public String getExternalPermalink() {
        return _externalPermalink;
    }

    public String getMediaLabelText() {
        return mediaLabelText;
    }

    public String getMediaLabelImage() {
        return mediaLabelImage;
    }
    public boolean getMediaLabelRed() {
        return mediaLabelRed;
    }


    public String getGifImageUrl() {
        return gifImageUrl;
    }

    public void setGifImageUrl(String gifImageUrl) {
        this.gifImageUrl = gifImageUrl;
    }

    public String getGifImageCopyright() {
        return gifImageCopyright;
    }

    public void setGifImageCopyright(String gifImageCopyright) {
        this.gifImageCopyright = gifImageCopyright;
    }

    public String getProvider() {
        return _provider;
    }

    public boolean isPaid() {
        return _paid;
    }

    @Override
    public int getListType() {
        return list_type;
    }

    public boolean isTitlelink_iframe() {
        return titlelink_iframe;
    }

    public void setTitlelink_iframe(boolean titlelink_iframe) {
        this.titlelink_iframe = titlelink_iframe;
    }

    public String getTitlelink_banner() {
        return titlelink_banner;
    }

    public void setTitlelink_banner(String titlelink_banner) {
        this.titlelink_banner = titlelink_banner;
    }
}
