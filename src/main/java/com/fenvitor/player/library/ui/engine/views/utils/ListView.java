/*
 * Shows child components as entries of a RecyclerView, stacked vertically or scrolling
 * horizontally. The children are created in generateView(), so getChildren() returns null before
 * the view exists and again after clean(). The component list is passed by reference to a
 * ListViewAdapter, which skips hidden children; onChildrenUpdated() tells the adapter to read that
 * list again. clean() cleans each child, then drops the list, the adapter and the RecyclerView.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the child components in a RecyclerView list.
 */
public class ListView extends UIComponent {

    public static final String TYPENAME = "list";
    /**
     * Default gap of 8 dp between list entries, converted to pixels in the constructor.
     */
    private static final int DELIMITER_SIZE_DEFAULT_VALUE = 8;
    private static final String ORIENTATION_HORIZONTAL = "horizontal";
    private static final String ORIENTATION_VERTICAL = "vertical";


    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ListViewAdapter adapter;
    private List<UIComponent> components;

    private int delimiterSize;

    public ListView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {

        super(context, parent, fragmentManager, params, privateParams);

        //---- read attributes
        delimiterSize = getUIAttributePixelValue("delimiter_size", Util.convertDpToPixel(DELIMITER_SIZE_DEFAULT_VALUE));
    }

    @Override
    protected View generateView() {
        recyclerView = (RecyclerView) getLayoutInflater().inflate(R.layout.an_list_view, null);

        // The "content" attribute must hold a list of UIObjects; entries without a typename, or
        // ones the factory cannot build, are left out.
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
                if (uiComponent != null) {
                    log("addComponent", object.getAttribute(UIObject.TYPENAME).getValue().toString());
                    components.add(uiComponent);
                }
            }
        }

        //---- read attributes -> orientation
        boolean isVerticalOrientation = !getUIAttributeStringValue("orientation", ORIENTATION_VERTICAL).equals(ORIENTATION_HORIZONTAL);
        // Any value other than "horizontal", including a missing attribute, gives a vertical list.
        int orientation = isVerticalOrientation ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;

        // The adapter and the divider decoration below both follow the chosen orientation; the
        // decoration puts delimiterSize pixels between entries along the scroll direction.
        adapter = new ListViewAdapter(components, orientation);

        //---- set delimiter
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), orientation, delimiterSize, 0));

        //---- set layoutManager
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext(),
                orientation,
                false);
        // Only horizontal lists read "align": "right" stacks the entries from the end of the row,
        // and any other value keeps the normal start-aligned order.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            boolean align = getUIAttributeStringValue("align", "left").equals("right");
            if (align) {
                layoutManager.setStackFromEnd(true);
            }
        }

        recyclerView.setLayoutManager(layoutManager);

        //---- set adapter
        recyclerView.setAdapter(adapter);

        return recyclerView;
    }

    @Override
    public void clean() {
        super.clean();

        if (components != null) {
            for (UIComponent component : components) {
                if (component != null) {
                    component.clean();
                }
            }
            components.clear();
            components = null;
        }

        // Detaching the adapter lets the RecyclerView drop its reference to it, and through it to
        // the component list that was just cleared.
        if (recyclerView != null) {
            adapter = null;
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    @Override
    public void onChildrenUpdated() {
        // children hidden or shown again change the rows
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isTopScrollable() {
        // A RecyclerView scrolls its content rather than itself, so whether it can still scroll up
        // tells if it is at its top; its getScrollY() stays 0.
        if (recyclerView != null && !recyclerView.canScrollVertically(-1)) {
            return true;
        }
        return super.isTopScrollable();
    }


    @Override
    public List<UIComponent> getChildren() {
        return components;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
