/*
 * Host stand-in for the device's media store (authority "media"), in place of Robolectric's fake
 * provider, which refuses _data for every app. Rows of files in an in-memory SQLite database:
 * insert with _data (the file's path), query (by a row's URI and / or a selection such as
 * _data = ?), open a row's file by its content URI. As on a device, an app that targets API 29
 * or later may not set _data ("Mutation of _data is not allowed."); one of API 28 or earlier may.
 * Registered by HostApplication; not part of the app.
 */
package com.zalmevel.teams.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class HostMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values.containsKey(MediaStore.MediaColumns.DATA)
                && getContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P) {
            throw new IllegalArgumentException("Mutation of _data is not allowed.");
        }
        long id = db.insert("files", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException("no media row " + uri);
            }
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app updates no media rows");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app deletes no media rows");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
