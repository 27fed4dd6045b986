/*
 * Keeps string key-value pairs in a properties file under a folder on external storage. Nothing is
 * cached: every read parses the file again, and setProperty loads the file, changes one key and
 * rewrites the whole file. Read and write failures are logged as warnings, not thrown, so a failed
 * read looks the same as a missing key.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A properties file, folder/name on external storage, that the platform's games share: each read
 * loads it anew and each write goes through to it.
 */
public class PropertyUtils {

    private final File file;

    public PropertyUtils(Context context, String folder, String name) {
        file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
    }

    public String getProperty(String key) {
        return load().getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return load().getProperty(key, defaultValue);
    }

    /**
     * synchronized on this instance, so two writers through it can't both load and then overwrite
     * each other's key; other instances get no such guard.
     */
    public synchronized void setProperty(String key, String value) {
        Properties properties = load();
        properties.setProperty(key, value);
        // The folder may not exist yet on the first write; the mkdirs result is not checked, so a
        // failure shows up as the IOException below.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            FtnnLog.w("PropertyUtils", "Unable to write " + file + ": " + e.getMessage());
        }
    }

    private Properties load() {
        Properties properties = new Properties();
        // A missing file gives an empty set, so getProperty returns null or the caller's default.
        if (file.exists()) {
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    properties.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                FtnnLog.w("PropertyUtils", "Unable to read " + file + ": " + e.getMessage());
            }
        }
        return properties;
    }
}
