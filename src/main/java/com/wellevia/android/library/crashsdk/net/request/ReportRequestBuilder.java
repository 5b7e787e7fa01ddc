/*
 * Collects named form fields and named files for reportCrash, which adds the fields after the
 * identity ones and passes the file map on as it is. Each setter overwrites its key, so calling
 * one twice keeps the last value, and the getters return the live maps.
 */
package com.wellevia.android.library.crashsdk.net.request;

import com.wellevia.android.library.crashsdk.net.json.EnvJson;
import com.wellevia.android.library.crashsdk.util.JsonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The fields and files of one crash upload. */
public class ReportRequestBuilder {
    private final Map<String, String> mFields = new HashMap<>();
    private final Map<String, File> mFiles = new HashMap<>();

    public void setCrashType(int crashType) {
        mFields.put("crashType", String.valueOf(crashType));
    }

    public void setDumpFile(File dumpFile) {
        mFiles.put("dump", dumpFile);
    }

    /** Sent only when the file is there: most crashes have none. */
    public void setExtraFile(File extraFile) {
        // isFile is false for a missing path and for a directory, so neither one is sent.
        if (extraFile.isFile()) {
            mFiles.put("extra", extraFile);
        }
    }

    public void setCrashEnvironment(EnvJson environment) {
        // The whole environment goes as one JSON string inside a single field.
        mFields.put("env", JsonUtils.toJson(EnvJson.class, environment));
    }

    public void setGuidLog(String guidLog) {
        mFields.put("guid", guidLog);
    }

    public Map<String, String> getFields() {
        return mFields;
    }

    public Map<String, File> getFiles() {
        return mFiles;
    }
}
