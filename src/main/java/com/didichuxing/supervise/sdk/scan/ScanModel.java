package com.didichuxing.supervise.sdk.scan;

import java.io.Serializable;

/**
 * ScanModel for scanQRCode model desc
 */
public class ScanModel implements Serializable{
    /**
     * Scan screen description. If null or empty, no click handler is added.
     */
    public String urlDesc;

}
