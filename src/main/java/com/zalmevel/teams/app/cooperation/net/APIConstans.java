/*
 * Builds attachment URLs on the file host from an attachment id and an optional size.
 */
package com.zalmevel.teams.app.cooperation.net;

import com.zalmevel.teams.schedule.http.HTTPRequestKey;

/**
 * 文件服务器上附件的地址
 */
public class APIConstans {
    /**
     * 附件下载路径, 与 FileDownloadManager 下载时用的一致
     */
    public static final String ATTACHMENT_DOWNLOAD_PATH = "remotedownload/%s/true";

    /**
     * 附件原文件的地址
     */
    public static String getAttachmentUrl(String attachmentId) {
        // E.g. id "abc" gives the file host followed by "remotedownload/abc/true".
        return HTTPRequestKey.getFileHost() + String.format(ATTACHMENT_DOWNLOAD_PATH, attachmentId);
    }

    /**
     * 图片附件某一尺寸 ("small" 缩略图, "big" 大图) 的地址
     */
    public static String getAttachmentUrl(String attachmentId, String size) {
        // The size is appended without encoding, as the only query parameter.
        return getAttachmentUrl(attachmentId) + "?size=" + size;
    }
}
