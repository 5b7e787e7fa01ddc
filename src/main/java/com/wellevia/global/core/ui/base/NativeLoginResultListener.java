/*
 * An empty interface: it declares no methods.
 */
package com.wellevia.global.core.ui.base;

public interface NativeLoginResultListener {
}
