/*
 * Wraps a row view for a RecyclerView list and meets the RMRVViewHolder contract with empty
 * callbacks, so binding an item, attach, detach, reload, translation and late data delivery all
 * leave the view exactly as it was inflated.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RadiochartsViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    private boolean initialized = false;

    /**
     * Same view handed to the RecyclerView base class, kept public so callers can reach it without
     * getItemView.
     */
    public View convertView;

    public RadiochartsViewHolder(View convertView) {
        super(convertView);
        this.convertView = convertView;
    }


    @Override
    public void setCurrentItem(int position, ListObject obj) {
    }

    @Override
    public void on_detach() {
    }

    @Override
    public void on_attach() {
    }

    @Override
    public void on_reload() {
    }

    @Override
    public void translate(boolean noScreenTranslate) {
    }

    @Override
    public void on_data_received_after_display(DeferredData deferredData) {

    }

}
