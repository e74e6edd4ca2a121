package com.fenvitor.player.library.utils;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isStringEmpty(String s) {
        // trim only strips characters up to U+0020, so a string of non-breaking spaces is not
        // empty.
        return s == null || s.trim().isEmpty();
    }
}
