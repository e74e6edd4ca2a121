/*
 * Lays out child components in a row or column; the children are built from the "content" list by
 * the component factory when this object is constructed. generateView() sizes the children first:
 * it sums the fixed main-axis sizes and the weights, then gives each weighted child its share of
 * the space left over. Only after that does it fetch each child's view and add it to the
 * LinearLayout, dropping from the list any child that has no view. The delimiter is an empty
 * divider drawable placed between children, and getContentWidth()/getContentHeight() subtract
 * those gaps, so the sizing sees only the space the children actually get.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows all child components next to each other in a LinearLayout.
 */
public class LinearView extends UIComponent {

    public static final String TYPENAME = "linear";
    private static final int DELIMITER_SIZE_DEFAULT_VALUE = 0;

    private List<UIComponent> components;

    private LinearLayout linearLayout;


    /**
     * Set to LinearLayout.VERTICAL only when the "orientation" attribute is exactly "vertical";
     * any other value, or a missing one, keeps the layout horizontal.
     */
    private int orientation = LinearLayout.HORIZONTAL;

    /**
     * Gap in pixels between neighbouring children; the default of 0 dp leaves no gap.
     */
    private int delimiterSize;

    public LinearView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

        //--- read attributes -> orientation
        if (getUIAttributeStringValue("orientation", "horizontal").equals("vertical")) {
            orientation = LinearLayout.VERTICAL;
        }

        //--- read attributes -> delimiterSize
        delimiterSize = getUIAttributePixelValue("delimiter_size", Util.convertDpToPixel(DELIMITER_SIZE_DEFAULT_VALUE));

        // The "content" attribute must hold a list of UIObjects; entries without a typename are
        // ignored.
        List<UIObject> items = (List<UIObject>) getUIAttribute("content").getValue();

        components = new ArrayList<>();
        for (UIObject object : items) {
            if (object.getAttribute(UIObject.TYPENAME) != null) {

                // Children are built here in the constructor, so getChildren() is filled before
                // generateView() runs; a null factory result (an unknown typename) is skipped.
                UIComponent uiComponent = UIComponentFactory.getUIComponent(
                        object.getAttribute(UIObject.TYPENAME).getValue().toString(), object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
                if (uiComponent != null) {
                    components.add(uiComponent);
                }

            }
        }
    }

    @Override
    protected View generateView() {
        linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.an_linear_view, null);
        linearLayout.setOrientation(orientation);

        linearLayout.setDividerDrawable(createDividerView());
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        Size widthSize;
        Size heightSize;

        int widthReported = 0;
        int heightReported = 0;

        //calculate total weight
        int weightSum = 0;
        int weighSize = 0;
        int totalSize = 0;

        // Main-axis space that weighted children share; the override of
        // getContentWidth()/getContentHeight() has already removed the delimiter gaps from it.
        int totalWeightItemSize = orientation == LinearLayout.HORIZONTAL ? getContentWidth() : getContentHeight();

        for (UIComponent component : components) {
            int viewWidth;
            int viewHeight;

            // In vertical mode the axes are swapped, so below widthSize, viewWidth and
            // widthReported always mean the main axis, and heightSize means the cross axis.
            if (orientation == LinearLayout.HORIZONTAL) {
                widthSize = component.getWidthSize();
                heightSize = component.getHeightSize();
                viewWidth = getContentWidth();
                viewHeight = getContentHeight();
            } else {
                widthSize = component.getHeightSize();
                heightSize = component.getWidthSize();
                viewWidth = getContentHeight();
                viewHeight = getContentWidth();
            }

            //calculate parent content size
            widthReported = (widthSize.getType() == Size.Type.VALUE || widthSize.getType() == Size.Type.PERCENT || widthSize.getType() == Size.Type.VALUE_PIXEL) ?
                widthSize.calculateReportedToParent(viewWidth) : 0;
            // As with widthReported just above, only fixed, percent and pixel sizes report a size
            // from the parent's content; weight, ratio and other types give 0 here.
            heightReported = (heightSize.getType() == Size.Type.VALUE || heightSize.getType() == Size.Type.PERCENT || heightSize.getType() == Size.Type.VALUE_PIXEL) ?
                heightSize.calculateReportedToParent(viewHeight) : 0;

            //calculate the size inside the parent
            if (widthSize.getType() == Size.Type.RATIO) {
                // A ratio size is derived from the same child's cross-axis size, so it counts only
                // when that size was reported; otherwise it adds 0.
                widthReported = heightReported > 0 ? widthSize.calculateReportedToOpposite(heightReported) : 0;
            }

            // Weights are collected separately; every other child adds its main-axis size to
            // totalSize, and weighted children cannot use that space.
            if (widthSize.getType() == Size.Type.WEIGHT) {
                weightSum += widthSize.getValue();
            } else {
                totalSize += widthReported;
            }
        }

        // Weighted children split what the others left in proportion to their weights, using
        // integer division. Example: 300 px of content, one 100 px child and weights 1 and 3 give
        // weighSize 200, so the weighted children get 50 and 150 px. Three weights of 1 over 200
        // px give 66 each, leaving 2 px unused.
        if (weightSum > 0) {
            weighSize = totalWeightItemSize - totalSize;
            log("weighSize=", weighSize, "weightSum=", weightSum);

            for (UIComponent component : components) {
                if (orientation == LinearLayout.HORIZONTAL) {
                    widthSize = component.getWidthSize();
                } else {
                    widthSize = component.getHeightSize();
                }
                if (widthSize.getType() == Size.Type.WEIGHT) {
                    int size = widthSize.getValue() * weighSize / weightSum;
                    log("set size=", size, "for", component.getTYPENAME());
                    // The size is set on the child before its view is fetched in the loop below.
                    if (orientation == LinearLayout.HORIZONTAL) {
                        component.setWidth(size);
                    } else {
                        component.setHeight(size);
                    }
                }
            }
        }

        // An iterator lets children whose getView() returns null be removed during the walk; after
        // this loop, getChildren() lists only the children that are in the layout.
        Iterator<UIComponent> iterator = components.iterator();
        while (iterator.hasNext()) {
            UIComponent component = iterator.next();
            final View view = component.getView();
            if (view != null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // A child view without layout params wraps its content; params it already has are
                // kept.
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                view.setLayoutParams(layoutParams);
                linearLayout.addView(view);
            }
            else {
                log("remove component", component.getTYPENAME());
                iterator.remove();
            }
        }

        return linearLayout;
    }

    @Override
    public List<UIComponent> getChildren() {
        return components;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * The divider has no colour, only a size along the main axis, so it acts as a gap of
     * delimiterSize. SHOW_DIVIDER_MIDDLE puts one gap between each pair of children, which matches
     * the (n - 1) gaps subtracted from the content size.
     */
    private Drawable createDividerView() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        if (orientation == LinearLayout.HORIZONTAL) {
            gradientDrawable.setSize(delimiterSize, 0);
        } else {
            gradientDrawable.setSize(0, delimiterSize);
        }

        return gradientDrawable;
    }

    @Override
    public int getContentHeight() {
        int contentHeight = super.getContentHeight();
        // Removes one delimiter per gap, e.g. 3 children and 10 px delimiters on 300 px leave 280
        // px; only in vertical mode, when the size is known and there are children.
        return contentHeight > 0 && orientation == LinearLayout.VERTICAL && components != null && components.size() > 0 ?
                contentHeight - (components.size() - 1) * delimiterSize
                : contentHeight;
    }

    /**
     * Works like getContentHeight(), but on the horizontal axis: the gaps between children are
     * subtracted only in horizontal mode.
     */
    @Override
    public int getContentWidth() {
        int contentWidth = super.getContentWidth();
        return contentWidth > 0 && orientation == LinearLayout.HORIZONTAL && components != null && components.size() > 0 ?
                contentWidth - (components.size() - 1) * delimiterSize
                : contentWidth;
    }
}
