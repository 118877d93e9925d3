package com.amazon.webview.utils;

import android.app.ActivityThread;
import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

/**
 * A utility class to read shared system properties whose names are prefixed
 * with the current application's package name.
 */
public class WebViewSystemProperties {

  /**
   * Returns the value of the shared system property given propertyExtension or the
   * default if it's not set. If propertyExtension is "a" and the current
   * package name is "com.amazon.webview", then the shared system property to
   * read will be "com.amazon.webview.a", which is the current package name +
   * "." + the property name. Names longer than 31 characters keep only their
   * last 31 characters.
   *
   * @param propertyExtension The name of the property to get without package
   *                          prefix (e.g. 'a')
   * @param defaultValue      The default value to return if the property doesn't
   *                          exist, is empty or can't be read.
   * @return The value of the system property (e.g. 'com.amazon.webview.a') or the
   * default if not set
   */
  public static String getProperty(final String propertyExtension, final String defaultValue) {
    // Set before the try so that any exception, such as one from a null application, still returns
    // defaultValue.
    String value = defaultValue;

    try {
      final Context context = ActivityThread.currentApplication();

      String key = context.getApplicationContext().getPackageName() + "."
              + propertyExtension;
      // Longest property name accepted; longer names keep their trailing characters.
      final int MAX_PROP_NAME_LENGTH = 31;
      final int keyLength = key.length();
      if (keyLength > MAX_PROP_NAME_LENGTH) {
        // Keeping the tail preserves the extension rather than the package prefix; a 40-character
        // key becomes substring(9), its last 31 characters.
        key = key.substring(keyLength - MAX_PROP_NAME_LENGTH);
        Log.w("WebViewSystemProperties", "AWV System Property truncated to: " + key);
      }
      // An empty default makes unset and empty values look the same, so both fall back to
      // defaultValue below.
      value = SystemProperties.get(key, "");
      if (value.length() == 0) {
        value = defaultValue;
      } else {
        // A value of exactly this length may have been cut off.
        final int MAX_PROP_VALUE_LENGTH = 91;
        if (value.length() == MAX_PROP_VALUE_LENGTH) {
          Log.w("WebViewSystemProperties", "AWV System Property Value '" + key + "' May Be Too Long");
        }
      }
    } catch (final Exception e) {
      Log.w("WebViewSystemProperties", "Getting AWV System Property Failed");
    }

    return value;
  }
}
