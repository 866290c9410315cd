/*
 * Contract between a request object and its BaseConfig: sending, cancelling, and hooks for
 * adjusting parameters and headers.
 */
package com.torlaren.vgt;

import java.util.Map;

public interface IReq {

    void send();

    void cancel();

    void config(BaseConfig config);

    void rewriteUrlParameters(Map<String, String> params);

    void rewriteHeaders(Map<String, String> headers);
}
