package com.fenvitor.player.library.ui.engine;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes one layout node or one screen request: a set of named attributes (the "typename"
 * attribute names the component), the params handed to the component and its private params.
 *
 * A node read from JSON keeps every key as an attribute. Its params are the "params" object when
 * the node has one, otherwise the node itself; its private params are the "private" object when
 * the node has one, otherwise a bag of its own that code may fill (for objects that are not part
 * of a layout, such as a track to show).
 */
public class UIObject {

    public static final String TYPENAME = "typename";
    public static final String PARAMS = "params";
    public static final String PRIVATE_PARAMS = "private";

    private final Map<String, UIAttribute> attributes = new LinkedHashMap<>();
    /**
     * Made on the first getPrivateParams call when the node has no "private" object. Every later
     * call returns the same bag.
     */
    private UIObject privateParams;

    public UIObject() {
    }

    /**
     * A request for a screen of the given type, which takes over the params of the component that
     * asks for it (the screens opened this way read their data, such as the station id or the news
     * sources, from there).
     */
    public UIObject(String typename, UIComponent parent) {
        // Added before the parent's params are copied. copyMissing skips "typename", so the
        // requested type is never overwritten.
        addAttribute(new UIAttribute(TYPENAME, typename));
        if (parent != null) {
            // There is no "params" attribute yet, so getParams() is this object itself. The
            // parent's params end up among its own attributes.
            applyParentParams(parent);
        }
    }

    /**
     * Adds the attribute, replacing one of the same name.
     */
    public void addAttribute(UIAttribute attribute) {
        // LinkedHashMap keeps first-insertion order, so a replaced attribute keeps its original
        // place.
        attributes.put(attribute.getName(), attribute);
    }

    public UIAttribute getAttribute(String name) {
        return attributes.get(name);
    }

    public Collection<UIAttribute> getAttributes() {
        return attributes.values();
    }

    public String getAttributeStringValue(String name, String def) {
        UIAttribute attribute = getAttribute(name);
        // An attribute whose value is null counts as missing, so def is returned.
        if (attribute == null || attribute.getValue() == null) {
            return def;
        }
        return attribute.getStringValue();
    }

    public UIAttribute getParamAttribute(String name) {
        return getParams().getAttribute(name);
    }

    public UIObject getParams() {
        UIAttribute params = getAttribute(PARAMS);
        // A "params" value that is not an object is ignored, and the node itself serves as its
        // params.
        if (params != null && params.getValue() instanceof UIObject) {
            return (UIObject) params.getValue();
        }
        return this;
    }

    public UIObject getPrivateParams() {
        UIAttribute params = getAttribute(PRIVATE_PARAMS);
        if (params != null && params.getValue() instanceof UIObject) {
            return (UIObject) params.getValue();
        }
        if (privateParams == null) {
            privateParams = new UIObject();
        }
        return privateParams;
    }

    /**
     * Copies the parent component's params and private params into this object's, filling only
     * the names not set here yet. The type and the params' own holders are never copied.
     */
    public void applyParentParams(UIComponent parent) {
        copyMissing(parent.getParams(), getParams());
        copyMissing(parent.getPrivateParams(), getPrivateParams());
    }

    private static void copyMissing(UIObject from, UIObject to) {
        // When both sides are the same object, every name is already present.
        if (from == null || from == to) {
            return;
        }
        for (UIAttribute attribute : from.getAttributes()) {
            String name = attribute.getName();
            if (TYPENAME.equals(name) || PARAMS.equals(name) || PRIVATE_PARAMS.equals(name)) {
                continue;
            }
            if (to.getAttribute(name) == null) {
                // The same UIAttribute object is now held by both maps.
                to.addAttribute(attribute);
            }
        }
    }

    @Override
    public String toString() {
        return "UIObject" + attributes.values();
    }
}
