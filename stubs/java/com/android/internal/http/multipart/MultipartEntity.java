/*
 * Stand-in for the platform's hidden com.android.internal.http.multipart API: a multipart/form-data
 * body built by httpmime from the given parts.
 */
package com.android.internal.http.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public MultipartEntity(Part[] parts) {
        for (Part part : parts) {
            addPart(part.getName(), part.toBody());
        }
    }
}
