package com.torlaren.vgt.util;

/**
 * The API gateway that every request without its own URL goes to. Parameters are appended to it
 * directly, so it ends with "?".
 */
public class Configs {

    private static final String GATEWAY = "gateway.example/gateway?";

    public static String getUrl(boolean isHttps) {
        return (isHttps ? "https://" : "http://") + GATEWAY;
    }
}
