// Stand-in for the device's web engine (not served anywhere): the page callbacks of
// android.webkit.WebViewClient, with its defaults.
package com.amazon.android.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;

public class AmazonWebViewClient {
    public void onPageStarted(AmazonWebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(AmazonWebView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(AmazonWebView view, String url) {
        return false;
    }

    public boolean shouldOverrideKeyEvent(AmazonWebView view, KeyEvent event) {
        return false;
    }

    public void onReceivedSslError(AmazonWebView view, AmazonSslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    public void onReceivedError(AmazonWebView view, int errorCode, String description, String failingUrl) {
    }
}
