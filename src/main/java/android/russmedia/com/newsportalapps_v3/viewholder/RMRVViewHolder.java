/*
 * Only abstract methods with no defaults, so every row holder class implements all six; binding
 * hands over a position with its ListObject, while DeferredData comes through a separate call once
 * the row is already shown.
 */
package android.russmedia.com.newsportalapps_v3.viewholder;

import android.russmedia.com.newsportalapps_v3.dataobjects.DeferredData;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;

/**
 * What every list row holder offers the list: binding an item, the attach/detach callbacks of the
 * RecyclerView, a reload, a scroll translation and the delivery of data that arrives after the row
 * is shown.
 */
public interface RMRVViewHolder {

    void setCurrentItem(int position, ListObject obj);

    void on_attach();

    void on_detach();

    void on_reload();

    void translate(boolean b);

    void on_data_received_after_display(DeferredData deferredData);
}
