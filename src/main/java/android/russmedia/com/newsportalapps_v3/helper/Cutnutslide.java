/*
 * Holds one slide's values, fixed at construction; the getters only return them, and Serializable
 * lets slides travel inside a serialized Cutnutstory.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import java.io.Serializable;

/**
 * One slide of a story: the video it plays, an optional link (opened by swiping up) and whether
 * the slide plays without sound.
 */
public class Cutnutslide implements Serializable {

    private final String url;
    private final String link;
    private final boolean mute;

    public Cutnutslide(String url, String link, boolean mute) {
        this.url = url;
        this.link = link;
        this.mute = mute;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Null when the slide has no link; nothing here checks for that.
     */
    public String getLink() {
        return link;
    }

    public boolean isMute() {
        return mute;
    }
}
