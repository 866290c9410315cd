package com.torlaren.vgt.param;

/**
 * The platform values every gateway request carries.
 */
public interface IPlatformParam {
    long getTimestamp();

    String getTtid();

    String getOsVersion();

    String getAppVersion();

    String getOsType();

    String getHwId();

    String getMobileType();

    String getAppKey();
}
