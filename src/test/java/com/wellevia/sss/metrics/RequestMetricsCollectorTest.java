/*
 * Tests for RequestMetricsCollector, which pairs startEvent and endEvent by name into TimingInfo
 * timings, keeps counters and multi-valued properties, and writes them as one log line only in
 * Logger debug mode. Events can be named by plain strings or by MetricType constants, which are
 * stored under name(), so both forms meet under one key. tearDown turns the static debug mode off,
 * because otherwise logMetrics would write during later tests.
 */
package com.wellevia.sss.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.one.networksdk.utils.Logger;
import com.wellevia.sss.model.MetricType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestMetricsCollectorTest {
    private final RequestMetricsCollector collector = new RequestMetricsCollector();

    @After
    public void tearDown() {
        Logger.setDebugMode(false);
    }

    @Test
    public void startThenEndEventRecordsATimingEachEnd() {
        collector.startEvent("request");
        // The timer stays open after an end, so both ends record a timing against the one start,
        // giving 2.
        collector.endEvent("request");
        collector.endEvent("request");
        collector.startEvent(MetricType.HttpRequestTime);
        collector.endEvent("HttpRequestTime");

        List<TimingInfo> timings = collector.timingInfo.timings().get("request");
        assertEquals(2, timings.size());
        assertTrue(timings.get(0).getEndTime() >= timings.get(0).getStartTime());
        assertEquals(1, collector.timingInfo.timings().get(MetricType.HttpRequestTime.name()).size());
    }

    @Test
    public void endEventNeverStartedOnlyWarns() {
        // Ending an event that was never started adds no timing and logs one warning ending with
        // the event's name.
        collector.endEvent(MetricType.ClientExecuteTime);

        assertTrue(collector.timingInfo.timings().isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AWSRequestMetricsFullSupport");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.endsWith("never started: ClientExecuteTime"));
    }

    @Test
    public void cancelEventDropsTimingsAndKeepsTheOpenTimer() {
        collector.startEvent("upload");
        collector.endEvent("upload");
        // Cancelling a name with no timings does nothing; cancelling "upload" drops its timing but
        // keeps the start, so the end below records one again.
        collector.cancelEvent(MetricType.HttpRequestTime);
        collector.cancelEvent("upload");
        assertTrue(collector.timingInfo.timings().isEmpty());

        collector.endEvent("upload");
        assertEquals(1, collector.timingInfo.timings().get("upload").size());
    }

    @Test
    public void addCounterAndAddPropertyInOrder() {
        collector.addCounter(MetricType.RetryCount, 2);
        collector.addCounter("bytes", 512);
        collector.addProperty("status", 200);
        collector.addProperty(MetricType.RequestCount, "a");
        // Properties keep every value in insertion order under one key, so status prints as [200,
        // 404], while counters print as a bare number.
        collector.addProperty("status", 404);
        Logger.setDebugMode(true);
        collector.logMetrics();

        assertEquals(2L, collector.timingInfo.counters().get("RetryCount"));
        assertEquals(512L, collector.timingInfo.counters().get("bytes"));
        String line = ShadowLog.getLogsForTag("NetworkSdk").get(0).msg;
        assertTrue(line, line.contains("status=[200, 404], "));
        assertTrue(line, line.contains("RequestCount=[a], "));
    }

    @Test
    public void logMetricsOnlyInDebugMode() {
        collector.addProperty("host", "example");
        collector.addCounter("retries", 1);
        collector.startEvent("call");
        collector.endEvent("call");
        collector.logMetrics();
        assertTrue(ShadowLog.getLogsForTag("NetworkSdk").isEmpty());

        Logger.setDebugMode(true);
        collector.logMetrics();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NetworkSdk");
        assertEquals(1, logs.size());
        String line = logs.get(0).msg;
        // Properties and timings print in brackets and counters bare, with timings in ms and every
        // entry followed by ", ".
        assertTrue(line, line.matches("host=\\[example\\], retries=1, call=\\[[0-9.]+ ms\\], "));
    }
}
