/*
 * Holds the MIME type and filename shared by multipart body parts. The charset is not stored; each
 * call reads it from the MIME type.
 */
package com.didi.sdk.net.http.mime;

import java.nio.charset.Charset;

abstract class AbstractMultipartBody implements MultipartBody, MIME {
    private final MimeType mMimeType;
    private final String mFilename;

    public AbstractMultipartBody(MimeType mimeType, String filename) {
        mMimeType = mimeType;
        mFilename = filename;
    }

    @Override
    public String getFilename() {
        return mFilename;
    }

    @Override
    public MimeType getMimeType() {
        return mMimeType;
    }

    @Override
    public Charset getCharset() {
        return mMimeType.getCharset();
    }
}
