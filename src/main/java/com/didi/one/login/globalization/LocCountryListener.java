/*
 * Implemented by the host to report the located country calling code to GlobalizationController.
 */
package com.didi.one.login.globalization;

public interface LocCountryListener {
    int getLocCountry();
}
