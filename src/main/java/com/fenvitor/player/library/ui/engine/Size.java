package com.fenvitor.player.library.ui.engine;

/**
 * A width or height as a layout gives it. Spec forms:
 * <ul>
 *     <li>"120" or "120dp": VALUE, in dp;</li>
 *     <li>"120px": VALUE_PIXEL, in px;</li>
 *     <li>"50%": PERCENT of the parent's extent on the same axis;</li>
 *     <li>"16:9": RATIO, this axis to the opposite axis, so the size follows from the other one;</li>
 *     <li>"2w": WEIGHT, a share of the space the fixed siblings leave;</li>
 *     <li>"match": MATCH, the parent's extent;</li>
 *     <li>"wrap" (and anything not understood): WRAP, the content's extent.</li>
 * </ul>
 */
public class Size {

    public enum Type {
        VALUE, PERCENT, VALUE_PIXEL, RATIO, WEIGHT, MATCH, WRAP
    }

    /**
     * A null spec, and any spec that fails to parse, stays WRAP with value 0.
     */
    private Type type = Type.WRAP;
    private int value;
    private int ratioOpposite = 1;

    public Size(String spec) {
        if (spec == null) {
            return;
        }
        // Lower-casing makes suffixes such as "PX" and "Match" match. "%", "px" and "dp" are
        // checked before ":" and "w".
        String s = spec.trim().toLowerCase();
        try {
            if (s.endsWith("%")) {
                value = parse(s.substring(0, s.length() - 1));
                type = Type.PERCENT;
            } else if (s.endsWith("px")) {
                value = parse(s.substring(0, s.length() - 2));
                type = Type.VALUE_PIXEL;
            } else if (s.endsWith("dp")) {
                value = parse(s.substring(0, s.length() - 2));
                type = Type.VALUE;
            } else if (s.contains(":")) {
                String[] parts = s.split(":");
                // Only the first two parts are used, so "16:9:4" reads as 16:9.
                value = parse(parts[0]);
                ratioOpposite = parse(parts[1]);
                // The divisor must be positive. "16:0" becomes WRAP, which keeps
                // calculateReportedToOpposite from dividing by zero.
                type = ratioOpposite > 0 ? Type.RATIO : Type.WRAP;
            } else if (s.endsWith("w")) {
                value = parse(s.substring(0, s.length() - 1));
                type = Type.WEIGHT;
            } else if (s.startsWith("match") || s.startsWith("fill")) {
                type = Type.MATCH;
            } else if (s.length() > 0 && !s.startsWith("wrap")) {
                value = parse(s);
                type = Type.VALUE;
            }
        } catch (NumberFormatException e) {
            // The value is reset as well, so a spec like "abc%" leaves no partial value behind.
            type = Type.WRAP;
            value = 0;
        }
    }

    private static int parse(String number) {
        // Decimals are cut toward zero: "12.7" gives 12 and "-1.5" gives -1.
        return (int) Double.parseDouble(number.trim());
    }

    public Type getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    /**
     * The size in px this spec takes inside a parent whose extent on the same axis is parentPx:
     * 0 for the types that have no size of their own (ratio, weight, wrap).
     */
    public int calculateReportedToParent(int parentPx) {
        switch (type) {
            case VALUE:
                return Util.convertDpToPixel(value);
            case VALUE_PIXEL:
                return value;
            case PERCENT:
                // Integer math: 50% of 1080 gives 540 and 33% of 1000 gives 330. A parent extent
                // of 0 or less gives 0.
                return parentPx > 0 ? parentPx * value / 100 : 0;
            case MATCH:
                return Math.max(parentPx, 0);
            default:
                return 0;
        }
    }

    /**
     * The size in px a RATIO spec gives when the opposite axis measures oppositePx, e.g. "9:16"
     * with 1080 px on the other axis gives 607 px. Other types give 0.
     */
    public int calculateReportedToOpposite(int oppositePx) {
        if (type != Type.RATIO) {
            return 0;
        }
        return oppositePx * value / ratioOpposite;
    }

    @Override
    public String toString() {
        // For example "16:9" prints as "16:9" and "50%" as "PERCENT 50".
        return type == Type.RATIO ? value + ":" + ratioOpposite : type + " " + value;
    }
}
