/*
 * Gathers per-request metrics in memory and writes them out as one log line. Property values
 * collect per name in a local map. Event start times sit in a second map keyed by event name.
 * Finished timings and counters go into the inherited timingInfo, which the constructor seeds
 * empty. The MetricType overloads pass on each enum's name(), so a MetricType and the same string
 * share one entry.
 */
package com.wellevia.sss.metrics;

import com.one.networksdk.utils.Logger;
import com.wellevia.sss.model.MetricType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Collector for request metrics.
 * Collected values, counters and timings are only logged when debug mode is enabled.
 */
@Deprecated
public class RequestMetricsCollector extends MetricsBase {
    /**
     * Each property name maps to every value added under it, in the order they were added;
     * duplicate values are kept.
     */
    private final Map<String, List<Object>> values = new HashMap<String, List<Object>>();
    /**
     * Start times of open events; a second startEvent with the same name replaces the earlier
     * start.
     */
    private final Map<String, TimingInfo> timers = new HashMap<String, TimingInfo>();

    /**
     * Creates a new instance of <code>RequestMetricsCollector</code>.
     */
    public RequestMetricsCollector() {
        super(TimingInfo.empty());
    }

    private static final Object keyValueSeparator = "=";
    private static final Object pairSeparator = ", ";

    /**
     * Appends a key/value pair to the specified StringBuilder.
     */
    private void appendPair(Object key, Object value, StringBuilder sb) {
        // Writes one "key=value, " segment; the separator follows every pair, so the finished line
        // ends with ", ".
        sb.append(key);
        sb.append(keyValueSeparator);
        sb.append(value);
        sb.append(pairSeparator);
    }

    @Override
    public void startEvent(MetricType eventName) {
        startEvent(eventName.name());
    }

    @Override
    public void addCounter(MetricType name, long value) {
        addCounter(name.name(), value);
    }

    @Override
    public void addProperty(MetricType propertyName, Object value) {
        addProperty(propertyName.name(), value);
    }

    @Override
    public void startEvent(String eventName) {
        timers.put(eventName, TimingInfo.startingAt(System.nanoTime()));
    }

    @Override
    public void addCounter(String name, long value) {
        timingInfo.addCounter(name, value);
    }

    @Override
    public void addProperty(String propertyName, Object value) {
        List<Object> list = values.get(propertyName);
        if (list == null) {
            list = new ArrayList<Object>();
            values.put(propertyName, list);
        }
        list.add(value);
    }

    @Override
    public void logMetrics() {
        if (Logger.isDebugMode()) {
            StringBuilder sb = new StringBuilder();
            // HashMap iteration order is unspecified, so pairs need not appear in the order they
            // were added. Example: addProperty("a", 1) then addProperty("a", 2) logs the segment
            // "a=[1, 2], ".
            for (Entry<String, List<Object>> entry : values.entrySet()) {
                appendPair(entry.getKey(), entry.getValue(), sb);
            }
            for (Entry<String, Number> entry : timingInfo.counters().entrySet()) {
                appendPair(entry.getKey(), entry.getValue(), sb);
            }

            for (Entry<String, List<TimingInfo>> entry : timingInfo.timings().entrySet()) {
                appendPair(entry.getKey(), entry.getValue(), sb);
            }

            Logger.i(sb.toString());
        }
    }

    @Override
    public void endEvent(MetricType eventName) {
        endEvent(eventName.name());
    }

    @Override
    public void endEvent(String eventName) {
        TimingInfo timer = timers.get(eventName);
        // Ending a name that has no stored start only logs a warning; no timing is recorded.
        if (timer == null) {
            Logger.w("AWSRequestMetricsFullSupport",
                    "Trying to end an event which was never started: " + eventName);
        } else {
            timer.stop();

            // The timing runs from the stored start to the stop just taken, and is filed under the
            // event name in the shared timingInfo.
            timingInfo.addTiming(eventName, TimingInfo
                    .between(timer.getStartTime(), timer.getEndTime()));
        }
    }

    @Override
    public void cancelEvent(MetricType eventName) {
        cancelEvent(eventName.name());
    }

    @Override
    public void cancelEvent(String eventName) {
        // Removes the timing recorded under this name from timingInfo; the timers entry stays in
        // place.
        timingInfo.removeTiming(eventName);
    }
}
