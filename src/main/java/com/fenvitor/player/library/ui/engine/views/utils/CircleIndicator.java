/*
 * Draws one dot per page of a ViewPager's adapter, filling the current page's dot and drawing the
 * others at a third of the colour's opacity. setViewPager stores the pager, asks for a new layout
 * and redraws whenever the selected page changes. onMeasure sizes the width from the page count,
 * and onDraw lays the dots out left to right in equal slots. Without a pager or adapter the count
 * is 0, so the view is only as wide as its padding and draws nothing.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.ui.engine.Util;

/**
 * Page dots for a ViewPager: one dot per page of its adapter, the current page filled and the
 * others drawn at a third of the opacity.
 */
public class CircleIndicator extends View {

    private static final int RADIUS_DP = 3;
    private static final int SPACING_DP = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int color = Color.WHITE;

    public CircleIndicator(Context context) {
        super(context);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Each call adds another listener; only page selection triggers a redraw.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // The measured width depends on the page count, so the view is measured again.
        requestLayout();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes one slot of spacing plus its diameter: 8 + 2 * 3 = 14 dp, so 5 pages give
        // 70 dp, converted to pixels by Util.convertDpToPixel, plus the horizontal padding.
        int width = getPaddingLeft() + getPaddingRight() + getCount() * Util.convertDpToPixel(SPACING_DP + 2 * RADIUS_DP);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int radius = Util.convertDpToPixel(RADIUS_DP);
        int step = Util.convertDpToPixel(SPACING_DP) + 2 * radius;
        // Starts at the centre of the first slot, half a step in from the left padding.
        float x = getPaddingLeft() + step / 2f;
        float y = getHeight() / 2f;
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < getCount(); i++) {
            // The alpha is scaled by 0x55/255: opaque white (alpha 255) becomes 0x55, and a colour
            // with alpha 0x80 gets round(85 * 128 / 255) = 43.
            paint.setColor(i == current ? color : (color & 0x00FFFFFF) | (Math.round(0x55 * (color >>> 24) / 255f) << 24));
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
