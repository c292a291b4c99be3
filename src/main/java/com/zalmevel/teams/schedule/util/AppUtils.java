/*
 * Builds and caches the app's storage paths under the first path returned by SDCardUtils: a
 * DIRECTORY_ROOT folder with Attachment and Download subfolders. Each directory getter builds its
 * path on first use, creates the folder if it is not yet a directory, and keeps the string in a
 * static field for later calls. The attachment helpers name each file by its numeric local id
 * inside these folders, so copying, renaming and lookup all resolve to the same path for a given
 * id.
 */
package com.zalmevel.teams.schedule.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * App通用工具类
 */
public class AppUtils {


    /**
     * 应用根路径
     */
    public static String DIRECTORY_ROOT = "schedule";

    /**
     * 应用根路径
     */
    private static String appDirectory;

    /**
     * 新建日程附件存储目录
     */
    private static String attachmentDir;

    /**
     * 附件下载目录
     */
    private static String downloadDir;

    /**
     * 获取应用存储的根路径
     *
     * @param context
     * @return
     */
    public static String getAppDir(Context context) {
        if (TextUtils.isEmpty(appDirectory)) {
            // Only the first entry of the SD card path list is used, and once cached the path is
            // returned without checking the directory again.
            appDirectory = SDCardUtils.getSDCardPaths(context).get(0)
                    + File.separator + DIRECTORY_ROOT;
            if (!FileUtils.isDir(appDirectory)) {
                FileUtils.createOrExistsDir(appDirectory);
            }
        }
        return appDirectory;
    }

    /**
     * 获取附件存储路径
     *
     * @param context
     * @return
     */
    public static String getAttachmentDir(Context context) {
        if (TextUtils.isEmpty(attachmentDir)) {
            // This builds its own path rather than calling getAppDir, so it is cached separately
            // from appDirectory.
            attachmentDir = SDCardUtils.getSDCardPaths(context).get(0)
                    + File.separator + DIRECTORY_ROOT + "/" + "Attachment";
            if (!FileUtils.isDir(attachmentDir)) {
                FileUtils.createOrExistsDir(attachmentDir);
            }
        }

        return attachmentDir;
    }

    /**
     * 获取附件下载路径
     *
     * @param context
     * @return
     */
    public static String getDownloadDir(Context context) {
        if (TextUtils.isEmpty(downloadDir)) {
            downloadDir = SDCardUtils.getSDCardPaths(context).get(0)
                    + File.separator + DIRECTORY_ROOT + "/" + "Download";
            if (!FileUtils.isDir(downloadDir)) {
                FileUtils.createOrExistsDir(downloadDir);
            }
        }

        return downloadDir;
    }

    /**
     * 拷贝附件到附件存储路径
     *
     * @param context
     * @param sourceFile
     * @param copyToName
     * @return
     */
    public static boolean copyAttachmentFile(Context context, File sourceFile, long copyToName) {
        // The target is the attachment file named after copyToName, so getAttachmentFile and
        // getAttachmentFilePath find the copy under that id.
        return FileUtils.copyFile(sourceFile, getAttachmentFile(context, copyToName));
    }

    /**
     * 附件文件重命名
     *
     * @param context
     * @param sourceFileName
     * @param toName
     * @return
     */
    public static boolean renameAttachmentFile(Context context, long sourceFileName, long toName) {
        // The new name is the id as a decimal string, so 42 becomes "42", matching how
        // getAttachmentFile names files.
        return FileUtils.rename(getAttachmentFile(context, sourceFileName), toName + "");
    }

   /**
     * 获取附件文件
     *
     * @param context
     * @param localId
     * @return
     */
    public static File getAttachmentFile(Context context, long localId) {

        return new File(getAttachmentDir(context) + File.separator + localId);

    }

    /**
     * 获取存储的附件文件的路径
     *
     * @param context
     * @param localId
     * @return
     */
    public static String getAttachmentFilePath(Context context, long localId) {
        return getAttachmentDir(context) + File.separator + localId;

    }

    /**
     * 获取附件的下载路径
     *
     * @param context
     * @param localId
     * @return
     */
    public static String getAttachmentDownloadPath(Context context, long localId) {
        // Same naming as getAttachmentFilePath but under Download, so one local id can have both a
        // stored copy and a downloaded copy.
        return getDownloadDir(context) + File.separator + localId;

    }

    /**
     * 获取下载的附件文件
     *
     * @param context
     * @param localId
     * @return
     */
    public static File getAttachmentDownloadFile(Context context, long localId) {

        return new File(getDownloadDir(context) + File.separator + localId);

    }
}
