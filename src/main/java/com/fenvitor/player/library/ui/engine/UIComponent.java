package com.fenvitor.player.library.ui.engine;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every component of the UI engine. A component is built from the params of a layout node
 * (or of a screen request) and its private params, and makes its view on the first getView().
 *
 * Attributes are looked up in the params first, then in the private params. The base reads
 * "width" and "height" (as {@link Size} specs), "background_color" and "hide_banner".
 */
public abstract class UIComponent {

    /** A size in px that is not known. */
    private static final int UNKNOWN = Integer.MIN_VALUE;

    /**
     * Uses the runtime subclass name, so log lines show the concrete component.
     */
    protected String TAG = getClass().getSimpleName();

    protected View view;

    private final AppCompatActivity context;
    private final UIComponent parent;
    private final FragmentManager fragmentManager;
    private final UIObject params;
    private final UIObject privateParams;

    private Size widthSize;
    private Size heightSize;
    /** Whether the size came from the layout (or from code); otherwise the view's own is kept. */
    private boolean widthGiven;
    private boolean heightGiven;
    /** Sizes in px set by code, which win over the specs. */
    private int width = UNKNOWN;
    private int height = UNKNOWN;
    private int parentHeight = UNKNOWN;

    private boolean hidden;

    public UIComponent(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        this.context = context;
        this.parent = parent;
        this.fragmentManager = fm;
        // Null params become empty objects, so attribute lookups never need a null check.
        this.params = params != null ? params : new UIObject();
        this.privateParams = privateParams != null ? privateParams : new UIObject();

        UIAttribute widthAttribute = getUIAttribute("width");
        UIAttribute heightAttribute = getUIAttribute("height");
        // An attribute that is present but null counts as not given.
        widthGiven = widthAttribute != null && widthAttribute.getValue() != null;
        heightGiven = heightAttribute != null && heightAttribute.getValue() != null;
        // A size that is not given parses as WRAP, but fixedSize() treats it as the parent's
        // extent.
        widthSize = new Size(widthGiven ? widthAttribute.getStringValue() : null);
        heightSize = new Size(heightGiven ? heightAttribute.getStringValue() : null);
    }

    public abstract String getTYPENAME();

    /**
     * Makes the component's view; may return null when the component shows nothing.
     */
    protected abstract View generateView();

    /**
     * Makes the view on the first call, sizes it, gives it its background and calls
     * onViewCreated(); later calls return the same view.
     */
    public View getView() {
        if (view == null) {
            // When generateView() returns null, view stays null and the next getView() calls
            // generateView() again.
            view = generateView();
            if (view != null) {
                applySize();
                int backgroundColor = getColorUIAttribute("background_color", getDefaultBackgroundColor());
                // Transparent means no background, so an explicit transparent colour leaves the
                // view's own background alone.
                if (backgroundColor != Color.TRANSPARENT) {
                    view.setBackgroundColor(backgroundColor);
                }
                // Runs after sizing and background, so subclasses see both already applied.
                onViewCreated();
            }
        }
        return view;
    }

    /**
     * Called once the view exists; subclasses call super first.
     */
    protected void onViewCreated() {
    }

    public AppCompatActivity getContext() {
        return context;
    }

    protected FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    protected LayoutInflater getLayoutInflater() {
        return context.getLayoutInflater();
    }

    protected UIObject getParams() {
        return params;
    }

    protected UIObject getPrivateParams() {
        return privateParams;
    }

    //--- attributes

    public UIAttribute getUIAttribute(String name) {
        // Params win over private params when both have the name.
        UIAttribute attribute = params.getAttribute(name);
        if (attribute == null) {
            attribute = privateParams.getAttribute(name);
        }
        return attribute;
    }

    private Object getUIAttributeValue(String name) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute != null ? attribute.getValue() : null;
    }

    public String getUIAttributeStringValue(String name, String def) {
        Object value = getUIAttributeValue(name);
        // A value that is not a String gives its toString(), so a Number becomes its text.
        return value != null ? value.toString() : def;
    }

    public int getUIAttributeIntValue(String name, int def) {
        UIAttribute attribute = getUIAttribute(name);
        return attribute != null ? attribute.getIntValue(def) : def;
    }

    /**
     * Accepts a Boolean, the text "true" or "false", or a number (non-zero is true).
     */
    public boolean getUIAttributeBooleanValue(String name, boolean def) {
        Object value = getUIAttributeValue(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Fractions are cut first, so 0.5 counts as false.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) {
                return true;
            }
            if ("false".equalsIgnoreCase((String) value)) {
                return false;
            }
        }
        // Other text, such as "yes", gives the default.
        return def;
    }

    /**
     * The attribute is in dp; the default is already in px.
     */
    public int getUIAttributePixelValue(String name, int defPx) {
        UIAttribute attribute = getUIAttribute(name);
        if (attribute == null) {
            return defPx;
        }
        // UNKNOWN is used as the default to detect text that is not a number. The px default is
        // returned unconverted.
        int dp = attribute.getIntValue(UNKNOWN);
        return dp == UNKNOWN ? defPx : Util.convertDpToPixel(dp);
    }

    /**
     * A colour given as text ("#RRGGBB", "#AARRGGBB" or a colour name) or as a number.
     */
    public int getColorUIAttribute(String name, int def) {
        Integer color = getUIAttributeColorValue(name);
        return color != null ? color : def;
    }

    /**
     * Null when the attribute is absent or is not a colour.
     */
    public Integer getUIAttributeColorValue(String name) {
        Object value = getUIAttributeValue(name);
        if (value instanceof Number) {
            // A Number is used as the colour int as it is.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Text Color.parseColor() cannot read gives null, and callers fall back to their
                // default.
                return Color.parseColor(((String) value).trim());
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    public int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public ArrayList<String> getUIAttributeStringListValue(String name, ArrayList<String> def) {
        Object value = getUIAttributeValue(name);
        if (!(value instanceof List)) {
            return def;
        }
        ArrayList<String> result = new ArrayList<>();
        for (Object item : (List<?>) value) {
            // Null items are dropped, so the result can be shorter than the source list.
            if (item != null) {
                result.add(item.toString());
            }
        }
        return result;
    }

    public ArrayList<ArrayList<String>> getUIAttributeStringMatrixValue(String name, ArrayList<ArrayList<String>> def) {
        Object value = getUIAttributeValue(name);
        if (!(value instanceof List)) {
            return def;
        }
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        for (Object row : (List<?>) value) {
            // Rows that are not lists are skipped. Null items inside a row are dropped.
            if (row instanceof List) {
                ArrayList<String> strings = new ArrayList<>();
                for (Object item : (List<?>) row) {
                    if (item != null) {
                        strings.add(item.toString());
                    }
                }
                result.add(strings);
            }
        }
        return result;
    }

    public List<UIObject> getUIAttributeUIObjectListValue(String name, List<UIObject> def) {
        Object value = getUIAttributeValue(name);
        if (!(value instanceof List)) {
            return def;
        }
        List<UIObject> result = new ArrayList<>();
        for (Object item : (List<?>) value) {
            if (item instanceof UIObject) {
                result.add((UIObject) item);
            }
        }
        return result;
    }

    public UIObject getUIAttributeUIObjectValue(String name, UIObject def) {
        Object value = getUIAttributeValue(name);
        return value instanceof UIObject ? (UIObject) value : def;
    }

    /**
     * The value may be the screen itself or its name.
     */
    public Event.ScreenEnum getScreen(String name, Event.ScreenEnum def) {
        Object value = getUIAttributeValue(name);
        if (value instanceof Event.ScreenEnum) {
            return (Event.ScreenEnum) value;
        }
        if (value instanceof String) {
            try {
                // Upper-casing makes the name case-insensitive. An unknown name gives the default.
                return Event.ScreenEnum.valueOf(((String) value).trim().toUpperCase());
            } catch (IllegalArgumentException e) {
                return def;
            }
        }
        return def;
    }

    //--- station

    /**
     * The "station_id" attribute, else the parent's station, else the station the host shows.
     */
    public String getStationId() {
        String stationId = getUIAttributeStringValue("station_id", null);
        if (stationId != null) {
            return stationId;
        }
        if (parent != null) {
            // The first station_id found up the parent chain wins over the host's station.
            return parent.getStationId();
        }
        if (context instanceof SingleScreenActivity) {
            return ((SingleScreenActivity) context).getStationId();
        }
        return null;
    }

    public Station getStation() {
        return StationManager.getInstance().getStation(getStationId());
    }

    //--- size

    public Size getWidthSize() {
        return widthSize;
    }

    public Size getHeightSize() {
        return heightSize;
    }

    public void setWidth(int px) {
        // A px value set by code overrides the width spec and marks the width as given.
        width = px;
        widthGiven = true;
        applySize();
    }

    public void setHeight(int px) {
        height = px;
        heightGiven = true;
        applySize();
    }

    /**
     * The extent "100%" and other percent heights refer to from now on.
     */
    public void setParentHeight(int px) {
        // Overrides the parent's content height for this component only.
        parentHeight = px;
        applySize();
    }

    public void setHeightSize(Size size) {
        heightSize = size;
        heightGiven = true;
        // The height set by code is cleared, so the new spec takes effect.
        height = UNKNOWN;
        applySize();
    }

    /**
     * The width children can use, in px; 0 or less when it is not known.
     */
    public int getContentWidth() {
        int w = resolveWidth();
        // UNKNOWN is mapped to -1, so children never receive the marker value.
        return w == UNKNOWN ? -1 : w;
    }

    /**
     * The height children can use, in px; 0 or less when it is not known.
     */
    public int getContentHeight() {
        int h = resolveHeight();
        return h == UNKNOWN ? -1 : h;
    }

    private int parentContentWidth() {
        if (parent != null) {
            return parent.getContentWidth();
        }
        // The root component measures against the display width.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private int parentContentHeight() {
        // An explicit parent height wins over the parent component and the display.
        if (parentHeight != UNKNOWN) {
            return parentHeight;
        }
        if (parent != null) {
            return parent.getContentHeight();
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private int resolveWidth() {
        if (width != UNKNOWN) {
            return width;
        }
        int w = fixedSize(widthSize, widthGiven, parentContentWidth());
        if (w == UNKNOWN && widthSize.getType() == Size.Type.RATIO) {
            // A RATIO width follows from the height. With "16:9" and a 540 px height the width is
            // 540 * 16 / 9 = 960. The other axis goes through fixedSize(), not resolveHeight(), so
            // two RATIO axes cannot call each other forever.
            int h = height != UNKNOWN ? height : fixedSize(heightSize, heightGiven, parentContentHeight());
            // When the other axis is unknown or 0, the width stays UNKNOWN.
            if (h > 0) {
                w = widthSize.calculateReportedToOpposite(h);
            }
        }
        return w;
    }

    private int resolveHeight() {
        if (height != UNKNOWN) {
            return height;
        }
        int h = fixedSize(heightSize, heightGiven, parentContentHeight());
        if (h == UNKNOWN && heightSize.getType() == Size.Type.RATIO) {
            // fixedSize() is used instead of resolveWidth() so that two RATIO axes cannot recurse.
            // With "9:16" and a 1080 px width the height is 607.
            int w = width != UNKNOWN ? width : fixedSize(widthSize, widthGiven, parentContentWidth());
            if (w > 0) {
                h = heightSize.calculateReportedToOpposite(w);
            }
        }
        return h;
    }

    /**
     * The px a size takes without looking at the other axis. A size the layout does not give
     * counts as the parent's extent; wrap, weight and ratio sizes are not known here.
     */
    private static int fixedSize(Size size, boolean given, int parentPx) {
        switch (size.getType()) {
            case VALUE:
            case VALUE_PIXEL:
                return size.calculateReportedToParent(parentPx);
            case PERCENT:
            case MATCH:
                // With an unknown parent extent these give UNKNOWN rather than 0, so no zero size
                // is applied.
                return parentPx > 0 ? size.calculateReportedToParent(parentPx) : UNKNOWN;
            case WRAP:
                // A WRAP that was not given fills the parent. An explicit "wrap" has no known px
                // size here.
                return !given && parentPx > 0 ? parentPx : UNKNOWN;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Precedence: the px size set by code, then nothing when the size was not given. MATCH and
     * WRAP map to the framework constants, WEIGHT is left to the parent layout, and any other type
     * gives the resolved px, which may be UNKNOWN.
     */
    private int layoutSize(Size size, boolean given, int px, int resolved) {
        if (px != UNKNOWN) {
            return px;
        }
        if (!given) {
            return UNKNOWN;
        }
        switch (size.getType()) {
            case MATCH:
                return ViewGroup.LayoutParams.MATCH_PARENT;
            case WRAP:
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            case WEIGHT:
                return UNKNOWN;
            default:
                return resolved;
        }
    }

    /**
     * Puts the known sizes into the view's layout params, leaving the others as they are.
     */
    private void applySize() {
        if (view == null) {
            return;
        }
        int w = layoutSize(widthSize, widthGiven, width, resolveWidth());
        int h = layoutSize(heightSize, heightGiven, height, resolveHeight());
        // When neither axis is known, the layout params are not touched at all.
        if (w == UNKNOWN && h == UNKNOWN) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            // A view without layout params starts as wrap content on both axes.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (w != UNKNOWN) {
            layoutParams.width = w;
        }
        if (h != UNKNOWN) {
            layoutParams.height = h;
        }
        view.setLayoutParams(layoutParams);
    }

    //--- tree

    public List<UIComponent> getChildren() {
        // Null, not an empty list, means the component has no children.
        return null;
    }

    public void onChildrenUpdated() {
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    //--- host hooks

    /**
     * True when the view is scrolled to its top, so a downward fling may open the top menu.
     */
    public boolean isTopScrollable() {
        // canScrollVertically(-1) is false when the view cannot scroll up. That holds at the top,
        // and also for views that do not scroll at all.
        return view != null && !view.canScrollVertically(-1);
    }

    public int getDefaultBackgroundColor() {
        return Color.TRANSPARENT;
    }

    public boolean getHideBanner() {
        return getUIAttributeBooleanValue("hide_banner", false);
    }

    //--- navigation

    /**
     * Opens the screen the object describes (its typename, params and private params), once the
     * navigation ad, if any, is done.
     */
    public void openView(UIObject uiObject) {
        UIAttribute typename = uiObject.getAttribute(UIObject.TYPENAME);
        // A missing or null typename is logged and the request is ignored.
        if (typename == null || typename.getValue() == null) {
            log("openView without typename", uiObject);
            return;
        }
        // This component is passed as the parent, so the new screen inherits its station id.
        UIComponent component = UIComponentFactory.getUIComponent(typename.getValue().toString(),
                uiObject.getParams(), uiObject.getPrivateParams(), context, this, fragmentManager);
        if (component == null) {
            log("openView: no component for", typename.getValue());
            return;
        }
        openView(component);
    }

    /**
     * Opens a screen already built, once the navigation ad, if any, is done. The host activity
     * shows it over the station screen.
     */
    public void openView(UIComponent component) {
        // The screen opens only from the ad callback. A host that is not a SingleScreenActivity
        // shows nothing.
        AdsManager.getInstance().playScreenNavigatorAd(() -> {
            if (context instanceof SingleScreenActivity) {
                ((SingleScreenActivity) context).showScreen(component);
            }
        });
    }

    /**
     * Called by AdsManager when the ad played before a screen opens has finished or was skipped.
     */
    public interface AdScreenNavigatorListener {
        void onAdDone();
    }

    //--- other

    /**
     * Releases what the component holds; may run more than once.
     */
    public void clean() {
    }

    protected void log(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // Parts are joined by single spaces. A null part prints as "null".
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        Log.d(TAG, sb.toString());
    }
}
