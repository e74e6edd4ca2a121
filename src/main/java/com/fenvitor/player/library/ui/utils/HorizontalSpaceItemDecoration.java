/*
 * Adds horizontal gaps between items of a RecyclerView row: an outer margin before the first item
 * and after the last, and a fixed spacing before every other item.
 */
package com.fenvitor.player.library.ui.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpaceWidth;
    private final int margin;

    public HorizontalSpaceItemDecoration(int horizontalSpaceWidth, int margin) {
        this.horizontalSpaceWidth = horizontalSpaceWidth;
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position gets -1 here and falls through to the plain spacing.
        // With a single item only the first branch runs, so no right margin is added.
        int index = parent.getChildAdapterPosition(view);
        if (index == 0) {
            outRect.left = margin;
        } else if(index == parent.getAdapter().getItemCount() - 1){
            outRect.right = margin;
            outRect.left = horizontalSpaceWidth;
        } else {
            outRect.left = horizontalSpaceWidth;
        }
    }
}
