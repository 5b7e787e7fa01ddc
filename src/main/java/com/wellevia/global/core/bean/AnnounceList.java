/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.wellevia.global.core.bean;

public class AnnounceList {
}
