/*
 * Shows a row announcing how many additional premium articles exist, together with a button. Both
 * the button and the whole row navigate the activity to the same fixed list address with the
 * "listview" type. The activity is held through a weak reference. The other holder callbacks do
 * nothing.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.PremiumContentCount;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class PremiumContentCountViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    public View convertView;
    public PremiumContentCount widget;
    public WeakReference<RMActivity> ctx;

    public PremiumContentCountViewHolder(View v, RMActivity ctx) {
        super(v);
        convertView = v;
        this.ctx = new WeakReference<>(ctx);
    }


    @Override
    public void setCurrentItem(int position, ListObject lo) {
        widget = (PremiumContentCount) lo;

        TextView headline = convertView.findViewById(R.id.premium_content_count_headline);

        // The count is put in front of a fixed German label, so a count of 7 shows "7 zusätzliche
        // Artikel".
        headline.setText(widget.getCount() + " zusätzliche Artikel");

        Button button = convertView.findViewById(R.id.premium_content_count_button);

        // Both listeners are set again on every bind, replacing those from the previous item, and
        // both open the same target.
        button.setOnClickListener(view -> {
            ctx.get().navigateTo("https://api.newsportal.example/1.1/at/volat/special/vplus", "listview", "", 0);
        });

        convertView.setOnClickListener(view -> {
            ctx.get().navigateTo("https://api.newsportal.example/1.1/at/volat/special/vplus", "listview", "", 0);
        });
    }


    @Override
    public void on_attach() {

    }

    @Override
    public void on_data_received_after_display(DeferredData data) {

    }

    @Override
    public void on_detach() {

    }

    @Override
    public void translate(boolean animate) {

    }

    @Override
    public void on_reload() {

    }
}
