/*
 * A placeholder drawable that fills its whole canvas with the background color and sweeps a soft
 * band of the gradient color across it as updatePercent is called. Both colors are read from
 * LoadDrawableManager once, when the drawable is built. Each new percent triggers a redraw through
 * invalidateSelf.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ImageLoadDrawable extends Drawable implements LoadDrawableManager.LoadDrawable {

    private Paint paint = new Paint();

    // percent of animation progress
    private int percent = 0;
    private int gradientColor;
    private int backgroundColor;

    public ImageLoadDrawable(Context context) {
        paint.setStyle(Paint.Style.FILL);
        backgroundColor = LoadDrawableManager.getInstance().getBackgroundColor();
        gradientColor = LoadDrawableManager.getInstance().getGradientColor();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        Rect r = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
        // The band is one canvas width wide, and its start moves from -w to 2w as percent goes
        // from 0 to 100. For example, at 50 on a 200 px canvas it spans 100 to 300. CLAMP paints
        // everything outside the band in the background color, so the band enters from the left
        // and leaves past the right edge.
        paint.setShader(new LinearGradient(
                -canvas.getWidth()+percent* (canvas.getWidth()+canvas.getWidth()*2)/100, 0,
                percent* (canvas.getWidth()+canvas.getWidth()*2)/100, 0,
                new int[]{backgroundColor, gradientColor, backgroundColor},
                new float[]{0, 0.5f, 1f},
                Shader.TileMode.CLAMP));
        canvas.drawRect(r, paint);
    }

    @Override
    public void updatePercent(int percentProgress) {
        percent = percentProgress;
        // invalidateSelf asks the host view to call draw again, which rebuilds the shader from the
        // new percent.
        invalidateSelf();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
