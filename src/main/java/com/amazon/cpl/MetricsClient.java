/*
 * Records captive portal metrics through a metrics factory fetched once from the context. One
 * event is sent when a portal URL is opened, and another on each pause with the check result. Both
 * build an event under the same program and source names, attach the URL and add a counter of 1.
 * With no factory they log an error and record nothing.
 */
package com.amazon.cpl;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;

public class MetricsClient {
    private final MetricsFactory mMetricsFactory;

    public MetricsClient(Context context) {
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
    }

    // Report connections to the captive portal
    public void recordMetricsForConnection(String url) {
        if (mMetricsFactory == null) {
            Log.e("CaptivePortalLauncher::MetricsClient", "no Metrics services in this device!");
        } else {
            MetricEvent metricsEvent = mMetricsFactory.createMetricEvent("CaptivePortal", "CaptivePortalLauncher");
            metricsEvent.addString("url", url);
            // A count of 1 marks one portal opening per call.
            metricsEvent.addCounter("Connection", 1);
            mMetricsFactory.record(metricsEvent);

            Log.i("CaptivePortalLauncher::MetricsClient", "Connection, url: " + url);
        }
    }

    // Report connections after leaving the captive portal
    public void recordMetricsForCPResult(String url, boolean connectionStatus) {
        if (mMetricsFactory == null) {
            Log.e("CaptivePortalLauncher::MetricsClient", "no Metrics services in this device!");
        } else {
            MetricEvent metricsEvent = mMetricsFactory.createMetricEvent("CaptivePortal", "CaptivePortalLauncher");
            metricsEvent.addString("url", url);
            // Example: false gives the counter name "Connection: failed" and true gives
            // "Connection: connected", so the two outcomes are told apart by counter name.
            String connectionMetric = "Connection: " + 
                    ((connectionStatus) ? "connected" :"failed");
            metricsEvent.addCounter(connectionMetric, 1);
            mMetricsFactory.record(metricsEvent);

            Log.i("CaptivePortalLauncher::MetricsClient", connectionMetric + ", url: " + url);
        }
    }
}
