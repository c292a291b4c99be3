package com.zalmevel.teams.schedule.domain;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

/**
 * File attached to a schedule or note. refId is the owner's id; type is a MIME string; duration
 * is the audio length in ms as text. Sent to the server as JSON.
 */
public class Attachment implements Parcelable {

    private long id;

    private String name;

    private long refId;

    private String localPath;

    private long size;

    private String type;

    private boolean synced;

    private String duration;

    public Attachment() {
    }

    /**
     * Builds an unsynced attachment from a local file: name, size, a file:// uri as local path
     * (read back with Uri.parse), and the MIME type guessed from the extension. Id and refId are
     * left for the caller.
     */
    public static Attachment transformFile(File file) {
        Attachment attachment = new Attachment();
        attachment.setName(file.getName());
        attachment.setSize(file.length());
        attachment.setLocalPath(Uri.fromFile(file).toString());
        attachment.setType(guessMimeType(file.getName()));
        attachment.setSynced(false);
        return attachment;
    }

    /**
     * Null when the extension is unknown.
     */
    private static String guessMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return null;
        }
        String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
        String type = null;
        try {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        } catch (RuntimeException e) {
            // no MimeTypeMap (plain JVM); fall back below
        }
        if (TextUtils.isEmpty(type)) {
            // only the extension is passed: URLConnection cuts names at '#'
            type = URLConnection.guessContentTypeFromName("file." + ext);
        }
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRefId() {
        return refId;
    }

    public void setRefId(long refId) {
        this.refId = refId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Field order must match readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeLong(this.refId);
        dest.writeString(this.localPath);
        dest.writeLong(this.size);
        dest.writeString(this.type);
        dest.writeByte(this.synced ? (byte) 1 : (byte) 0);
        dest.writeString(this.duration);
    }

    protected Attachment(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.refId = in.readLong();
        this.localPath = in.readString();
        this.size = in.readLong();
        this.type = in.readString();
        this.synced = in.readByte() != 0;
        this.duration = in.readString();
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
