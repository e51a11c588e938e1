/*
 * Immutable value a page hands to ActionBarModel, as WeatherFragment does on focus. menuIconRes is
 * a drawable resource id, and title may be null; WeatherFragment passes null.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects.modeldata;

/**
 * How a page wants the action bar: navigation type, title, design and menu icon, for page pageNr.
 */
public class ActionBarRequest {
    private final int navigationType;
    private final String title;
    private final int design;
    private final int menuIconRes;
    /**
     * Identifies the sending page, because WeatherFragment fetches the model at activity scope,
     * where the activity's pages share it.
     */
    private final int pageNr;

    public ActionBarRequest(int navigationType, String title, int design, int menuIconRes, int pageNr) {
        this.navigationType = navigationType;
        this.title = title;
        this.design = design;
        this.menuIconRes = menuIconRes;
        this.pageNr = pageNr;
    }

    public int getNavigationType() {
        return navigationType;
    }

    public String getTitle() {
        return title;
    }

    public int getDesign() {
        return design;
    }

    public int getMenuIconRes() {
        return menuIconRes;
    }

    public int getPageNr() {
        return pageNr;
    }
}
