/* Stand-in for DiscreteScrollView (not served): the orientations the app uses. */
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    /**
     * Only HORIZONTAL exists here; the DiscreteScrollView library also has VERTICAL.
     */
    HORIZONTAL
}
