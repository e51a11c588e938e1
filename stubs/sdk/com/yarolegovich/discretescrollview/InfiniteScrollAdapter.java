/* Stand-in for DiscreteScrollView (not served), a small working replacement: wraps an adapter so the
 * pager runs on endlessly, showing real item (position % real count). It starts at a copy of item 0
 * in the middle of Integer.MAX_VALUE positions. */
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private final RecyclerView.Adapter<T> wrapped;
    private DiscreteScrollView view;
    private int lastRealCount;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                changed();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                changed();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                changed();
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                changed();
            }
        });
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    public int getRealItemCount() {
        return wrapped.getItemCount();
    }

    /** Throws ArithmeticException while the wrapped adapter is empty. */
    public int getRealPosition(int position) {
        return position % getRealItemCount();
    }

    public int getRealCurrentPosition() {
        return getRealPosition(view.getCurrentItem());
    }

    /** The adapter position of real item realPosition nearest to the current position. */
    public int getClosestPosition(int realPosition) {
        int count = getRealItemCount();
        if (realPosition < 0 || realPosition >= count)
            throw new IndexOutOfBoundsException("real position " + realPosition + " of " + count);
        int current = view.getCurrentItem();
        int diff = realPosition - getRealPosition(current);
        if (diff > count / 2) diff -= count;
        else if (diff < -(count / 2)) diff += count;
        return current + diff;
    }

    @Override
    public int getItemCount() {
        return getRealItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(getRealPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(getRealPosition(position));
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        view = (DiscreteScrollView) recyclerView;
        lastRealCount = getRealItemCount();
        if (lastRealCount > 0) scrollToMiddle();
    }

    private void changed() {
        int count = getRealItemCount();
        notifyDataSetChanged();
        if (view != null && lastRealCount == 0 && count > 0) scrollToMiddle();
        lastRealCount = count;
    }

    private void scrollToMiddle() {
        int middle = Integer.MAX_VALUE / 2;
        view.scrollToPosition(middle - middle % getRealItemCount());
    }
}
