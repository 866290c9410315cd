package com.didichuxing.supervise;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.didi.one.login.store.LoginStore;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;
import com.didichuxing.supervise.location.LocationHelper;
import com.didichuxing.supervise.login.CombineUserInfo;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.login.SSOHandler;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.network.NetworkConnectChangedReceiver;
import com.torlaren.config.ConfigHelper;
import com.torlaren.utils.permission.PermissionUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.LinkedList;

import stubserver.StubServer;

/**
 * Runs the app as Android starts it (SuperviseApp from the manifest) against the stand-in server.
 * Robolectric gives each test a new Application but keeps static fields, so the app's singletons
 * are dropped before each test as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String[] START_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};

    protected StubServer server;
    protected Application app;

    @Before
    public void newProcess() {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(LoginHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(LocationHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(DIDILocationManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SSOHandler.class, "handler", null);
        ReflectionHelpers.setStaticField(ConfigHelper.class, "appConfigs", null);
        ReflectionHelpers.setStaticField(ConfigHelper.class, "userConfigs", null);
        ReflectionHelpers.setStaticField(LoginStore.class, "mLoginStore", null);
        ReflectionHelpers.setStaticField(PermissionUtils.class, "sRequestQueue", new LinkedList<>());
        ReflectionHelpers.<Collection<?>>getField(EventBus.getDefault(), "subscriptions").clear();
        ReflectionHelpers.<Collection<?>>getStaticField(NetworkConnectChangedReceiver.class, "sListeners").clear();
        // The application was created before the singletons were dropped: create it again.
        app.onCreate();
    }

    protected void grantStartPermissions() {
        shadowOf(app).grantPermissions(START_PERMISSIONS);
    }

    /** Stores a logged-in driver or leader as the login screens would, from the stand-in's passport. */
    protected void storeLoggedInUser(String phone, int userType) {
        CombineUserInfo info = LoginHelper.getInstance().getUserInfo();
        info.token = server.passport().issueTicket(phone);
        info.uid = String.valueOf(server.gateway().uidOf(phone));
        info.driverPhone = phone;
        info.userType = userType;
        LoginHelper.getInstance().updateUserInfo(info);
    }

    /** Starts the main screen through its launcher intent. */
    protected ActivityController<SuperviseActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SuperviseActivity> controller =
                Robolectric.buildActivity(SuperviseActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Runs what is posted to the main thread, waiting a little for replies from the stand-in. */
    protected static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
