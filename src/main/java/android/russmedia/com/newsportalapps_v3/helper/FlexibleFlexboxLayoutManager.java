/*
 * Changes only how foreign layout params are converted into FlexboxLayoutManager's own
 * LayoutParams; measuring and placing are inherited unchanged.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

/**
 * Flexbox layout for the lists. Rows keep their margins when the RecyclerView hands over plain
 * RecyclerView or margin layout params (rows that hold their own RecyclerView, like the sliders).
 */
public class FlexibleFlexboxLayoutManager extends FlexboxLayoutManager {

    public FlexibleFlexboxLayoutManager(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Checked from the most specific type down, since RecyclerView.LayoutParams is itself a
        // MarginLayoutParams and would also match the second test; each branch uses the copy
        // constructor for its type so margins carry over, while the last keeps only width and
        // height.
        if (lp instanceof RecyclerView.LayoutParams) {
            return new LayoutParams((RecyclerView.LayoutParams) lp);
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new LayoutParams(lp);
    }
}
