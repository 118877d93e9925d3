// Stand-in for the device's web engine (not served anywhere): wraps the platform's handler.
package com.amazon.android.webkit;

import android.webkit.SslErrorHandler;

public class AmazonSslErrorHandler {
    private final SslErrorHandler mHandler;

    AmazonSslErrorHandler(SslErrorHandler handler) {
        mHandler = handler;
    }

    public void cancel() {
        mHandler.cancel();
    }
}
