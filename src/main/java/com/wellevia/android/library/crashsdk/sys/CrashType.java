/*
 * Maps each kind of crash to the folder its files go in, the suffix of its crash files and its
 * numeric code. FileUtils walks values() to find crash files under the root, so a new constant
 * adds a folder to those scans.
 */
package com.wellevia.android.library.crashsdk.sys;

/** Each handler's folder, crash file suffix and the code the server knows the type by. */
public enum CrashType {
    JAVACRASH(CrashConstants.FileNames.JAVA_CRASH_TYPE, CrashConstants.FileNames.CRASH_SUFFIX, 1),
    NATIVECRASH(CrashConstants.FileNames.NATIVE_CRASH_TYPE, CrashConstants.FileNames.DUMP_SUFFIX, 2),
    BLOCKCRASH(CrashConstants.FileNames.ANR_CRASH_TYPE, CrashConstants.FileNames.ANR_SUFFIX, 3),
    SIGQUITCRASH(CrashConstants.FileNames.SIG_QUIT_CRASH_TYPE, CrashConstants.FileNames.SIG_QUIT_SUFFIX, 4);

    private final String mCrashDirName;
    private final String mCrashSuffix;
    /**
     * Numeric code from 1 to 4, one per constant.
     */
    private final int mCrashType;

    CrashType(String crashDirName, String crashSuffix, int crashType) {
        mCrashDirName = crashDirName;
        mCrashSuffix = crashSuffix;
        mCrashType = crashType;
    }

    public String getCrashDirName() {
        return mCrashDirName;
    }

    public String getCrashSuffix() {
        return mCrashSuffix;
    }

    public int getCrashType() {
        return mCrashType;
    }
}
