/*
 * A placeholder drawable that paints stacked bars of text-line height, each with a gradient band
 * sweeping across it in step with the percent passed to updatePercent. Line height and spacing
 * come from dimension resources, and the colors come from LoadDrawableManager at construction.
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

import com.fenvitor.player.library.R;

public class TextLoadDrawable extends Drawable implements LoadDrawableManager.LoadDrawable {

    private Paint paint = new Paint();
    private int lineHeight;
    private int lineSpace;
    /**
     * Bar widths as percentages of the canvas width, reused in this order for each successive bar.
     */
    private int[] lineWidths = {
            80,60,90
    };

    // percent of animation progress
    private int percent = 0;
    private int gradientColor;
    private int backgroundColor;

    public TextLoadDrawable(Context context) {
        paint.setStyle(Paint.Style.FILL);
        lineHeight = context.getResources().getDimensionPixelSize(R.dimen
                .an_text_load_line_height);
        lineSpace = context.getResources().getDimensionPixelSize(R.dimen.an_text_load_line_space);
        backgroundColor = LoadDrawableManager.getInstance().getBackgroundColor();
        gradientColor = LoadDrawableManager.getInstance().getGradientColor();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int top = 0;
        // Only whole line slots are drawn, and any leftover height stays empty. For example, a 100
        // px canvas with 12 px lines and 8 px gaps gets 5 bars at tops 0, 20, 40, 60 and 80, with
        // widths cycling through 80, 60, 90, 80 and 60 percent.
        int occurance = canvas.getHeight()/(lineHeight + lineSpace);
        for(int i=0; i<occurance; i++){
            drawLine(canvas, top, canvas.getWidth()*lineWidths[i%lineWidths.length]/100, canvas
                    .getWidth()/4);
            top += lineHeight + lineSpace;
        }
    }

    private void drawLine(Canvas canvas, int top, int width, int gradientWidth){
        Rect r = new Rect(0, top, width, top + lineHeight);
        // The band is gradientWidth wide and its start travels from -gradientWidth to width +
        // gradientWidth as percent goes from 0 to 100, so it begins and ends fully outside the
        // bar. For example, a 320 px bar with a 100 px band at 50 percent has the band at 160 to
        // 260.
        paint.setShader(new LinearGradient(
                -gradientWidth+percent* (width+gradientWidth*2)/100, 0,
                percent* (width+gradientWidth*2)/100, 0,
                new int[]{backgroundColor, gradientColor, backgroundColor},
                new float[]{0, 0.5f, 1f},
                Shader.TileMode.CLAMP));
        canvas.drawRect(r, paint);
    }

    @Override
    public void updatePercent(int percent) {
        this.percent = percent;
        invalidateSelf();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
