/*
 * Wraps a row view for a RecyclerView list and implements every RMRVViewHolder callback as a
 * no-op, so binding, attach, detach, reload, translation and deferred data never change the row
 * after inflation.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RadioplayerViewHolder extends RecyclerView.ViewHolder implements RMRVViewHolder {
    /**
     * Same view passed to the base class, exposed publicly for direct access by callers.
     */
    public View convertView;

    public RadioplayerViewHolder(View convertView) {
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
