package com.fenvitor.player.library.ui.engine;

/**
 * One named value of a layout node or of a screen request. The value is whatever the JSON parser
 * or the creating code put in: a String, a Number, a Boolean, a UIObject, a List or any object.
 */
public class UIAttribute {

    private String name;
    private Object value;

    public UIAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Any Number is accepted, and so is a String holding a whole number; anything else gives the
     * default.
     */
    public int getIntValue(int def) {
        if (value instanceof Number) {
            // Fractions are cut toward zero, so 3.7 gives 3.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Surrounding spaces are allowed and decimals are cut toward zero, so " 12.9"
                // gives 12.
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public String getStringValue() {
        // A null value gives null, not the text "null".
        return value != null ? value.toString() : null;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
