package com.didichuxing.supervise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.didi.one.login.store.LoginStore;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;
import com.didichuxing.supervise.location.LocationHelper;
import com.didichuxing.supervise.login.CombineUserInfo;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.login.SSOHandler;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.network.NetworkConnectChangedReceiver;
import com.torlaren.config.ConfigHelper;
import com.torlaren.fragment.MIntent;
import com.torlaren.fragment.MasterFragment;
import com.torlaren.utils.permission.PermissionReqActivity;
import com.torlaren.utils.permission.PermissionUtils;
import com.torlaren.webload.CommonWebViewEx;
import com.torlaren.webload.H5Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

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

    /**
     * Stores a logged-in user as the login screens would: a driver or leader from the stand-in's
     * passport, a supervisor (TYPE_SUPERVISER; an account or phone) from its SSO.
     */
    protected void storeLoggedInUser(String phone, int userType) {
        CombineUserInfo info = LoginHelper.getInstance().getUserInfo();
        info.token = userType == LoginHelper.TYPE_SUPERVISER ? server.sso().issueTicket(phone)
                : server.passport().issueTicket(phone);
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
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Starts the main screen with the start permissions granted, logged in as phone (no one when null). */
    protected ActivityController<SuperviseActivity> launchAs(String phone, int userType) {
        grantStartPermissions();
        if (phone != null) {
            storeLoggedInUser(phone, userType);
        }
        return launch();
    }

    /** Opens a web page of the class on the url over the main screen's page; returns its web view. */
    protected static CommonWebViewEx openPage(SuperviseActivity activity, Class<? extends MasterFragment> page,
                                              String url) {
        Bundle args = new Bundle();
        args.putString(H5Fragment.KEY_URL, url);
        MIntent intent = new MIntent.Builder().setClass(page).setTag("page").build();
        intent.putExtras(args);
        activity.startFragment(intent);
        return activity.findByFragmentTag("page").getView().findViewById(R.id.web_view);
    }

    /** The web view of the main screen's current page. */
    protected static CommonWebViewEx webViewOf(SuperviseActivity activity) {
        return activity.getCurFragment().getView().findViewById(R.id.web_view);
    }

    /** A prompt from the page as the bridge script sends it; returns the bridge's answer. */
    protected static String prompt(WebView webView, String message) {
        JsPromptResult result = new JsPromptResult(receiver -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, null, message, "", result);
        idle();
        return result.getStringResult();
    }

    /** The page calls a JS function through the bridge with callback id 1; returns the bridge's answer. */
    protected static String call(WebView webView, String function, String args) {
        return prompt(webView, "{\"method\":\"call\",\"args\":[\"" + function + "\"," + args + ",1]}");
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Makes the active network a connected one of the type (ConnectivityManager.TYPE_*). */
    protected void connect(int type, int subtype, String extraInfo) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(extraInfo);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Runs what is posted to the main thread until the condition holds (at most 20 s), for work on other threads. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Drags a finger over the view from (x0, y0) to (x1, y1). */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The user refuses the permissions on the app's permission screen, which was started last. */
    protected void refusePermissions(String... permissions) {
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionReqActivity.class.getName(), request.getComponent().getClassName());
        int[] refused = new int[permissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        Robolectric.buildActivity(PermissionReqActivity.class, request).setup().get()
                .onRequestPermissionsResult(0, permissions, refused);
    }

    /** The device brings up the surface of the view (a camera preview). */
    public static void surfaceCreated(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
    }
}
