/*
 * For platforms that must check authorization; failures throw ShareAuthentificationException.
 */
package com.garmetro.onesharesdk.plateforms;

import com.garmetro.onesharesdk.exception.ShareAuthentificationException;

/**
 * 当前平台需要校验授权时，应该实现
 */
public interface IShareAuthentify {
    void authentify() throws ShareAuthentificationException;
}
