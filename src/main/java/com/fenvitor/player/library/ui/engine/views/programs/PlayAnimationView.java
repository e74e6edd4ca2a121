package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" equalizer: three bars that rise and fall out of step while started, and rest at a
 * third of the height when stopped.
 */
public class PlayAnimationView extends View {

    private static final int BARS = 3;
    private static final long PERIOD = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startTime;

    public PlayAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        if (!running) {
            running = true;
            // Only a stopped view resets its clock, so repeated start calls don't make the bars
            // jump.
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Bars and gaps share one width: three bars and two gaps make five slots. A 100 px wide
        // view gives 20 px bars starting at 0, 40 and 80.
        float barWidth = width / (2 * BARS - 1);
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < BARS; i++) {
            float level = 1 / 3f;
            if (running) {
                // each bar runs the same wave with its own phase, between 20% and 100% of the height
                double phase = 2 * Math.PI * (elapsed + i * PERIOD / BARS * 1.7) / PERIOD;
                level = 0.6f + 0.4f * (float) Math.sin(phase);
            }
            float left = getPaddingLeft() + 2 * i * barWidth;
            float bottom = getPaddingTop() + height;
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, paint);
        }
        if (running) {
            // The next frame is asked for only while running; stop() clears the flag, so the frame
            // after it draws the resting bars and ends the loop.
            postInvalidateOnAnimation();
        }
    }
}
