// Stand-in for the seek_bar_compat library (app.minimize.com.seek_bar_compat), which no registry
// serves: a SeekBar usable from layouts, with only the members the project calls.
package app.minimize.com.seek_bar_compat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class SeekBarCompat extends AppCompatSeekBar {

    public SeekBarCompat(Context context) {
        super(context);
    }

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
