/*
 * A TextView that, whenever its size changes, cuts its text to the lines the new height allows and
 * ends it with three dots.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Truncates text when it's larger then it's view size
 */

public class EllipsizedTextView extends AppCompatTextView {

    private static final String TAG = "EllipsizedTextView";

    public EllipsizedTextView(Context context) {
        super(context);
        init();
    }

    public EllipsizedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EllipsizedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged " + getText().subSequence(0,Math.min(10, getText().length())) +
                " " + w + " " + h + " " + getLineHeight());
        // Integer division gives the number of whole lines that fit; for example, a 100 px height
        // with a 30 px line height allows 3.
        int lines = h / getLineHeight();
        Log.d(TAG, "lines="+lines);
        // if we have more lines then available, truncate text
        if(lines>0 && getLineCount() > lines){
            // truncate text ending with ...
            Layout layout = getLayout();
            // This is the offset just after the last visible line, and three characters before it
            // are replaced by the dots. Text whose visible part ends at offset 3 or less is set
            // back unchanged. The cut replaces the stored text, so a later, larger size cannot
            // bring it back.
            int end = layout.getLineEnd(lines-1);
            String substr = getText().toString();
            if(end>3){
                substr = getText().subSequence(0, end-3)+"...";
            }
            setText(substr);
        }
    }
}
