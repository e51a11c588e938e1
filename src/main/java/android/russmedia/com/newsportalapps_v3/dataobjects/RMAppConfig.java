/*
 * Reads the feature switches once, in the constructor, from the activity's resources and the
 * engagement setting. The getters return that snapshot, so a later change of the setting is not
 * seen until a new RMAppConfig is built.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.settings.UseEngagementSetting;

/**
 * The app's feature switches (engagement, single sign-on, title style, trackers, ad path). They are
 * part of the build, read from the resources (res/values/core.xml).
 */
public class RMAppConfig {
    private final boolean useEngagement;
    private final boolean useSso;
    private final boolean redesignTitles;
    private final boolean trackOewa;
    private final boolean trackAymo;
    private final String adUrlExt;

    public RMAppConfig(RMActivity activity) {
        // The only switch not read directly from a resource; UseEngagementSetting works out its
        // value from the activity.
        useEngagement = new UseEngagementSetting().getValue(activity);
        useSso = activity.getResources().getBoolean(R.bool.cfg_use_sso);
        redesignTitles = activity.getResources().getBoolean(R.bool.cfg_redesign_titles);
        trackOewa = activity.getResources().getBoolean(R.bool.cfg_track_oewa);
        trackAymo = activity.getResources().getBoolean(R.bool.cfg_track_aymo);
        // A text resource, unlike the boolean flags above.
        adUrlExt = activity.getString(R.string.cfg_ad_url_ext);
    }

    public boolean useEngagement() {
        return useEngagement;
    }

    public boolean use_sso() {
        return useSso;
    }

    public boolean redesign_titles() {
        return redesignTitles;
    }

    public boolean trackOewa() {
        return trackOewa;
    }

    public boolean trackAymo() {
        return trackAymo;
    }

    public String get_ad_url_ext() {
        return adUrlExt;
    }
}
