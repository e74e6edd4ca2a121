/*
 * Content container of the player screen that lets a downward fling open the top menu and a touch
 * close it, driven by a position value set from outside. With a negative position it leaves
 * touches to its children. At exactly zero it closes the top menu on any touch and consumes that
 * touch. Above zero it passes events to a gesture detector while still letting children receive
 * them. The hosting context must implement TopMenuHolder, which decides whether the menu can open
 * and performs the opening and closing.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import com.fenvitor.player.library.R;

/**
 * Content View used by the single screen player screen
 */

public class SingleScreenContentView extends FrameLayout {

    private static final String TAG = "SingleScreenContentView";

    private GestureDetectorCompat mDetector; // gesture for handle top menu slide down

    /**
     * Starts at 1, the state where flings are watched; only the sign and exact zero are tested.
     */
    private float position = 1;
    private TopMenuHolder activity;
    private float maxFlingVelocity;
    /**
     * Minimum vertical travel of a fling, and also the maximum sideways drift, in pixels.
     */
    private int minFlingLength;

    public SingleScreenContentView(Context context) {
        super(context);
        init(context);
    }

    public SingleScreenContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleScreenContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SingleScreenContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        minFlingLength = context.getResources().getDimensionPixelSize(R.dimen.an_fling_min_size);

        final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();

        // Throws ClassCastException if the view is created with a context that is not a
        // TopMenuHolder.
        activity = (TopMenuHolder)context;

        mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent event) {
                Log.d(TAG, "onDown");
                return true;
            }


            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // The normalised velocity is only logged.
                float velocity = velocityY/maxFlingVelocity;
                Log.d(TAG, "onFling " + velocityY + " " + event1.getY() + " " + event2.getY() + " " + velocity);
                // All four must hold: downward movement, more than minFlingLength of vertical
                // travel, less than minFlingLength of horizontal drift, and the holder allowing
                // it. With a minimum of 100px, a fling from y=40 to y=260 with 30px drift opens
                // the menu; one with 150px drift does not.
                if(velocityY>0 &&
                        event2.getY() - event1.getY() > minFlingLength &&
                        Math.abs(event1.getX()-event2.getX()) < minFlingLength &&
                        activity.isTopScrollable()) {
                    activity.openTopMenu();
                    return true;
                } else {
                    return false;
                }
            }

        });
        // Without this a plain FrameLayout returns false for the down event and receives no
        // further events of that gesture, so the detector in onTouchEvent would never see a fling.
        setLongClickable(true);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(position<0) {
            return false;
        } else if(position==0) {
            Log.d(TAG, "closeTopMenu");
            activity.closeTopMenu();
            return true;
        } else {
            // Events are fed to the detector here yet not intercepted, so views below keep working
            // while a fling over them can still open the menu.
            if(!super.onInterceptTouchEvent(ev)) {
                mDetector.onTouchEvent(ev);
            }
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The parent runs first; the detector sees the event too, as the long-clickable parent
        // handles every event that reaches it.
        boolean res = super.onTouchEvent(ev);

        if(position==0) {
            Log.d(TAG, "closeTopMenu");
            activity.closeTopMenu();
            return true;
        } else {
            mDetector.onTouchEvent(ev);
        }
        return res;
    }

    /**
     * Takes effect on the next touch event; nothing is redrawn.
     */
    public void setPosition(float position) {
        this.position = position;
    }

}
