/*
 * Downloads attachments over HTTP into a chosen directory and reports to a FileDownloadListenter.
 * Both public entry points pick a directory and file name, then hand off to the four-argument
 * downloadAttachment. That method builds a BaseRequest whose delegate forwards progress and the
 * final response, keeping only events whose request id equals the attachment id. getInstance
 * shares one instance, so the Context from its first call is used for every later download through
 * it.
 */
package com.zalmevel.teams.app.cooperation.manager;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.http.BaseRequest;
import com.zalmevel.teams.schedule.http.BaseResponse;
import com.zalmevel.teams.schedule.http.HTTPRequestKey;
import com.zalmevel.teams.schedule.http.HttpFileDelegate;
import com.zalmevel.teams.schedule.http.HttpRequestUtil;
import com.zalmevel.teams.schedule.http.Request_Type;
import com.zalmevel.teams.schedule.util.AppUtils;

public class FileDownloadManager {
    private static FileDownloadManager fileDownloadManager;
    private Context mContext;

    /**
     * Public, so callers can also build separate instances outside the shared one.
     */
    public FileDownloadManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each building one. The Context passed
     * on later calls is ignored.
     */
    public static FileDownloadManager getInstance(Context mContext) {
        if (FileDownloadManager.fileDownloadManager == null) {
            synchronized (FileDownloadManager.class) {
                if (FileDownloadManager.fileDownloadManager == null) {
                    FileDownloadManager.fileDownloadManager = new FileDownloadManager(
                            mContext);
                }
            }
        }
        return FileDownloadManager.fileDownloadManager;
    }

    /**
     * 下载公共目录下的文件：不在本应用范围内的
     *
     * @param file
     * @param listener
     */
    public void downloadAttachment(final Attachment file, FileDownloadListenter listener) {
        // Saves into the download directory under a name taken from the attachment's own name. A
        // null attachment gives a null name, and the overload then rejects it with onFailed.
        downloadAttachment(file, AppUtils.getDownloadDir(mContext), file == null ? null : fileNameOf(file), listener);
    }

    /**
     * Reduces the attachment name to its last path segment; a null or empty name is returned
     * unchanged.
     */
    private static String fileNameOf(Attachment file) {
        String name = file.getName();
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        // Splits on whichever separator comes last, either kind. For example, "a/b\\c.pdf" has '/'
        // at index 1 and '\\' at index 3, so it yields "c.pdf". A name with no separator gives -1
        // + 1 = 0, so the whole name is kept.
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // A trailing separator such as "dir/" leaves an empty segment; that, ".", or ".." falls
        // back to the attachment id.
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            return String.valueOf(file.getId());
        }
        return base;
    }

    /**
     * 自动下载
     *
     * @param file
     * @param listener
     */
    public void autoDownloadAttachment(final Attachment file, FileDownloadListenter listener) {
        // Checked here because the file name below calls file.getId(), which would throw on null.
        if (file == null) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        // Names the file only by its numeric id, so repeated downloads of one attachment target
        // the same file name.
        downloadAttachment(file, AppUtils.getAttachmentDir(mContext), String.valueOf(file.getId()), listener);
    }

    public void downloadAttachment(final Attachment attachment, String downloadDir, String downloadFileName, FileDownloadListenter
            fileDownloadListenter) {
        // A null attachment or empty directory fails before any request is built, and onFailed
        // runs directly on the caller's thread.
        if (attachment == null || TextUtils.isEmpty(downloadDir)) {
            if (fileDownloadListenter != null) {
                fileDownloadListenter.onFailed();
            }
            return;
        }

        BaseRequest file_request = new BaseRequest();
        file_request.mFileDelegate = new HttpFileDelegate() {
            @Override
            public void onProgress(long requestId, long totalSize, long downloadLength, int percent) {
                // Without a listener the events are dropped, but the request is still sent.
                if (fileDownloadListenter == null) {
                    return;
                }

                // The request id was set to the attachment id, so only this attachment's events
                // get through.
                if (requestId == attachment.getId()) {
                    fileDownloadListenter.onProgress(totalSize, downloadLength, percent);
                }
            }


            @Override
            public void reciveHttpRespondInfo(BaseResponse respond) {
                if (fileDownloadListenter == null) {
                    return;
                }

                if (respond.requestId == attachment.getId()) {
                    // Only result code 200 counts as success; any other code reports onFailed with
                    // no detail.
                    if (respond.resultCode == 200) {
                        fileDownloadListenter.onSuccess(respond.filePath);
                    } else {
                        fileDownloadListenter.onFailed();
                    }
                }
            }
        };
        file_request.requestLEVEL = 0;
        file_request.requestMODE = "DOWNLOAD_GET";
        file_request.type = Request_Type.REQUEST_TYPE_DOWNLOADATTACHMENT;
        file_request.downloadDir = downloadDir;
        file_request.downloadFileName = downloadFileName;
        // Using the attachment id as the request id is what makes the delegate's id checks match
        // this download.
        file_request.requestId = attachment.getId();
        // The URL is the file host followed by remotedownload/<id>/true; for id 42 the path part
        // is remotedownload/42/true.
        file_request.requestURL = HTTPRequestKey.getFileHost()
                + String.format("remotedownload/%s/true", attachment.getId());
        // Hands the request and this manager's Context to the shared HTTP utility; the outcome
        // comes back through the delegate above.
        HttpRequestUtil.shareInstance().request(file_request, mContext);
    }

}
