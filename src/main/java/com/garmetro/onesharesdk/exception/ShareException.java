package com.garmetro.onesharesdk.exception;

/**
 * A failed share: the reason, and the platform's error code when it gave one.
 */
public class ShareException extends Exception {

    private int code;

    public ShareException(String detailMessage) {
        super(detailMessage);
    }

    public ShareException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
