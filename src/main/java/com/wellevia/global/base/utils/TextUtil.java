/*
 * Normalizes addresses; Locale.ROOT keeps lower-casing the same whatever the device language.
 */
package com.wellevia.global.base.utils;

import java.util.Locale;

public class TextUtil {

    /**
     * One form of an address for sending, login and binding: no surrounding spaces, lower case.
     */
    public static String normalize(String text) {
        return text == null ? null : text.trim().toLowerCase(Locale.ROOT);
    }
}
