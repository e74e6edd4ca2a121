package com.fenvitor.player.library.utils;

import android.graphics.Color;

/**
 * Colour helpers.
 */
public class ColorUtil {

    /**
     * True when the colour is dark enough that text on it should be white, judged by its perceived
     * brightness (ITU-R BT.601 weights).
     */
    public static boolean isColorDark(int color) {
        // Alpha is ignored. Pure blue gives 0.886 and counts as dark, while grey 128 gives 0.498
        // and does not.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }
}
