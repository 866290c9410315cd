package com.didi.sdk.dependency;

/**
 * Process-wide slot for the host's ConstantListener; null until one is set.
 */
public class ConstantHolder {

    private static final ConstantHolder INSTANCE = new ConstantHolder();

    private ConstantListener mConstantListener;

    private ConstantHolder() {
    }

    public static ConstantHolder getInstance() {
        return INSTANCE;
    }

    public ConstantListener getConstantListener() {
        return mConstantListener;
    }

    public void setConstantListener(ConstantListener listener) {
        mConstantListener = listener;
    }
}
