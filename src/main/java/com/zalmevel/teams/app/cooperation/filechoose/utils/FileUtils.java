/*
 * Static helpers used when listing, opening and saving files; none keeps state, and each works
 * only from its arguments and the public storage directories.
 */
package com.zalmevel.teams.app.cooperation.filechoose.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 选择、保存与打开文件用到的工具
 */
public class FileUtils {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * 按扩展名取 MIME 类型; 不认识的扩展名给通配类型, 由系统让用户选择打开方式
     */
    public static String getMimeType(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // No dot, or a dot as the last character ("report."), means no extension; a leading dot as
        // in ".nomedia" counts as the extension "nomedia".
        if (dot >= 0 && dot < name.length() - 1) {
            // Locale.US keeps the lowering independent of the device language, so "JPG" becomes
            // "jpg" everywhere.
            String extension = name.substring(dot + 1).toLowerCase(Locale.US);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (!TextUtils.isEmpty(type)) {
                return type;
            }
        }
        return "*/*";
    }

    /**
     * 文件大小的显示, 1024 进位, 最多一位小数: 512 → "512 B", 1536 → "1.5 KB"
     */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        double value = size;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB: 5,000,000 → 4882.8 KB →
        // 4.77 MB → "4.8 MB"; past TB the number just keeps growing, e.g. "1,024 TB".
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.#").format(value) + " " + SIZE_UNITS[unit];
    }

    /**
     * 系统下载目录
     */
    public static String getDownload() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 图片存为 JPEG: 系统图片目录下的 name.jpg. 写失败时返回的文件不存在
     */
    public static File bitMap2File(Bitmap bitmap, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            // The mkdirs result is not checked; a failure surfaces as the stream opening below
            // throwing.
            dir.mkdirs();
        }
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = null;
        try {
            // An existing file with the same name is overwritten.
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Bitmap compress returned false");
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting the partial file is what makes exists() false after a failure.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file;
    }
}
