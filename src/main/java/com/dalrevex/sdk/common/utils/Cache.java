/*
 * Writes strings to files in the app's private files directory. getFileCache wraps that directory,
 * and writeString uses the key as the file name, replacing any earlier content. The singleton
 * holds no state, and each getFileCache call makes a new wrapper.
 */
package com.dalrevex.sdk.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Cache {
    private static volatile Cache INSTANCE;

    private Cache() {
    }

    public static Cache getInstance() {
        if (INSTANCE == null) {
            synchronized (Cache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Cache();
                }
            }
        }
        return INSTANCE;
    }

    public FileCache getFileCache(Context context) {
        return new FileCache(context.getFilesDir());
    }

    public static class FileCache {
        private final File dir;

        FileCache(File dir) {
            this.dir = dir;
        }

        public void writeString(String key, String value) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
