/*
 * Receives Alipay share results for the share flow. onCreate and onNewIntent hand the incoming
 * intent to the static api client, with this activity as handler, so results arrive in onResp.
 * onResp turns the result code into calls on the ActivityResultCallBackProxy singleton, then
 * closes the activity. The client is copied from AlipayBase.api, so a share must have created it
 * before this activity can handle anything.
 */
package com.garmetro.onesharesdk.apshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;
import com.didi.sdk.log.Logger;
import com.garmetro.onesharesdk.exception.ShareException;
import com.garmetro.onesharesdk.plateforms.AlipayBase;
import com.garmetro.onesharesdk.utils.ActivityResultCallBackProxy;

/**
 * 支持支付宝 好友和朋友圈 需要添加实现类
 */
public class ShareEntryActivity extends Activity implements IAPAPIEventHandler {
    private static final String TAG = "ShareEntryActivity";
    public static IAPApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the client that AlipayBase.share created lazily. If no share has created it yet,
        // the activity finishes at once without reading its intent.
        api = AlipayBase.api;
        if (api == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            api.handleIntent(intent, this);
        }
        Logger.d("ShareEntryActivityonCreate: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so that later getIntent calls return it rather than the intent
        // that first started the activity.
        setIntent(intent);
        if (api == null) {
            finish();
            return;
        }
        api.handleIntent(intent, this);
    }

    /**
     * Requests coming from Alipay are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("ali-callback", "--->>>ali callback:" + resp.errCode + " desc:" + resp.errStr);
        // 0 maps to onSuccess, -2 to onCancel, and any other code to onError. For example, errCode
        // -2 with errStr "x" calls onCancel and then onComplete("-2 desc:x").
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
        // Runs after whichever outcome callback fired, with the same "code desc:message" text.
        ActivityResultCallBackProxy.getInstance().onComplete(
                resp.errCode + " desc:" + resp.errStr);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only this class's copy. AlipayBase.api keeps the client for the next share.
        api = null;
        Logger.d("ShareEntryActivityonDestroy: ");
    }
}
