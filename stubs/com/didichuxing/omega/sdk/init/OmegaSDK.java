// Stand-in for the analytics service (not to be had): events are written to the log. Nothing is
// uploaded, so of the settings only the city id source is kept.
package com.didichuxing.omega.sdk.init;

import android.content.Context;
import android.util.Log;

import com.didichuxing.omega.sdk.common.OmegaConfig;

import java.util.Map;

public class OmegaSDK {

    private static final String TAG = "OmegaSDK";

    private static OmegaConfig.IGetCityId getCityId;

    public static void init(Context appContext) {
    }

    public static void setChannel(String value) {
    }

    public static void setDidiDeviceId(String value) {
    }

    public static void setGetUid(OmegaConfig.IGetUid value) {
    }

    public static void setGetPhone(OmegaConfig.IGetPhone value) {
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
