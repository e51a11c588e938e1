/*
 * getValue reads the boolean resource afresh on each call through the passed Context's resources;
 * the class keeps no state, so any instance answers alike.
 */
package android.russmedia.com.newsportalapps_v3.settings;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;

/**
 * Whether the app uses the engagement engine (coins, challenges, engagement pushes). Readable with
 * any Context, where AppConfig.cfg().useEngagement() needs an activity.
 */
public class UseEngagementSetting {
    public boolean getValue(Context context) {
        return context.getResources().getBoolean(R.bool.cfg_use_engagement);
    }
}
