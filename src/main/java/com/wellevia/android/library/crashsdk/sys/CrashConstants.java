/*
 * File and directory names and suffixes that locate crash files and their companion files under
 * the SDK root.
 */
package com.wellevia.android.library.crashsdk.sys;

public interface CrashConstants {
    interface FileNames {
        String ROOT_DIR_NAME = "com.platform.crashsdk";
        String JAVA_CRASH_TYPE = "javaCrash";
        String NATIVE_CRASH_TYPE = "nativeCrash";
        String ANR_CRASH_TYPE = "anrCrash";
        String SIG_QUIT_CRASH_TYPE = "sigQuitCrash";
        String ENVIRONMENT_DIR_NAME = "environment";
        String GUID_DIR_NAME = "guid";
        String EXTRA_FILE_DIR_NAME = "extraFile";
        String CRASH_SUFFIX = ".crash";
        String DUMP_SUFFIX = ".dmp";
        String ANR_SUFFIX = ".anr";
        /**
         * Same ".anr" value as ANR_SUFFIX, so the suffix alone does not tell these two types
         * apart.
         */
        String SIG_QUIT_SUFFIX = ".anr";
        String ENV_SUFFIX = ".env";
        String META_SUFFIX = ".meta";
        String GUID_SUFFIX = ".guid";
        String EXT_SUFFIX = ".ext";
        String TXT_SUFFIX = ".txt";
    }
}
