/*
 * Owns the signed-in user's session: one CombineUserInfo kept in memory and saved as JSON under
 * KEY_USER_INFO, the login SDK setup, and the step that finishes every login. Each login path
 * fills in the basic fields, calls updateUserInfo and then requestDetailDriverInfo. That method
 * merges the server's driver record, chooses between leader and driver, broadcasts the login and
 * resets the activity to the task page. getUserInfo loads the stored JSON on first use, and clear
 * and isLogin work on the same cached object.
 */
package com.didichuxing.supervise.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torlaren.config.ConfigHelper;
import com.torlaren.fragment.MIntent;
import com.torlaren.logging.FLog;
import com.torlaren.vgt.KopBaseConfig;
import com.torlaren.vgt.mapping.GetDriverInfoReq;
import com.torlaren.vgt.mapping.GetDriverInfoResp;
import com.torlaren.vgt.util.JsonUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.didi.unifylogin.api.LoginInitParam;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.base.net.LoginEnvironment;
import com.didi.unifylogin.base.net.LoginNetModeListener;
import com.didi.unifylogin.listener.LoginListeners;
import com.didi.unifylogin.listener.pojo.WebViewModel;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.fragment.BundleFactory;
import com.didichuxing.supervise.location.LocationHelper;
import com.didichuxing.supervise.main.AppHelper;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.main.SuperviseApp;
import com.didichuxing.supervise.main.WebviewActivity;
import com.didichuxing.supervise.notification.GetuiIntentService;
import com.didichuxing.supervise.webload.NormalH5Fragment;

import org.greenrobot.eventbus.EventBus;

public class LoginHelper {
    /**
     * These are the values stored in CombineUserInfo.userType.
     */
    public static final int TYPE_LEADER = 1;
    public static final int TYPE_SUPERVISER = 2;
    public static final int TYPE_DRIVER = 3;

    @Deprecated
    public static final String KEY_TOKEN = "KEY_SSO_TOKEN";
    @Deprecated
    public static final String KEY_USER_TYPE = "KEY_USER_TYPE";//1:leader 2:superviser
    @Deprecated
    public static final String KEY_SSO_USER_INFO = "KEY_SSO_USER_INFO";
    /**
     * Holds the JSON of the whole CombineUserInfo; clear blanks it.
     */
    public static final String KEY_USER_INFO = "KEY_USER_INFO";
    public static final String KEY_DRIVER_TAG = "key_driver_tag";

    /**
     * 登陆模块参数
     */
    private static final int SOURCE = 20001;
    private static final String ORIGIN_ID = "1";
    private static final int ROLE = 2;
    /**
     * Passed to LoginInitParam in init.
     */
    private static final int APP_ID = 120003;

    private static LoginHelper helper;
    /**
     * Created lazily, so every caller shares the one cached user info.
     */
    public static LoginHelper getInstance() {
        if (helper == null) {
            helper = new LoginHelper();
        }
        return helper;
    }

    public void requestDetailDriverInfo(final SuperviseActivity activity) {
        // No request is made without a uid, so in that case there is neither a broadcast nor any
        // navigation.
        String uid = getUserInfo().uid;
        if(TextUtils.isEmpty(uid)) {
            return;
        }

        GetDriverInfoReq req = new GetDriverInfoReq(new Response.Listener<GetDriverInfoResp>() {

            @Override
            public void onResponse(GetDriverInfoResp response) {
                if (response != null) {
                    CombineUserInfo info = getUserInfo();
                    // Non-empty names and phones from the server replace the local ones. Empty
                    // ones keep what login already set, for example the phone taken from the login
                    // SDK.
                    info.groupName = TextUtils.isEmpty(response.groupName) ? info.groupName : response.groupName;
                    info.leaderName = TextUtils.isEmpty(response.leaderName)? info.leaderName : response.leaderName;
                    info.driverName = TextUtils.isEmpty(response.driverName) ? info.driverName : response.driverName;
                    info.leaderPhone = TextUtils.isEmpty(response.leaderPhone) ? info.leaderPhone : response.leaderPhone;
                    info.driverPhone = TextUtils.isEmpty(response.driverPhone) ? info.driverPhone : response.driverPhone;

                    // These fields are copied as they come, so a null in the response clears a
                    // previous value.
                    info.driverTag = response.driverTag;
                    info.idCardNO = response.idCardNO;
                    info.headImgUrl = response.headImgUrl;
                    info.cityId = response.cityId;
                    info.cityName = response.cityName;
                    info.companyId = response.companyId;
                    info.companyName = response.companyName;
                    info.joinModel = response.joinModel;
                    info.joinName = response.joinName;
                    info.approvedDate = response.approvedDate;
                    info.mentorInfoText = response.mentorInfoText;
                    info.mentorInfoUrl = response.mentorInfoUrl;

                    // An equal driver and leader id marks the user as a leader: driverId 42 with
                    // leaderId 42 gives TYPE_LEADER, while 42 with 7 gives TYPE_DRIVER. This
                    // replaces any role set before the call.
                    if (response.driverId.equals(response.leaderId)) {
                        info.userType = TYPE_LEADER;
                    } else {
                        info.userType = TYPE_DRIVER;
                    }
                    updateUserInfo(info);
                }

                //发送登录成功广播
                SuperviseActivity.sentLoginSuccessBroadcast();

                //进入首页
                activity.clearAllFragments();
                // Broadcast and navigation run even for a null response, using whatever user info
                // was saved before this call.
                activity.showNavigationBar();
                activity.showTitleBar();
                activity.initNavigation();
                // The task page is started after the stack was cleared, so it is the only fragment
                // left.
                MIntent mIntent = new MIntent.Builder().setTag("tag_task").setClass(NormalH5Fragment.class).build();
                mIntent.getExtras().putAll(BundleFactory.createTaskBundle());
                activity.startFragment(mIntent);

                GetuiIntentService.reportGetuiInfo(null, activity, false);
            }
        }, new Response.ErrorListener() {

            // A network error does nothing here: no broadcast, no navigation and no retry.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, new KopBaseConfig());

        // A non-numeric uid such as "abc" throws here. The exception is printed, and the request
        // is still sent with driverId left at its default.
        try {
            req.driverId = Long.parseLong(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        req.send();
    }

    private CombineUserInfo info;
    /**
     * Loaded once from storage and then shared; callers edit the returned object and pass it back
     * to updateUserInfo to save it. With no stored JSON, an empty instance with userType -1 is
     * returned.
     */
    public CombineUserInfo getUserInfo() {
        if (info == null) {
            String json = ConfigHelper.getAppConfig(SuperviseApp.appContext).getString(KEY_USER_INFO, "");
            if (TextUtils.isEmpty(json)) {
                info = new CombineUserInfo();
            } else {
                info = JsonUtil.objectFromJson(json, CombineUserInfo.class);
                checkLogin(json);
            }
        }
        return info;
    }

    private void checkLogin(String json) {
        // Stored data containing an ssoUserInfo key posts EVENT_EXIT with a reason string. The
        // parsed info is still cached and returned.
        if (json.contains("ssoUserInfo")) {
            FLog.i("exit from new install version.");
            EventBus.getDefault().post(SuperviseActivity.EVENT_EXIT, "exit from new install version.");
        }
    }

    /**
     * Keeps the same cached object, now reset, so isLogin turns false at once. The stored JSON
     * becomes empty, so the next process start also begins logged out, and the driver tag is set
     * to -1.
     */
    public void clear() {
        getUserInfo().reset();
        ConfigHelper.getAppConfig(SuperviseApp.appContext).saveString(KEY_USER_INFO, "");
        ConfigHelper.getAppConfig(SuperviseApp.appContext).saveInt(KEY_DRIVER_TAG, -1);
    }

    public void updateUserInfo(CombineUserInfo info) {
        // The cached object is replaced only when a different instance is passed, but the JSON is
        // written every time.
        if (this.info != info) {
            this.info = info;
        }

        String json = JsonUtil.jsonFromObject(info);
        ConfigHelper.getAppConfig(SuperviseApp.appContext).saveString(KEY_USER_INFO, json);
    }

    /**
     * Builds the SDK parameters, applies the protocol hint, the URL and the code login option, and
     * calls OneLoginFacade.init last.
     */
    public void init(final Context context) {
        LoginInitParam param = new LoginInitParam(APP_ID);
        param.netModeListener = new LoginNetModeListener() {
            @Override
            public LoginEnvironment getDevMode() {
                // Unknown modes fall back to RELEASE.
                int mode = AppHelper.getApiMode();
                switch (mode) {
                    case AppHelper.DEBUG_ENV : return LoginEnvironment.DEBUG;
                    case AppHelper.RELEASE_ENV : return LoginEnvironment.RELEASE;
                    case AppHelper.PRE_RELEASE_ENV : return LoginEnvironment.PRE_RELEASE;
                    default : return LoginEnvironment.RELEASE;
                }
            }
        };
        param.locationListener = new LoginListeners.LocationListener() {
            @Override
            public double getLat() {
                // The latitude and longitude given to the SDK are fixed values; only the city id
                // comes from LocationHelper.
                return 40;
            }

            @Override
            public double getLng() {
                return 129;
            }

            @Override
            public String getMapType() {
                return null;
            }

            @Override
            public int getUtcOffset() {
                return 0;
            }

            @Override
            public int getCityId() {
                // This stays -1 until LocationHelper has resolved a city.
                return LocationHelper.getInstance().getLocation().cityId;
            }
        };
        param.webViewListener = new LoginListeners.WebViewListener() {
            @Override
            public void callWebView(WebViewModel model) {
                // An empty URL opens nothing.
                if (TextUtils.isEmpty(model.getUrl())) {
                    return;
                }
                Intent i = new Intent(context, WebviewActivity.class);
                i.putExtra("lawUrl", model.getUrl());
                // Needed because context need not be an Activity, and Android requires a new task
                // to start an activity from such a context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        };

        OneLoginFacade.getConfigApi().setLawHint(context.getString(R.string.didi_leader_protocal));
        OneLoginFacade.getConfigApi().setLawUrl("https://law.example/protocol");
        OneLoginFacade.getConfigApi().setOptLoginByCode(true);
        OneLoginFacade.init(context, param);
    }

    public boolean isLogin() {
        CombineUserInfo info = LoginHelper.getInstance().getUserInfo();
        // True only for the three known roles; after reset or clear, userType is -1 and this
        // returns false.
        if (info == null) {
            return false;
        }
        return info.userType == LoginHelper.TYPE_LEADER ||
                info.userType == LoginHelper.TYPE_SUPERVISER ||
                info.userType == LoginHelper.TYPE_DRIVER;
    }
}
