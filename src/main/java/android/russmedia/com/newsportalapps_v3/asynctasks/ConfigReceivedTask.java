/*
 * Adds nothing to TrackingTask: it only passes the list page config and the activity to that
 * constructor, so all the work happens there.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;

import org.json.JSONObject;

/**
 * Runs when a list page's config has arrived from the network: sends the page view of its
 * meta.tracking (NetMetrix, OEWA, GA, Chartbeat, IVW, each as its opt-out allows), as
 * RMActivity.track_view does for other screens.
 */
public class ConfigReceivedTask extends TrackingTask {

    public ConfigReceivedTask(JSONObject config, RMActivity activity) {
        super(config, activity);
    }
}
