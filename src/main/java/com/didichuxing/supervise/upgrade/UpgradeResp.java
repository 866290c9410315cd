/*
 * Upgrade server response: newest version, APK link and size, release notes, force flag.
 */
package com.didichuxing.supervise.upgrade;

public class UpgradeResp {
    public String versionName;
    public int versionCode;
    public String content;
    public String apkUrl;
    public String apkSize;
    public boolean forceUpdate;
}
