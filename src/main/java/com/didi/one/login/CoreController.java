/*
 * Requests a verification code for the stored phone number and keeps a process-wide Bundle plus
 * latitude and longitude strings in static fields. doFetchCode checks connectivity first. When
 * offline it shows a toast, writes a trace line and returns. Otherwise it calls
 * LoginStore.fetchSMSCode and forwards the result to the optional FetCodeCallback, showing an
 * error toast on failure.
 */
package com.didi.one.login;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.didi.one.login.log.TraceUtil;
import com.didi.one.login.model.ResponseInfo;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.store.ResponseListener;
import com.didi.one.login.util.PhoneUtils;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.util.Utils;

public class CoreController {

    static String mLat;
    static String mLng;
    private static final String TAG = "CoreController";

    /**
     * Static, so one Bundle is shared by every caller until it is replaced; it stays null until
     * setBundle runs.
     */
    static Bundle mBundle;

    public static Bundle getBundle() {
        return mBundle;
    }

    public static void setBundle(Bundle mBundle) {
        CoreController.mBundle = mBundle;
    }

    public static void doFetchCode(final Context context, boolean needVoice, final FetCodeCallback callback) {
        // The phone comes from PhoneUtils rather than from a parameter, so a phone number must be
        // stored before this is called.
        String phone = PhoneUtils.getNormalPhone();
        if (Utils.isNetworkConnected(context)) {
            LoginStore.getInstance().fetchSMSCode(context, phone, 0, needVoice, new ResponseListener<ResponseInfo>() {
                @Override
                public void onSuccess(ResponseInfo data) {
                    Log.d(TAG, "fetchSMSCode onSuccess: " + data);
                    // The callback is optional; when it is null, the result is only logged.
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFail(Throwable error) {
                    Log.d(TAG, "fetchSMSCode onFail: " + error);
                    ToastHelper.showShortError(context, R.string.one_login_str_send_faild);
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            });
        } else {
            ToastHelper.showShortInfo(context, R.string.one_login_str_net_work_fail);
            TraceUtil.addLogWithTab("doFetchCode !isNetworkConnected");
        }
    }

    public interface FetCodeCallback {
        void onSuccess(ResponseInfo data);

        void onFail();
    }
}
