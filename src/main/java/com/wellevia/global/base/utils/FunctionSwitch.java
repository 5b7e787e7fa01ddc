/*
 * Checks a call name against the disabledApis setting each time it is asked.
 */
package com.wellevia.global.base.utils;

import android.text.TextUtils;

import com.wellevia.global.base.ContextHolder;
import com.wellevia.global.base.update.config.AppConfig;

import java.util.Arrays;

/**
 * Per-API switch: the SDK's settings list the switched-off game calls under "disabledApis",
 * separated by commas.
 */
public class FunctionSwitch {

    public static boolean isDisabled(String api) {
        String disabled = AppConfig.getConfigValue(ContextHolder.getContext(), "disabledApis");
        // Spaces around commas are dropped and matching is exact: "login , pay" disables "pay" but
        // not "Pay"; a missing or empty setting disables nothing.
        return !TextUtils.isEmpty(disabled) && Arrays.asList(disabled.split("\\s*,\\s*")).contains(api);
    }
}
