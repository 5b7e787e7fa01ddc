/*
 * Finds, sizes, deletes, reads, writes and copies the files under the crash root. Crash files are
 * found by scanning each CrashType folder for names that match CRASH_FILE_NAME. Companion paths
 * are derived from a crash file's number and folder, so callers pair a crash with its env, extra
 * and guid files by path alone. Failures end as false, 0 or null, except in copyFilePart, which
 * lets read and open errors escape.
 */
package com.wellevia.android.library.crashsdk.util;

import android.text.TextUtils;

import com.wellevia.android.library.crashsdk.sys.CrashConstants;
import com.wellevia.android.library.crashsdk.sys.CrashType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * File helpers for the crash root. A crash file lies at {@code <root>/<type folder>/<n><suffix>},
 * where n is all digits; its companions are {@code <type folder>/environment/<n>.env},
 * {@code <type folder>/extraFile/<n>.ext} and {@code <root>/guid/<n>.guid}.
 */
public final class FileUtils {
    /**
     * The whole name must be digits followed by one of the three suffixes: "123" plus CRASH_SUFFIX
     * matches. Companion files, and names with any other suffix, are skipped.
     */
    private static final Pattern CRASH_FILE_NAME = Pattern.compile("\\d+("
            + Pattern.quote(CrashConstants.FileNames.CRASH_SUFFIX) + "|"
            + Pattern.quote(CrashConstants.FileNames.DUMP_SUFFIX) + "|"
            + Pattern.quote(CrashConstants.FileNames.ANR_SUFFIX) + ")");

    private FileUtils() {
    }

    public static long getFileSize(File file) {
        // A missing file or null counts as 0. A folder sums its whole tree, and a folder that
        // cannot be listed adds 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static boolean isCrashFile(File file) {
        return file != null && file.isFile() && CRASH_FILE_NAME.matcher(file.getName()).matches();
    }

    public static List<File> listCrashFiles(File root) {
        List<File> crashFiles = new ArrayList<>();
        // One folder per CrashType, in values() order. A folder that does not exist adds nothing,
        // because listFiles() returns null for it.
        for (CrashType type : CrashType.values()) {
            crashFiles.addAll(listCrashFilesIn(new File(root, type.getCrashDirName())));
        }
        return crashFiles;
    }

    public static int countCrashFiles(File root) {
        // Builds the full list just to count it, so the cost grows with the number of files.
        return listCrashFiles(root).size();
    }

    /** The block handler's crash files only: its suffix is shared with the SIGQUIT handler. */
    public static List<File> listBlockCrashFiles(File root) {
        return listCrashFilesIn(new File(root, CrashType.BLOCKCRASH.getCrashDirName()));
    }

    private static List<File> listCrashFilesIn(File dir) {
        List<File> crashFiles = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (isCrashFile(file)) {
                    crashFiles.add(file);
                }
            }
        }
        return crashFiles;
    }

    public static String getFileNameWithoutExtension(File file) {
        String name = file.getName();
        // Cuts at the last dot only: "123.crash" gives "123", "a.b.c" gives "a.b", and a name
        // without a dot stays whole.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static String getGuidFilePath(File crashFile) {
        // Goes up two levels. For root/T/123.crash the guid path is root/GUID_DIR_NAME/123 plus
        // GUID_SUFFIX, one folder shared by all types.
        return crashFile.getParentFile().getParent() + File.separator
                + CrashConstants.FileNames.GUID_DIR_NAME + File.separator
                + getFileNameWithoutExtension(crashFile) + CrashConstants.FileNames.GUID_SUFFIX;
    }

    public static String getEnvironmentFilePath(File crashFile) {
        // Lies beside the crash file: root/T/123.crash maps to root/T/ENVIRONMENT_DIR_NAME/123
        // plus ENV_SUFFIX.
        return crashFile.getParent() + File.separator
                + CrashConstants.FileNames.ENVIRONMENT_DIR_NAME + File.separator
                + getFileNameWithoutExtension(crashFile) + CrashConstants.FileNames.ENV_SUFFIX;
    }

    public static String getExtraFilePath(File crashFile) {
        return crashFile.getParent() + File.separator
                + CrashConstants.FileNames.EXTRA_FILE_DIR_NAME + File.separator
                + getFileNameWithoutExtension(crashFile) + CrashConstants.FileNames.EXT_SUFFIX;
    }

    public static boolean deleteFile(String path) {
        // A null or empty path gives false without touching the file system.
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first, because a folder must be empty before delete() succeeds.
        // Child results are ignored, so the returned value only tells whether the top entry is
        // gone.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** The file's text, or null when there is no file or it cannot be read. */
    public static String readFile(File file) {
        if (file == null) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text to a new or emptied file, making its folders first. */
    public static boolean createAndWriteFile(String path, String content) {
        return write(new File(path), content, false);
    }

    public static boolean appendToFile(File file, String content) {
        return write(file, content, true);
    }

    private static boolean write(File file, String content, boolean append) {
        // Null content is refused rather than written as an empty file.
        if (file == null || content == null) {
            return false;
        }
        File parent = file.getParentFile();
        // Missing parent folders are made first; if that fails, nothing is written.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // append false truncates an existing file; true adds to its end.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies up to length bytes of source from offset (a negative offset counts as 0) into target.
     * An existing target is replaced only when overwrite is set.
     */
    public static boolean copyFilePart(File source, File target, boolean overwrite, long offset,
                                       long length) throws IOException {
        // Checked before anything is opened, so a refused copy leaves both files untouched.
        if (target.exists() && !overwrite) {
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // The source opens first, so a missing source throws before the target is created or
        // emptied.
        try (RandomAccessFile in = new RandomAccessFile(source, "r");
             OutputStream out = new FileOutputStream(target)) {
            in.seek(Math.max(0, offset));
            byte[] buffer = new byte[8192];
            long left = length;
            int read;
            // Stops once length bytes are copied or at end of file. Example: offset -5 and length
            // 20000 on a long file read from 0 in chunks of 8192, 8192 and 3616. A length of 0 or
            // less leaves an empty target.
            while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, read);
                left -= read;
            }
        }
        return true;
    }
}
