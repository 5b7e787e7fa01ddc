/*
 * Declares no methods, so it serves only as a type.
 */
package com.wellevia.global.core.moudle.deeplink;

public interface DeepLinkHandler {
}
