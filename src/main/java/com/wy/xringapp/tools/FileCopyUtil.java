/*
 * Copies a folder tree file by file, with a shared stream copier that HttpTools also uses to read
 * response bodies.
 */
package com.wy.xringapp.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyUtil {

    /**
     * 复制整个文件夹（含子文件夹）到目标文件夹；源不存在时不做任何事
     */
    public static void copyDirectiory(String sourceDir, String targetDir) {
        File[] files = new File(sourceDir).listFiles();
        // listFiles gives null for a missing path or a plain file, so nothing is copied or
        // created.
        if (files == null) {
            return;
        }
        new File(targetDir).mkdirs();
        for (File file : files) {
            File target = new File(targetDir, file.getName());
            if (file.isDirectory()) {
                copyDirectiory(file.getPath(), target.getPath());
            } else {
                // A file of the same name in the target is overwritten.
                copyFile(file, target);
            }
        }
    }

    private static void copyFile(File source, File target) {
        try {
            copyStream(new FileInputStream(source), new FileOutputStream(target));
        } catch (IOException e) {
            // A failed file is printed and skipped; the remaining files still copy.
            e.printStackTrace();
        }
    }

    /** Copies in to out, then closes both. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }
}
