package com.didi.sdk.dependency;

/**
 * Constants the host application hands to the SDKs.
 */
public interface ConstantListener {
    String[] getBusinessIds();
}
