/*
 * Base class for functions that page script can call: execute records the reply callback, and
 * subclasses then send results through callBack, which does nothing until execute has run.
 */
package com.torlaren.webload.ext;

import android.support.annotation.CallSuper;

import org.json.JSONException;
import org.json.JSONObject;

public class Function {

    private JsCallback mJsCallback;

    @CallSuper
    public void execute(JSONObject argJson, JsCallback callback) {
        mJsCallback = callback;
    }

    protected final void callBack(JSONObject object) throws JsCallback.JsCallbackException {
        if (mJsCallback != null && object != null) {
            mJsCallback.apply(object);
        }
    }

    /**
     * Text that is not valid JSON is logged and dropped, so the page gets no reply.
     */
    protected final void callBack(String callbackJson) throws JsCallback.JsCallbackException {
        if (mJsCallback != null && callbackJson != null) {
            try {
                mJsCallback.apply(new JSONObject(callbackJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
