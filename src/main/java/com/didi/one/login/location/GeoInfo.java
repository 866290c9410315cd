/*
 * Plain holder of a latitude and longitude pair as doubles.
 */
package com.didi.one.login.location;

public class GeoInfo {

    /**
     * 地理位置纬度
     */
    public double lat;

    /**
     * 地理位置经度
     */
    public double lng;
}
