package com.didichuxing.supervise.webload.function;

import com.torlaren.fragment.MasterActivity;
import com.torlaren.vgt.util.JsonUtil;
import com.torlaren.webload.ext.Function;
import com.torlaren.webload.ext.JsCallback;
import com.didichuxing.supervise.sdk.scan.ScanHelper;
import com.didichuxing.supervise.sdk.scan.ScanModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js调用的方法：扫描二维码
 *
 */
public class ScanQrCodeFunction extends Function {

    public static final String TAG = "scanQRCode";

    private MasterActivity mActivity;

    public ScanQrCodeFunction(MasterActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void execute(JSONObject param, JsCallback jsCallback) {
        super.execute(param, jsCallback);
        // {"urlDesc": text} shows a description on the scan screen that the user taps to enter by hand.
        ScanModel scanModel = param != null ? JsonUtil.objectFromJson(param.toString(), ScanModel.class) : null;
        ScanHelper.getInstance().scan(mActivity, scanModel, this);
    }

    /**
     * Sends {"data": text, "manual": flag} back to the page; data is left out when the user chose
     * to enter it by hand.
     */
    public void handleScanResult(String data, boolean manual) {
        JSONObject params = new JSONObject();
        try {
            params.put("data", data);
            params.put("manual", manual);
            callBack(params);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
        }
    }
}
