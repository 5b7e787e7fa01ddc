/*
 * Performs a one-time cleanup when the stored SDK version is below 15: it deletes legacy crash
 * subdirectories and then records 15. A stored 12, for example, triggers the deletion once, and
 * later calls that read 15 do nothing.
 */
package com.wellevia.android.library.crashsdk.upgrade;

import android.content.Context;

import com.wellevia.android.library.crashsdk.log.Logger2;
import com.wellevia.android.library.crashsdk.util.FileUtils;
import com.wellevia.android.library.crashsdk.util.SdkVersionStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VersionUpgradeManager {
    protected static final Logger2 log = Logger2.getLogger("VersionUpgradeManager");

    public static void upgrade(Context context, String crashDir) {
        int oldVersion = SdkVersionStore.getVersion(context);
        if (oldVersion < 15) {
            log.debug("version " + oldVersion + " upgrade to version 15");
            deleteOldDirs(crashDir);
            SdkVersionStore.saveVersion(context, 15);
        }
    }

    // 删除旧版本遗留的目录
    private static void deleteOldDirs(String crashDir) {
        // Each entry is crashDir plus the platform separator plus a fixed name, such as
        // crashDir/javaCrash, and the log line is written whatever deleteFile does with the entry.
        List<File> oldDirs = new ArrayList<>();
        oldDirs.add(new File(crashDir + File.separator + "javaCrash"));
        oldDirs.add(new File(crashDir + File.separator + "nativeCrash"));
        oldDirs.add(new File(crashDir + File.separator + "anrCrash"));
        oldDirs.add(new File(crashDir + File.separator + "sigQuitCrash"));
        oldDirs.add(new File(crashDir + File.separator + "guid"));

        for (File oldDir : oldDirs) {
            FileUtils.deleteFile(oldDir);
            log.debug("delete dir: " + oldDir);
        }
    }
}
