/*
 * Shows a premium content widget as a headline, a list of teaser rows and a button that opens a
 * fixed list address. Each teaser is inflated from the smaller teaser layout and bound through its
 * own AufmacherViewHolder, so teaser rendering lives in that class. The field built remembers
 * which widget object the list was made for. A rebind with that same object skips the whole
 * rebuild, including the headline and the button listener.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.PremiumContentWidget;
import android.russmedia.com.newsportalapps_v3.fragments.RMFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class PremiumContentViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    public View convertView;
    public PremiumContentWidget widget;
    public WeakReference<RMActivity> ctx;
    /** The widget the list was last built for. */
    private ListObject built;

    public PremiumContentViewHolder(View v, RMActivity ctx) {
        super(v);
        convertView = v;
        this.ctx = new WeakReference<>(ctx);
    }

    @Override
    public void setCurrentItem(int position, ListObject lo) {
        widget = (PremiumContentWidget) lo;

        TextView headline = convertView.findViewById(R.id.premium_content_headline);
        LinearLayout elements = convertView.findViewById(R.id.premium_content_list);
        Button button = convertView.findViewById(R.id.premium_content_button);

        // only build the list once per widget; a holder bound to another widget builds it anew
        if (built != lo) {
            built = lo;
            headline.setText(widget.getTitle());

            // Drops the teasers of a previously bound widget before adding the new ones. Without
            // this, a rebind to another widget would append to the old list.
            elements.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(ctx.get());
            for (ListObject loo : widget.getElements()) {
                View element = inflater.inflate(R.layout.aufmacher_smaller, null);
                // Each teaser gets a fresh holder with the Category page. The holder is bound at
                // position 0 and is not kept after binding.
                AufmacherViewHolder avh = new AufmacherViewHolder(element, RMFragment.Page.Category, 0);
                elements.addView(element);

                avh.setCurrentItem(0,loo);
            }

            button.setOnClickListener(view -> {
                ctx.get().navigateTo("https://api.newsportal.example/1.1/at/volat/special/vplus", "listview", "", 0);
            });
        }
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
