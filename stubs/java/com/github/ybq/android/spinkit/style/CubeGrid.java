// Stand-in for the SpinKit library (com.github.ybq.android.spinkit), which no registry serves:
// the "cube grid" loading animation.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * A 3x3 grid of squares that shrink and grow in a wave running from the bottom-left corner to the
 * top-right one; one cycle lasts 1.3 s.
 */
public class CubeGrid extends Sprite {

    private static final long DURATION = 1300;
    // delay of each cell, in tenths of the cycle, row by row from the top
    private static final int[] DELAYS = {2, 3, 4, 1, 2, 3, 0, 1, 2};

    @Override
    protected void drawFrame(Canvas canvas, long elapsed) {
        Rect bounds = getBounds();
        int size = Math.min(bounds.width(), bounds.height());
        float cell = size / 3f;
        float left = bounds.centerX() - size / 2f;
        float top = bounds.centerY() - size / 2f;
        for (int i = 0; i < 9; i++) {
            float t = ((elapsed + DURATION - DELAYS[i] * DURATION / 10) % DURATION) / (float) DURATION;
            // full size outside the middle of the cycle, shrunk to nothing at 35%
            float scale = t < 0.35f ? 1 - t / 0.35f : t < 0.7f ? (t - 0.35f) / 0.35f : 1;
            float half = cell * scale / 2;
            float cx = left + cell * (i % 3) + cell / 2;
            float cy = top + cell * (i / 3) + cell / 2;
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
        }
    }
}
