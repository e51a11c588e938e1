/*
 * A ViewPager with only the two constructors; the one taking an AttributeSet lets the layout
 * inflater create it from XML.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the cube pages (root of layout cube_pager).
 */
public class CubePager extends ViewPager {

    public CubePager(Context context) {
        super(context);
    }

    public CubePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
