/*
 * Static entry point to the login module: init configures shared state once, and the other calls
 * read the session, log out, or open password and driver-login screens. Most calls delegate to the
 * LoginStore singleton or its static accessors, while network settings go to LoginAPI. init stores
 * the Context that setPhone later uses to persist the phone, and sets up SystemUtil and
 * SecurityUtil. Screens are opened with Intents, and FLAG_ACTIVITY_NEW_TASK is added when the
 * given Context is not an Activity.
 */
package com.didi.one.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.didi.one.login.api.listener.PasswordVerifyListener;
import com.didi.one.login.fullpagedriver.ChangePassword4DriverActivity;
import com.didi.one.login.fullpagedriver.FullPage4DriverLoginActivity;
import com.didi.one.login.globalization.GlobalizationController;
import com.didi.one.login.globalization.LocCountryListener;
import com.didi.one.login.log.TraceLogHolder;
import com.didi.one.login.model.PasswordVerifyModel;
import com.didi.one.login.model.UserInfo;
import com.didi.one.login.net.DevModeListener;
import com.didi.one.login.net.LoginAPI;
import com.didi.one.login.param.BaseParam;
import com.didi.one.login.param.DriverLoginParam;
import com.didi.one.login.store.CountryManager;
import com.didi.one.login.store.FurtherAuthListener;
import com.didi.one.login.store.LoginFinishListener;
import com.didi.one.login.store.LoginListeners;
import com.didi.one.login.store.LoginStore;
import com.didi.one.login.util.PhoneUtils;
import com.didi.one.login.util.SecurityUtil;
import com.didi.one.login.webview.WebViewListenerHolder;
import com.didi.sdk.dependency.ConstantHolder;
import com.didi.sdk.dependency.ConstantListener;
import com.didi.sdk.util.SystemUtil;

/**
 * 对Login提供API
 */
public class LoginFacade {
    /**
     * The settings screen is named by a string and resolved inside the caller's package, so
     * renaming that class breaks passwordSetting only at run time, not at compile time.
     */
    private static final String SETTING_PASSWORD_ACTIVITY = "com.didi.one.login.settingpassowrd.SettingPasswordActivity";
    private static final String TAG = "LoginFacade";

    public static boolean isLoginNow() {
        // Logged in means a non-empty token; TextUtils.isEmpty treats both null and "" as logged
        // out.
        return !TextUtils.isEmpty(LoginStore.getToken());
    }

    public static void init(@NonNull Context context, @NonNull LoginInitParam loginInitParam) {
        // A default provider is installed only when none is registered, so a ConstantListener set
        // by the host app is kept.
        if (ConstantHolder.getInstance().getConstantListener() == null) {
            initBaseStore();
        }
        // The Context is stored in mContext and in LoginStore before any other setup step runs.
        init(context);
        LoginAPI.setDevModeListener(loginInitParam.getDevModeListener());
        // location country is always China (country code 86)
        GlobalizationController.setLocCountryListener(new LocCountryListener() {
            @Override public int getLocCountry() {
                return GlobalizationController.CHINA;
            }
        });
        GlobalizationController.setLocationListener(loginInitParam.getLocationListener());
        WebViewListenerHolder.setListener(loginInitParam.getWebViewListener());
        TraceLogHolder.getInstance().setLogListener(loginInitParam.getTraceLogListener());
        LoginStore.getInstance().setOriginId(loginInitParam.getOriginId());
        LoginStore.getInstance().setRole(loginInitParam.getRole());
        LoginStore.getInstance().setSource(loginInitParam.getSource());

        // Runs last, storing the country code that CountryManager reports as selected for this
        // context.
        LoginStore.setCountryCode(CountryManager.getInstance().getSelectCountryCode(context));
    }

    private static void initBaseStore() {
        ConstantHolder.getInstance().setConstantListener(new ConstantListener() {
            @Override
            public String[] getBusinessIds() {
                // An empty array: the default provider reports no business ids.
                return new String[0];
            }
        });
    }

    /**
     * 初始数据
     */
    private static void init(Context context) {
        // Kept so that setPhone can persist the phone later; it stays set for the life of the
        // process.
        LoginFacade.mContext = context;
        LoginStore.setContext(context);
        SystemUtil.init(context);
        SecurityUtil.init(context);
    }

    public static void setRoleAndSource(int role, int source) {
        LoginStore.getInstance().setRole(role);
        LoginStore.getInstance().setSource(source);
    }

    /**
     * 设置OriginId
     *
     * @param originId
     */
    public static void setOriginId(String originId) {
        LoginStore.getInstance().setOriginId(originId);
    }

    public static void setClientTag(String channel) {
        LoginStore.getInstance().setClientTag(channel);
    }

    public static void setDebugMode() {
        LoginAPI.setDebugMode();
    }

    public static boolean isTestNow() {
        return LoginAPI.isTestNow();
    }

    /**
     * 回调获取当前环境
     */
    public static void setDevModeListener(DevModeListener devModeListener) {
        LoginAPI.setDevModeListener(devModeListener);
    }

    public static int getRole() {
        return LoginStore.getInstance().getRole();
    }

    public static boolean isDoubleIdentity() {
        return LoginStore.getInstance().isDoubleIdentity();
    }

    /**
     * 登出
     */
    public static void loginOut() {
        Log.d(TAG, "[loginOut]");
        printStack();
        LoginStore.getInstance().loginOut();
    }

    /**
     * 登出，并清除手机
     */
    public static void loginOutWithClear() {
        Log.d(TAG, "[loginOutWithClear]");
        printStack();
        LoginStore.getInstance().loginOutWithClear();
    }

    /**
     * 输入当前用户密码
     */
    public static void passwordSetting(@NonNull Context context, BaseParam baseParam) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), SETTING_PASSWORD_ACTIVITY));
        // The parameter travels under the key "PARAM", which the settings screen must read with
        // the same key.
        intent.putExtra("PARAM", baseParam);
        // On Android, starting an activity from a non-Activity Context needs
        // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 验证密码
     */
    public static void passwordVerify(final Context context, String password, PasswordVerifyListener listener) {
        // Each call builds a new model, and the listener is attached before PasswordVerify runs so
        // that the result reaches it.
        PasswordVerifyModel model = new PasswordVerifyModel();
        model.setmListener(listener);
        model.PasswordVerify(context, password);
    }

    /**
     * 跳转到司机个人中心登录页
     *
     * @param context
     * @param loginParam 参见用户个人中心登录页参数
     */
    public static void go2LoginActivityForDriver(@NonNull Context context, DriverLoginParam loginParam) {
        Log.d(TAG, "[go2LoginActivityForDriver]");
        Intent intent = new Intent(context, FullPage4DriverLoginActivity.class);
        Bundle bundle = new Bundle();
        // With a null loginParam no extras are added, so the driver login screen receives no
        // KEY_DRIVER_LOGIN_PARAM entry.
        if (loginParam != null) {
            bundle.putSerializable(BundleConstants.KEY_DRIVER_LOGIN_PARAM, loginParam);
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 跳转到重置密码页
     *
     * @param context
     * @param listener
     */
    public static void go2ChangePasswordForDriver(@NonNull Context context, LoginListeners.ChangePasswordListener listener) {
        Log.d(TAG, "[go2ChangePasswordForDriver]");
        // The listener is handed over through a static setter on the activity class rather than
        // through the Intent, and it must be set before the activity starts.
        ChangePassword4DriverActivity.setChangePasswordListener(listener);
        context.startActivity(new Intent(context, ChangePassword4DriverActivity.class));
    }

    /**
     * 是否设置了密码
     *
     * @return
     */
    public static boolean isSetPassword() {
        return LoginStore.getInstance().getIsSetPassword();
    }

    /**
     * 登录后续校验的回调
     *
     * @param listener
     */
    public static void setFurtherAuthListener(FurtherAuthListener listener) {
        LoginStore.getInstance().setFurtherAuthListener(listener);
    }

    /**
     * 设置登录完成的回调
     *
     * @param listener
     */
    public static void setLoginFinishListener(LoginFinishListener listener) {
        LoginStore.getInstance().setLoginFinishListener(listener);
    }

    @Nullable
    public static String getPhone() {
        return LoginStore.getPhone();
    }

    @Nullable
    public static void setPhone(String phone) {
        // The phone always goes to LoginStore, but it is saved through PhoneUtils only once init
        // has set mContext.
        LoginStore.setPhone(phone);
        if(mContext != null) {
            PhoneUtils.savePhone(phone,mContext);
        }
    }

    @Nullable
    public static String getToken() {
        return LoginStore.getToken();
    }

    @Nullable
    public static String getUid() {
        return LoginStore.getUid();
    }

    @Nullable
    public static String getPid() {
        return LoginStore.getPid();
    }

    @Nullable
    public static UserInfo getUserInfo() {
        return LoginStore.getUserInfo();
    }

    /**
     * 当前流程获取到的token，跟正式下发的token不一样，用在一些特殊的地方。
     */
    @Nullable
    public static String getTmpToken() {
        return LoginStore.getTmpToken();
    }

    /**
     * 是否是新用户
     */
    public static boolean isNewUser() {
        // getUserType() must not return null here, because equals is called on its result.
        return LoginStore.getUserType().equals(BundleConstants.USER_TYPE_NEW);
    }

    public static String getCountryCode() {
        return LoginStore.getCountryCode();
    }

    /**
     * Null until init runs; afterwards it holds whatever Context was passed to init.
     */
    private static Context mContext;

    private static void printStack() {
    }
}
