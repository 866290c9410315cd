/*
 * Watches each URL the SSO page tries to load: one with a non-empty "code" query parameter is
 * taken over and exchanged through an SSOCheckCodeReq, while any other loads as usual. A good
 * reply refills the shared login info before SSOHandler is asked for the supervisor, so the
 * handler sees the new token. A bad reply shows the server's message when it has one, and a
 * network error is only logged.
 */
package com.didichuxing.supervise.webload;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torlaren.logging.FLog;
import com.torlaren.popup.ToastUtil;
import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.mapping.SSOCheckCodeReq;
import com.torlaren.vgt.mapping.SSOCheckCodeResp;
import com.torlaren.webload.H5Fragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.didichuxing.supervise.login.CombineUserInfo;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.login.SSOHandler;
import com.didichuxing.supervise.main.SuperviseActivity;

/**
 * The supervisor's single-sign-on page. When the page sends the browser back with a "code", the
 * code is exchanged for a ticket, which becomes the supervisor's token; SSOHandler then reads the
 * supervisor and the home page opens.
 */
public class SSOH5Fragment extends H5Fragment {

    /** The app's registration at the SSO server. */
    private static final String APP_ID = "supervise";
    private static final String APP_KEY = "supervise-android";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The parameter is null when the URL has none; isEmpty covers both null and "", so
        // "...?code=abc" is taken over but "...?code=" loads normally.
        String code = Uri.parse(url).getQueryParameter("code");
        if (TextUtils.isEmpty(code)) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        checkCode(code);
        // Returning true keeps the WebView from loading the callback URL itself.
        return true;
    }

    private void checkCode(String code) {
        SSOCheckCodeReq req = new SSOCheckCodeReq(new Response.Listener<SSOCheckCodeResp>() {
            @Override
            public void onResponse(SSOCheckCodeResp response) {
                SuperviseActivity activity = (SuperviseActivity) getMasterActivity();
                // A reply counts only when errno is present and 0 and data is set; any other case
                // ends here without touching the login info.
                if (response == null || response.errno == null || response.errno.intValue() != 0
                        || response.data == null) {
                    if (response != null && !TextUtils.isEmpty(response.errmsg)) {
                        ToastUtil.show(activity, response.errmsg);
                    }
                    return;
                }
                CombineUserInfo info = LoginHelper.getInstance().getUserInfo();
                // The reset clears fields of an earlier login before the type and token are set,
                // so nothing stale is kept.
                info.reset();
                info.userType = LoginHelper.TYPE_SUPERVISER;
                info.token = response.data.ticket;
                LoginHelper.getInstance().updateUserInfo(info);
                // This must follow updateUserInfo, since the handler reads the supervisor with the
                // token just stored.
                SSOHandler.getInstance().getUserInfo(activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FLog.e("SSOH5Fragment checkCode failed: " + error.getMessage());
            }
        }, new BaseConfig());
        // The request fields are filled after construction and must be set before send.
        req.code = code;
        req.app_id = APP_ID;
        req.app_key = APP_KEY;
        req.send();
    }
}
