/*
 * Fixed set of request metric names that collectors accept alongside free-form String names.
 */
package com.wellevia.sss.model;

/**
 * Predefined request metric names. A constant is recorded under its {@code name()}, so it shares
 * its key with the same name given as a String.
 */
public enum MetricType {
    ClientExecuteTime,
    HttpRequestTime,
    ResponseProcessingTime,
    RequestCount,
    RetryCount
}
