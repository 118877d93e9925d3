// Stand-in for the device's metrics service (not served anywhere): each recorded event is written
// as one log line, which is what the service would be handed.
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static final AndroidMetricsFactoryImpl sInstance = new AndroidMetricsFactoryImpl();

    public static MetricsFactory getInstance(Context context) {
        return sInstance;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
        Log.i("Metrics", "record: " + event);
    }
}
