// Stand-in for the device's web engine (not served anywhere): hands out the one factory of the process.
package com.amazon.android.webkit;

public final class AmazonWebKitFactories {
    private static final AmazonWebKitFactory sDefaultFactory = new AmazonWebKitFactory();

    public static AmazonWebKitFactory getDefaultFactory() {
        return sDefaultFactory;
    }
}
