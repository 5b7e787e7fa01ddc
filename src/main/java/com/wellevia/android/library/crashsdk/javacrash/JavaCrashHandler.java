/*
 * Records Java errors that JavaErrorCatcher reports. Each error collects the crash environment,
 * writes the throwable's stack trace to a crash file, passes that file's path to the base handler,
 * and writes a matching .env file. init registers the listener only after the base init succeeds,
 * and disable unregisters it. Every handled error first stops ANR tracing and the native SIGQUIT
 * handler, and always ends by reporting the crash type through NetCoreAPI.
 */
package com.wellevia.android.library.crashsdk.javacrash;

import com.wellevia.android.library.crashsdk.block.anr.ANRTracer;
import com.wellevia.android.library.crashsdk.jni.CrashJniBridge;
import com.wellevia.android.library.crashsdk.net.NetCoreAPI;
import com.wellevia.android.library.crashsdk.sys.BaseCrashHandler;
import com.wellevia.android.library.crashsdk.sys.CrashType;
import com.wellevia.android.library.crashsdk.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public final class JavaCrashHandler extends BaseCrashHandler {

  /**
   * Set on each handleException call. It is reused to derive the .env file name and is deleted if
   * writing the environment fails.
   */
  private File crashFile;

  private JavaCrashHandler() {
  }

  @Override
  public CrashType getCrashConfig() {
    return CrashType.JAVACRASH;
  }

  @Override
  public boolean init() {
    if (!super.init()) {
      return false;
    } else {
      // Reached only when the base init succeeded; otherwise init returns false without
      // registering a listener.
      JavaErrorCatcher.getInstance().register(new JavaErrorCatcher.Listener() {
        @Override
        public void onJavaError(JavaError e) {
          // While disabled, errors are dropped, but the listener stays registered until disable()
          // runs.
          if (JavaCrashHandler.this.isDisabled()) {
            return;
          }
          LOGGER.i("======== CrashSDK: Java Error ========");
          // Must run before handleException, because the crash file name and the environment text
          // both come from mCrashEnv.
          JavaCrashHandler.this.mCrashEnv.collect();
          LOGGER.debug("/JavaCrashHandler.onJavaCrash.crashEnv："
              + JavaCrashHandler.this.mCrashEnv.toString());
          JavaCrashHandler.this.handleException(null, null, e);
        }
      });
      return true;
    }
  }

  @Override
  public void disable() {
    super.disable();
    // Removes the listener so later errors no longer reach this handler.
    JavaErrorCatcher.getInstance().unregister();
  }

  @Override
  public void handleException(String dumpFile, Thread t, Throwable e) {
    // Sets the crashing flag, then shuts off ANR tracing and SIGQUIT handling before any file
    // work.
    crashing = true;
    ANRTracer.getInstance().stop();
    CrashJniBridge.unRegisterSigQuitHandler();

    boolean result = true;
    StringBuilder sb = new StringBuilder();
    try {
      sb.append(getCrashDir());
      sb.append(File.separator);
      sb.append(mCrashEnv.getFileName());
      sb.append(getCrashConfig().getCrashSuffix());
      // Path is crash dir + separator + env file name + suffix; the same string is later passed to
      // the base handler.
      this.crashFile = new File(sb.toString());
      if (!crashFile.exists()) {
        boolean createResult = this.crashFile.createNewFile();
        LOGGER.debug("/JavaCrashHandler.record.createJavaCrashFile result: "
            + createResult);
      }
      // The stream does not append, so an existing file with this name is overwritten. The
      // createNewFile result above is only logged.
      FileOutputStream fileOutputStream = new FileOutputStream(this.crashFile);
      PrintWriter printWriter = new PrintWriter(fileOutputStream);
      e.printStackTrace(printWriter);
      printWriter.flush();
      printWriter.close();
    } catch (IOException exception) {
      exception.printStackTrace();
      // On failure the base handler and the .env write are skipped, but the crash trace below is
      // still reported.
      result = false;
    }
    LOGGER.debug("crashFile record result: " + result);

    // The base handler runs only when the crash file was written and the collected environment is
    // valid.
    if (result && mCrashEnv.isValid()) {
      String crashFilePath = sb.toString();
      super.handleException(crashFilePath, t, e);
      // The .env file takes its name from the crash file through FileUtils and goes into the
      // environment directory.
      String envFilePath =
          getEnvironmentDir() + File.separator + FileUtils.getFileNameWithoutExtension(this.crashFile)
              + ".env";
      String environment = mCrashEnv.getEnvironment();
      boolean writeFileResult = FileUtils.createAndWriteFile(envFilePath, environment);
      if (writeFileResult) {
        LOGGER.debug("/JavaCrashHandler.record.environment.result：succeed.");
        LOGGER.debug("/JavaCrashHandler.record.environment.data："
            + environment);
      } else {
        // The base handler has already received this path when the crash file is deleted here.
        FileUtils.deleteFile(this.crashFile);
        LOGGER.debug("/JavaCrashHandler.record.environment.result：failure.");
      }
    }

    // Runs on every path, whether or not the crash file was written.
    LOGGER.debug("/Java Crash Trace result: "
        + NetCoreAPI.INSTANCE.traceCrash(getCrashConfig().getCrashType()));
  }
}
