/*
 * Shows child components as pages of a ViewPager that moves to the next page on a timer and can
 * show a circle indicator. generateView() builds the children and keeps only those that produce a
 * view, hands them to a PagerViewAdapter, and sizes the pager from the "height" attribute or from
 * the screen width. It then starts the timer and adds the indicator. The timer is a Handler
 * message with what 0 that advances the page and posts itself again; any page scroll restarts the
 * countdown. clean() stops the timer before it drops the pager, the adapter and the children.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the child components as pages of a ViewPager that advances automatically.
 */
public class PagerView extends UIComponent {

    public static final String TYPENAME = "pager";

    public static final String SIZE_SMALL = "small";
    public static final String SIZE_MEDIUM = "medium";
    public static final String SIZE_BIG = "big";

    //--- ALIGN
    private static final String INDICATOR_BOTTOM_RIGHT = "bottom_right";
    private static final String INDICATOR_BOTTOM_LEFT = "bottom_left";
    private static final String INDICATOR_TOP_RIGHT = "top_right";
    private static final String INDICATOR_TOP_LEFT = "top_left";
    private static final String INDICATOR_NONE = "none";

    private ViewPager viewPager;
    private PagerViewAdapter adapter;
    private int interval;

    private int buttonHeight;

    List<UIComponent> components;

    /**
     * Each message moves one page forward, wrapping from the last page to the first, and schedules
     * the next message interval seconds later. It reads viewPager, so no message may stay queued
     * after clean() sets viewPager to null.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int current = viewPager.getCurrentItem() + 1;
            if (current == viewPager.getAdapter().getCount()) {
                current = 0;
            }
            viewPager.setCurrentItem(current, true);

            sendEmptyMessageDelayed(0, interval * 1000);

        }
    };

    private CircleIndicator circleIndicator;

    public PagerView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);

    }

    @Override
    protected View generateView() {
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.an_pager_view, null);
        viewPager = view.findViewById(R.id.pager);

        List<UIObject> items = (List<UIObject>) getUIAttribute("content").getValue();


        components = new ArrayList<>();
        for (UIObject object : items) {
            if (object.getAttribute(UIObject.TYPENAME) != null) {
                UIComponent uiComponent = UIComponentFactory.getUIComponent(
                        object.getAttribute(UIObject.TYPENAME).getValue().toString(),
                        object.getParams(),
                        object.getPrivateParams(),
                        getContext(),
                        this,
                        getFragmentManager());
                // Calling getView() here builds each child's view now; children without a view are
                // not added, so every page has a view.
                if (uiComponent != null && uiComponent.getView() != null) {
                    components.add(uiComponent);
                }
            }
        }

        // With false, pages the ViewPager removes are not cleaned, so their components can be
        // shown again when the user returns to them.
        adapter = new PagerViewAdapter(components, false);
        viewPager.setAdapter(adapter);

        int sizepx;
        boolean needExtraBottom = false;
        // An explicit "height" is read as a dp value and applied to both the root and the pager.
        if (getUIAttribute("height") != null) {
            sizepx = getUIAttribute("height").getIntValue(0);
            Util.setLayoutParamsHeightDp(view, sizepx);
            Util.setLayoutParamsHeightDp(viewPager, sizepx);


        } else {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // Among children that implement ExtraBottomView and report that they need extra space,
            // buttonHeight keeps the largest "button_height" (or the default poster button
            // height).
            for (UIComponent component : components) {
                if (component instanceof ExtraBottomView && ((ExtraBottomView) component).needExtraBottom()) {
                    needExtraBottom = true;
                    int componentButtonHeight = component.getUIAttributePixelValue("button_height", getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height));
                    if (componentButtonHeight > buttonHeight) {
                        buttonHeight = componentButtonHeight;
                    }
                }
            }
            Log.d(TAG, "needExtraBottom=" + needExtraBottom);
            // Without an explicit height, the pager height is a share of the screen width:
            // "medium" gives 6/16 and any other value 9/16. Example: a 1080 px wide screen gives
            // 607 px for big and 405 px for medium.
            int heightDivide = getUIAttributeStringValue("size", SIZE_BIG).equals(SIZE_MEDIUM) ? 6 : 9;
            sizepx = heightDivide * metrics.widthPixels / 16;

            // Adds room for half the tallest button plus 1 px; for example, a 96 px button adds 49
            // px.
            if (needExtraBottom) {
                sizepx += (buttonHeight / 2) + 1;
            }
            Util.setLayoutParamsHeightPixel(view, sizepx);
            Util.setLayoutParamsHeightPixel(viewPager, sizepx);
        }


        // Seconds between automatic page changes, 8 by default; a value of 0 or less, or having no
        // pages, turns the timer off.
        interval = getUIAttributeIntValue("interval", 8);
        if (interval > 0 && components.size() > 0) {
            handler.sendEmptyMessageDelayed(0, interval * 1000);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Any scroll, including the automatic one, drops the pending message and starts a
                // full interval again, so a page the user swipes to stays shown for the whole
                // interval.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, interval * 1000);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        String indicatorType = getUIAttributeStringValue("indicator_type", INDICATOR_BOTTOM_RIGHT);
        setupIndicator(view, indicatorType, needExtraBottom);
        return view;
    }

    private void setupIndicator(ViewGroup viewGroup, String indicatorType, boolean needExtraBottom) {
        // The indicator appears only when there are two or more pages and the type is not "none"
        // in any letter case.
        if (indicatorType != null && !indicatorType.equalsIgnoreCase(INDICATOR_NONE) && components != null && components.size() >= 2) {
            circleIndicator = new CircleIndicator(getContext());
            circleIndicator.setViewPager(viewPager);
            int indicatorHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_indicator_height);
            viewGroup.addView(circleIndicator, RelativeLayout.LayoutParams.WRAP_CONTENT, indicatorHeight);

            // The cast relies on the inflated root being a RelativeLayout, which created
            // RelativeLayout params for the indicator in addView().
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleIndicator.getLayoutParams();

            // unknown indicator types get no alignment rules
            switch (indicatorType.toLowerCase()) {
                case INDICATOR_BOTTOM_LEFT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case INDICATOR_BOTTOM_RIGHT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case INDICATOR_TOP_LEFT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case INDICATOR_TOP_RIGHT:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                default:
                    break;
            }

            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard);
            int margin2 = margin / 2;
            // Standard margin on the left and right, and half of it above and below.
            layoutParams.setMargins(margin, margin2, margin, margin2);

            circleIndicator.setColor(getColorUIAttribute("indicator_color", getColor(R.color.an_poster_text_color)));
        }
    }


    @Override
    public void clean() {
        super.clean();

        // The timer is stopped first because its handler dereferences viewPager, which is set to
        // null below.
        if (handler != null) {
            handler.removeMessages(0);
        }

        if (view != null) {
            view = null;
        }


        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }

        // adapter.clean() cleans each child and clears the list it shares with components, so the
        // clear() below finds that list already empty.
        if (adapter != null) {
            adapter.clean();
            adapter = null;
        }

        if (circleIndicator != null) {
            circleIndicator = null;
        }

        if (components != null) {
            components.clear();
            components = null;
        }
    }

    @Override
    public List<UIComponent> getChildren() {
        return components;
    }

    @Override
    public void onChildrenUpdated() {
        // children hidden or shown again change the pages
        if (adapter != null) {
            // The adapter's getItemPosition() reports hidden pages as POSITION_NONE, so this call
            // removes their pages and restores pages that are shown again.
            adapter.notifyDataSetChanged();
        }
        if (circleIndicator != null) {
            circleIndicator.requestLayout();
        }
    }

    /**
     * Implemented by children that need extra height below the pager; when no explicit height is
     * set, PagerView adds half of their "button_height".
     */
    public interface ExtraBottomView {
        boolean needExtraBottom();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }


}
