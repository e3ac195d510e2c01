/*
 * Stores strings as UTF-8 files in an ACache folder under the app cache directory, one file per
 * key. Each get call makes a fresh instance, and instances share data only through that folder.
 */
package com.wy.xringapp.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 简单的文件缓存：每个 key 一个文件，放在应用缓存目录的 ACache 文件夹下
 */
public class ACache {
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // Makes the folder on every get, so put can write without checking for it.
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        try {
            // The file name is the key's hashCode in decimal; an existing file is overwritten, and
            // a write error is only printed.
            OutputStream out = new FileOutputStream(new File(cacheDir, key.hashCode() + ""));
            out.write(value.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * null when nothing is cached under key.
     */
    public String getAsString(String key) {
        File file = new File(cacheDir, key.hashCode() + "");
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            // Loops because one read may return fewer bytes than asked; it stops early if the file
            // ends sooner and decodes only what was read.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            in.close();
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void clear() {
        // Null when the folder is gone; only files directly inside it are deleted.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
