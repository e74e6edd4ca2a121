/*
 * Catches touch input for a SingleScreenActivity and turns it into top-menu actions. When its
 * position is exactly zero, each touch closes the top menu. Otherwise touches go to a gesture
 * detector, which opens the menu on a downward fling when the activity reports the top as
 * scrollable. onTouchEvent consumes every event, so whole gestures reach this view.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;

public class TopMenuBlocker extends View
{
    private static final String TAG = TopMenuBlocker.class.getSimpleName();
    /**
     * Starts at 1.0 and is changed only through setPosition; only the exact value 0.0 makes
     * touches close the menu, so 0.5, for example, still goes to fling detection.
     */
    private float position = 1.0f;
    private GestureDetectorCompat mDetector;
    private SingleScreenActivity activity;


    public TopMenuBlocker(Context context)
    {
        super(context);
        init(context);
    }

    public TopMenuBlocker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public TopMenuBlocker(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopMenuBlocker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }



    private void init (Context context)
    {
        // The context must be a SingleScreenActivity; any other context fails this cast when the
        // view is built.
        activity = (SingleScreenActivity)context;
        mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener()
        {

            @Override
            public boolean onDown(MotionEvent event)
            {
                Log.d(TAG, "onDown");

                return true;
            }
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
            {
                Log.d(TAG, "onFling " + velocityY);
                // A positive velocityY is a downward fling in screen coordinates; it opens the
                // menu only when the activity reports the top as scrollable.
                if (velocityY > 0 && activity.isTopScrollable())
                {
                    activity.openTopMenu();
                    return true;
                }

                return false;
            }
        });
        setLongClickable(true);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While position is zero, each event of a gesture (down, move and up alike) calls
        // closeTopMenu.
        if (position == 0.0f)
        {
            Log.d(TAG,"closeTopMenu");
            activity.closeTopMenu();
            return true;
        }
        else
        {
            mDetector.onTouchEvent(event);
            return true;
        }
    }

    public void  setPosition(float position)
    {
        this.position = position;
    }
}
