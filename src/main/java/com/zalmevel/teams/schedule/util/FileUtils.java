/*
 * Static file-system helpers that check and create directories, copy a file's bytes and rename a
 * file in its own folder. Each reports failure as false rather than throwing. copyFile relies on
 * createOrExistsDir for the target's folder and on close to release both streams.
 */
package com.zalmevel.teams.schedule.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the SDK.
 */
public class FileUtils {

    public static boolean isDir(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * True when the path already is a directory or mkdirs creates it with any missing parents. An
     * existing plain file at the path gives false.
     */
    public static boolean createOrExistsDir(String path) {
        File dir = new File(path);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static boolean copyFile(File source, File target) {
        // Null arguments, or a source that is missing or is a directory, give false before
        // anything is opened.
        if (source == null || target == null || !source.isFile()) {
            return false;
        }
        File parent = target.getParentFile();
        // A target with no parent, such as a bare relative name, skips the folder step.
        if (parent != null && !createOrExistsDir(parent.getPath())) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            // FileOutputStream truncates an existing target, so copying onto an existing file
            // replaces it.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the read count is written, since the last chunk is usually shorter than
                // 8192 bytes.
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and on failure. close ignores null, so a failure while opening
            // either stream still ends here.
            close(in);
            close(out);
        }
    }

    /**
     * Renames a file inside its own folder.
     */
    public static boolean rename(File file, String newName) {
        if (file == null || !file.exists() || newName == null || newName.isEmpty()) {
            return false;
        }
        // The same name counts as done without touching the disk.
        if (newName.equals(file.getName())) {
            return true;
        }
        File target = new File(file.getParent(), newName);
        // An existing file with the new name gives false instead of being replaced.
        return !target.exists() && file.renameTo(target);
    }

    /**
     * Swallows close errors, so copyFile's result depends only on the read and write loop.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
