/*
 * Builds an Error whose cause chain is a snapshot of thread stacks. Each chosen thread becomes a
 * _Thread throwable carrying its name, state and stack, and the threads are linked through their
 * causes. The crashing thread's link holds the stack of the root cause of the raised exception,
 * and the message is that root cause's toString with a fixed prefix. JavaError itself has an empty
 * stack trace, so printing it shows the message followed by the thread chain.
 */
package com.wellevia.android.library.crashsdk.javacrash;

import android.os.Looper;

import com.wellevia.android.library.crashsdk.log.Logger2;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public final class JavaError extends Error {

  private static  Logger2 LOG = Logger2.getLogger("JavaError");

  /////////////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////// Implementations /////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////////////

  private JavaError(String formattedMessage, ThreadInfo._Thread threadInfo) {
    // The head of the thread chain becomes this error's cause.
    super("SDK-JavaError:" + formattedMessage, threadInfo);
  }

  /**
   * currentThread and rawException must be non-null, since both are dereferenced below. The map
   * orders threads so that the chain reads: crashing thread, then main thread, then the others by
   * ascending name.
   */
  static JavaError New(Thread currentThread, Throwable rawException, String stackFilterPrefix, final boolean captureAll) {
    final Thread mainThread = Looper.getMainLooper().getThread();
    final Thread oldThread = currentThread;

    final Map<Thread, StackTraceElement[]> stackTraces = new TreeMap<Thread, StackTraceElement[]>(
        new Comparator<Thread>() {
          @Override
          public int compare(Thread o1, Thread o2) {
            if (o1 == o2) {
              return 0;
            }
            // Any comparison that involves the crashing thread returns 1, so inserting it walks
            // right each time and it lands last in iteration order.
            if (oldThread != null && (o1 == oldThread || o2 == oldThread)) {
              // force keep the old thread at last
              return 1;
            }
            // The main thread sorts after every other thread except the crashing one.
            if (o1 == mainThread) {
              // force keep the main thread at last
              return 1;
            }
            if (o2 == mainThread) {
              // force keep the main thread at last
              return -1;
            }
            // Reversed name order. Two distinct threads with equal names compare as 0, so only one
            // entry per name survives: the later put replaces the value under the first key.
            return o2.getName().compareTo(o1.getName());
          }
        });

    for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
      LOG.debug("Thread：" + entry.getKey().getName());
      // Skips every thread that shares the crashing thread's name; its entry is added at the end
      // with the exception's stack.
      if (entry.getKey().getName().equals(oldThread.getName())) {
        continue;
      }
      if (entry.getKey().getName().startsWith(stackFilterPrefix)) {
        // When captureAll is false, threads with an empty stack are left out.
        if (!captureAll && entry.getValue().length <= 0) {
          continue;
        }
        stackTraces.put(entry.getKey(), entry.getValue());
      }
    }
    // The main thread is added whatever its name, unless it is the crashing thread.
    if (currentThread != mainThread && !stackTraces.containsKey(mainThread)) {
      stackTraces.put(mainThread, mainThread.getStackTrace());
    }

    Throwable rootException = rawException;
    // Walks to the deepest cause. For example,
    // RuntimeException(InvocationTargetException(ArithmeticException)) ends at the
    // ArithmeticException.
    while (rootException != null && rootException.getCause() != null) {
      rootException = rootException.getCause();
    }
    if (rootException != null) {
      rawException = rootException;
    }

    // The crashing thread gets the exception's stack, not its live stack. Inserted last, it ends
    // up as the last entry.
    stackTraces.put(currentThread, rawException.getStackTrace());

    ThreadInfo._Thread threadInfo = null;
    // Each entry wraps the previous one, so the last entry (the crashing thread) becomes the head
    // of the chain.
    for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraces.entrySet()) {
      threadInfo = new ThreadInfo(describeThread(entry.getKey()), entry
          .getValue()).new _Thread(threadInfo);
    }
    return new JavaError(rawException.toString(), threadInfo);
  }

  /**
   * For example, "main (state = RUNNABLE)".
   */
  private static String describeThread(Thread t) {
    return t.getName() + " (state = " + t.getState() + ")";
  }

  @Override
  public Throwable fillInStackTrace() {
    // Drops this error's own stack so that only the thread chain carries frames.
    setStackTrace(new StackTraceElement[0]);
    return this;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////// Internals /////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////////////

  private static class ThreadInfo implements Serializable {

    private final String mName;

    private final StackTraceElement[] mStackTrace;

    private ThreadInfo(String name, StackTraceElement[] stackTrace) {
      this.mName = name;
      this.mStackTrace = stackTrace;
    }

    /**
     * An inner class, so each instance reads the stack and name of its enclosing ThreadInfo.
     */
    private class _Thread extends Throwable {

      @Override
      public Throwable fillInStackTrace() {
        // Throwable's constructor calls this method, so the stored thread stack replaces the one
        // captured at construction.
        setStackTrace(mStackTrace);
        return this;
      }

      private _Thread(_Thread next) {
        super(mName, next);
      }
    }
  }

  private static final long serialVersionUID = 1L;
}
