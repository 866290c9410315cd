/*
 * Implemented by the host to supply the location strings that GlobalizationController reads, with
 * defaults used when a value is empty.
 */
package com.didi.one.login.globalization;

public interface LocationListener {
    String getLat();

    String getLng();

    String getMapType();

    String getCityId();
}
