/* Stand-in for DiscreteScrollView (not served): the point an item is scaled around. */
package com.yarolegovich.discretescrollview.transform;

public class Pivot {
    public enum X {
        CENTER;

        float at(int width) {
            return width / 2f;
        }
    }

    public enum Y {
        CENTER, BOTTOM;

        float at(int height) {
            return this == BOTTOM ? height : height / 2f;
        }
    }
}
