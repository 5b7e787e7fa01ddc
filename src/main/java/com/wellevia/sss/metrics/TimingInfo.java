/*
 * Holds one span measured in System.nanoTime units, plus named counters and named lists of child
 * spans, and is built only through the three static factories. An end time of 0 marks a span as
 * still open; stop() closes it at the current nanoTime, and toString prints the difference.
 * counters() and timings() return the live maps, so changes made through them show up in later
 * reads.
 */
package com.wellevia.sss.metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A start and end time in nanoseconds of {@link System#nanoTime()}, and the counters and
 * sub-timings recorded under it.
 */
public class TimingInfo {
    private final long startTime;
    private long endTime;
    /**
     * addCounter stores boxed Long values; the Number type leaves room for other numbers put
     * through counters().
     */
    private final Map<String, Number> counters = new HashMap<String, Number>();
    /**
     * One name can hold several timings; addTiming appends to that name's list in call order.
     */
    private final Map<String, List<TimingInfo>> timings = new HashMap<String, List<TimingInfo>>();

    private TimingInfo(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** A timing with no start or end, used as a container of counters and timings. */
    public static TimingInfo empty() {
        return new TimingInfo(0, 0);
    }

    /** An open timing started at the given nanoTime. */
    public static TimingInfo startingAt(long startNanos) {
        return new TimingInfo(startNanos, 0);
    }

    public static TimingInfo between(long startNanos, long endNanos) {
        return new TimingInfo(startNanos, endNanos);
    }

    public void stop() {
        endTime = System.nanoTime();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Sets the counter to the value. */
    public void addCounter(String name, long value) {
        // Replaces rather than adds: addCounter("retries", 1) and then addCounter("retries", 2)
        // leaves 2, not 3.
        counters.put(name, value);
    }

    public Map<String, Number> counters() {
        return counters;
    }

    public Map<String, List<TimingInfo>> timings() {
        return timings;
    }

    public void addTiming(String name, TimingInfo timing) {
        List<TimingInfo> list = timings.get(name);
        if (list == null) {
            list = new ArrayList<TimingInfo>();
            timings.put(name, list);
        }
        list.add(timing);
    }

    public void removeTiming(String name) {
        // Drops every timing recorded under the name at once.
        timings.remove(name);
    }

    /** The elapsed time in milliseconds, or "open" while the timing has no end. */
    @Override
    public String toString() {
        // A timing from empty() always reads as open, because its end stays 0 until stop() is
        // called.
        if (endTime == 0) {
            return "open";
        }
        // Example: start 1_000_000 and end 3_500_000 give 2_500_000 / 1e6, which prints "2.500
        // ms". String.format uses the default locale, so the decimal mark may be a comma.
        return String.format("%.3f ms", (endTime - startTime) / 1000000.0);
    }
}
