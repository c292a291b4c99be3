/*
 * Stand-in for the platform's hidden com.android.internal.http.multipart API: a file part.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A file part that httpmime sends as a FileBody of type application/octet-stream; a null path or
 * one that is not a regular file throws FileNotFoundException.
 */
public class FilePart extends Part {

    private final String fileName;
    private final File file;

    public FilePart(String name, String fileName, File file) throws FileNotFoundException {
        super(name);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        this.fileName = fileName;
        this.file = file;
    }

    @Override
    ContentBody toBody() {
        return new FileBody(file, fileName, "application/octet-stream", null);
    }
}
