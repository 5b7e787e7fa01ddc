/*
 * Fills a list with Filler objects in a loop that never exits, so test ends only when allocation
 * throws OutOfMemoryError.
 */
package com.wellevia.android.library.crashsdk.javacrash.test.outofmemory;

import com.wellevia.android.library.crashsdk.javacrash.test.CrashTestCase;

import java.util.ArrayList;
import java.util.List;

public class OutOfMemoryCrash implements CrashTestCase {
  @Override
  public void test() {
    List<Filler> list = new ArrayList<Filler>();
    while (true) {
      list.add(new Filler());
    }
  }

  static class Filler {

  }
}
