/*
 * Wraps the JSON of a sticky video widget and reads its settings on demand from the nested
 * "config" object instead of copying them into fields. The title, subtitle, colours, Brightcove
 * id, provider choice and start flags each come from one key under config and fall back to null or
 * false when config or the key is absent. getYoutubeIDs builds a fresh ID list on every call, and
 * getNextVideo walks that list in a circle using currentVideoID. The only other mutable state is
 * the volume, which callers set and read back.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListStickyVideoWidget extends ListObject {

    /**
     * Raw widget JSON, kept as given and parsed again by every getter.
     */
    private JSONObject object = null;
    /**
     * Index of the next entry getNextVideo will return from getYoutubeIDs; it is advanced after
     * each read.
     */
    private int currentVideoID = 0;

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Plain stored value with no range check; nothing in this class reads it except getVolume.
     */
    private float volume=0;

    public ListStickyVideoWidget(JSONObject object) {
        this.object = object;
    }


    /**
     * Returns the current ID and then advances the index, wrapping to the start once it reaches
     * the list size. With 3 IDs the calls return items 0, 1, 2, 0, 1 and so on. If the list is
     * empty, size 0 equals the index 0, so get(0) throws IndexOutOfBoundsException.
     */
    public String getNextVideo() {
        if( currentVideoID == getYoutubeIDs().size() ){
            currentVideoID = 0;
        }
        return getYoutubeIDs().get(currentVideoID++);
    }
    public String getVideoTitle() {

        String toReturn = null;
        // Every getter looks up "config" again, so a later change to the wrapped JSON shows up in
        // the next call.
        JSONObject config = JsonParser.getJSONObject(object, "config");
        if( config != null) {
            toReturn = JsonParser.getString(config, "title");
        }

        return toReturn;
    }

    public String getVideoTitleExpanded() {

        String toReturn = null;
        JSONObject config = JsonParser.getJSONObject(object, "config");
        if( config != null) {
            toReturn = JsonParser.getString(config, "subtitle");
        }

        return toReturn;
    }



    public String getBackgroundColor() {

        String toReturn = null;
        JSONObject config = JsonParser.getJSONObject(object, "config");
        if( config != null) {
            toReturn = JsonParser.getString(config, "color");
        }

        return toReturn;
    }

    public String getFontColor() {

        String toReturn = null;
        JSONObject config = JsonParser.getJSONObject(object, "config");
        if( config != null) {
            toReturn = JsonParser.getString(config, "fontColor");
        }

        return toReturn;
    }


    /**
     * Returns only the single playlist value, unlike getYoutubeIDs, which also collects the item
     * list.
     */
    public String getYoutubeID() {

        String toReturn = null;
        JSONObject config = JsonParser.getJSONObject(object, "config");
        if( config != null) {
            toReturn = JsonParser.getString(config, "youtubePlaylistId");
        }

        return toReturn;
    }

    /**
     * Builds the ID list in a fixed order: first youtubePlaylistId if present, then each entry of
     * youtubePlaylistItems. For example, playlist "P" with items ["a","b"] gives [P, a, b]. The
     * result is a new list on each call, so getNextVideo's index relies on the config giving the
     * same list every time.
     */
    public ArrayList<String> getYoutubeIDs() {
        ArrayList<String> ids = new ArrayList<String>();

        JSONObject config = JsonParser.getJSONObject(object, "config");
        Log.d("CONFIGF",String.valueOf(config));
        if( config != null && config.has("youtubePlaylistId")) {
            try {
                ids.add(config.getString("youtubePlaylistId"));
            } catch (JSONException e) {
                // The key was checked with has() just before, so an exception here ends the call
                // as an unchecked RuntimeException instead of being skipped.
                throw new RuntimeException(e);
            }
        }
        if( config != null) {
            JSONArray itemIDs = JsonParser.getJSONArray(config, "youtubePlaylistItems");
            if( itemIDs != null){
                for( int i = 0;i < itemIDs.length();i++){
                    try {
                        ids.add(itemIDs.getString(i));
                    } catch (JSONException e) {
                        // An item that cannot be read as a string is left out, and the loop goes
                        // on with the rest.
                        e.printStackTrace();
                    }
                }
            }

        }

        return ids;
    }


    public String getBrightcoveID() {

        String toReturn = null;
        JSONObject config = JsonParser.getJSONObject(object, "config");
        if( config != null) {
            toReturn = JsonParser.getString(config, "brightcove_video");
        }

        return toReturn;
    }

    /**
     * The comparison ignores case, so "Brightcove" or "BRIGHTCOVE" also count. Any other provider,
     * or no config at all, gives false.
     */
    public boolean preferBrightcove(){
        JSONObject config = JsonParser.getJSONObject(object, "config");
        if( config != null) {
            String provider = JsonParser.getString(config, "prefered_provider");
            if (provider != null){
                return "brightcove".equals(provider.toLowerCase());
            }
        }
        return false;
    }

    public boolean isBreakingNews(){
        JSONObject config = JsonParser.getJSONObject(object, "config");
        if( config != null) {
            // A null Boolean means the key is missing, and that falls through to false.
            Boolean breakingNews = JsonParser.getBoolean(config, "breakingNews");
            if (breakingNews != null)
                return breakingNews;
        }
        return false;
    }

    /**
     * Reads the "openOnStart" flag; a missing config or key gives false.
     */
    public boolean triggerOnStart(){
        JSONObject config = JsonParser.getJSONObject(object, "config");
        if( config != null) {
            Boolean openOnStart = JsonParser.getBoolean(config, "openOnStart");
            if (openOnStart != null)
                return openOnStart;
        }
        return false;
    }

    public int getListType() {
        return List_Type_LiveVideo;
    }

    /**
     * Overrides the base default, so this widget is treated as a full-screen card.
     */
    @Override
    public boolean isTikTok() {
        return true;
    }
}
