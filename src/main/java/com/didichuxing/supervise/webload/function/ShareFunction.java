/*
 * Passes a JavaScript share request to the native share flow. execute turns the JSON parameters
 * into a ShareConfig and gives it, with the activity and this function, to the ShareHelper
 * singleton. When the share ends, handleShareResult sends the outcome back to the page as
 * {"status": result} through the inherited callBack.
 */
package com.didichuxing.supervise.webload.function;

import com.torlaren.fragment.MasterActivity;
import com.torlaren.vgt.util.JsonUtil;
import com.torlaren.webload.ext.Function;
import com.torlaren.webload.ext.JsCallback;
import com.didichuxing.supervise.share.ShareConfig;
import com.didichuxing.supervise.share.ShareHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js调用的方法：分享
 *
 */
public class ShareFunction extends Function {

    public static final String TAG = "share";

    private MasterActivity mActivity;

    public ShareFunction(MasterActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void execute(JSONObject param, final JsCallback jsCallback) {
        super.execute(param, jsCallback);
        ShareConfig shareConfig = JsonUtil.objectFromJson(param.toString() , ShareConfig.class);
        ShareHelper.getInstance().share(mActivity , shareConfig , this);
    }


    /**
     * Called with the share outcome. JSON and callback errors are only printed, so the page gets
     * no status in those cases.
     */
    public void handleShareResult(int result){
        JSONObject params = new JSONObject();
        try {
            params.put("status" , result);
            callBack(params);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
        }
    }

}
