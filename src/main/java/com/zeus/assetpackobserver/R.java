package com.zeus.assetpackobserver;

/** Wrapper for accessing the application's resources. */
public final class R {
  private R() {}
}
