/*
 * Runs the app-wide startup steps, called by reflection from SuperviseApp.onCreate. It keeps the
 * Application in a static, sets up Omega analytics, launches the Swarm framework with the
 * Activator bundles, then the daemon, Apollo, login, HTTP and the WebView version lookup, in that
 * order.
 */
package com.didichuxing.supervise.main;

import android.app.Application;
import android.content.Context;

import com.torlaren.logging.FLog;
import com.torlaren.utils.AppUtil;
import com.torlaren.utils.DeviceUtil;
import com.torlaren.vgt.HttpManager;
import com.didichuxing.omega.sdk.common.OmegaConfig;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didichuxing.supervise.activator.Activator;
import com.didichuxing.supervise.daemon.DaemonHelper;
import com.didichuxing.supervise.location.LocationHelper;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.sdk.apollo.ApolloHelper;
import com.didichuxing.swarm.launcher.SwarmLauncher;

public class SuperviseApplicationDelegate {
    /**
     * Null until onCreate has been called by SuperviseApp.
     */
    private static Application sApplication;

    public static Application getAppContext() {
        return sApplication;
    }

    public void onCreate(SuperviseApp app) {
        sApplication = app;
        // OmegaSDK 初始化
        initOmega(app);
        // The framework must be launched here before SuperviseActivity.initService reads
        // AuthenticationService from its bundle context.
        SwarmLauncher.getInstance().launch(app, new Activator(), Activator.ASSET_BUNDLES);

        DaemonHelper.getInstance().init(app);

        // Apollo初始化
        ApolloHelper.initApollo(app, AppHelper.isDebugEnv());

        // 登录信息初始化
        LoginHelper.getInstance().init(app);

        HttpManager.getInstance().init(app);
        // 获取WebView版本
        DeviceUtil.getWebViewVersionName(app);
    }

    private void initOmega(Context context) {
        OmegaSDK.init(context);
        FLog.i("channel:" + AppUtil.getChannel(context, "channel"));
        OmegaSDK.setChannel(AppUtil.getChannel(context, "channel"));
        OmegaSDK.setDidiDeviceId(DeviceUtil.getMyUUID(context));
        // These callbacks read the current login and location each time Omega asks, so the values
        // follow later logins and location updates.
        OmegaSDK.setGetUid(new OmegaConfig.IGetUid() {
            @Override
            public String getDidiPassengerUid() {
                return LoginHelper.getInstance().getUserInfo().uid;
            }
        });
        OmegaSDK.setGetPhone(new OmegaConfig.IGetPhone() {

            @Override public String getPhone() {
                return LoginHelper.getInstance().getUserInfo().getPhone();
            }
        });
        OmegaSDK.setGetCityId(new OmegaConfig.IGetCityId() {
            @Override public int getCityId() {
                return LocationHelper.getInstance().getLocation().cityId;
            }
        });
    }
}
