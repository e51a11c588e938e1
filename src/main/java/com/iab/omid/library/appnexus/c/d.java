/*
 * Walks the direct children of a view and builds a JSON description of a view's on-screen position
 * and size. The traversal method does nothing unless the view is a ViewGroup. Otherwise it hands
 * each child, this object and the parent's JSON to the visitor, either in child-index order or
 * grouped by ascending Z. The geometry method reuses one location buffer across calls.
 */
package com.iab.omid.library.appnexus.c;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class d implements a {

    /**
     * Reused by a(View) on every call instead of allocating a new array.
     */
    private final int[] location = new int[2];

    @Override
    public void a(View wrappingView, JSONObject wrappingViewInfo, a.a visitor, boolean sortByZ) {
        if (!(wrappingView instanceof ViewGroup))
            return;
        ViewGroup parentView = (ViewGroup)wrappingView;
        if (sortByZ)
            visitChildrenByZ(parentView, wrappingViewInfo, visitor);
        else
            visitChildren(parentView, wrappingViewInfo, visitor);

    }

    @Override
    public JSONObject a(View view) {
        int width = view.getWidth(), height = view.getHeight();
        // Fills location with the view's x and y on the screen.
        view.getLocationOnScreen(location);
        return com.iab.omid.library.appnexus.d.b.a(location[0], location[1], width, height);
    }


    private void visitChildren(ViewGroup parent, JSONObject wrappingViewInfo, a.a visitor) {
        for (int i = 0; i < parent.getChildCount(); i++)
            visitor.a(parent.getChildAt(i), this, wrappingViewInfo);
    }

    /**
     * Children that share a Z value keep their child-index order within their group, and the
     * groups are visited from the lowest Z up. For example, children with Z 2, 0, 2 are visited as
     * index 1, then 0, then 2.
     */
    private void visitChildrenByZ(ViewGroup parent, JSONObject wrappingViewInfo, a.a visitor) {
        HashMap<Float, List<View>> views = new HashMap<>();
        List<Float> zIndexes = new ArrayList<>();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            List<View> temp = views.get(child.getZ());

            if (temp == null) {
                temp = new ArrayList<>();
                views.put(child.getZ(), temp);
            }

            temp.add(child);
        }

        zIndexes.addAll(views.keySet());
        Collections.sort(zIndexes);

        for (float z : zIndexes) {
            for (View zChild : views.get(z))
                visitor.a(zChild, this, wrappingViewInfo);
        }
    }
}
