/*
 * Sends the app's own broadcast, lets the main looper deliver it, and checks the activity start
 * that the receiver requests. The started intent must name MainActivity, carry the redirect page
 * as its data, and have FLAG_ACTIVITY_NEW_TASK set.
 */
package com.amazon.cpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastManagerTest {
    @Test
    public void broadcastOpensRedirectPageInNewTask() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers, so only the receiver registered in
        // the manifest can answer.
        app.sendBroadcast(new Intent("com.amazon.cpl.action.OPEN_CAPTIVE_PORTAL").setPackage(app.getPackageName()));
        // Robolectric delivers broadcasts through the main looper. Without idle() the receiver has
        // not run and getNextStartedActivity() returns null.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://portal-check.example/wifi/wifiredirect.html", started.getDataString());
        // The flag is needed because starting an activity from a non-activity context without it
        // is refused.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
