// Stand-in for the SpinKit library (com.github.ybq.android.spinkit), which no registry serves:
// the loading view, with only the members the project calls.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.CubeGrid;

/**
 * An indeterminate progress bar that draws an animated Sprite; it starts with a CubeGrid.
 */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
        setIndeterminateDrawable(new CubeGrid());
    }

    @Override
    public Sprite getIndeterminateDrawable() {
        return (Sprite) super.getIndeterminateDrawable();
    }
}
