package com.torlaren.utils;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * The rest of the stream as UTF-8 text. The stream is closed.
     */
    public static String read(InputStream in) throws IOException {
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            ClosableUtil.close(in);
        }
    }
}
