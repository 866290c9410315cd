/*
 * Shows a native toast when a page calls "showToast", taking the text from the "msg" parameter.
 */
package com.didichuxing.supervise.webload.function;

import android.content.Context;

import com.torlaren.popup.ToastUtil;
import com.torlaren.webload.ext.Function;
import com.torlaren.webload.ext.JsCallback;

import org.json.JSONObject;

/**
 * Js调用的方法：显示Toast
 *
 */
public class ShowToastFunction extends Function {

    public static final String TAG = "showToast";

    private Context context;

    public ShowToastFunction(Context context) {
        this.context = context;
    }

    @Override
    public void execute(JSONObject param, JsCallback jsCallback) {
        super.execute(param, jsCallback);

        // A null parameter object shows nothing.
        if (param != null) {
            // A missing "msg" field gives the "" default, so an empty toast is shown.
            String msg = param.optString("msg", "");
            ToastUtil.show(context, msg);
        }

    }

}
