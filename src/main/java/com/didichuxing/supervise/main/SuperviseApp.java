/*
 * Sets up the application process: keeps the application context in a static for code without a
 * Context, starts default request signing with no phone, then loads SuperviseApplicationDelegate
 * by reflection and calls its onCreate with this app.
 */
package com.didichuxing.supervise.main;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.torlaren.vgt.ReqSignUtil;
import com.torlaren.vgt.SignInfo;

import java.lang.reflect.Method;

public class SuperviseApp extends MultiDexApplication {
    /**
     * Null until onCreate runs; static helpers such as the broadcast senders depend on it.
     */
    public static Context appContext;
    public static boolean enableLog;

    public static final String PATCH_KEY = "YOUR_PATCH_KEY";

    public static final boolean enableH5Debug = false;

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // 初始化默认的请求签名
        ReqSignUtil.init(appContext, new SignInfo(null));

        // 通过反射调用委托类的onCreate
        String clsName = "com.didichuxing.supervise.main.SuperviseApplicationDelegate";
        String methodName = "onCreate";
        try {
            ClassLoader cl = getClassLoader();
            Class clazz = Class.forName(clsName, true, cl);
            Object obj = clazz.newInstance();
            Method method = clazz.getDeclaredMethod(methodName, SuperviseApp.class);
            method.setAccessible(true);
            method.invoke(obj, this);
        } catch (Exception e) {
            // Any reflection failure is rethrown unchecked, so a missing or failing delegate stops
            // app startup.
            throw new RuntimeException(e);
        }
    }
}
