/*
 * Fixed values shared by the crash SDK: platform and SDK identification strings, local directory
 * and file names, an I/O buffer size, limits on file size and on log, report and extra-info
 * counts, storage limits, and two enums for extra-file error codes and the init lifecycle state.
 */
package com.wellevia.android.library.crashsdk.sys;

public final class Constant {
    public final static String PLATFORM = "android";

    public final static String SDK_VERSION = "2.4.2.0";

    public final static String OS_TYPE = "android";

    /**
     * 存放crashSDK生成的崩溃日志的本地目录名称
     */
    public final static String DUMP_DIR_NAME = "dump";

    public final static String EXTRA_FILE_NAME = "extraFile";


    /**
     * IO读写缓冲大小
     */
    public final static int BUFFER_SIZE = 2048;

    /**
     * 最大的文件size 5M
     */
    public final static int MAX_FILE_SIZE = 5 * 1024 * 1024;

    /**
     * 用户进行上传的日志的最大保存数量
     */
    public final static int MAX_LOG_COUNT = 50;

    /**
     * 上传文件最大数
     */
    public final static int MAX_REPORT_COUNT = 200;

    /**
     * 崩溃错误的自定义附加数据上限
     */
    public final static int MAX_EXTRA_INFO_COUNT = 10;


    /**
     * Interface fields are implicitly public static final; sizes are in bytes, so MAX_UPLOAD_SIZE
     * is 20,971,520 and MAX_DIR_SIZE is 209,715,200.
     */
    public interface StorageLimits {
        long MAX_AGE_DAYS = 30L;            // 日志文件最大存储天数

        long MAX_UPLOAD_SIZE = 20L * 1024 * 1024;    // 发送一次最大日志数据量 20M

        long MAX_DIR_SIZE = 200L * 1024 * 1024;    // SDK存储日志数据最大阈值200M

        long MAX_TOTAL_SIZE = 600L * 1024 * 1024;    // 日志文件最大总容量

        int MAX_RETRY_TIMES = 3;                //发送数据失败重试次数
    }

    /**
     * Specific errors use the values 0 to 7 in the low bits, while kOther sets only the high bit
     * (128), so it cannot collide with them.
     */
    public enum ExtraFileErrorState {
        kNormal(0b00000000),
        kNotFile(0b00000001),
        kNoSet(0b00000010),
        kNoExist(0b00000011),
        kBadCopy(0b00000100),
        kBadSize(0b00000101),
        kBadUpload(0b00000110),
        kBadAccess(0b00000111),
        kOther(0b10000000);
        private int state;

        ExtraFileErrorState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public enum InitState {
        NO, RUNNING, SUCCESS, FAILED, SWITCH_OFF,
    }
}
