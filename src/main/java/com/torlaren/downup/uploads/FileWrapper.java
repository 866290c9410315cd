package com.torlaren.downup.uploads;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * One file part of an upload, sent under the form field name.
 */
public class FileWrapper {

    private final String mParamName;
    private final File mFile;

    public FileWrapper(String paramName, File file) {
        mParamName = paramName;
        mFile = file;
    }

    /**
     * The part headers, without the boundary before them; the file content follows.
     */
    public byte[] getMultipartHeader() throws UnsupportedEncodingException {
        return ("Content-Disposition: form-data; name=\"" + mParamName + "\"; filename=\""
                + mFile.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
    }

    public InputStream getStream() throws IOException {
        return new FileInputStream(mFile);
    }

    public long length() {
        return mFile.length();
    }
}
