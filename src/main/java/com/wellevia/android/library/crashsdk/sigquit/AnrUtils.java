/*
 * Queries the system about this process's error state for ANR handling. getErrorStateInfo polls
 * ActivityManager for a NOT_RESPONDING entry with the current pid. isProcessCrashing and
 * isProcessRunning each check a system list once, and isHandlerBlocked measures how overdue the
 * main looper's head message is. All methods are static and share only a logger.
 */
package com.wellevia.android.library.crashsdk.sigquit;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.os.SystemClock;

import com.wellevia.android.library.crashsdk.log.Logger2;

import java.lang.reflect.Field;
import java.util.List;

public class AnrUtils {

  private static final Logger2 logger = Logger2.getLogger("CrashSDK.SigQuitCrashHandler");

  /**
   * Polls once with timeout 0 and, only if that finds nothing, polls again for up to 20 seconds.
   * Any Throwable is swallowed and yields null, the same as no NOT_RESPONDING entry for this pid.
   */
  public static ActivityManager.ProcessErrorStateInfo getErrorStateInfo(
      ActivityManager activityManager) {
    try {
      ActivityManager.ProcessErrorStateInfo processErrorStateInfo;
      processErrorStateInfo = waitForErrorStateInfo(activityManager, 0);
      if (null == processErrorStateInfo) {
        processErrorStateInfo = AnrUtils.waitForErrorStateInfo(activityManager, 20000);
      }

      return processErrorStateInfo;
    } catch (Throwable t) {
      t.printStackTrace();
      return null;
    }
  }

  /**
   * A null ActivityManager counts as crashing; otherwise the result is true only for an entry with
   * this pid and condition CRASHED, and a null or empty list gives false.
   */
  public static boolean isProcessCrashing(ActivityManager activityManager){
    if(activityManager == null){
      return true;
    }

    List<ActivityManager.ProcessErrorStateInfo> processErrorStateInfoList =
            activityManager.getProcessesInErrorState();
    if (processErrorStateInfoList == null || processErrorStateInfoList.size() <= 0) {
      return false;
    }

    for (ActivityManager.ProcessErrorStateInfo processErrorStateInfo :
            processErrorStateInfoList) {
      logger.debug("processErrorStateInfo.processName:" + processErrorStateInfo.processName);
      logger.debug("processErrorStateInfo.condition:" + processErrorStateInfo.condition);

      if (processErrorStateInfo.pid == Process.myPid() &&
              processErrorStateInfo.condition == android.app.ActivityManager.ProcessErrorStateInfo.CRASHED) {
        return true;
      }
    }

    return false;
  }

  /**
   * Unlike the null list case, which gives false, a null ActivityManager gives true here.
   */
  public static boolean isProcessRunning(ActivityManager activityManager){
    if(activityManager == null){
      logger.debug("isRunningProcess activityManager == null");
      return true;
    }

    List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
    if(runningAppProcessInfoList == null){
      logger.debug("isRunningProcess runningAppProcesses == null");
      return false;
    }

    int pid = Process.myPid();
    for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList){
      if(runningAppProcessInfo.pid == pid){
        logger.debug("isRunningProcess process is running");
        return true;
      }
    }

    logger.debug("isRunningProcess process is not running");
    return false;
  }

  // 每 500ms 轮询一次，直到本进程进入 NOT_RESPONDING 状态或超时
  private static ActivityManager.ProcessErrorStateInfo waitForErrorStateInfo(
          ActivityManager activityManager, long timeout) {
    if (activityManager == null) {
      return null;
    }

    // The poll count is timeout / 500, with at least one pass from the do-while. Timeout 20000
    // gives times 40, index runs 1 to 40, so 40 checks each followed by a 500 ms sleep. Timeout 0
    // or below gives times 0, yet still one check and one sleep.
    long timeMills = 500;
    long allTime = 0;
    long times = 0;
    if (timeout < 0) {
      allTime = 0;
    } else {
      allTime = timeout;
    }
    times = allTime / timeMills;

    long index = 1;
    do {
      List<ActivityManager.ProcessErrorStateInfo> processErrorStateInfoList =
              activityManager.getProcessesInErrorState();
      if (processErrorStateInfoList != null && processErrorStateInfoList.size() > 0) {
        for (ActivityManager.ProcessErrorStateInfo processErrorStateInfo :
                processErrorStateInfoList) {
          logger.debug("processErrorStateInfo.processName:" + processErrorStateInfo.processName);
          logger.debug("processErrorStateInfo.condition:" + processErrorStateInfo.condition);

          if (processErrorStateInfo.pid == Process.myPid()
                  && processErrorStateInfo.condition
                  == android.app.ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
            return processErrorStateInfo;
          }
        }
      } else {
        logger.debug("get getProcessesInErrorState failed times:" + index);
      }
      try {
        Thread.sleep(timeMills);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    } while (index++ < times);

    return null;
  }

  /**
   * Returns true when the main queue's head message fell due more than anrTimeoutMillis ago.
   * Example: when 5000 and uptime 17000 give lateness 12000, which is more than 10000, so true.
   * Below API 23, and on any reflection failure, the result is false.
   */
  public static boolean isHandlerBlocked(long anrTimeoutMillis) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return false;
    }

    try {
      // 通过反射读取主线程消息队列的队首消息
      MessageQueue messageQueue = Looper.getMainLooper().getQueue();
      Field mMessagesField = messageQueue.getClass().getDeclaredField("mMessages");
      mMessagesField.setAccessible(true);
      Message message = (Message) mMessagesField.get(messageQueue);
      if (message == null) {
        logger.debug("isHandlerBlock message is null");
        return false;
      }
      long when = message.getWhen();

      // A when of zero gives no due time to measure against, so it is not counted as blocked.
      if (when == 0) {
        logger.debug("isHandlerBlock when is 0");
        return false;
      }
      long lateMillis = SystemClock.uptimeMillis() - when;

      logger.debug("isHandlerBlock upTimeMillis:" + lateMillis);

      return lateMillis > anrTimeoutMillis;
    } catch (Exception e) {
      logger.debug("isHandlerBlock exception:" + e.getMessage());
      e.printStackTrace();
    }

    return false;
  }
}
