/*
 * Adapts the shared list of child components to RecyclerView rows, counting and binding only the
 * components that are not hidden. Each row is an inflated FrameLayout that holds one component's
 * view, and binding moves that view out of any parent it had into the row. Because the owning view
 * shares the same list, hiding or showing children takes effect after notifyDataSetChanged().
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;

import java.util.List;

public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.ViewHolder> {

    private static final String TAG = "ListViewAdapter";

    private List<UIComponent> components;
    private int orientation;

    ListViewAdapter(List<UIComponent> components, int orientation) {
        this.components = components;
        this.orientation = orientation;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout v = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.an_list_view_entry, parent, false);

        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Rows fill the cross axis and wrap along the scroll direction: full height in a
        // horizontal list, full width in a vertical one.
        if (orientation == RecyclerView.HORIZONTAL) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        v.setLayoutParams(layoutParams);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        // Positions count only the components that are not hidden, like getItemCount().
        for (UIComponent component : components) {
            // Example: with A hidden, B and C shown, and pos 1, A is skipped without decrementing,
            // B takes pos from 1 to 0, and C matches and is bound. Later entries see a negative
            // pos and never match.
            if (component != null && !component.isHidden() && pos-- == 0) {
                holder.setComponent(component);
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled");
    }

    @Override
    public int getItemCount() {
        // The count excludes hidden components.
        int size = components.size();

        for (UIComponent component : components) {
            if (component != null && component.isHidden()) {
                size--;
            }
        }

        return size;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout content;

        public ViewHolder(FrameLayout v) {
            super(v);
            content = v;
        }

        public void setComponent(UIComponent component) {
            Log.d(TAG, "setComponent " + component.getTYPENAME());

            content.removeAllViews();
            if (component.getView() != null) {
                // A view can have only one parent, so it is first removed from the row it was
                // bound to before; otherwise addView() would throw.
                if (component.getView().getParent() != null) {
                    ((ViewGroup) component.getView().getParent()).removeView(component.getView());
                }
                content.addView(component.getView());
            }
        }
    }

}
