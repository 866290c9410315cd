// Stand-in for the QQ SDK (not to be had). The QQ app counts as installed when its package is (a
// run installs it in Robolectric's package manager); without it a share fails at once. A share goes
// to that app as an intent carrying the bundle; the app answers with a broadcast with extras
// "errCode" (0 sent, -2 cancelled) and "errStr", which goes to the request's listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static final String ACTION_RESP = "com.tencent.tauth.RESP";

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, final IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", ""));
            return;
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent answer) {
                context.unregisterReceiver(this);
                int errCode = answer.getIntExtra("errCode", -1);
                if (errCode == 0) {
                    listener.onComplete(answer.getStringExtra("errStr"));
                } else if (errCode == -2) {
                    listener.onCancel();
                } else {
                    listener.onError(new UiError(errCode, answer.getStringExtra("errStr"), ""));
                }
            }
        }, new IntentFilter(ACTION_RESP));
        context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("appId", appId).putExtra("target", target).putExtras(params));
    }
}
