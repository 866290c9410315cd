package com.didi.one.login.param;

import java.io.Serializable;

/**
 * Base of the options a host passes when it opens a login screen: the location it knows. It
 * travels in the launching intent, so subclasses must stay serializable.
 */
public class BaseParam implements Serializable {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
