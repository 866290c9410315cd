/*
 * Gzip helpers: decompress inflates a whole stream into a String, and compress deflates a byte
 * array into an in-memory gzip buffer; each closes its gzip stream in a finally block and logs a
 * close failure rather than rethrowing it.
 */
package com.didichuxing.apollo.sdk.utils;

import com.didichuxing.apollo.sdk.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class GzipUtil {
    public static String decompress(InputStream is) throws Exception {
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(is);
            // Reads to end of stream and decodes with the platform default charset; closing the
            // gzip stream in finally also closes the caller's stream.
            return IOUtils.toString(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.d(e.getMessage());
                }
            }
        }
    }

    public static byte[] compress(byte[] byteArray) throws Exception {
        GZIPOutputStream gout = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            gout = new GZIPOutputStream(out);
            gout.write(byteArray);
            // finish() writes the gzip trailer, so toByteArray returns a complete stream before
            // close runs.
            gout.finish();
            return out.toByteArray();
        } finally {
            if (gout != null) {
                try {
                    gout.close();
                } catch (IOException e) {
                    LogUtils.d(e.getMessage());
                }
            }
        }
    }
}
