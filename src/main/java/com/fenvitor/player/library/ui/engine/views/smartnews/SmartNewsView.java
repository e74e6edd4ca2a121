package com.fenvitor.player.library.ui.engine.views.smartnews;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

/**
 * A smart news article: its page, at the article's link, in the in-app browser.
 */
public class SmartNewsView extends WebView {

    public static final String TYPENAME = "smart_news_view";

    public SmartNewsView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    /**
     * @param category the tab the article was picked in; may be null
     */
    public static UIObject createUIObject(UIComponent parent, NewsArticle article, NewsCategory category) {
        UIObject uiObject = WebView.createUIObject(parent, article.getLink());
        uiObject.addAttribute(new UIAttribute(UIObject.TYPENAME, TYPENAME));
        return uiObject;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
