/*
 * Two parallel lists in which index i of both describes the same slot. The getters return the
 * lists themselves, so callers share and can change them.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.ArrayList;

/**
 * The bottom bar ("config" > "bottomMenu"): per slot a title and an icon name (drawable
 * bottom_nav_new_<icon>). Both lists are empty when the config has no bottom bar.
 */
public class BottomBarConfig {
    private final ArrayList<String> texts;
    private final ArrayList<String> icons;

    public BottomBarConfig(ArrayList<String> texts, ArrayList<String> icons) {
        this.texts = texts;
        this.icons = icons;
    }

    public ArrayList<String> getTextConfigArray() {
        return texts;
    }

    public ArrayList<String> getIconConfigArray() {
        return icons;
    }
}
