// Stand-in for the device's web engine (not served anywhere): the page's progress, as
// android.webkit.WebChromeClient reports it.
package com.amazon.android.webkit;

public class AmazonWebChromeClient {
    public void onProgressChanged(AmazonWebView view, int progress) {
    }
}
