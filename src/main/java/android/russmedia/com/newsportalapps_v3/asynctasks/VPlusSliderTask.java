/*
 * Fetches the slider's datasource with ServiceDataTask.download in the background and turns each
 * object in "elements" into a VPlusSliderItem. On the main thread it stores the list in the slider
 * and calls dataChanged on every RMFragment of the activity. The arguments to execute are ignored,
 * because the address comes from the slider. A null result leaves the slider unchanged.
 */
package android.russmedia.com.newsportalapps_v3.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.russmedia.com.newsportalapps_v3.dataobjects.VPlusSlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.VPlusSliderItem;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the articles of a V+ slider from its datasource. Once they are set, the pages of the
 * activity are told that their data changed, so the slider's row is bound again and prepared.
 */
public class VPlusSliderTask extends AsyncTask<String, Void, ArrayList<VPlusSliderItem>> {

    private final Context context;
    private final VPlusSlider slider;

    public VPlusSliderTask(Context context, VPlusSlider slider) {
        this.context = context;
        this.slider = slider;
    }

    @Override
    protected ArrayList<VPlusSliderItem> doInBackground(String... params) {
        // Only an answer that parses to an object with an "elements" array gets past the check
        // below.
        JSONObject json = JsonParser.JSONObject(ServiceDataTask.download(slider.getDatasource()));
        JSONArray elements = JsonParser.getJSONArray(json, "elements");
        if (elements == null) {
            return null;
        }
        ArrayList<VPlusSliderItem> items = new ArrayList<>();
        for (int i = 0; i < elements.length(); i++) {
            JSONObject e = JsonParser.getJSONObject(elements, i);
            // Entries that are not objects are skipped, so one bad entry does not stop the load.
            if (e == null) {
                continue;
            }
            // commentCount falls back to 0 when it is missing or not a number.
            items.add(new VPlusSliderItem(JsonParser.getString(e, "title"), JsonParser.getString(e, "url"),
                    JsonParser.getString(e, "image"), JsonParser.getString(e, "category"),
                    JsonParser.getString(e, "branding"), e.optInt("commentCount", 0)));
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<VPlusSliderItem> items) {
        if (items == null) {
            return;
        }
        // The items are stored even when the activity is finishing; only the page refresh is
        // skipped.
        slider.setData(items);
        // Only a FragmentActivity gives access to fragments. With any other context the slider
        // gets its data but no page is told to redraw.
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
            for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof RMFragment) {
                    ((RMFragment) fragment).dataChanged();
                }
            }
        }
    }
}
