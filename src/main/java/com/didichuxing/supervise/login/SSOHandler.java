/*
 * Makes the SSO calls that use the stored token as their ticket, reading it from LoginHelper's
 * cached user info at call time. checkTicket validates the ticket and, when the server rejects it,
 * clears the session and shows the SSO login page. getUserInfo fills in the supervise fields and
 * hands on to LoginHelper. logout sends the logout request without waiting for an answer.
 */
package com.didichuxing.supervise.login;

import android.content.Context;
import android.text.TextUtils;

import com.torlaren.fragment.MIntent;
import com.torlaren.fragment.MasterActivity;
import com.torlaren.logging.FLog;
import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.mapping.SSOLogoutReq;
import com.torlaren.vgt.mapping.SSOLogoutResp;
import com.torlaren.vgt.mapping.SSOTokenCheckReq;
import com.torlaren.vgt.mapping.SSOUserInfoReq;
import com.torlaren.vgt.mapping.SSOUserInfoResp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.didichuxing.supervise.fragment.BundleFactory;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.webload.SSOH5Fragment;

import org.greenrobot.eventbus.EventBus;

public class SSOHandler {
    private SSOHandler() {}

    private static SSOHandler handler;
    /**
     * Created lazily; the private constructor makes this the only way to get an instance.
     */
    public static SSOHandler getInstance() {
        if (handler == null) {
            handler = new SSOHandler();
        }
        return handler;
    }

    public void checkTicket(final MasterActivity activity) {
        SSOTokenCheckReq req = new SSOTokenCheckReq(new Response.Listener<SSOLogoutResp>() {
            @Override
            public void onResponse(SSOLogoutResp response) {
                // A null errno or 0 keeps the session; any other value clears it.
                if (response.errno != null && response.errno.intValue() != 0) {
                    //清除自身token
                    LoginHelper.getInstance().clear();
                    //清除跳转到登录页
                    activity.clearAllFragments();
                    // The stack was cleared first, so the login page becomes the only fragment.
                    MIntent mIntent = new MIntent.Builder().setTag("tag_login").setClass(SSOH5Fragment.class).build();
                    mIntent.getExtras().putAll(BundleFactory.createSuperviseLoginBundle());
                    activity.startFragment(mIntent);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged, so the user stays logged in.
                FLog.e("SSOHandler checkTicket failed: " + error.getMessage());
            }
        }, new BaseConfig());
        req.client = "cx";
        req.platform = "android";
        // This is the token saved at login; after clear it is an empty string.
        req.ticket = LoginHelper.getInstance().getUserInfo().token;
        req.send();
    }

    /**
     * On success this fills the supervise fields, saves them, then chains to
     * requestDetailDriverInfo. That call needs the uid set here. Any failure posts the exit event
     * (SuperviseActivity.EVENT_EXIT), which logs out.
     */
    public void getUserInfo(final SuperviseActivity activity) {
        SSOUserInfoReq req = new SSOUserInfoReq(new Response.Listener<SSOUserInfoResp>() {
            @Override
            public void onResponse(SSOUserInfoResp response) {
                CombineUserInfo info = LoginHelper.getInstance().getUserInfo();

                if (response != null && response.errno != null &&
                        response.errno.intValue() == 0
                        && response.data != null) {
                    // username_zh is used when non-empty, otherwise username.
                    info.superviseName = !TextUtils.isEmpty( response.data.username_zh ) ? response.data.username_zh : response.data.username;
                    info.supervisePhone = response.data.phone;
                    // Stored as a string; requestDetailDriverInfo parses it back to a long.
                    info.uid = "" + response.data.uid;
                    info.email = response.data.email;
                    // Saved before the chained call, which reads this uid from the shared info.
                    LoginHelper.getInstance().updateUserInfo(info);

                    //继续获取员工信息
                    LoginHelper.getInstance().requestDetailDriverInfo(activity);
                } else {
                    // A rejected or empty response ends the session the same way a network error
                    // does.
                    EventBus.getDefault().post(SuperviseActivity.EVENT_EXIT, "sso user info refused");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FLog.e("SSOHandler getUserInfo failed: " + error.getMessage());
                EventBus.getDefault().post(SuperviseActivity.EVENT_EXIT, "sso user info failed");
            }
        }, new BaseConfig());
        req.ticket = LoginHelper.getInstance().getUserInfo().token;
        req.client = "cici"; //传mediator
        req.platform = "android";
        req.send();
    }

    public void logout(Context context) {
        // Both listeners are null, so the reply is ignored, and local user data is not changed
        // here.
        SSOLogoutReq req = new SSOLogoutReq(null, null, new BaseConfig());
        req.ticket = LoginHelper.getInstance().getUserInfo().token;
        req.client = "cx";
        req.platform = "android";
        req.send();
    }
}
