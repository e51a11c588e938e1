/*
 * A mutable menu row as parsed from the config. All fields are public, and setters exist only for
 * the two colours, so other fields are changed by direct assignment.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import java.util.HashMap;

/**
 * One row of a page's menu. type is one of menuitem, titleitem, menuheadline, locateitem,
 * searchfield, searchitem, loginitem.
 */
public class MenuItem {
    public String title;
    public String name;
    public String type;
    public String url;
    public String color;
    public String font_color;
    public String view_type;
    public boolean highlight;
    public String icon;
    /**
     * A separate address from url, kept for the row's search results.
     */
    public String search_result_url;
    /** Extra texts of the row, e.g. "loginTitle"/"logoutTitle" of the login row. */
    public HashMap<String, String> texts;

    /**
     * Every argument is stored exactly as given, with no checks, so any field, texts included, may
     * be null.
     */
    public MenuItem(String title, String name, String type, String url, String color, String fontColor, String viewType,
                    boolean highlight, String icon, String searchResultUrl, HashMap<String, String> texts) {
        this.title = title;
        this.name = name;
        this.type = type;
        this.url = url;
        this.color = color;
        this.font_color = fontColor;
        this.view_type = viewType;
        this.highlight = highlight;
        this.icon = icon;
        this.search_result_url = searchResultUrl;
        this.texts = texts;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFontColor(String fontColor) {
        this.font_color = fontColor;
    }
}
