/*
 * Stand-in for the platform's hidden com.android.internal.http.multipart API (not served by any
 * registry). It hands the parts on to httpmime's multipart entity.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;

public abstract class Part {

    private final String name;

    protected Part(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    abstract ContentBody toBody();
}
