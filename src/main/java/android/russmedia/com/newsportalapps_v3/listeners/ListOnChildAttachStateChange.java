/*
 * Once registered on a RecyclerView, forwards that view's child attach and detach callbacks to the
 * row's holder. The holder is looked up from the child view through the same RecyclerView the
 * listener was built with. Holders that don't implement RMRVViewHolder are skipped.
 */
package android.russmedia.com.newsportalapps_v3.listeners;

import android.russmedia.com.newsportalapps_v3.viewholder.RMRVViewHolder;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells a list row holder when its row enters or leaves the list's window (the sticky video moves
 * its player on these).
 */
public class ListOnChildAttachStateChange implements RecyclerView.OnChildAttachStateChangeListener {

    private final RecyclerView recyclerView;

    public ListOnChildAttachStateChange(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // The view must be a child of the RecyclerView given to the constructor, because
        // getChildViewHolder only resolves that list's own children.
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder instanceof RMRVViewHolder) {
            ((RMRVViewHolder) holder).on_attach();
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder instanceof RMRVViewHolder) {
            ((RMRVViewHolder) holder).on_detach();
        }
    }
}
