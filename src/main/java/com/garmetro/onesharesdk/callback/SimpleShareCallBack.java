/*
 * A no-op ShareCallBack: each callback, including onCancel from Cancelable, has an empty body.
 * Callers can subclass it and override only the events they care about.
 */
package com.garmetro.onesharesdk.callback;

import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.plateforms.PlatForm;

/**
 * implement ShareCallBack and don't implement every methods
 */
public class SimpleShareCallBack implements ShareCallBack {
    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess(Object o) {

    }

    @Override
    public void onError(ShareException e) {

    }

    @Override
    public void onStart(PlatForm platForm) {

    }

    @Override
    public void onComplete(Object o) {

    }
}
