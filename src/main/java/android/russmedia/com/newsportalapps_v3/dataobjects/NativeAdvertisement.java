/*
 * Immutable list element for a native ad. getListType returns List_Type_Ad_Native, which tells it
 * apart from ListAd slots, since those report List_Type_Ad.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

/**
 * A native ad slot of a list: its name and the ad unit it shows.
 */
public class NativeAdvertisement extends ListObject {
    private final String title;
    private final String adUnit;

    public NativeAdvertisement(String title, String adUnit) {
        this.title = title;
        this.adUnit = adUnit;
    }

    public String getTitle() {
        return title;
    }

    public String getAdUnit() {
        return adUnit;
    }

    @Override
    public int getListType() {
        return List_Type_Ad_Native;
    }
}
