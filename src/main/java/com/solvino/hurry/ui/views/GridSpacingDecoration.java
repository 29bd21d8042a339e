/*
 * Computes RecyclerView item offsets so that items get equal gaps between them and a full spacing
 * at the outer edges of a linear, grid or staggered grid list. On its first call, getItemOffsets
 * reads the orientation and span count from the layout manager and caches them. It then finds the
 * item's span size and span index and hands off to applyOffsets. applyOffsets asks the four
 * has*Spacing checks which sides lie on an outer edge, and those checks use isInFirstRow and
 * isInLastRow to find the first and last lines.
 */
package com.solvino.hurry.ui.views;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GridSpacingDecoration
        extends RecyclerView.ItemDecoration {
    /**
     * Matches the vertical orientation value reported by the layout managers, and is also the
     * fallback for an unrecognised layout manager.
     */
    private static final int VERTICAL_ORIENTATION = 1;
    public static final Companion Companion = new Companion(null);
    /**
     * Adapter positions that get zero offsets on every side.
     */
    private final int[] ignoredPositions;
    /**
     * -1 means not read yet. getItemOffsets fills it once and never refreshes it, so swapping the
     * layout manager later keeps the old value.
     */
    private int orientation;
    private int spacing;
    /**
     * Integer half of spacing, used on sides shared with a neighbour. Spacing 5 gives 2 per side,
     * so neighbours end up 4 apart while outer edges get 5.
     */
    private int halfSpacing;
    /**
     * -1 until the first getItemOffsets call. It stays below 1 for an unknown layout manager type,
     * and then no offsets are applied.
     */
    private int spanCount;

    public GridSpacingDecoration(int spacing, int... ignorePositions) {
        Intrinsics.checkParameterIsNotNull(ignorePositions, "ignorePositions");
        ignoredPositions = ignorePositions;
        orientation = -1;
        spanCount = -1;
        this.spacing = spacing;
        halfSpacing = (this.spacing / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(outRect, "outRect");
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        super.getItemOffsets(outRect, view, parent, state);
        // Both cached values must be set before getSpanIndex runs, because it reads the spanCount
        // field.
        if (orientation == -1) {
            orientation = getOrientation(parent);
        }
        if (spanCount == -1) {
            spanCount = getSpanCount(parent);
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        Intrinsics.checkExpressionValueIsNotNull(layoutManager, "parent.layoutManager");
        int i = layoutManager.getItemCount();
        int j = parent.getChildAdapterPosition(view);
        int orientation = getSpanSize(parent, j);
        int spanIndex = getSpanIndex(parent, j);
        // An unrecognised layout manager yields -1 here, so outRect is left as the base call set
        // it.
        if (spanCount < 1) {
            return;
        }
        applyOffsets(outRect, parent, i, j, orientation, spanIndex);
    }

    protected final void applyOffsets(Rect outRect, RecyclerView parent, int itemCount, int i, int orientation, int spanIndex) {
        Intrinsics.checkParameterIsNotNull(outRect, "outRect");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Ignored positions sit flush, with all four sides zero.
        if (kotlin.collections.ArraysKt.contains(ignoredPositions, i)) {
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = 0;
            outRect.right = 0;
            return;
        }
        // Two neighbours' halves add up to one full spacing, and edge sides are raised to the full
        // value below. Example: a vertical grid with 3 spans, spacing 10 and 6 single-span items
        // gives item 0 top 10, left 10, right 5 and bottom 5.
        outRect.top = halfSpacing;
        outRect.bottom = halfSpacing;
        outRect.left = halfSpacing;
        outRect.right = halfSpacing;
        if (hasTopSpacing(parent, itemCount, i, orientation, spanIndex)) {
            outRect.top = spacing;
        }
        if (hasLeftSpacing(parent, itemCount, i, orientation, spanIndex)) {
            outRect.left = spacing;
        }
        if (hasRightSpacing(parent, itemCount, i, orientation, spanIndex)) {
            outRect.right = spacing;
        }
        if (hasBottomSpacing(parent, itemCount, i, orientation, spanIndex)) {
            outRect.bottom = spacing;
        }
    }

    protected final int getSpanCount(RecyclerView parent) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof LinearLayoutManager) {
            return 1;
        }
        return -1;
    }

    protected final int getSpanSize(RecyclerView parent, int i) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanSize(i);
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return 1;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            return 1;
        }
        return -1;
    }

    /**
     * Returns the span the item starts in. For a staggered grid it is taken as position modulo
     * spanCount, so position 7 with 3 spans gives 1.
     */
    protected final int getSpanIndex(RecyclerView parent, int i) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanIndex(i, spanCount);
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return i % spanCount;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            return 0;
        }
        return -1;
    }

    protected final int getOrientation(RecyclerView parent) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getOrientation();
        }
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getOrientation();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        }
        return VERTICAL_ORIENTATION;
    }

    /**
     * In a vertical list, the left edge is the first span column. In a horizontal list it is the
     * first line along the scroll, checked only for positions below spanCount.
     */
    protected final boolean hasLeftSpacing(RecyclerView parent, int itemCount, int i, int spanSize, int spanIndex) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return orientation == VERTICAL_ORIENTATION ? spanIndex == 0 : (i == 0) || isInFirstRow(i < spanCount, parent, i);
    }

    /**
     * In a vertical list, the item touches the right edge when its spans reach the last one; with
     * 4 spans, index 2 plus size 2 ends at 4. In a horizontal list, this checks the last line
     * instead.
     */
    protected final boolean hasRightSpacing(RecyclerView parent, int itemCount, int i, int spanSize, int spanIndex) {
        boolean result = false;
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        if (orientation == VERTICAL_ORIENTATION) {
            if (spanIndex + spanSize == spanCount) {
                result = true;
            }
        } else {
            result = isInLastRow(i >= itemCount - spanCount, parent, itemCount, i, spanIndex);
        }
        return result;
    }

    /**
     * Mirrors hasLeftSpacing with the axes swapped.
     */
    protected final boolean hasTopSpacing(RecyclerView parent, int itemCount, int i, int spanSize, int spanIndex) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return orientation == VERTICAL_ORIENTATION ? (i == 0) || isInFirstRow(i < spanCount, parent, i) : spanIndex == 0;
    }

    /**
     * Mirrors hasRightSpacing with the axes swapped.
     */
    protected final boolean hasBottomSpacing(RecyclerView parent, int itemCount, int i, int spanSize, int spanIndex) {
        boolean result = false;
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        if (orientation == VERTICAL_ORIENTATION) {
            result = isInLastRow(i >= itemCount - spanCount, parent, itemCount, i, spanIndex);
        } else if (spanIndex + spanSize == spanCount) {
            result = true;
        }
        return result;
    }

    // Sums the span sizes from the position back to the start and checks they fit in one row
    protected final boolean isInFirstRow(boolean candidate, RecyclerView parent, int position) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        boolean result = false;
        int i = 0;
        // The loop runs only for candidates. With 3 spans and sizes 1, 2, 1, position 1 sums to 3
        // and is in the first line, while position 2 sums to 4 and is not.
        if (candidate) {
            int k = 0;
            for (int j = position; j >= 0; j--) {
                k += getSpanSize(parent, j);
            }
            i = k;
        }
        if (candidate && i <= spanCount) {
            result = true;
        }
        return result;
    }

    // Sums the span sizes from the position to the end and checks they fit in the remaining spans
    protected final boolean isInLastRow(boolean candidate, RecyclerView parent, int itemCount, int position, int spanIndex) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        boolean result = false;
        int i = 0;
        // Comparing against spanCount minus spanIndex checks that the remaining items fit from
        // this span onward. With 5 single-span items in 3 spans, position 3 at index 0 sums to 2,
        // which fits, so it is last. Position 2 at index 2 sums to 3, which is more than 1, so it
        // is not.
        if (candidate) {
            int k = 0;
            int j = position;
            while (j < itemCount) {
                k += getSpanSize(parent, j);
                j++;
            }
            i = k;
        }
        if (candidate && i <= spanCount - spanIndex) {
            result = true;
        }
        return result;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
