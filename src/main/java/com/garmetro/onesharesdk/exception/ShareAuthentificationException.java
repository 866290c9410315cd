/*
 * ShareException subtype for authorization failures that carries only a detail message.
 */
package com.garmetro.onesharesdk.exception;

/**
 * 授权异常时抛出异常
 */
public class ShareAuthentificationException extends ShareException {
    public ShareAuthentificationException(String detailMessage) {
        super(detailMessage);
    }
}
