/*
 * Lets a platform report whether its target app is installed.
 */
package com.garmetro.onesharesdk.plateforms;

/**
 * 检查平台应用是否已安装
 */
public interface IPateFormAppCheck {
    boolean isAppInstalled();
}
