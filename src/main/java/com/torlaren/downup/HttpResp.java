package com.torlaren.downup;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The reply side of the connection HttpWrapper opened. The connection is made by the first call
 * that needs it (status, headers or a stream).
 */
public class HttpResp {

    private HttpURLConnection con;

    public void setHttpUrlConncontion(HttpURLConnection con) {
        this.con = con;
    }

    /**
     * For a 4xx or 5xx reply this throws, so the status is checked first.
     */
    public InputStream getInputStream() throws IOException {
        return con.getInputStream();
    }

    /**
     * Only for uploads, whose connection was opened with doOutput.
     */
    public OutputStream getOutputStream() throws IOException {
        return con.getOutputStream();
    }

    public int getStatusCode() throws IOException {
        return con.getResponseCode();
    }

    /**
     * The first value of a reply header as (name, value), or null when the reply has none.
     */
    public Pair<String, String> getFirstHeader(String name) {
        String value = con.getHeaderField(name);
        if (value == null) {
            return null;
        }
        return new Pair<String, String>(name, value);
    }
}
