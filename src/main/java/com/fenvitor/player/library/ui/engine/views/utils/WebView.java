/*
 * Shows the page named by the "url" attribute in an Android WebView with JavaScript and DOM
 * storage turned on. createUIObject builds the UI object that carries the url, generateView
 * creates the WebView and loads that url, and clean destroys it.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * In-app browser for the "url" attribute; links tapped inside the page open in it too.
 */
public class WebView extends UIComponent {

    /**
     * Used both by createUIObject and getTYPENAME, so the two stay the same.
     */
    public static final String TYPENAME = "web_view";

    private android.webkit.WebView webView;

    public WebView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    public static UIObject createUIObject(UIComponent parent, String url) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        // Stored under "url", the name generateView reads.
        uiObject.getPrivateParams().addAttribute(new UIAttribute("url", url));
        return uiObject;
    }

    @Override
    protected View generateView() {
        webView = new android.webkit.WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a plain WebViewClient set, tapped links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // Falls back to an empty page when no url is given.
        webView.loadUrl(getUIAttributeStringValue("url", "about:blank"));
        return webView;
    }

    @Override
    public void clean() {
        super.clean();
        // The null check and reset make a second clean do nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
