/*
 * Holds one security event for reporting: the role that raised it, its type and payload, two
 * flags, and the encoded bytes once they are built.
 */
package com.didi.security.wireless;

public class SecurityMessage {
    public int role;
    public String eventType;
    public String eventData;
    public boolean auto;
    public boolean fullDataSet;
    /**
     * Starts as null. SecurityController.handleReport fills it from SecurityLib.makeData on first
     * handling and reuses it for every retry, so later field changes do not alter a report that is
     * already encoded.
     */
    public byte[] finalData = null;

    public SecurityMessage(int role, String eventType, String eventData, boolean auto, boolean fullDataSet) {
        this.role = role;
        this.eventType = eventType;
        this.eventData = eventData;
        this.auto = auto;
        this.fullDataSet = fullDataSet;
    }

    /**
     * Always returns a new instance; there is no pooling.
     */
    public static SecurityMessage obtain(int role, String eventType, String eventData, boolean auto,
                                         boolean fullDataSet) {
        return new SecurityMessage(role, eventType, eventData, auto, fullDataSet);
    }
}
