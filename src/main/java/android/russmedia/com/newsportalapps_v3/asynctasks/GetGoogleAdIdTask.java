/*
 * Reads the stored id in the background, creating a random UUID and saving it under googleAdId on
 * first use, then hands it to the activity on the main thread through setGoogleAdId.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;

import java.util.UUID;

/**
 * Provides the advertising id. There are no Play services here, so the id is made on this device
 * once and kept in the preference googleAdId; the activity gets it when the task is done.
 */
public class GetGoogleAdIdTask extends AsyncTask<Void, Void, String> {

    private final RMActivity activity;

    public GetGoogleAdIdTask(RMActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String id = SharedPreferencesCache.getString(activity, "googleAdId", null);
        // Because the id is saved on first use, later runs return the same string until the
        // preference is removed.
        if (id == null) {
            id = UUID.randomUUID().toString();
            SharedPreferencesCache.putString(activity, "googleAdId", id);
        }
        return id;
    }

    @Override
    protected void onPostExecute(String id) {
        activity.setGoogleAdId(id);
    }
}
