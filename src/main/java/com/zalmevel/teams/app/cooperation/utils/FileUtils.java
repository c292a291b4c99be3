/*
 * Builds the app's storage paths, for images, recordings and voice notes, and writes crash
 * reports. Paths that need no Context sit under the external storage root, while record and crash
 * paths use AppUtils.getAppDir. savaInfoToSD creates the crash directory, then writes the device
 * and version header from obtainSimpleInfo followed by the stack trace from obtainExceptionInfo
 * into a timestamped file.
 */
package com.zalmevel.teams.app.cooperation.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import com.zalmevel.teams.schedule.util.AppUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用的目录与崩溃信息的保存
 */
public class FileUtils {

    /**
     * 崩溃日志在应用目录下的子目录
     */
    public static final String CRASH_DIR = "crash";

    /**
     * 不需要 Context 的目录都在存储根下的应用目录里
     */
    private static String getSDRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + AppUtils.DIRECTORY_ROOT;
    }

    /**
     * 建好目录 (已有则不动) 并返回它
     */
    public static File createSDDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The mkdirs result is not checked, so the returned directory may still not exist, for
            // instance without storage permission.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 图片缓存目录
     */
    public static String getImagesPath() {
        // Unlike the record and voice paths, this directory is not created here.
        return getSDRootPath() + File.separator + "images";
    }

    /**
     * 录音目录 (应用目录下), 已建好
     */
    public static String getRecordPath(Context context) {
        return createSDDir(AppUtils.getAppDir(context) + File.separator + "record").getAbsolutePath();
    }

    /**
     * 语音记录目录, 已建好
     */
    public static String getVoicePath() {
        return createSDDir(getSDRootPath() + File.separator + "voice").getAbsolutePath();
    }

    /**
     * 把异常写入应用目录下 crash/crash-时间.log, 前面是设备与版本信息; 返回写好的文件, 失败为 null
     */
    public static File savaInfoToSD(Context context, Throwable ex) {
        File dir = createSDDir(AppUtils.getAppDir(context) + File.separator + CRASH_DIR);
        // Millisecond precision keeps file names apart. Two crashes in the same millisecond share
        // a name, and FileWriter overwrites the earlier file.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File file = new File(dir, "crash-" + time + ".log");
        FileWriter writer = null;
        try {
            // FileWriter uses the platform default charset.
            writer = new FileWriter(file);
            writer.write(obtainSimpleInfo(context));
            writer.write(obtainExceptionInfo(ex));
            // The finally block closes the writer before the caller receives the file.
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 异常的完整堆栈 (含 cause)
     */
    public static String obtainExceptionInfo(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace also writes the chain of causes.
        throwable.printStackTrace(printWriter);
        printWriter.close();
        return stringWriter.toString();
    }

    private static String obtainSimpleInfo(Context context) {
        StringBuilder info = new StringBuilder();
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            info.append("versionName: ").append(packageInfo.versionName).append('\n');
            info.append("versionCode: ").append(packageInfo.versionCode).append('\n');
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.append("MODEL: ").append(Build.MODEL).append('\n');
        info.append("SDK_INT: ").append(Build.VERSION.SDK_INT).append('\n');
        return info.toString();
    }
}
