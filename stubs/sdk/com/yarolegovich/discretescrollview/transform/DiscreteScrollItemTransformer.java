/* Stand-in for DiscreteScrollView (not served): shapes an item by its offset from the centre, -1..1. */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
