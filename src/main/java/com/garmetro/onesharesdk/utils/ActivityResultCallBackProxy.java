/*
 * Forwards share lifecycle events to whichever callback was last registered, through one
 * process-wide instance that holds that callback only weakly. setCallBack must be called before
 * events arrive. Each event method checks that a reference exists and that its target is still
 * alive, and drops the event otherwise. onComplete is terminal: after forwarding it clears the
 * reference, so later events are ignored until setCallBack registers a callback again.
 */
package com.garmetro.onesharesdk.utils;

import com.garmetro.onesharesdk.callback.ShareCallBack;
import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.plateforms.PlatForm;

import java.lang.ref.WeakReference;

public final class ActivityResultCallBackProxy implements ShareCallBack {

    /**
     * Guards lazy creation so that concurrent first calls to getInstance end up sharing one
     * instance.
     */
    private static final Object mLock = new Object();
    private static ActivityResultCallBackProxy mInstance;

    /**
     * Weak so that a callback held here, such as an Activity, can still be collected; each
     * setCallBack replaces it.
     */
    private WeakReference<ShareCallBack> callBackWeakReference;

    private ActivityResultCallBackProxy() {
    }

    public static ActivityResultCallBackProxy getInstance() {
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new ActivityResultCallBackProxy();
            }
            return mInstance;
        }
    }

    public void setCallBack(ShareCallBack shareCallBack) {
        callBackWeakReference = new WeakReference<>(shareCallBack);
    }

    private ShareCallBack getCallBack() {
        ShareCallBack shareCallBack = null;
        if (callBackWeakReference != null) {
            shareCallBack = callBackWeakReference.get();
        }
        return shareCallBack;
    }

    @Override
    public void onStart(PlatForm platForm) {
        if (callBackWeakReference == null || callBackWeakReference.get() == null) {
            return;
        }
        callBackWeakReference.get().onStart(platForm);
    }

    @Override
    public void onSuccess(Object data) {
        if (callBackWeakReference == null || callBackWeakReference.get() == null) {
            return;
        }
        callBackWeakReference.get().onSuccess(data);
    }

    @Override
    public void onError(ShareException e) {
        if (callBackWeakReference == null || callBackWeakReference.get() == null) {
            return;
        }
        callBackWeakReference.get().onError(e);
    }

    @Override
    public void onComplete(Object data) {
        if (callBackWeakReference == null || callBackWeakReference.get() == null) {
            return;
        }
        callBackWeakReference.get().onComplete(data);
        // Clearing empties the referent, so every later event method returns early instead of
        // reaching the completed callback.
        callBackWeakReference.clear();
    }

    @Override
    public void onCancel() {
        if (callBackWeakReference == null || callBackWeakReference.get() == null) {
            return;
        }
        callBackWeakReference.get().onCancel();
    }
}
