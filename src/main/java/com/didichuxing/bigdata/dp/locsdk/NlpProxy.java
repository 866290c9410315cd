/*
 * Keeps the most recent usable network-provider fix for later polling. The listener drops bad or
 * mock fixes and, for each accepted one, stores the fix with its arrival time. start and stop
 * register and unregister the listener on the work handler's looper. getNLPLocation reads the two
 * stored fields and converts the fix only while it is still fresh.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

class NlpProxy {

    private Context context;
    private LocationManager locationManager;
    /**
     * Wall-clock time of the last accepted fix; getNLPLocation compares it with the current time
     * to judge freshness.
     */
    private volatile long updateNlpStamp = 0;
    private volatile Location originNLPLocation = null;
    private LocConfessor locConfessor;

    private volatile boolean isRunning = false;
    private Handler mWorkHandler;
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            if (!Utils.locCorrect(loc)) {
                return;
            }

            // Mock filtering runs only when mock locations are not allowed globally; each check
            // runs only if the earlier ones found nothing.
            if (!DIDILocationManager.enableMockLocation) {
                boolean isMockON = Utils.isMockSettingsON(context);
                if (!isMockON && locConfessor != null) {
                    isMockON = locConfessor.getIsMockLocation();
                }
                if (!isMockON) {
                    // Called by reflection; a null result leaves isMockON unchanged.
                    Object isFromMockProvider = ReflectCellAPI.invokeMethod(loc, "isFromMockProvider");
                    if (isFromMockProvider != null) {
                        isMockON = (Boolean) isFromMockProvider;
                    }
                }

                if (isMockON) {
                    return;
                }
            }

            if ((loc.getLatitude() == 0 && loc.getLongitude() == 0)
                    || loc.getAccuracy() <= 0) {
                // 经纬度都为0或精度不大于0的无效数据
                LogHelper.logBamai("zero nlp location: " + loc);
                return;
            }

            // The fix is stored before its timestamp; both are volatile, so a reader on another
            // thread sees each write.
            originNLPLocation = loc;
            updateNlpStamp = System.currentTimeMillis();
        }

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    NlpProxy(Context context,LocConfessor locConfessor, Handler workHandler) {
        this.context = context;
        this.locConfessor = locConfessor;
        locationManager = (LocationManager) this.context
                .getSystemService(Context.LOCATION_SERVICE);

        this.mWorkHandler = workHandler;
    }

    /**
     * Calling start again while running does nothing; the synchronized methods serialise start and
     * stop.
     */
    synchronized void start() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        try {
            // Asks for network fixes at most every 1000 ms with no minimum distance, delivered on
            // the work handler's looper.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 1000L, 0,
                    locationListener, mWorkHandler.getLooper());
        } catch (SecurityException e) {
            LogHelper.logBamai("NlpProxy#start: exception:" + e.getMessage());
        } catch (Exception e) {
            LogHelper.logBamai("NlpProxy#start: exception:" + e.getMessage());
        }
    }

    synchronized void stop() {
        if (!isRunning) {
            return;
        }
        try {
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException e) {
            LogHelper.logBamai("NlpProxy#stop: exception:" + e.getMessage());
        } catch (Exception e) {
            LogHelper.logBamai("NlpProxy#stop: exception:" + e.getMessage());
        }
        // The handler reference is dropped once updates are removed.
        mWorkHandler = null;
        isRunning = false;

    }

    // 获取最近一次有效的NLP位置，过期则清除并返回null。
    DIDILocation getNLPLocation(int ghostGpsInterval) {
        if (Utils.locCorrect(originNLPLocation)) {
            
            // If the interval were 30000 ms, a fix stored 20000 ms ago is returned, while one
            // stored 40000 ms ago is cleared and null is returned.
            if (System.currentTimeMillis() - updateNlpStamp <= Const.NLP_CHECK_LOOPER_INTERVAL_MS) {
                DIDILocation nlpLocation = DIDILocation.loadFromGps(originNLPLocation, true, ghostGpsInterval);
                return nlpLocation;
            }

            // 超时没有更新，这里清除，等有新数据时再用
            originNLPLocation = null;
        }
        return null;
    }

}
