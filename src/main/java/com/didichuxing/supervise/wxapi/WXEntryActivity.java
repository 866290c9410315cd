package com.didichuxing.supervise.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.plateforms.WeChatBase;
import com.garmetro.onesharesdk.utils.ActivityResultCallBackProxy;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts <application id>.wxapi.WXEntryActivity with the share result; the answer goes on to
 * the callback WeChatBase left with ActivityResultCallBackProxy.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChatBase.share creates the client. Without one there is no way to read the result, so
        // the activity closes at once.
        api = WeChatBase.api;
        if (api == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (api == null) {
            finish();
            return;
        }
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 0 reports success and -2 a user cancel; every other code becomes a ShareException.
        switch (resp.errCode) {
            case 0:
                ActivityResultCallBackProxy.getInstance().onSuccess(
                        resp.errCode + " desc:" + resp.errStr);
                break;
            case -2:
                ActivityResultCallBackProxy.getInstance().onCancel();
                break;
            default:
                ActivityResultCallBackProxy.getInstance().onError(
                        new ShareException(resp.errCode, resp.errStr));
                break;
        }
        ActivityResultCallBackProxy.getInstance().onComplete(
                resp.errCode + " desc:" + resp.errStr);
        finish();
    }
}
