// Stand-in for the analytics service (not to be had): events are written to the log; setters keep
// their values.
package com.didichuxing.omega.sdk.init;

import android.content.Context;
import android.util.Log;

import com.didichuxing.omega.sdk.common.OmegaConfig;

import java.util.Map;

public class OmegaSDK {

    private static final String TAG = "OmegaSDK";

    private static Context context;
    private static String channel;
    private static String deviceId;
    private static OmegaConfig.IGetUid getUid;
    private static OmegaConfig.IGetPhone getPhone;
    private static OmegaConfig.IGetCityId getCityId;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setDidiDeviceId(String value) {
        deviceId = value;
    }

    public static void setGetUid(OmegaConfig.IGetUid value) {
        getUid = value;
    }

    public static void setGetPhone(OmegaConfig.IGetPhone value) {
        getPhone = value;
    }

    public static void setGetCityId(OmegaConfig.IGetCityId value) {
        getCityId = value;
    }

    public static void trackEvent(String eventId) {
        trackEvent(eventId, "", null);
    }

    public static void trackEvent(String eventId, Map<String, Object> attrs) {
        trackEvent(eventId, "", attrs);
    }

    public static void trackEvent(String eventId, String label, Map<String, Object> attrs) {
        Log.i(TAG, eventId + " " + label + " " + attrs);
    }
}
