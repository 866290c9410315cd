/*
 * Tracks the device location through the location SDK and keeps the latest fix as one
 * LocationInfo, cached in memory and saved as JSON under KEY_LOCATION in the app config. start
 * registers locListener for battery-saving updates, and each fix goes through updateLocation. That
 * method copies the fix fields, asks the server for a city id while cityId is still -1, saves the
 * JSON and then calls every registered OnLocationChange. getLocation and updateLocation both load
 * the cached info lazily from the stored JSON, so the last known position survives a restart.
 * start reads the phone number from LoginHelper's user info.
 */
package com.didichuxing.supervise.location;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torlaren.config.ConfigHelper;
import com.torlaren.logging.FLog;
import com.torlaren.utils.AppUtil;
import com.torlaren.utils.JsonUtil;
import com.torlaren.vgt.BaseConfig;
import com.torlaren.vgt.mapping.QueryCityIdReq;
import com.torlaren.vgt.mapping.QueryCityIdResp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.didichuxing.bigdata.dp.locsdk.DIDILocation;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationListener;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationManager;
import com.didichuxing.bigdata.dp.locsdk.DIDILocationUpdateOption;
import com.didichuxing.bigdata.dp.locsdk.ErrInfo;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.SuperviseApp;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {
    public static final String KEY_LOCATION = "key_location";
    // 申请的APP ID
    public static final String APP_ID = "com_didi_supervise";
    private DIDILocationManager mLocManager = null;
    private static LocationHelper helper;
    /**
     * Created lazily on first call, so all callers share one instance and with it one cached info
     * and one listener list.
     */
    public static LocationHelper getInstance() {
        if (helper == null) {
            helper = new LocationHelper();
        }
        return helper;
    }

    private LocationInfo info;

    /**
     * Listeners are notified in registration order after each fix is saved. The contains checks
     * below keep each listener in the list at most once.
     */
    public List<OnLocationChange> listeners = new ArrayList<>();

    public void registerOnLocationChange(OnLocationChange listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterOnLocationChange(OnLocationChange listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    // 实现DIDILocationListener 接口
    // 接收location 信息
    private DIDILocationListener locListener = new DIDILocationListener() {

        @Override
        public void onLocationChanged(DIDILocation location) {
            // This is the only entry point for new fixes: saving, the city lookup and listener
            // notification all run from here.
            updateLocation(location);

            FLog.i("demo, ##InnerTestActivity locListener 0, get location:" + location.toString());
        }

        @Override
        public void onStatusUpdate(String name, int status, String des) {
        }

        @Override
        public void onLocationError(int errNo, ErrInfo errInfo) {
            FLog.i("demo", "onLocationError, errNo is:" + errNo);
        }

    };

    /**
     * Only the application context is handed to the SDK. The phone number comes from the logged-in
     * user, so with userType -1 getPhone falls back to driverPhone.
     */
    public void start(Activity activity) {
        Context context = activity.getApplicationContext();
        mLocManager = DIDILocationManager.getInstance(context);
        // 设置AppID（必须）
        mLocManager.setAppid(LocationHelper.APP_ID);
        // 设置手机号码（可选）
        mLocManager.setPhonenum(LoginHelper.getInstance().getUserInfo().getPhone());
        // 设置APP版本（可选）
        mLocManager.setAppVersionName(AppUtil.getVersionName(context));
        // 获取定位sdk默认Option并做相应修改
        DIDILocationUpdateOption updateOption = mLocManager.getDefaultLocationUpdateOption();

        // 设置定位模式
        updateOption.setInterval(DIDILocationUpdateOption.IntervalMode.BATTERY_SAVE);
        updateOption.setModuleKey(LocationHelper.APP_ID);
        // Option 为传递的进行更新的默认 option
        mLocManager.requestLocationUpdates(locListener, updateOption);

    }

    /**
     * Does nothing if start was never called, because mLocManager is still null.
     */
    public void stop() {
        if (mLocManager != null) {
            mLocManager.removeLocationUpdates(locListener);
        }
    }


    /**
     * With no stored JSON this returns a fresh LocationInfo with lat 0 and cityId -1. updateCityId
     * treats that state as having no fix yet.
     */
    public LocationInfo getLocation() {
        if (info == null) {
            String json = ConfigHelper.getAppConfig(SuperviseApp.appContext).getString(KEY_LOCATION, "");
            if (TextUtils.isEmpty(json)) {
                info = new LocationInfo();
            } else {
                info = JsonUtil.objectFromJson(json, LocationInfo.class);
            }
        }
        return info;
    }

    /**
     * Loads the cached info the same way getLocation does, then overwrites every fix field from
     * the SDK location.
     */
    private void updateLocation(DIDILocation location) {
        if (info == null) {
            String json = ConfigHelper.getAppConfig(SuperviseApp.appContext).getString(KEY_LOCATION, "");
            if (TextUtils.isEmpty(json)) {
                info = new LocationInfo();
            } else {
                info = JsonUtil.objectFromJson(json, LocationInfo.class);
            }
        }
        info.lat = location.getLatitude();
        info.lng = location.getLongitude();
        info.provider = location.getProvider();
        info.accuracy = location.getAccuracy();
        info.bearing = location.getBearing();
        info.speed = location.getSpeed();
        info.time = location.getTime();

        // The city lookup is asynchronous, so listeners below hear of the new fix before the city
        // id arrives. Every fix received while cityId is still -1 sends another request.
        if (info.cityId == -1) {
            updateCityId();
        }

        // Saved on every fix so that getLocation can restore the last position after a restart.
        ConfigHelper.getAppConfig(SuperviseApp.appContext).saveString(KEY_LOCATION, JsonUtil.jsonFromObject(info));

        for(OnLocationChange listener : listeners) {
            listener.onLocationChange();
        }
    }

    public void updateCityId() {
        // lat stays 0 until a fix has been copied in, so a call made before the first fix sends
        // nothing.
        if (getLocation().lat == 0) {
            FLog.i("location not update, DO NOT UPDATE the cityId.");
            return;
        }

        QueryCityIdReq req = new QueryCityIdReq(new Response.Listener<QueryCityIdResp>() {

            @Override
            public void onResponse(QueryCityIdResp response) {
                if (response == null) {
                    return;
                }
                // A non-zero errno leaves cityId at -1, so the next fix retries. The info is saved
                // in both cases.
                if (response.errno == 0) {
                    FLog.i("QueryCityId request suc:" + response.area);
                    info.cityId = response.area;
                }
                ConfigHelper.getAppConfig(SuperviseApp.appContext).saveString(KEY_LOCATION, JsonUtil.jsonFromObject(info));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FLog.e("QueryCityId request failed");
            }
        }, new BaseConfig());
        // The request carries the coordinates stored when it is built, not those current when the
        // reply comes back.
        req.lat = getLocation().lat;
        req.lng = getLocation().lng;
        req.send();
    }



    /**
     * The callback takes no arguments; read the new values through getLocation.
     */
    public interface OnLocationChange {
        public void onLocationChange();
    }

}
