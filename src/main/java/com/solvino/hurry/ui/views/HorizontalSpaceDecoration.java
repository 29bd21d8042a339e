/*
 * Gives every RecyclerView item the same spacing on its left and right and leaves top and bottom
 * untouched, so horizontal neighbours end up twice the spacing apart.
 */
package com.solvino.hurry.ui.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSpaceDecoration
        extends RecyclerView.ItemDecoration {
    private final int spacing;

    public HorizontalSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        rect.left = spacing;
        rect.right = spacing;
    }
}
