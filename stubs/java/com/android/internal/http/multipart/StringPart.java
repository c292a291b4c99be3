/*
 * Stand-in for the platform's hidden com.android.internal.http.multipart API: a text part.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A text part sent as UTF-8; a null value is sent as empty text here, where commons-httpclient's
 * StringPart throws.
 */
public class StringPart extends Part {

    private final String value;

    public StringPart(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    ContentBody toBody() {
        try {
            return new StringBody(value == null ? "" : value, Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
