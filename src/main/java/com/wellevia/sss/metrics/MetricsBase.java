/*
 * Base for request metrics collectors in which every method is a no-op, so request code can always
 * call it. Subclasses override only what they record, and each pair of MetricType and String
 * overloads must be kept in step by whoever overrides them. The TimingInfo given to the
 * constructor is kept for subclasses to fill.
 */
package com.wellevia.sss.metrics;

import com.wellevia.sss.model.MetricType;

/**
 * Base of the request metrics collectors. Each event, counter and property comes in a
 * {@link MetricType} form and a String form; this base records nothing.
 */
public abstract class MetricsBase {
    /** Counters and finished timings of the request. */
    protected final TimingInfo timingInfo;

    /**
     * Stored as given with no null check, so a subclass that uses timingInfo must be constructed
     * with one.
     */
    protected MetricsBase(TimingInfo timingInfo) {
        this.timingInfo = timingInfo;
    }

    public void startEvent(MetricType eventName) {
    }

    public void startEvent(String eventName) {
    }

    public void endEvent(MetricType eventName) {
    }

    public void endEvent(String eventName) {
    }

    public void cancelEvent(MetricType eventName) {
    }

    public void cancelEvent(String eventName) {
    }

    public void addCounter(MetricType name, long value) {
    }

    public void addCounter(String name, long value) {
    }

    public void addProperty(MetricType propertyName, Object value) {
    }

    public void addProperty(String propertyName, Object value) {
    }

    public void logMetrics() {
    }
}
