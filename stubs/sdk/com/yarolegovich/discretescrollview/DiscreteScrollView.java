/* Stand-in for DiscreteScrollView (not served), a small working replacement: a horizontal RecyclerView
 * pager (LinearLayoutManager + PagerSnapHelper) that keeps the centred item as its current item, tells
 * scroll-state and item-changed listeners, scrolls to an item centred within the item transition time
 * and lets an item transformer shape every child by its offset from the centre (-1..1). */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    private final LinearLayoutManager layoutManager;
    private final List<ScrollStateChangeListener<ViewHolder>> scrollListeners = new ArrayList<>();
    private final List<OnItemChangedListener<ViewHolder>> itemListeners = new ArrayList<>();
    private SnapHelper snapHelper;
    private DiscreteScrollItemTransformer transformer;
    private int transitionTimeMillis = 150;
    private int currentItem;
    private boolean scrolling;
    private int scrolledPx;
    private boolean settlePending;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setSlideOnFling(false);
    }

    public void setOrientation(DSVOrientation orientation) {
        // The argument is ignored and the list stays horizontal, whereas the DiscreteScrollView
        // library lays items out vertically for DSVOrientation.VERTICAL.
        layoutManager.setOrientation(HORIZONTAL);
    }

    /** false: a fling moves one item; true: a fling may slide over several items. */
    public void setSlideOnFling(boolean slideOnFling) {
        if (snapHelper != null) snapHelper.attachToRecyclerView(null);
        snapHelper = slideOnFling ? new LinearSnapHelper() : new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<ViewHolder> listener) {
        scrollListeners.add(listener);
    }

    public void addOnItemChangedListener(OnItemChangedListener<ViewHolder> listener) {
        itemListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void scrollToPosition(int position) {
        currentItem = position;
        settlePending = true;
        super.scrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                return Math.max(1, (int) ((long) transitionTimeMillis * Math.abs(dx) / Math.max(1, getWidth())));
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
        if (settlePending && getChildCount() > 0) {
            settlePending = false;
            post(() -> {
                View view = layoutManager.findViewByPosition(currentItem);
                int[] distance = view == null ? null : snapHelper.calculateDistanceToFinalSnap(layoutManager, view);
                if (distance != null) scrollBy(distance[0], distance[1]);
                ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
                for (OnItemChangedListener<ViewHolder> l2 : new ArrayList<>(itemListeners)) l2.onCurrentItemChanged(holder, currentItem);
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            if (!scrolling) {
                scrolling = true;
                scrolledPx = 0;
                ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
                for (ScrollStateChangeListener<ViewHolder> l : new ArrayList<>(scrollListeners)) l.onScrollStart(holder, currentItem);
            }
            return;
        }
        if (!scrolling) return;
        View snap = snapHelper.findSnapView(layoutManager);
        if (snap != null) {
            int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, snap);
            // The snap helper scrolls on to the centre and a later idle state ends the scroll.
            if (distance != null && (distance[0] != 0 || distance[1] != 0) && scrolledPx != 0) return;
            int position = getChildAdapterPosition(snap);
            if (position != NO_POSITION) currentItem = position;
        }
        scrolling = false;
        ViewHolder holder = findViewHolderForAdapterPosition(currentItem);
        for (ScrollStateChangeListener<ViewHolder> l : new ArrayList<>(scrollListeners)) l.onScrollEnd(holder, currentItem);
        for (OnItemChangedListener<ViewHolder> l : new ArrayList<>(itemListeners)) l.onCurrentItemChanged(holder, currentItem);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
        if (!scrolling || dx == 0) return;
        scrolledPx += dx;
        View current = layoutManager.findViewByPosition(currentItem);
        int size = current != null ? current.getWidth() : getWidth();
        float fraction = size == 0 ? 0f : Math.max(-1f, Math.min(1f, scrolledPx / (float) size));
        int newPosition = currentItem + Integer.signum(scrolledPx);
        ViewHolder currentHolder = findViewHolderForAdapterPosition(currentItem);
        ViewHolder newHolder = findViewHolderForAdapterPosition(newPosition);
        for (ScrollStateChangeListener<ViewHolder> l : new ArrayList<>(scrollListeners))
            l.onScroll(fraction, currentItem, newPosition, currentHolder, newHolder);
    }

    private void applyTransformer() {
        if (transformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = child.getWidth();
            float offset = size == 0 ? 0f : ((child.getLeft() + child.getRight()) / 2f - centre) / size;
            transformer.transformItem(child, Math.max(-1f, Math.min(1f, offset)));
        }
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }
}
