/*
 * Turns SIGQUIT notifications into ANR crash records. init clears leftover .txt files and
 * registers this object with the native bridge on the main thread. Each onAnrCatch passes
 * shouldHandleAnr's gates, starts the crash environment record, dumps a native trace when debug
 * logging is on, and hands off to a background task. That task asks the system whether this
 * process is really NOT_RESPONDING; only then does it write the crash and environment files
 * through handleException, append the trace and report. anrInProgress and lastAnrTime are shared
 * between the catch path and the task.
 */
package com.wellevia.android.library.crashsdk.sigquit;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.block.ANRError;
import com.wellevia.android.library.crashsdk.util.CrashReporter;
import com.wellevia.android.library.crashsdk.util.FileUtils;
import com.wellevia.android.library.crashsdk.util.TaskExecutor;
import com.wellevia.android.library.crashsdk.jni.CrashJniBridge;
import com.wellevia.android.library.crashsdk.net.NetCoreAPI;
import com.wellevia.android.library.crashsdk.sys.BaseCrashHandler;
import com.wellevia.android.library.crashsdk.sys.CrashCore;
import com.wellevia.android.library.crashsdk.sys.CrashType;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 基于 SIGQUIT 信号的 ANR 处理器
 */
public class SigQuitCrashHandler extends BaseCrashHandler {

  /**
   * Passed to CrashReporter.onAnrRecorded when a record is kept; detection itself does not use it.
   */
  private final long anrTimeoutMillis=10 * 1000;
  /**
   * Minimum elapsedRealtime gap between two handled ANRs; signals inside it are dropped.
   */
  private final long anrIntervalMillis=5 * 1000;
  /**
   * Assigned in onAnrCatch, then read and deleted by the check task on another thread, hence
   * volatile.
   */
  volatile private File anrTraceFile;
  private File crashFile;
  private ActivityManager activityManager;
  /**
   * Set by shouldHandleAnr and cleared by the check task, so only one check runs at a time.
   */
  volatile private boolean anrInProgress = false;
  volatile private long lastAnrTime = 0;

  private SigQuitCrashHandler() {
    CrashJniBridge.initJNI();
  }

  @Override
  public CrashType getCrashConfig(){
    return CrashType.SIGQUITCRASH;
  }

  @Override
  public boolean init() {

    if (!super.init()) {
      return false;
    }

    File crashDir = new File(getCrashDir());
    clearOldTraceFiles(crashDir);

    // The registration is posted, so it runs on the main thread after init returns. A failure is
    // logged and init still returns true.
    try {
      new Handler(Looper.getMainLooper())
          .post(() -> CrashJniBridge.registerSigQuitHandler(SigQuitCrashHandler.this));
      LOGGER.debug("======== CrashSDK: SigQuitCrashHandler registerSigQuit Start ========");
    } catch (Throwable e) {
      e.printStackTrace();
      LOGGER.e("/SigQuitCrashHandler call native method failed!", e);
    }

    // While this is null, isProcessCrashing returns true and shouldHandleAnr rejects every ANR.
    activityManager = (ActivityManager)CrashCore.sContext.getSystemService(Context.ACTIVITY_SERVICE);

    return true;
  }

  @Override
  public void disable() {
    super.disable();
    CrashJniBridge.unRegisterSigQuitHandler();
  }

  public void onAnrCatch() {
    LOGGER.e("/SigQuitCrashHandler onANRCatch ");

    if (!shouldHandleAnr()) {
      return;
    }

    // Start the record first: the trace file and the crash file both take their base name from
    // mCrashEnv.getFileName().
    mCrashEnv.collect();

    ANRError error = ANRError.New("ANR", "", false);

    // Without debug logging no trace is dumped and anrTraceFile is not reassigned here.
    if (Logger2.isDebug()) {
      anrTraceFile = new File(getCrashDir(), mCrashEnv.getFileName() + ".txt");
      CrashJniBridge.dumpAnrTrace(anrTraceFile.getPath());
    }

    handleAnrError(error);

    // report() runs at once, before the background task has decided whether this is an ANR.
    report();
  }

  /**
   * Gates run in order: disabled, a global crash, a check already running, this process listed as
   * CRASHED, then the 5-second throttle. Passing all of them stamps lastAnrTime and sets
   * anrInProgress. Example: after a handled ANR at elapsed time 100000, one at 103000 is rejected
   * because 3000 < 5000, while one at 105000 passes.
   */
  private boolean shouldHandleAnr(){
    if(isDisabled()){
      return false;
    }

    if(BaseCrashHandler.crashing){
      return false;
    }

    if(anrInProgress){
      return false;
    }

    if(AnrUtils.isProcessCrashing(activityManager)){
      LOGGER.debug("/isANR Process is Crashing");
      return false;
    }

    // 两次 ANR 间隔过短时忽略
    long anrTime = SystemClock.elapsedRealtime();
    if (anrTime - lastAnrTime < anrIntervalMillis) {
      LOGGER.debug("/checkANR ANR is too often");
      return false;
    }

    lastAnrTime = anrTime;
    anrInProgress = true;

    return true;
  }

  /**
   * Deletes every .txt file directly in the crash directory, including traces left by earlier
   * runs. A missing directory or no match does nothing.
   */
  private void clearOldTraceFiles(File anrDir) {
    if (anrDir == null || !anrDir.exists() || !anrDir.isDirectory()) {
      return;
    }

    File[] listFiles = anrDir.listFiles(new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        if (pathname == null || pathname.getPath() == null) {
          return false;
        }

        return pathname.getPath().endsWith(".txt");
      }
    });

    if (listFiles == null || listFiles.length <= 0) {
      return;
    }

    for (int i = 0; i < listFiles.length; i++) {
      FileUtils.deleteFile(listFiles[i]);
    }
  }

  private void handleAnrError(final ANRError e) {
    final Runnable anrCheckTask =
        new Runnable() {
            @Override
            public void run() {

                // Blocks this worker for about 20.5 seconds at most: one poll and a 500 ms sleep,
                // then 40 more polls.
                ActivityManager.ProcessErrorStateInfo errorStateInfo =
                        AnrUtils.getErrorStateInfo(activityManager);

                // Cleared before any outcome branch, so the next SIGQUIT can be handled whether or
                // not this one is confirmed.
                anrInProgress = false;

                if (errorStateInfo == null) {
                    LOGGER.debug("/checkANR this is not a ANR!");
                    FileUtils.deleteFile(anrTraceFile);
                    return;
                }

                // A crash that began during the wait wins, so the ANR is dropped.
                if (BaseCrashHandler.crashing) {
                    LOGGER.debug("/checkANR ignore ,crashing!");
                    FileUtils.deleteFile(anrTraceFile);
                    return;
                }

                // Writes crashFile first, so the appended trace follows the stack trace in the
                // same file.
                handleException(null, null, e);

                // 将 native 导出的 trace 追加到崩溃文件
                String content = FileUtils.readFile(anrTraceFile);
                if (!TextUtils.isEmpty(content)) {
                    FileUtils.appendToFile(crashFile, content);
                }
                FileUtils.deleteFile(anrTraceFile);

                // Checked again because writing takes time: a crash that started meanwhile removes
                // the ANR record. Otherwise the record is reported only if it still exists,
                // because handleException deletes it when the environment write fails.
                if (BaseCrashHandler.crashing) {
                    FileUtils.deleteFile(crashFile);
                } else if (crashFile.exists()) {
                    CrashReporter.onAnrRecorded(SigQuitCrashHandler.this, anrTimeoutMillis);
                }
            }
        };

    TaskExecutor.getInstance().execute(anrCheckTask);
  }

  @Override
  protected void handleException(String crashFilePath, Thread thread, Throwable tr) {
    LOGGER.debug("========  CrashSDK: SigQuitCrashHandler Error ========");

    boolean result = false;
    StringBuilder crashFilePathBuilder = new StringBuilder();
    try {
      crashFilePathBuilder.append(getCrashDir())
          .append(File.separator)
          .append(mCrashEnv.getFileName())
          .append(getCrashConfig().getCrashSuffix());
      crashFile = new File(crashFilePathBuilder.toString());
      if (!crashFile.exists()) {
        LOGGER.debug("/SigQuitCrashHandler.record.createAnrCrashFile result: "
            + crashFile.createNewFile());
      }
      // An IOException leaves result false, which skips the base handler and the environment file.
      FileOutputStream fos = new FileOutputStream(crashFile);
      PrintWriter printWriter = new PrintWriter(fos);
      tr.printStackTrace(printWriter);
      printWriter.flush();
      printWriter.close();
      result = true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    LOGGER.debug("/SigQuitCrashHandler crashFile record result: " + result);

    if (result && mCrashEnv.isValid()) {
      super.handleException(crashFilePathBuilder.toString(), thread, tr);

      String environmentPath = getEnvironmentDir()
          + File.separator + FileUtils.getFileNameWithoutExtension(crashFile)
          + ".env";

      String environment = mCrashEnv.getEnvironment();
      LOGGER.debug("/SigQuitCrashHandler.record.environment.file:" + environmentPath);
      LOGGER.debug("/SigQuitCrashHandler.record.environment.result：" + environment);
      final boolean ret = FileUtils.createAndWriteFile(environmentPath, environment);

      if (ret) {
        LOGGER.debug("/SigQuitCrashHandler.record.environment.result：succeed.");
      } else {
        FileUtils.deleteFile(crashFile);
        LOGGER.debug("/SigQuitCrashHandler.record.environment.result：failure.");
      }
    }
    final boolean ret = NetCoreAPI.INSTANCE.traceCrash(getCrashConfig().getCrashType());
    LOGGER.debug("/SigQuitCrashHandler Trace result: " + ret);
  }
}
