// Stand-in for the device's web engine (not served anywhere): the platform's value callback.
package com.amazon.android.webkit;

import android.webkit.ValueCallback;

public interface AmazonValueCallback<T> extends ValueCallback<T> {
}
