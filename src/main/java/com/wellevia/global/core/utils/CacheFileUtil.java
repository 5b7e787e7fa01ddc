/*
 * Stores one object per file as UTF-8 JSON through one shared Gson. read and write log failures
 * and return instead of throwing. readTypeAsync runs the same private readType on an RxJava IO
 * thread and calls the callback on the main thread. readType turns an empty file into an
 * IOException, so callers never get a null object from it.
 */
package com.wellevia.global.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.wellevia.global.base.utils.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Cache files holding one object each as JSON. The async reads run on an IO thread and answer on
 * the main thread; a missing or empty file fails them.
 */
public class CacheFileUtil {

    private static final Gson GSON = new Gson();

    public interface Callback<T> {
        void onSuccess(T data);

        void onFail(Throwable e);
    }

    /**
     * Null when the file is absent or cannot be read.
     */
    public static <T> T read(File file, Class<T> type) {
        try {
            // A missing file (FileNotFoundException), broken JSON or an empty file all end as null
            // here.
            return readType(file, type);
        } catch (IOException | JsonParseException e) {
            Logger2.warn("CacheFileUtil read " + file + " : " + e);
            return null;
        }
    }

    public static void write(File file, Object data) {
        File dir = file.getParentFile();
        // The parent directory is created when it is missing; if that fails, nothing is written.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Logger2.error("CacheFileUtil cannot create " + dir);
            return;
        }
        // FileOutputStream truncates an existing file, so each write replaces the whole content.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(data, writer);
        } catch (IOException e) {
            Logger2.error("CacheFileUtil write " + file + " : " + e);
        }
    }

    public static <T> void readAsync(File file, Class<T> type, Callback<T> callback) {
        readTypeAsync(file, type, callback);
    }

    public static <T> void readTypeAsync(File file, Type type, Callback<T> callback) {
        // Errors inside readType, empty files included, reach callback.onFail on the main thread.
        Single.fromCallable(() -> CacheFileUtil.<T>readType(file, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, callback::onFail);
    }

    private static <T> T readType(File file, Type type) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            T data = GSON.fromJson(reader, type);
            // Gson returns null for empty input. Throwing here makes read return null and the
            // async read call onFail.
            if (data == null) {
                throw new IOException(file + " is empty");
            }
            return data;
        }
    }
}
