/*
 * Draws a divider after each item of a RecyclerView list, either a line under each row or a bar to
 * the right of each column, and reserves matching space in the layout. The thickness in
 * mDelimiterSize is used both by getItemOffsets to push neighbours apart and by the draw methods
 * to size the divider, so the two agree. onDrawOver picks the draw method from the orientation
 * fixed at construction or set later through setOrientation.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mOrientation;
    private static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    private static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;
    private int mDelimiterSize;
    private static final int[] ATTRS = { android.R.attr.listDivider };


    /**
     * Uses the given drawable as-is, takes its intrinsic height as the thickness, and always works
     * in vertical mode.
     */
    public DividerItemDecoration(Context context, int idDrawable) {
        mDivider = ContextCompat.getDrawable(context, idDrawable);
        mDelimiterSize = mDivider.getIntrinsicHeight();
        mOrientation = VERTICAL_LIST;
    }

    /**
     * Uses the theme's listDivider drawable, tinted by multiplying with delimiterColor, with an
     * explicit thickness. The drawable is read before recycle(), since a TypedArray must not be
     * used after it. The orientation passes through setOrientation, so any value other than
     * LinearLayoutManager's two constants throws.
     */
    public DividerItemDecoration(Context context, int orientation, int delimiterSize, int delimiterColor) {
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        mDivider.setColorFilter(delimiterColor, PorterDuff.Mode.MULTIPLY);
        styledAttributes.recycle();
        mDelimiterSize = delimiterSize;
        setOrientation(orientation);
    }

    /**
     * Runs after the children are drawn, so dividers paint over any child content they overlap.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /**
     * Each item, the last one included, gets the gap on its bottom edge in vertical mode or its
     * right edge in horizontal mode.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDelimiterSize);
        } else {
            outRect.set(0, 0, mDelimiterSize, 0);
        }
    }

    /**
     * Draw a line below every view into the specified canvas.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Lines span the parent's width minus its left and right padding, the same for every
        // child.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just past the child's bottom margin. For example, a child ending
            // at 200 px with an 8 px margin and a 2 px divider fills 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDelimiterSize;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Draw a line to the right of every view into the specified canvas.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawVertical along the x axis: each bar starts past the child's right margin
            // and spans the parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDelimiterSize;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }


}
