/*
 * Handles push switches by name: the name tagged on the switch is compared with the global push
 * name. The global switch opts the device in or out through the PushWoosh helper and then sets all
 * category switches to match. Any other name is mapped to its push action by the settings
 * activity.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.ActivitySettings;
import android.russmedia.com.newsportalapps_v3.helper.PushWoosh;
import android.widget.CompoundButton;

/**
 * Switch listener of the push rows in the settings. The global row opts in or out of pushes and
 * sets every category switch the same way; a category row enables or disables its action on the
 * push server. The row's push name is read from the tag setting_push_tag.
 */
public class OnPushSettingChange implements CompoundButton.OnCheckedChangeListener {

    private final ActivitySettings activity;

    public OnPushSettingChange(ActivitySettings activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        String name = (String) button.getTag(R.string.setting_push_tag);
        // Switches without the tag are not push rows and are ignored.
        if (name == null)
            return;

        if (name.equals(activity.getString(R.string.setting_push_global))) {
            if (isChecked)
                PushWoosh.optInPushes(activity);
            else
                PushWoosh.optOutPushes(activity);
            activity.change_category_switches(isChecked ? ActivitySettings.SWITCH_ON : ActivitySettings.SWITCH_OFF);
        } else {
            String action = activity.find_action_by_name(name);
            // A name with no known action changes nothing. Enabling needs both the name and the
            // action; disabling needs only the action.
            if (action != null) {
                if (isChecked)
                    activity.enable_push_category(name, action);
                else
                    activity.disable_push_category(action);
            }
        }
    }
}
