package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

/**
 * A titled block: a header row showing getTitle() above the subclass layout. Tapping the header
 * calls onHeaderClicked(). The header is left out when "hide_header" is set (default
 * getDefaultHideHeader()) and stays hidden while the title is null.
 */
public abstract class Preview extends UIComponent {

    private TextView header;

    public Preview(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    /**
     * Layout resource inflated below the header.
     */
    protected abstract int getLayoutViewId();

    /**
     * The id of the view, inside the layout, that takes the "content_background" colour; 0 means
     * the whole layout.
     */
    protected abstract int getContentViewId();

    protected abstract void prepareView(View root);

    protected abstract void onHeaderClicked();

    public abstract String getTitle();

    /**
     * Header background colour; 0 is transparent.
     */
    protected int getDefaultHeaderBackground() {
        return Color.TRANSPARENT;
    }

    public boolean getDefaultHideHeader() {
        return false;
    }

    protected int getContentTextColor() {
        return getColorUIAttribute("text_color", Color.BLACK);
    }

    @Override
    protected View generateView() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        // The attribute is read only while the view is generated. The header exists only when it
        // was not hidden at that time.
        if (!getUIAttributeBooleanValue("hide_header", getDefaultHideHeader())) {
            header = new TextView(getContext());
            int padding = Util.convertDpToPixel(12);
            // The left inset is a third larger than the others: 12 dp gives 16 dp on the left.
            header.setPadding(padding + padding / 3, padding, padding, padding);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            // Without "header_text_color" the header uses the same colour as the content text.
            header.setTextColor(getColorUIAttribute("header_text_color", getContentTextColor()));
            header.setBackgroundColor(getColorUIAttribute("header_background", getDefaultHeaderBackground()));
            header.setOnClickListener(v -> onHeaderClicked());
            container.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Goes through setTitle so that a null title hides the header straight away.
            setTitle(getTitle());
        }

        // Inflated against the container for its layout params but not attached. The next line
        // adds it below the header.
        View root = getLayoutInflater().inflate(getLayoutViewId(), container, false);
        container.addView(root);
        // No "content_background" attribute means the layout keeps its own background.
        Integer contentBackground = getUIAttributeColorValue("content_background");
        if (contentBackground != null) {
            (getContentViewId() == 0 ? root : root.findViewById(getContentViewId())).setBackgroundColor(contentBackground);
        }

        // data callbacks registered in prepareView may read view at once
        view = container;
        // Runs after the content background is set, so a subclass may still change it here.
        prepareView(root);
        return container;
    }

    protected void setTitle(String title) {
        // Without a header, because of hide_header, titles are ignored.
        if (header != null) {
            header.setText(title);
            header.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }
}
