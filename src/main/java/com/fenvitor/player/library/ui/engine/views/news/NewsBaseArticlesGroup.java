/*
 * Base for news groups that show article previews inside a layout described by the "layout"
 * attribute. When the view is prepared, the subclass registers its news source and the layout is
 * turned into a component tree added to the group's linear container. That tree root is later
 * walked by populateChildren, which hands each ArticlePreview leaf to the subclass's loadArticle.
 * clean releases the source reader and the optional single subscription.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;

import rx.Subscription;

public abstract class NewsBaseArticlesGroup extends Preview {

    protected String titleText;
    protected int articleIndex = 0;
    protected UIObject layout;
    protected SourceReader sourceReader;
    protected SourceReader.SourceReaderListener sourceReaderListener;
    protected UIComponent childComponent;
    protected Subscription subscription;

    public NewsBaseArticlesGroup(AppCompatActivity context, UIComponent parent,
        FragmentManager fm, UIObject attrs, UIObject privateParams) {
        super(context, parent, fm, attrs, privateParams);
        // Falls back to the localized default news title when no "title" attribute is set.
        titleText = getUIAttributeStringValue("title",
            StringsManager.getInstance().getString(R.string.an_news_title));
        // May stay null, but prepareView dereferences it, so a group must define a layout.
        layout = getUIAttributeUIObjectValue("layout", null);
    }

    @Override
    public synchronized String getTitle() {
        return titleText;
    }

    @Override
    public synchronized void clean() {
        super.clean();
        sourceReaderListener = null;
        // The subscription is unsubscribed but not cleared, so a later clean unsubscribes it
        // again.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (sourceReader != null) {
            sourceReader.clean();
            sourceReader = null;
        }
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_articles_group;
    }

    @Override
    protected int getContentViewId() {
        return 0;
    }

    protected abstract void registerNewsSource();

    @Override
    protected synchronized void prepareView(View view) {
        // Source registration is tied to view preparation, not to construction.
        registerNewsSource();
        LinearLayout lView = view.findViewById(R.id.linear);
        // The component type comes from the layout's TYPENAME attribute, with its params and
        // private params passed on; this becomes the root walked by populateChildren.
        childComponent =
            UIComponentFactory.getUIComponent(layout.getAttribute(UIObject.TYPENAME)
                    .getValue().toString(),
                layout.getParams(), layout.getPrivateParams(), getContext(), this,
                getFragmentManager());
        lView.addView(childComponent.getView());
    }

    /**
     * Depth-first walk that fills ArticlePreview leaves in tree order from articleIndex, which
     * the caller resets before each fill.
     */
    protected void populateChildren(UIComponent component) {
        // An ArticlePreview is treated as a leaf even if it has children, and a component whose
        // getChildren is null ends the walk there. Example: a root with two containers of two
        // previews each fills them with indices 0, 1, 2, 3 in order.
        if (component instanceof ArticlePreview) {
            loadArticle(component);
        } else if (component.getChildren() != null) {

            for (UIComponent child : component.getChildren()) {
                populateChildren(child);
            }
        }
    }

    /**
     * Implementations decide how the current articleIndex maps to content and whether to advance
     * it.
     */
    protected abstract void loadArticle(UIComponent component);
}
