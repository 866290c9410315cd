package com.garmetro.onesharesdk.exception;

/**
 * A failed share, with its reason.
 */
public class ShareException extends Exception {

    public ShareException(String detailMessage) {
        super(detailMessage);
    }

    public ShareException(int code, String detailMessage) {
        super(detailMessage);
    }
}
