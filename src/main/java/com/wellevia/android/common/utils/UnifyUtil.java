/*
 * Creates one random UUID when the class is first loaded and returns that same string to every
 * caller for the rest of the process.
 */
package com.wellevia.android.common.utils;

import java.util.UUID;

/**
 * Shared helpers of the SDKs. The group id ties together the reports of one process run.
 */
public final class UnifyUtil {
    private static final String GROUP_ID = UUID.randomUUID().toString();

    private UnifyUtil() {
    }

    public static String getGroupID() {
        return GROUP_ID;
    }
}
