/*
 * Adds the given spacing below every RecyclerView item, the last one included, leaving the other
 * sides untouched, so stacked items are one spacing apart.
 */
package com.solvino.hurry.ui.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpaceDecoration
        extends RecyclerView.ItemDecoration {
    private final int spacing;

    public VerticalSpaceDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        rect.bottom = spacing;
    }
}
