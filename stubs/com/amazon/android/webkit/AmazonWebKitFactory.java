// Stand-in for the device's web engine (not served anywhere): the pages are rendered by the
// platform's android.webkit.WebView.
package com.amazon.android.webkit;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class AmazonWebKitFactory {

    /** The platform WebView renders in a process of its own, never in the app's. */
    public boolean isRenderProcess(Context context) {
        return false;
    }

    /** The platform WebView needs no set-up before its first use. */
    public void initialize(Context context) {
    }

    public CookieManager getCookieManager() {
        return CookieManager.getInstance();
    }

    /** Gives the view its platform WebView; the last two arguments have no use here. */
    public void initializeWebView(AmazonWebView view, int backgroundColor, boolean unused, Object unusedOptions) {
        WebView webView = new WebView(view.getContext());
        webView.setBackgroundColor(backgroundColor);
        view.setWebView(webView);
    }
}
