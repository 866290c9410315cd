// Stand-in for the push service SDK (not to be had).
package com.igexin.sdk.message;

public class GTNotificationMessage {

    private final String messageId;

    public GTNotificationMessage(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }
}
