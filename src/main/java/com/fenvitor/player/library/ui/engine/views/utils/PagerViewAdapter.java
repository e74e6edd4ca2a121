/*
 * Serves a list of child components as ViewPager pages; each component is the page object and its
 * view is the page view. Hidden components stay in the list but are left out of the count and of
 * the positions, through getShownComponents(). getItemPosition() lets notifyDataSetChanged() drop
 * pages whose component is now hidden. Pages are cleaned on removal only when cleanUnusedItems is
 * set, while clean() cleans all of them.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvitor.player.library.ui.engine.UIComponent;

import java.util.ArrayList;
import java.util.List;

public class PagerViewAdapter extends PagerAdapter {

    private List<UIComponent> uiComponents;
    private boolean cleanUnusedItems;

    PagerViewAdapter(List<UIComponent> uiComponents, boolean cleanUnusedItems) {
        this.uiComponents = uiComponents;
        this.cleanUnusedItems = cleanUnusedItems;
    }

    @Override
    public int getCount() {
        // Hidden components reduce the count but stay in the list; positions index the shown
        // ones.
        int size = uiComponents.size();

        for (UIComponent component : uiComponents) {
            if (component != null && component.isHidden()) {
                size--;
            }
        }

        return size;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UIComponent component = getShownComponents().get(position);

        View view = component.getView();
        // The view may still be attached from an earlier instantiation, and a view can have only
        // one parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return component;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        UIComponent holder = (UIComponent) object;
        container.removeView(holder.getView());

        if (cleanUnusedItems) {
            holder.clean();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: with A, B and C where B is hidden, A is at 0 and C at 1, and B gets
        // POSITION_NONE, so the ViewPager destroys its page. Without this override, existing pages
        // would never be updated.
        int position = getShownComponents().indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }

    /**
     * Built anew on each call, so positions always follow the current hidden flags.
     */
    private List<UIComponent> getShownComponents() {
        List<UIComponent> shown = new ArrayList<>();
        for (UIComponent component : uiComponents) {
            if (!component.isHidden()) {
                shown.add(component);
            }
        }
        return shown;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        UIComponent holder = (UIComponent) object;
        return view == holder.getView();
    }

    public void clean() {
        if (uiComponents != null) {
            for (UIComponent uiComponent : uiComponents) {
                if (uiComponent != null) {
                    uiComponent.clean();
                }
            }
            uiComponents.clear();
            uiComponents = null;
        }
    }

}
