/*
 * Returns a hard-coded version name constant instead of reading it from the package.
 */
package com.didi.one.login.util;

/**
 * 获取版本信息的工具类
 */
public class VersionUtils {
    public static String getVersionName() {
        return "5.2.20";
    }
}
