/*
 * Declares getters for the Accept, Cache-Control and Content-Type header values.
 */
package com.torlaren.vgt.header;

public interface IGlobalHeader {
    String getAccept();
    String getCacheControl();
    String getContentType();
}
