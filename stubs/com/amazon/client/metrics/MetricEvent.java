// Stand-in for the device's metrics service (not served anywhere): an event holds its program,
// source, strings and counters as the text that record() hands on.
package com.amazon.client.metrics;

public class MetricEvent {
    private final StringBuilder mText;

    MetricEvent(String program, String source) {
        mText = new StringBuilder("program=" + program + ", source=" + source);
    }

    public void addString(String name, String value) {
        mText.append(", ").append(name).append('=').append(value);
    }

    public void addCounter(String name, double value) {
        mText.append(", ").append(name).append('=').append(value);
    }

    @Override
    public String toString() {
        return mText.toString();
    }
}
