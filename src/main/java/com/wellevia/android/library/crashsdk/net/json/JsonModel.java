package com.wellevia.android.library.crashsdk.net.json;

/** Marks the classes that travel as JSON. */
public interface JsonModel
{
}
