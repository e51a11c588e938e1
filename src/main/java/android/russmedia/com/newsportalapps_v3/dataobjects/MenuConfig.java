/*
 * Looks up the menus parsed from the app config. Cube page menus and titles sit in two parallel
 * lists indexed by page position, and other menus are keyed by page name. Out-of-range positions
 * and unknown names give an empty list or null instead of throwing. swap_entries reorders the
 * stored lists in place.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The menus of the app config: one per cube page (by position) and one per other page (by name).
 * The lists are handed out as they are, so a screen that edits one edits the config's list.
 */
public class MenuConfig {
    private final ArrayList<ArrayList<MenuItem>> cubeMenus;
    private final ArrayList<String> cubeTitles;
    private final HashMap<String, ArrayList<MenuItem>> nonCubeMenus;

    public MenuConfig(ArrayList<ArrayList<MenuItem>> cubeMenus, ArrayList<String> cubeTitles,
                      HashMap<String, ArrayList<MenuItem>> nonCubeMenus) {
        this.cubeMenus = cubeMenus;
        this.cubeTitles = cubeTitles;
        this.nonCubeMenus = nonCubeMenus;
    }

    /**
     * The menu of cube page pos; an empty list when the page has none.
     */
    public ArrayList<MenuItem> getCubeMenu(int pos) {
        if (pos < 0 || pos >= cubeMenus.size()) {
            // A fresh list on each call, so edits to it are not kept in the config, unlike edits
            // to a menu that was found.
            return new ArrayList<>();
        }
        return cubeMenus.get(pos);
    }

    /**
     * The menu of the page named name; an empty list when there is none.
     */
    public ArrayList<MenuItem> getNonCubeMenu(String name) {
        ArrayList<MenuItem> menu = nonCubeMenus.get(name);
        if (menu == null) {
            return new ArrayList<>();
        }
        return menu;
    }

    /**
     * The menu title of cube page pos, or null.
     */
    public String get_title(int pos) {
        if (pos < 0 || pos >= cubeTitles.size()) {
            return null;
        }
        return cubeTitles.get(pos);
    }

    /**
     * Swaps the menus (and titles) of the first two cube pages, for apps that swap those pages.
     */
    public void swap_entries() {
        // Moving the second element to the front swaps it with the first, e.g. [A, B, C] becomes
        // [B, A, C]. Menus and titles are checked separately because the two lists may differ in
        // length.
        if (cubeMenus.size() > 1) {
            cubeMenus.add(0, cubeMenus.remove(1));
        }
        if (cubeTitles.size() > 1) {
            cubeTitles.add(0, cubeTitles.remove(1));
        }
    }
}
