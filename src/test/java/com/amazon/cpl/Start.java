/*
 * Without a URL, it idles the main looper after the broadcast so the receiver has run and its
 * started intent can be read back. It then builds the activity from that intent and fires the page
 * client's onPageStarted by hand, because Robolectric's WebView never reports progress. Finally it
 * prints the four on-screen texts, one per line.
 */
package com.amazon.cpl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, not a test (it asserts nothing): plays the device, which sends the broadcast
 * that the manifest registers BroadcastManager for, or, given -Durl=..., a view intent for that
 * URL; brings MainActivity up from the intent and prints what its screen shows.
 * Run: mvn -q test -Dtest=Start [-Durl=http://...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The property is unset unless -Durl is given to the test JVM, and being unset selects the
        // broadcast path.
        String url = System.getProperty("url");
        Intent intent;
        if (url == null) {
            app.sendBroadcast(new Intent("com.amazon.cpl.action.OPEN_CAPTIVE_PORTAL").setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            // This is null if the receiver started no activity, and buildActivity then receives a
            // null intent.
            intent = shadowOf(app).getNextStartedActivity();
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The web engine reports that the page it was given has started loading.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.web_page)).getChildAt(0);
        // The last loaded URL is whatever the activity passed to loadUrl, and null when the intent
        // had no data.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        for (int id : new int[] {R.id.title_text, R.id.url_display, R.id.warning_msg, R.id.error_msg}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
    }
}
