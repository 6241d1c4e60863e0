package com.bradelin.hdwificambrazil.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a list: space (px) below every item when bottom is set, and edgeSpace (px) above the
 * first item and/or below the last one when first/last are set.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean bottom;
    private final int space;
    private final boolean first;
    private final boolean last;
    private final int edgeSpace;

    public SpaceItemDecoration(boolean bottom, int space, boolean first, boolean last, int edgeSpace) {
        this.bottom = bottom;
        this.space = space;
        this.first = first;
        this.last = last;
        this.edgeSpace = edgeSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This is -1 for an item being removed, which never matches position 0.
        int position = parent.getChildAdapterPosition(view);
        if (bottom) {
            outRect.bottom = space;
        }
        if (first && position == 0) {
            outRect.top = edgeSpace;
        }
        if (last && position == state.getItemCount() - 1) {
            // This is added to any bottom space. With space 8 and edgeSpace 16, the last item gets
            // 24 px below it.
            outRect.bottom += edgeSpace;
        }
    }
}
