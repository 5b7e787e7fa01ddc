/*
 * Manages on-disk crash files for one crash type and uploads them. A static initializer picks an
 * app storage directory once when the class loads, appends the SDK root folder, and trims old
 * files against free-space, total-size and count limits. init() then creates the per-type crash,
 * environment and extra-file subdirectories and calls report(). report() matches each crash file
 * with its environment, guid and extra files by their shared numeric base name, sends them through
 * NetCoreAPI, and deletes the set on success. Subclasses supply getCrashConfig() and call
 * handleException() to copy the app's extra file beside a new dump and record its state in
 * CrashCore and the cache.
 */
package com.wellevia.android.library.crashsdk.sys;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;
import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.storage.BasePathInitializer;
import com.wellevia.android.library.crashsdk.util.ExtraFileStates;
import com.wellevia.android.library.crashsdk.util.FileUtils;
import com.wellevia.android.library.crashsdk.util.JsonUtils;
import com.wellevia.android.library.crashsdk.util.StorageUtil;
import com.wellevia.android.library.crashsdk.net.NetCoreAPI;
import com.wellevia.android.library.crashsdk.net.ReportCallback;
import com.wellevia.android.library.crashsdk.net.json.EnvJson;
import com.wellevia.android.library.crashsdk.net.json.ResponseJSON;
import com.wellevia.android.library.crashsdk.net.request.ReportRequestBuilder;
import com.wellevia.android.library.crashsdk.open.DeveloperAPI;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCrashHandler implements CrashHandler {
    protected static final Logger2 LOGGER = Logger2.getLogger("CrashSDK.AbstractCrashHandler");
    /**
     * Read from CrashCore.sContext when this class loads, so that value must already be set; a
     * null here leaves baseCrashPath null and every later init() fails.
     */
    protected static Context context = CrashCore.sContext;
    protected static volatile boolean initialized = false;//是否初始化过
    /**
     * After static init this holds the app directory plus ROOT_DIR_NAME; it stays null when no
     * usable directory was found, which init() and initCrashDir() check.
     */
    protected static String baseCrashPath;
    protected static volatile boolean crashing = false;
    protected final ExtraFileCache extraFileCache = new ExtraFileCache();
    /**
     * Declared after extraFileCache because instance fields initialize in textual order, so the
     * environment receives the already-built cache that handleException later updates.
     */
    protected final CrashEnvironment mCrashEnv = new CrashEnvironment(extraFileCache);

    static {
        Logger2.getLogger("AbstractCrashHandler").i("static_init");
        // Static fields above are assigned first in textual order, so LOGGER and context are ready
        // before this block runs.
        initBasePath();
        // When no directory could be resolved, static init only logs, and every handler's init()
        // later returns false.
        if (TextUtils.isEmpty(baseCrashPath)) {
            Logger2.getLogger("AbstractCrashHandler").e("static_init failed:baseCrashPath is null");
        } else {
            // BasePathInitializer gets the app-level directory; only afterwards does the path gain
            // the SDK root folder, which ensureFileDirSpace then trims.
            BasePathInitializer.init(context, baseCrashPath);
            baseCrashPath = baseCrashPath + File.separator + CrashConstants.FileNames.ROOT_DIR_NAME;
            ensureFileDirSpace();
        }
    }

    /**
     * Deletes the oldest crash files until free space is at least 200 MiB (209,715,200 bytes), the
     * root is at most MAX_TOTAL_SIZE (600 MiB) and there are at most 30 crash files. Returns false
     * only when every listed file was deleted and a limit is still exceeded.
     */
    private static boolean ensureFileDirSpace() {
        // Stays false only if the loop visits every listed file with a limit still exceeded,
        // whether or not those deletions succeeded.
        boolean withinLimits = false;
        File base = new File(baseCrashPath);
        LOGGER.e("ensureFileDirSpace: enter base " + baseCrashPath);
        if (base.exists()) {
            //先限制一下block文件的个数
            limitBlockNum(base);

            long usable = StorageUtil.getUsableDiskSize();
            long fileSize = FileUtils.getFileSize(base);
            int crashNum = FileUtils.countCrashFiles(base);
            LOGGER.e("ensureFileDirSpace: usableDiskSize " + usable);
            LOGGER.e("ensureFileDirSpace: currentDiskSize " + fileSize);
            LOGGER.e("ensureFileDirSpace: crashFilesNumber " + crashNum);

            // Same three limits as the check inside the loop; e.g. 32 crash files with enough free
            // space and size under the cap lose their two smallest-named files, leaving 30, which
            // no longer exceeds 30.
            if (usable < 200 * 1024 * 1024 ||
                    fileSize > Constant.StorageLimits.MAX_TOTAL_SIZE ||
                    crashNum > 30) {
                LOGGER.e("ensureFileDirSpace: start sort.");

                List<File> crashFiles = FileUtils.listCrashFiles(base);
                // Ascending numeric order on base names puts the smallest names first, so they are
                // deleted first; every crash file's base name must parse as a long.
                Collections.sort(crashFiles, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        String name1 = FileUtils.getFileNameWithoutExtension(o1);
                        String name2 = FileUtils.getFileNameWithoutExtension(o2);
                        if (Long.parseLong(name1) == Long.parseLong(name2)) {
                            return 0;
                        } else if (Long.parseLong(name1) > Long.parseLong(name2)) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
                for (File crashFile : crashFiles) {
                    //如果超限，则删除最旧的文件
                    LOGGER.e("ensureFileDirSpace: start clean.");

                    // Companion paths are derived before the crash file is deleted so the whole
                    // set of four files is removed together.
                    String guid = FileUtils.getGuidFilePath(crashFile);
                    String env = FileUtils.getEnvironmentFilePath(crashFile);
                    String ext = FileUtils.getExtraFilePath(crashFile);

                    // &= still runs every delete after one fails; the combined result only
                    // controls logging and never stops the loop.
                    boolean result = FileUtils.deleteFile(crashFile);
                    result &= FileUtils.deleteFile(guid);
                    result &= FileUtils.deleteFile(env);
                    result &= FileUtils.deleteFile(ext);

                    if (result) {
                        LOGGER.e("operating delete dump：" + FileUtils.getFileNameWithoutExtension(crashFile));
                    }

                    // Re-measures after each deletion so trimming stops as soon as all three
                    // limits hold again.
                    long currentSize = FileUtils.getFileSize(base);
                    int currentNum = FileUtils.countCrashFiles(base);
                    usable = StorageUtil.getUsableDiskSize();

                    //小于200M，大于600M，大于30个文件时，则继续删除
                    if (usable < 200 * 1024 * 1024 ||
                            currentSize > Constant.StorageLimits.MAX_TOTAL_SIZE ||
                            currentNum > 30) {
                        LOGGER.e("Last check the CrashSDK file's size and num.");
                    } else {
                        LOGGER.e("now the device usable disk size is " + usable);
                        LOGGER.e("now all the CrashSDK files size is " + currentSize);
                        LOGGER.e("now all the CrashSDK files num is " + currentNum);
                        withinLimits = true;
                        break;
                    }
                }
            } else {
                withinLimits = true;
            }
        } else {
            LOGGER.e("ensureFileDirSpace: base dir not exists.");
            withinLimits = true;
        }
        return withinLimits;
    }

    private static void initBasePath() {
        // Fills the path only once; if a value is already set nothing changes.
        if (baseCrashPath == null) {
            if (context == null) {
                LOGGER.e("/initBasePath failed:sContext is null");
                return;
            }
            File file = null;
            // External app storage is used only when it is mounted or built-in and
            // DeveloperAPI.sExternalPath is on; otherwise, or when getExternalFilesDir returns
            // null, the internal files directory is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                if (DeveloperAPI.sExternalPath) {
                    file = context.getExternalFilesDir(null);
                }
            }
            // 如果外部储存不可用则使用应用内部的files目录
            if (file == null) {
                file = context.getFilesDir();
            }
            if (file == null) {
                LOGGER.e("/initBasePath failed:file is null");
                return;
            }
            // A path that is not an existing directory is not created; baseCrashPath stays null.
            if (file.exists() && file.isDirectory()){
                baseCrashPath = file.getPath();
            }else {
                LOGGER.e("/initBasePath failed:file not exists");
            }
        }
    }

    /**
     * Returns true when the crash directory already exists or mkdirs succeeds; false makes init()
     * fail.
     */
    private boolean initCrashDir() {
        if (baseCrashPath == null) {
            LOGGER.i("/initCrashDir.result：failure, because of the path is null.");
            return false;
        } else {
            boolean isMkdir = true;
            File file = new File(getCrashDir());
            if (!file.exists()) {
                isMkdir = file.mkdirs();
                LOGGER.i("/initCrashDir.result：" + isMkdir);
                LOGGER.i("/initCrashDir.path：" + file.getAbsolutePath());
            }
            return isMkdir;
        }
    }

    /**
     * Failures here are only logged; init() goes on without this directory.
     */
    private void initCrashEnvironmentDir() {
        if (baseCrashPath == null) {
            LOGGER.i("/initCrashEnvironmentDir.result：failure, because of the path is null.");
        } else {
            File file = new File(getEnvironmentDir());
            if (!file.exists()) {
                boolean result = file.mkdirs();
                LOGGER.i("/initCrashEnvironmentDir.result：" + result);
                LOGGER.i("/initCrashEnvironmentDir.path：" + file.getAbsolutePath());
            }
        }
    }

    private void initCrashExtraFileDir() {
        if (baseCrashPath == null) {
            LOGGER.i("/initCrashExtraFileDir.result：failure, because of the path is null.");
        } else {
            File file = new File(getExtraFileDir());
            if (!file.exists()) {
                boolean result = file.mkdirs();
                LOGGER.i("/initCrashExtraFileDir.result：" + result);
                LOGGER.i("/initCrashExtraFileDir.path：" + file.getAbsolutePath());
            }
        }
    }

    public abstract CrashType getCrashConfig();

    @Override
    public String getCrashDir() {
        // Concatenates even when baseCrashPath is null, which yields a path starting with "null",
        // so callers check the path first.
        return baseCrashPath + File.separator + getCrashConfig().getCrashDirName();
    }

    @Override
    public boolean init() {
        // Every init() re-enables the handler, undoing an earlier disable().
        disabled = false;
        LOGGER.i(this + "：init()");
        if (TextUtils.isEmpty(baseCrashPath)) {
            LOGGER.e(this + ":init failed:baseCrashPath is null");
            return false;
        }
        if (!initCrashDir()) {
            LOGGER.e(this + ":init failed:initCrashDir failed");
            return false;
        }
        // The results of these two directory creations are ignored, so init() can return true
        // without them.
        initCrashEnvironmentDir();
        initCrashExtraFileDir();
        // report() runs inside init(), so files left by an earlier run are processed as soon as
        // the handler starts.
        report();
        return true;
    }

    /**
     * Written by disable() and init() and read through isDisabled(); volatile so a change made on
     * one thread is visible to the others.
     */
    private volatile boolean disabled = false;

    @Override
    public void disable() {
        disabled = true;
    }

    protected boolean isDisabled() {
        return disabled;
    }

    public String getEnvironmentDir() {
        return getCrashDir() + File.separator + CrashConstants.FileNames.ENVIRONMENT_DIR_NAME;
    }

    public String getExtraFileDir() {
        return getCrashDir() + File.separator + CrashConstants.FileNames.EXTRA_FILE_DIR_NAME;
    }

    public void report() {
        LOGGER.i(this + "：report()");

        // Only the last path segment of nativeLibraryDir is kept; it prefixes each guid value
        // below.
        String libName = new File(context.getApplicationInfo().nativeLibraryDir).getName();
        List<File> crashFiles = new ArrayList<>();
        File crashDir = new File(getCrashDir());
        // A missing crash directory leaves the list empty so the loop does nothing, while an empty
        // listing returns early.
        if (crashDir.exists() && crashDir.isDirectory()) {
            File[] listedFiles = crashDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return FileUtils.isCrashFile(pathname);
                }
            });
            if (listedFiles == null || listedFiles.length == 0) {
                LOGGER.i(this + "：listFiles is empty.");
                return;
            }
            crashFiles.addAll(Arrays.asList(listedFiles));
        }
        LOGGER.i(this + "：report.crashFile.getCrashSuffix：" + getCrashConfig().getCrashSuffix());
        LOGGER.i(this + "：report.crashFile.size：" + crashFiles.size());
        // Descending numeric order sends the largest name first; names that fail to parse compare
        // as equal instead of ending the sort.
        Collections.sort(crashFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                String name1 = FileUtils.getFileNameWithoutExtension(o1);
                String name2 = FileUtils.getFileNameWithoutExtension(o2);
                try {
                    if (Long.parseLong(name1) == Long.parseLong(name2)) {
                        return 0;
                    } else if (Long.parseLong(name1) > Long.parseLong(name2)) {
                        //梯度均匀的情况下，时间越久，值越小。
                        return -1;
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    LOGGER.e(this + "：report.crashFiles sort error,return 0", e);
                    return 0;
                }
            }
        });
        for (File currentCrashFile : crashFiles) {
            if (currentCrashFile != null && currentCrashFile.exists()) {
                // The guid directory sits directly under the SDK root, not under the per-type
                // crash directory, so all crash types share it.
                File guidLogFile = new File(baseCrashPath + File.separator
                        + CrashConstants.FileNames.GUID_DIR_NAME + File.separator
                        + FileUtils.getFileNameWithoutExtension(currentCrashFile)
                        + CrashConstants.FileNames.GUID_SUFFIX);
                // Used only for cleanup when the environment file is missing; extraFileFile below
                // points at the same path for the upload.
                File extraFile = new File(getExtraFileDir() + File.separator
                        + FileUtils.getFileNameWithoutExtension(currentCrashFile)
                        + CrashConstants.FileNames.EXT_SUFFIX);
                JSONObject guidLog = new JSONObject();
                final String environmentFilePath = getEnvironmentDir() + File.separator +
                        FileUtils.getFileNameWithoutExtension(currentCrashFile)
                        + CrashConstants.FileNames.ENV_SUFFIX;
                File environmentFile = new File(environmentFilePath);
                // An environment file is required; without it the crash file and its guid and
                // extra files are deleted without being sent.
                if (environmentFile.exists()) {
                    if (guidLogFile.exists()) {
                        LOGGER.i(this + "：report.guidFile：" + guidLogFile.getName());
                        try (Source source = Okio.source(guidLogFile);
                             BufferedSource bufferedSource = Okio.buffer(source)) {
                            String tmpGuidLogString;
                            // Each line holds a 32-character key, one skipped separator character
                            // and a value; e.g. a 32-character id, a space and "libx.so" maps the
                            // id to libName + "/libx.so".
                            while ((tmpGuidLogString = bufferedSource.readUtf8Line()) != null) {
                                guidLog.put(
                                        new String(tmpGuidLogString.substring(0, 32).getBytes(), StandardCharsets.UTF_8),
                                        libName + "/" + new String(tmpGuidLogString.substring(33).getBytes(), StandardCharsets.UTF_8)
                                );
                            }
                        } catch (IOException | JSONException e) {
                            // An I/O or JSON error keeps the entries read so far, and the upload
                            // still goes ahead.
                            e.printStackTrace();
                        }
                    }
                    LOGGER.i(this + "：report.guidJSON：" + guidLog.toString());
                    LOGGER.i(this + "：report.currentCrashFile：" + currentCrashFile.getName());
                    final File extraFileFile = new File(getExtraFileDir() + File.separator
                            + FileUtils.getFileNameWithoutExtension(currentCrashFile)
                            + CrashConstants.FileNames.EXT_SUFFIX);
                    ReportRequestBuilder builder = new ReportRequestBuilder();
                    builder.setCrashType(getCrashConfig().getCrashType());
                    builder.setDumpFile(currentCrashFile);
                    // The extra file is attached by path whether or not it exists.
                    builder.setExtraFile(extraFileFile);
                    String content = FileUtils.readFile(environmentFile);
                    // Empty or unparsable environment content skips this crash without deleting
                    // anything, so its files remain for the next report().
                    if (TextUtils.isEmpty(content)){
                        LOGGER.i(this + "：report.environmentFile read null: " + environmentFile.getAbsolutePath());
                        continue;
                    }
                    EnvJson environmentJSON = JsonUtils.fromJson(EnvJson.class, content);
                    if (environmentJSON == null || environmentJSON.isInvalid()) {
                        LOGGER.i(this + "：report.environmentFile String2Json Failed: " + content);
                        continue;
                    }
                    builder.setCrashEnvironment(environmentJSON);
                    builder.setGuidLog(guidLog.toString());
                    NetCoreAPI.INSTANCE.reportCrash(context, builder, new ReportCallback() {
                        @Override
                        public void onSuccess(ResponseJSON message) {
                            LOGGER.i("report.onSuccess：" + message.toString() + "\t" + "reportCrash.File：" + currentCrashFile.getAbsolutePath());
                            // A nonzero response code only logs a warning; the files are still
                            // deleted.
                            if (message.getCode() != 0){
                                LOGGER.w("message code error:" + message.toString());
                            }
                            // Deletes all four files of the set; each failed delete is only
                            // logged.
                            if (!FileUtils.deleteFile(currentCrashFile)) {
                                LOGGER.e("report.onSuccess not delete success：" + currentCrashFile.getAbsolutePath());
                            } else {
                                LOGGER.e("report.onSuccess delete success：" + currentCrashFile.getAbsolutePath());
                            }
                            if (!FileUtils.deleteFile(environmentFilePath)) {
                                LOGGER.e("report.onSuccess not delete success：" + environmentFilePath);
                            } else {
                                LOGGER.e("report.onSuccess delete success：" + environmentFilePath);
                            }
                            if (!FileUtils.deleteFile(guidLogFile)) {
                                LOGGER.e("report.onSuccess not delete success：" + guidLogFile.getAbsolutePath());
                            }
                            if (!FileUtils.deleteFile(extraFileFile)) {
                                LOGGER.e("report.onSuccess not delete success：" + extraFileFile.getAbsolutePath());
                            } else{
                                LOGGER.e("report.onSuccess delete success：" + extraFileFile.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            // Nothing is deleted on failure, so the same set is sent again by a
                            // later report().
                            LOGGER.i("report.onFailure：" + message + "\t" + "reportCrash.File：" + currentCrashFile.getAbsolutePath());
                        }
                    });
                } else {
                    boolean deleteCrashFileResult = currentCrashFile.delete();
                    boolean deleteCrashGuidResult = guidLogFile.delete();
                    boolean deleteCrashExtraFileResult = extraFile.delete();
                    LOGGER.i(this + "：report.environmentFile doesn't exist: " + environmentFile.getAbsolutePath());
                    LOGGER.i(this + "：report.deleteCrashFile " + currentCrashFile.getName() + " Result：" + deleteCrashFileResult);
                    LOGGER.i(this + "：report.deleteCrashGuid " + guidLogFile.getName() + " Result：" + deleteCrashGuidResult);
                    LOGGER.i(this + "：report.deleteCrashExtraFile " + extraFile.getName() + " Result：" + deleteCrashExtraFileResult);
                }
            }
        }
    }

    protected void handleException(String dumpFile, Thread thread, Throwable crashError) {
        // getExtraFileState reads the previous CrashCore state before this line overwrites it; the
        // result is then shared by CrashCore and the cache held by mCrashEnv.
        CrashCore.INSTANCE.extraFileState = getExtraFileState(dumpFile);
        extraFileCache.setState(CrashCore.INSTANCE.extraFileState);
    }

    /**
     * Checks run in order and the first failure decides the returned state; only a successful copy
     * yields kNormal.
     */
    private String getExtraFileState(String dumpPath) {
        if (TextUtils.isEmpty(CrashCore.INSTANCE.extraFilePath)) {
            LOGGER.i("app extraFile: extraFilePath is null");
            // When no path is set, a previously stored state turns kNoSet into kNoExist.
            if (TextUtils.isEmpty(CrashCore.INSTANCE.extraFileState)) {
                return ExtraFileStates.build("", Constant.ExtraFileErrorState.kNoSet);
            }
            return ExtraFileStates.build("", Constant.ExtraFileErrorState.kNoExist);
        }
        File extraFileSource = new File(CrashCore.INSTANCE.extraFilePath);
        if (!extraFileSource.exists()) {
            LOGGER.i("app extraFile error: " + CrashCore.INSTANCE.extraFilePath + "  does not exist");
            return ExtraFileStates.build(CrashCore.INSTANCE.extraFilePath, Constant.ExtraFileErrorState.kNoExist);
        }
        if (!extraFileSource.isFile()) {
            LOGGER.i("app extraFile error: " + CrashCore.INSTANCE.extraFilePath + " is not a file");
            return ExtraFileStates.build(CrashCore.INSTANCE.extraFilePath, Constant.ExtraFileErrorState.kNotFile);
        }
        if (!extraFileSource.canRead()) {
            LOGGER.i("app extraFile error: " + CrashCore.INSTANCE.extraFilePath + " is can not read");
            return ExtraFileStates.build(CrashCore.INSTANCE.extraFilePath, Constant.ExtraFileErrorState.kBadAccess);
        }
        // Oversized files are rejected unless isSubExtraFile is set, in which case they go on to
        // the partial copy below.
        if (extraFileSource.length() > Constant.MAX_FILE_SIZE && !CrashCore.INSTANCE.isSubExtraFile) {
            LOGGER.i("app extraFile error: " + CrashCore.INSTANCE.extraFilePath + " is longer than");
            return ExtraFileStates.build(CrashCore.INSTANCE.extraFilePath, Constant.ExtraFileErrorState.kBadSize);
        }
        if (dumpPath == null) {
            LOGGER.i("app extraFile error: dumpFilePath is null");
            return ExtraFileStates.build(CrashCore.INSTANCE.extraFilePath, Constant.ExtraFileErrorState.kOther, "dumpFilePath is null");
        }
        File dumpFileSource = new File(dumpPath);
        if (!dumpFileSource.exists()) {
            LOGGER.i("app extraFile error: " + dumpPath + "  does not exist");
            return ExtraFileStates.build(CrashCore.INSTANCE.extraFilePath, Constant.ExtraFileErrorState.kOther, "dumpFilePath is no-existent");
        }
        try {
            // The copy is named after the dump's base name with EXT_SUFFIX in the extra-file
            // directory, which is where report() looks for it.
            String extraFilePath = getExtraFileDir() + File.separator + FileUtils.getFileNameWithoutExtension(dumpFileSource) + CrashConstants.FileNames.EXT_SUFFIX;
            LOGGER.i("app extraFile path = " + extraFileSource.getAbsolutePath());
            // Passes length minus MAX_FILE_SIZE and MAX_FILE_SIZE as the last two arguments; for a
            // file 100 bytes over the limit, the first of these is 100.
            boolean result = FileUtils.copyFilePart(extraFileSource, new File(extraFilePath), true, extraFileSource.length() - Constant.MAX_FILE_SIZE, Constant.MAX_FILE_SIZE);
            LOGGER.i("extraFile copy success: " + result);
            if (!result) {
                return ExtraFileStates.build(CrashCore.INSTANCE.extraFilePath, Constant.ExtraFileErrorState.kBadCopy);
            }
            return ExtraFileStates.build(CrashCore.INSTANCE.extraFilePath, Constant.ExtraFileErrorState.kNormal);
        } catch (Throwable t) {
            LOGGER.w("extraFile create fail:", t);
            return ExtraFileStates.build(CrashCore.INSTANCE.extraFilePath, Constant.ExtraFileErrorState.kBadCopy, "extraFilePath copyFile failed,e=" + t.getMessage());
        }
    }

    /**
     * Keeps the three largest-named block crash files and deletes the rest with their environment
     * and extra files, but not their guid files; e.g. five block files lose the two
     * smallest-named. A null list, or three or fewer files, is left as is.
     */
    private static void limitBlockNum(File base) {
        List<File> blockCrashFiles = FileUtils.listBlockCrashFiles(base);
        if (blockCrashFiles != null && blockCrashFiles.size() > 3) {
            Collections.sort(blockCrashFiles, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    String name1 = FileUtils.getFileNameWithoutExtension(o1);
                    String name2 = FileUtils.getFileNameWithoutExtension(o2);
                    if (Long.parseLong(name1) == Long.parseLong(name2)) {
                        return 0;
                    } else if (Long.parseLong(name1) > Long.parseLong(name2)) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
            // The list is not modified inside the loop, so exactly size minus 3 files, the
            // smallest-named ones, are visited.
            for (int i = 0; i < blockCrashFiles.size() - 3; i++) {
                File crashFile = blockCrashFiles.get(i);

                //如果超限，则删除最旧的文件
                String env = FileUtils.getEnvironmentFilePath(crashFile);
                String ext = FileUtils.getExtraFilePath(crashFile);

                boolean result = FileUtils.deleteFile(crashFile);
                result &= FileUtils.deleteFile(env);
                result &= FileUtils.deleteFile(ext);

                if (result) {
                    LOGGER.e("/limitBlockNum delete block：" + crashFile.getName());
                }
            }
        }
    }
}
