/*
 * Supplies the signature string that implementations compute for a request.
 */
package com.torlaren.vgt.param;

public interface ISignParam {
    String getSign();
}
