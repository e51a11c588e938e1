/*
 * Turns a settings switch into an enable or disable call on TrackingSetup. The listener picks the
 * IVW or GA pair by the type it was built with. A checked switch enables that tracking, and an
 * unchecked one disables it.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.activities.ActivitySettings;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.TrackingSetup;
import android.widget.CompoundButton;

/**
 * Switch listener of a tracking opt-out row in the settings: stores the user's choice for IVW or
 * GA through TrackingSetup, which TrackingTask reads before it tracks.
 */
public class SettingsOnCheckedChangeTracking implements CompoundButton.OnCheckedChangeListener {

    /**
     * This is a boxed Integer, so it is compared with equals rather than ==; a null or any other
     * value makes the listener do nothing.
     */
    private final Integer type;
    private final ActivitySettings activity;

    public SettingsOnCheckedChangeTracking(Integer type, ActivitySettings activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (TrackingTask.TYPE_IVW.equals(type)) {
            if (isChecked)
                TrackingSetup.user_enables_ivw_tracking(activity);
            else
                TrackingSetup.user_disables_ivw_tracking(activity);
        } else if (TrackingTask.TYPE_GA.equals(type)) {
            if (isChecked)
                TrackingSetup.user_enables_ga_tracking(activity);
            else
                TrackingSetup.user_disables_ga_tracking(activity);
        }
    }
}
