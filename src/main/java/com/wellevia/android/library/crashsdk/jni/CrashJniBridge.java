/*
 * Bridges Java and two native libraries that the static initializer loads. Public wrappers call
 * the private natives only when loading succeeded; otherwise they return false or do nothing.
 * onSignalCatch dispatches a handler object to its SIGQUIT or native-crash handling. Static
 * getters supply device, locale, app and timing details, and several of them read
 * CrashCore.sContext or CrashCore.sUserStrategy, so CrashCore must be set up before they are
 * called.
 */
package com.wellevia.android.library.crashsdk.jni;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;

import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.util.DeviceHelper;
import com.wellevia.android.library.crashsdk.util.IpUtil;
import com.wellevia.android.library.crashsdk.util.ProcessUtil;
import com.wellevia.android.library.crashsdk.util.StorageUtil;
import com.wellevia.android.library.crashsdk.nativecrash.NativeCrashHandler;
import com.wellevia.android.library.crashsdk.sigquit.SigQuitCrashHandler;
import com.wellevia.android.library.crashsdk.sys.Constant;
import com.wellevia.android.library.crashsdk.sys.CrashCore;

import java.util.Locale;

public class CrashJniBridge {

  protected static final Logger2 LOG = Logger2.getLogger("CrashSDK.CrashJniBridge");

  /**
   * True only when both loadLibrary calls succeed; it guards every native wrapper below.
   */
  private static boolean mIsLibraryLoaded = false;

  static {
    try {
      System.loadLibrary("crashpad-lib");
      // If the first load throws, this one is not attempted. Only UnsatisfiedLinkError is caught,
      // so other errors fail class initialization.
      System.loadLibrary("Crash-lib");
      mIsLibraryLoaded = true;
    } catch (UnsatisfiedLinkError e) {
      e.printStackTrace();
      mIsLibraryLoaded = false;
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////// Common ////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////////////

  public static void onSignalCatch(Object handler) {
    // A null handler, or any type other than the two below, is ignored.
    if (handler == null) {
      return;
    }
    // SIGQUIT handlers get onAnrCatch; native crash handlers get handleException with all-null
    // arguments.
    if (handler instanceof SigQuitCrashHandler) {
      ((SigQuitCrashHandler) handler).onAnrCatch();
    } else if (handler instanceof NativeCrashHandler) {
      ((NativeCrashHandler) handler).handleException(null, null, null);
    }
    return;
  }

  public static String getDeviceIp() {
    return IpUtil.getIpAddress();
  }

  public static String getLanguage() {
    return Locale.getDefault().getLanguage();
  }

  public static String getCountry() {
    return Locale.getDefault().getCountry();
  }

  public static String getDeviceSystem() {
    return Build.VERSION.RELEASE;
  }

  public static String getBatteryFree() {
    return StorageUtil.getBatteryFree(CrashCore.sContext);
  }

  public static String getNetType() {
    return DeviceHelper.getNetworkType(CrashCore.sContext);
  }

  public static String getSDKVersion() {
    return Constant.SDK_VERSION;
  }

  public static long getCrashTimestamp() {
    // Whole seconds; for example, 12,345 ms gives 12.
    return System.currentTimeMillis() / 1000;
  }

  public static String getExtraInfo() {
    // getExtraInfo is called twice, and null maps to an empty string.
    return CrashCore.INSTANCE.getExtraInfo() == null ? "" : CrashCore.INSTANCE.getExtraInfo();
  }

  public static String getGroupID() {
    return CrashCore.sUserStrategy.getGroupID();
  }

  public static long getProcessUpTime() {
    // Integer division truncates; for example, 90,500 − 30,000 = 60,500 gives 60.
    return (SystemClock.elapsedRealtime() - ProcessUtil.getProcessStartTime(CrashCore.sContext)) / 1000;
  }

  public static String getAppVersion() {
    String versionName = "";
    int versionCode = 0;

    PackageManager pm = CrashCore.sContext.getPackageManager();
    PackageInfo pi = null;
    try {
      // A failed lookup leaves pi null, and the method returns an empty string.
      pi = pm.getPackageInfo(CrashCore.sContext.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (pi != null) {
      versionName = pi.versionName;
      versionCode = pi.versionCode;
      // For example, name "1.2" and code 12 give "1.2(12)". A null versionName is concatenated as
      // "null".
      return versionName + "(" + versionCode + ")";
    }

    return "";
  }

  public static String getExtraFileName() {
    String filePath = CrashCore.INSTANCE.extraFilePath;
    return filePath == null ? "" : filePath;
  }

  public static long getExtraFileMaxSize() {
    return Constant.MAX_FILE_SIZE;
  }


  public static int getOrientation() {
    int orientation = CrashCore.sContext.getResources().getConfiguration().orientation;
    // Every value other than portrait, including undefined, is reported as landscape.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      return Configuration.ORIENTATION_PORTRAIT;
    } else {
      return Configuration.ORIENTATION_LANDSCAPE;
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////// For Native Crash Handler /////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////////////

  public native static void badAlloc();

  /**
   * Like badAlloc above, these crash triggers have no mIsLibraryLoaded guard, so if loading failed
   * each call throws UnsatisfiedLinkError.
   */
  public native static void badCast();

  public native static void badTypeId();

  public native static void divideZero();

  public native static void grammarCrash();

  public native static void heapOverFlow();

  public native static void invalidArgument();

  public native static void lengthError();

  public native static void outOfMemory();

  public native static void outOfRange();

  public native static void overFlowError();

  public native static void runtimeError();

  public native static void stackOverFlow();

  public static void initJNI() {
    // Only logs; the call also forces the static initializer to run, which loads the libraries.
    LOG.debug("initJNI.mIsLibraryLoaded:" + mIsLibraryLoaded);
  }

  private native static boolean initNativeCrash(String dumpPath, String logPath,
      String localID, String caseName,
      NativeCrashHandler handler);

  public static boolean initNativeCrashHandler(
      String dumpPath, String logPath,
      String localID, String caseName,
      NativeCrashHandler handler) {
    // Returns false without touching native code when the libraries are absent.
    if (mIsLibraryLoaded) {
      return initNativeCrash(dumpPath, logPath, localID, caseName, handler);
    }
    return false;
  }

  private native static void unRegisterNativeCrash();

  public static void unRegisterNativeCrashHandler() {
    if (mIsLibraryLoaded) {
      unRegisterNativeCrash();
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////// For SigQuit Crash Handler ////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////////////////

  private native static boolean dumpForSigQuit(String filename);

  /**
   * Returns the native result, or false when the libraries are absent.
   */
  public static boolean dumpAnrTrace(String filename) {
    if (mIsLibraryLoaded) {
      return dumpForSigQuit(filename);
    }
    return false;
  }

  private native static void registerSigQuit(SigQuitCrashHandler handler);

  public static void registerSigQuitHandler(SigQuitCrashHandler anrHandler) {
    // A no-op when the libraries are absent, so no handler is registered.
    if (mIsLibraryLoaded) {
      registerSigQuit(anrHandler);
    }
  }

  private native static void unRegisterSigQuit();

  public static void unRegisterSigQuitHandler() {
    // JavaCrashHandler calls this at the start of each handled Java error; it is a no-op when the
    // libraries are absent.
    if (mIsLibraryLoaded) {
      unRegisterSigQuit();
    }
  }
}
