/*
 * Launches MainActivity in this package whenever any broadcast arrives, passing a fixed portal
 * page address as the intent data that MainActivity loads and reports.
 */
package com.amazon.cpl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class BroadcastManager extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CaptivePortalLauncher::BroadcastManager", "Broadcast Received.");
        Intent captivePortalIntent = new Intent();
        captivePortalIntent.setClassName("com.amazon.cpl", "com.amazon.cpl.MainActivity");
        captivePortalIntent.setData(Uri.parse("http://portal-check.example/wifi/wifiredirect.html"));
        // NEW_TASK is needed because the receiver's context is not an activity; BROUGHT_TO_FRONT
        // is set alongside it.
        captivePortalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                     Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        context.startActivity(captivePortalIntent);
    }
}
