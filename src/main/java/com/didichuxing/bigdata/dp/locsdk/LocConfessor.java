/*
 * Runs the device-side positioning engine and reports results as Messages to a LocCenter main
 * handler. start picks one of three modes: a Play Services proxy when the coordinate type is 0,
 * the TencentLocationManager callback when the remote toggle allows it, or a self-built mode that
 * gathers GPS fixes, Wi-Fi scans and cell data itself. In each mode a repeating task
 * (regularLocLoop) on a work Handler produces one result or one error per interval. Listeners and
 * broadcast receivers refresh shared fields such as gpsLocation, the timestamps and locReqData
 * between ticks, and locReqData is guarded by a read/write lock. stop tears down whatever the
 * running mode registered and resets the interval state, so start and stop must be called as a
 * pair.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.bigdata.dp.locsdk.net.NetUtils;
import com.didichuxing.bigdata.dp.locsdk.trace.ITraceUpload;
import com.didichuxing.bigdata.dp.locsdk.trace.data.ETraceSource;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 定位core类
 * 目前具备三种定位能力，GPS，WIFI和基站；上层将这三个独立的能力组合，以获取更好的效果
 *
 */
public class LocConfessor {
    private final Context context;
    private final LocStrategy locStrategy;
    /**
     * Created only in the self-built branch of start and set back to null by stop, so it is null
     * in the Play Services and Tencent modes.
     */
    private CellManager mCellManager;
    /**
     * Assigned only when start finds coordinate type 0, and then both the loop and stop use it.
     */
    private PlayServiceLocationProxy mPlayServiceProxy;
    /**
     * Guards locReqData: wifiReceiver takes the write lock while it rebuilds the Wi-Fi list, and
     * the loop takes the read lock while it checks validity and clones the request.
     */
    private ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    /**
     * start and stop are synchronized and use this flag to ignore a repeated start or a stop
     * without a start.
     */
    private volatile boolean isRunning = false;  // 定位引擎是否在运行
    /**
     * The loop and the scan runnable re-post themselves only while their flag is true; stop clears
     * both before it removes callbacks, so a tick already running does not schedule another one.
     */
    private boolean isLocLoopRunning = false;
    private boolean isWifiScanRunning = false;
    /**
     * Mock flag of the most recent fix accepted by a GPS listener; checkReqGpsData and
     * getIsMockLocation read it.
     */
    private boolean isMockLocation = false;
    private boolean bGgNlp;

    /**
     * Stays 0 until the first scan-results broadcast arrives, and scanWifiLoop treats 0 as a
     * reason to scan no matter what the interval is.
     */
    private long wifiReceiveTimestamp = 0;  // 接收wifi广播的时间
    /**
     * Time of the last tick that went to the network request path; the loop uses it to decide
     * whether the cached result may be reused.
     */
    private long lastEnterTimestamp = 0;  // 上一次定位的时间戳

    private WifiManagerWrapper wifiManager = null;

    private LocationManager locationManager = null;
    /**
     * Long-lived request template: wifiReceiver refills its Wi-Fi list, and each loop tick works
     * on a clone so that later broadcasts do not change a request that is already being sent.
     */
    private volatile LocationServiceRequest locReqData = null;
    /**
     * Latest GPS fix from the active listener, the passive listener or the last-known fallback; it
     * is cleared when the provider is disabled, goes out of service or stops, and when
     * checkReqGpsData finds it stale.
     */
    private Location gpsLocation = null;
    /**
     * Result of the previous tick; it feeds the short-term reuse path and is null after a tick
     * that produced nothing.
     */
    private LocCache lastLocCache = null;

    /**
     * Target of every location, error and status Message; each obtain*Message method dereferences
     * it, so callers check it for null first.
     */
    private LocCenter.MainHandler mainHandler = null;
    /**
     * Created in start on the calling thread's Looper and set to null in stop; the runnables treat
     * null as "engine stopped".
     */
    private Handler mWorkHandler;

    private TencentLocationManager mTencentLocationManager;

    private LocCenter locCenter = null;

    private boolean bAirPlaneMode; // 当前是否为飞行模式

    /**
     * checkReqCellData treats either cell timestamp as stale once it is 3600000 ms (one hour) old.
     */
    private volatile long timeCellM = 0;  // 是否有基站信息，timestamp
    private volatile long timeCellE = 0;  // 是否有基站信息，timestamp
    /**
     * Set by the initial scan and by every scan-results broadcast; checkReqWifiData accepts Wi-Fi
     * data only for mWifiScanInterval after it, and fillWifiData ignores scan lists older than
     * five minutes.
     */
    private volatile long timeWifiM = 0;  // wifi扫描数据的时间戳
    /**
     * checkReqGpsData compares this against mGpsValidateInterval to decide whether gpsLocation is
     * still fresh.
     */
    private volatile long timeGpsM = 0;  // GPS的时间戳
    /**
     * Set at the end of start and reset in stop; the Tencent branch waits up to 15 s after it for
     * the first fix.
     */
    private volatile long timeStart = 0;  // SDK开始的时间
    private volatile long timeReinitgps = 0; // 重新初始化gps的时间戳

    /**
     * Loop period in milliseconds; setInterval changes it and stop restores the NORMAL value.
     */
    private volatile long mInterval = DIDILocationUpdateOption.IntervalMode.NORMAL.getValue();  // 定位间隔
    /**
     * Boot-clock time of the last processed satellite-status event; 0 means none has been
     * processed yet, and isGpsEventOverFreq throttles against it.
     */
    private long mLastGpsEvent = 0;  // 最近一次GPS事件回调时间戳

    private GpsStatus mGpsStat = null;
    /**
     * Refreshed on each processed satellite-status event as the sum of the listed satellites' SNR
     * values and their count.
     */
    private float mGpsSignalLevel = 0;
    private int mSatelliteNumber = 0;
    private boolean mNeedGpsCallbackNow = true; // GPS无效时置为true，下一次GPS回调时立即通知一次

    /**
     * Updated on every active GPS location or status callback, including rejected fixes; the loop
     * restarts the GPS listeners when it has been silent for more than 120 s.
     */
    private long mLastGpsCallbackTimestampMS = 0; // GPS回调的时间戳

    // trace
    private ITraceUpload mTraceUpload = null;

    // 被动GPS定位监听器
    private LocationListener locListenerPassive = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Passive updates can come from other providers, so only GPS fixes are kept, and mock
            // fixes are dropped unless mock locations are enabled. Unlike the active listener,
            // this path does not refresh mLastGpsCallbackTimestampMS.
            if (!Utils.locCorrect(location)) return;
            if (!location.getProvider().equals(LocationManager.GPS_PROVIDER)) return;

            isMockLocation = Utils.isMockLocation(location);
            if (isMockLocation && !DIDILocationManager.enableMockLocation) {
                return;
            }
            // Stores the fix and its arrival time for the next loop tick and records the fix time
            // with SensorMonitor.
            gpsLocation = location;
            timeGpsM = System.currentTimeMillis();
            SensorMonitor.getInstance(context).setGpsFixedTimestamp(timeGpsM);
            try {
                DIDILocation didiLocation = DIDILocation.loadFromGps(gpsLocation);
                // After the loop has found GPS invalid, the first new fix is pushed at once
                // instead of waiting for the next tick. Any pending error message (the what value
                // obtainErrMessage sets) is removed so that a delayed error does not follow the
                // fix.
                if (null != mainHandler && mNeedGpsCallbackNow) {
                    mainHandler.removeMessages(-587202543);
                    mainHandler.sendMessage(obtainLocMessage(didiLocation, 0));
                    // Clearing the flag limits the immediate push to one fix; the loop sets it
                    // again whenever it finds GPS invalid.
                    mNeedGpsCallbackNow = false;
                }
            } catch (Exception e) {
                LogHelper.logBamai("GPS passive# onLocationChanged with Exception, msg " + e.getMessage());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only OUT_OF_SERVICE drops the fix here; other statuses keep the current fix.
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                switch (status) {
                    case LocationProvider.OUT_OF_SERVICE:
                        gpsLocation = null;
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogHelper.logBamai("gps passive provider enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogHelper.logBamai("gps passive provider disabled");
            // The provider name is checked because the passive listener can be told about
            // providers other than GPS.
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                gpsLocation = null;
            }
        }
    };

    /**
     * A single instance is kept so that stop and setInterval can cancel pending posts with
     * removeCallbacks.
     */
    private Runnable regularLocLoop = new RetriveLocTask();

    /**
     * The four Tencent fields are written by tencentLocationListener and read by the loop; stop
     * resets them so a later start does not reuse an old fix or error.
     */
    private volatile int mTencentLocationErr = 0;  // 0：定位成功，其他失败
    volatile TencentLocation mTencentLocation = null;
    private volatile long mTencentLocationTime = 0;
    private volatile boolean mUseTencentSDK = false;

    /**
     * Created once by the first self-built start and reused across restarts; the loop asks it for
     * a network-provider fix with getNLPLocation(1).
     */
    NlpProxy nlpProxy;

    /**
     * Defaults are a 15 s scan period and a 60 s window; handleInnerInterval raises both when its
     * toggle is on and the interval is above 15 s.
     */
    private long mWifiScanInterval = 15 * 1000;  // wifi扫描的周期
    private long mWifiScanExpiredInterval = 60 * 1000;  // wifi扫描结果的有效期

    /**
     * Wakes every 8 s while isWifiScanRunning is true, and starts a scan only when the last
     * results broadcast is at least mWifiScanInterval old but no older than
     * mWifiScanExpiredInterval, or when no broadcast has arrived yet. With the defaults, a
     * broadcast 20 s ago triggers a scan; one 70 s ago meets neither condition, so no scan is
     * started.
     */
    private Runnable scanWifiLoop = new Runnable() {
        @Override
        public void run() {
            // In the Play Services mode no wrapper exists, so the runnable returns here without
            // re-posting itself.
            if (null == wifiManager) {
                return;
            }
            if (null == mWorkHandler) {
                return;
            }

            long currentTime = System.currentTimeMillis();
            long delta = currentTime - wifiReceiveTimestamp;
            boolean scanCond1 = (delta >= mWifiScanInterval && delta <= mWifiScanExpiredInterval);
            boolean scanCond2 = (wifiReceiveTimestamp == 0);
            if (scanCond1 || scanCond2) {
                try {
                    updateWifi();
                } catch (SecurityException ex) {
                    LogHelper.logBamai("scanWifiLoop exception, " + ex.getMessage());
                    if (null != mainHandler) {
                        mainHandler.sendMessage(obtainStatusMessage("wifi", 32));
                    }
                }
            }
            if (isWifiScanRunning && null != mWorkHandler) {
                mWorkHandler.postDelayed(scanWifiLoop, 8 * 1000);
            }
        }
    };

    /**
     * Registered in initWifiListeners with mWorkHandler as scheduler, so onReceive runs on the
     * work handler's thread, the same thread as the loop.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // The write lock keeps the loop from reading or cloning locReqData while its Wi-Fi
                // list is half rebuilt.
                Lock writeLock = readWriteLock.writeLock();
                try {
                    writeLock.lock();
                    // Both timestamps are set to now: wifiReceiveTimestamp drives when
                    // scanWifiLoop scans again, and timeWifiM drives how long the data counts as
                    // valid.
                    wifiReceiveTimestamp = System.currentTimeMillis();
                    timeWifiM = System.currentTimeMillis();
                    fillWifiData(locReqData);
                } finally {
                    writeLock.unlock();
                }
            } else if (null != intent && intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // When Wi-Fi turns on, a scan is started at once and status 0 is sent; when it
                // turns off, status 16 is sent. If the state query is not permitted, Wi-Fi is
                // treated as off.
                if (null != wifiManager) {
                    boolean bWifiEnable = false;
                    try {
                        bWifiEnable = (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
                    } catch (SecurityException ex) {
                        bWifiEnable = false;
                    }
                    LogHelper.logBamai("wifi enable state change: " + bWifiEnable);
                    if (bWifiEnable) {
                        updateWifi();
                        if (null != mainHandler) {
                            mainHandler.sendMessage(obtainStatusMessage("wifi", 0));
                        }
                    } else {
                        if (null != mainHandler) {
                            mainHandler.sendMessage(obtainStatusMessage("wifi", 16));
                        }
                    }
                }
            } else if (null != intent && intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // Reports the GPS switch as status 0 when on and 256 when off; a SecurityException
                // while querying leaves it false, which reports 256.
                if (null != locationManager) {
                    boolean bGpsEnabled = false;
                    try {
                        bGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch (SecurityException ex) {
                        LogHelper.writeException(ex);
                    }
                    if (bGpsEnabled) {
                        if (null != mainHandler) {
                            mainHandler.sendMessage(obtainStatusMessage(LocationManager.GPS_PROVIDER, 0));
                        }
                    } else {
                        if (null != mainHandler) {
                            mainHandler.sendMessage(obtainStatusMessage(LocationManager.GPS_PROVIDER, 256));
                        }
                    }
                }
            } else if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // 亮屏
                LogHelper.logBamai("screen on");
            } else if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // 锁屏
                LogHelper.logBamai("screen off");
            } else if (intent != null && intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                // 飞行模式切换
                LogHelper.logBamai("AIRPLANE_MODE change");
            } else if (intent != null && intent.getAction().equals("android.location.GPS_FIX_CHANGE")) {
                // The screen, airplane-mode, GPS-fix and connectivity actions are only logged.
                LogHelper.logBamai("GPS_FIX_CHANGE");
            } else if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                LogHelper.logBamai("connectivity changed");
            }
        }
    };

    /**
     * Throttles the per-fix log line to at most one every 15 s.
     */
    private long mGpsBamaiLogTime = 0;

    /**
     * Active GPS listener, registered in initGpsListeners with the period from
     * handleInnerInterval.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The timestamp is taken before any validity check, so even a rejected fix counts as a
            // sign of life for the 120 s restart check.
            mLastGpsCallbackTimestampMS = System.currentTimeMillis();
            if (!Utils.locCorrect(location)) return;
            isMockLocation = Utils.isMockLocation(location);
            if (isMockLocation) {
                if (!DIDILocationManager.enableMockLocation)
                    return;
            }
            long now = System.currentTimeMillis();
            // For example, with a fix logged 10 s ago nothing is logged; one arriving 16 s after
            // the last log is logged and resets the timer.
            if (now - mGpsBamaiLogTime > 15 * 1000) {
                LogHelper.logBamai("-onLocationChanged-: type gps, location: "
                        + location.getLongitude() + "," + location.getLatitude() + ", " + location.toString());
                mGpsBamaiLogTime = now;
            }
            gpsLocation = location;
            timeGpsM = System.currentTimeMillis();
            SensorMonitor.getInstance(context).setGpsFixedTimestamp(timeGpsM);
            try {
                DIDILocation didiLocation = DIDILocation.loadFromGps(gpsLocation);
                // Same immediate-push logic as in the passive listener: the first fix after GPS
                // was found invalid is sent at once and any pending error message is removed.
                if (null != mainHandler && mNeedGpsCallbackNow) {
                    mainHandler.removeMessages(-587202543);
                    mainHandler.sendMessage(obtainLocMessage(didiLocation, 0));
                    mNeedGpsCallbackNow = false;
                }
            } catch (Exception e) {
                LogHelper.logBamai("GPS # onLocationChanged with Exception, msg " + e.getMessage());
            }
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // AVAILABLE is reported as status 768 and OUT_OF_SERVICE as 1024, and OUT_OF_SERVICE
            // also drops the fix; TEMPORARILY_UNAVAILABLE is only logged.
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                switch (status) {
                    case LocationProvider.AVAILABLE:
                        if (null != mainHandler) {
                            mainHandler.sendMessage(obtainStatusMessage(LocationManager.GPS_PROVIDER, 768));
                        }
                        LogHelper.logBamai("gps provider available");
                        break;
                    case LocationProvider.OUT_OF_SERVICE:
                        if (null != mainHandler) {
                            mainHandler.sendMessage(obtainStatusMessage(LocationManager.GPS_PROVIDER, 1024));
                        }
                        LogHelper.logBamai("gps provider out of service");
                        gpsLocation = null;
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        LogHelper.logBamai("gps provider temporarily unavailable");
                        break;
                    default:
                        break;
                }
            }
        }
        @Override
        public void onProviderEnabled(String provider) {
            LogHelper.logBamai("gps provider enabled");
        }
        @Override
        public void onProviderDisabled(String provider) {
            LogHelper.logBamai("gps provider disabled");
            // No provider check is made here because this listener is registered only for the GPS
            // provider.
            gpsLocation = null;
        }
    };

    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Status events also count as GPS callbacks for the loop's restart check before they
            // are dispatched.
            mLastGpsCallbackTimestampMS = System.currentTimeMillis();
            dispatchGpsStatusChange(event);
        }
    };

    /**
     * Sum of the intervals scheduled since start or the last setInterval; it is sent as arg1 of
     * location messages, and the loop resets it to one interval once it exceeds the BATTERY_SAVE
     * value.
     */
    private long mIntervalCount = 0;  // 累计的定位间隔时长

    /**
     * Requested in start with a 1000 ms interval; it only stores state, and the loop decides what
     * to report.
     */
    private TencentLocationListener tencentLocationListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            LogHelper.write("-TencentLocation- status=" + reason + ",errno = " + error + ", threadid=" + Thread.currentThread().getId());
            mTencentLocationErr = error;
            // Error 0 stores the fix together with the boot time used later by
            // Utils.isTencentLocationValid; any other error clears the fix, so the loop takes its
            // error branch.
            if (error == 0) {
                mTencentLocation = tencentLocation;
                mTencentLocationTime = Utils.getTimeBoot();
            } else {
                mTencentLocation = null;
            }
        }

        @Override
        public void onStatusUpdate(String name, int tencentStatus, String desc) {
            // Utils.convertTencentStatus can rewrite the provider name held in the builder; a
            // returned -1 means the update is ignored, and an empty name is not sent.
            StringBuilder bizProvider = new StringBuilder(name);
            int status = Utils.convertTencentStatus(bizProvider, tencentStatus);
            if (status == -1) return;
            if (!TextUtils.isEmpty(bizProvider)) {
                if (null != mainHandler) {
                    mainHandler.sendMessage(obtainStatusMessage(bizProvider.toString(), status));
                }
            }
        }
    };
    /**
     * Freshness window for GPS fixes in milliseconds, 30 s by default from the constructor.
     */
    private long mGpsValidateInterval;

    /**
     * The argument is stored as the window that checkReqGpsData compares with the age of the last
     * GPS fix, not as a point in time.
     */
    void setmGpsValidateInterval(long gpsTimeStamp) {
        this.mGpsValidateInterval = gpsTimeStamp;
    }

    /**
     * One run produces at most one location or error message and then re-posts itself, except on
     * the Tencent warm-up path, which re-posts sooner.
     */
    private class RetriveLocTask implements Runnable {
        /**
         * Replaced at the start of each run, so error codes from an earlier tick never carry over;
         * produceErr's check for a zero code relies on this fresh object.
         */
        private ErrInfo mCurrentErrInfo = new ErrInfo();
        public RetriveLocTask() {
        }

        @Override
        public void run() {
            // After stop sets mWorkHandler to null, a run that was already posted does nothing.
            if (null == mWorkHandler) {
                return;
            }
            // Keeps the accumulator bounded: for example, once it exceeds the BATTERY_SAVE value
            // it restarts from the current interval rather than growing forever.
            if (mIntervalCount > DIDILocationUpdateOption.IntervalMode.BATTERY_SAVE.getValue()) {
                mIntervalCount = mInterval;  // 保持累加数有界
            }
            mCurrentErrInfo = new ErrInfo();
            // This local timeStart hides the field of the same name; it measures this tick's cost
            // for error messages and trace latency, while the Tencent warm-up check uses
            // LocConfessor.this.timeStart.
            long timeStart = System.currentTimeMillis();
            // Captured so the reschedule at the end uses the interval in force when the tick
            // began, even if setInterval changes mInterval in the meantime.
            long curInterval = mInterval;

            int coorType = Utils.getCoordinateType(context);
            if (coorType == 0) {  // PlayService下提供数据
                DIDILocation location = mPlayServiceProxy.retrieveLocation();
                if (null != location) {
                    handleLocNotified(location);
                } else {
                    // produceErr receives null here, which skips its check for an empty request.
                    produceErr(null);
                    handleErrNotified(mCurrentErrInfo, (int) (System.currentTimeMillis() - timeStart));
                }
            } else if (!mUseTencentSDK) {
                bAirPlaneMode = Utils.airPlaneModeOn(context);
                // For example, with GPS switched on, airplane mode off and the last GPS callback
                // 130 s ago, the listeners are removed and registered again. The timestamp is set
                // to now first, so the next restart can come at the earliest another 120 s later.
                if (!bAirPlaneMode && SensorMonitor.getInstance(context).isGpsEnabled()) {  // 非飞行模式，GPS开关打开时，gps无回调超过2分钟重启GPS
                    long timeNow = System.currentTimeMillis();
                    if (timeNow - mLastGpsCallbackTimestampMS > 120 * 1000) {
                        LogHelper.logBamai("restart gps");
                        mLastGpsCallbackTimestampMS = timeNow;
                        rmGpsListeners();
                        initGpsListeners(handleInnerInterval(mInterval));
                    }
                }
                // The cell refresh is requested before the network request so the request can use
                // current cell data.
                if (mCellManager.cgiNeedUpdate(bAirPlaneMode)) {
                    mCellManager.requestCgiLocationUpdate();  // 定时更新CGI定位，放在联网定位引擎前
                }

                boolean cellValid = false;
                boolean wifiValid = false;
                boolean gpsValid = false;
                // The read lock keeps wifiReceiver's refill out while the three validity checks
                // run and the request is cloned; checkReqWifiData may clear locReqData's Wi-Fi
                // list during this.
                Lock lock = readWriteLock.readLock();
                LocationServiceRequest localReq = null;
                try {
                    lock.lock();
                    cellValid = mCellManager.isCellValid();
                    wifiValid = checkReqWifiData();
                    gpsValid = checkReqGpsData();
                    LogHelper.logBamai(String.format("loop: cell[%s] wifi[%s] gps[%s]", cellValid, wifiValid, gpsValid));
                    // 深度拷贝保证异步请求时数据不会变化
                    localReq = (LocationServiceRequest)locReqData.deepClone();
                } catch (Throwable e) {
                    LogHelper.logBamai("Exception when deep clone request data, exception:" + e.getMessage());
                } finally {
                    lock.unlock();
                }

                // Falls back to clone() when deepClone threw or produced a request missing any of
                // the sub-objects that later steps dereference.
                if (null == localReq || null == localReq.cell || null == localReq.wifis
                        || null == localReq.user_info || null == localReq.user_sensors_info) {
                    try {  // 克隆一份以保证序列化不崩溃
                        lock.lock();
                        localReq = (LocationServiceRequest)locReqData.clone();
                    } catch (Throwable ex) {
                        LogHelper.writeException(ex);
                    } finally {
                        lock.unlock();
                    }
                }

                // 获取不到GPS，直接取GPS最后位置
                do {
                    // The last-known GPS fix is tried only when a LocationManager exists and no
                    // valid fix is held. It is used only if it passes locCorrect, is not a
                    // disallowed mock and is under 8 s old: a 5 s old fix makes gpsValid true,
                    // while a 9 s old one leaves GPS invalid.
                    if (null == locationManager || (gpsValid && gpsLocation != null)) {
                        break;
                    }
                    Location last = null;
                    try {
                        last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (Utils.isMockLocation(last) && !DIDILocationManager.enableMockLocation)
                            break;
                        long currentTimeMills = System.currentTimeMillis();
                        if (!Utils.locCorrect(last) || (currentTimeMills - last.getTime() >= 8 * 1000))
                            break;
                    } catch (Exception ex) {
                        break;
                    }
                    try {
                        gpsLocation = last;
                        LogHelper.logBamai("loop: getLastKnownLocation success");
                    } catch (Exception e) {
                    }
                    gpsValid = true;
                } while (false);

                // A valid GPS fix ends the tick: it is reported, the strategy's history is pruned
                // against it, lastLocCache is seeded from it, a trace point is written and the
                // loop is rescheduled, so the network steps below are skipped.
                if (gpsValid && null != gpsLocation) {  // GPS有效
                    DIDILocation didiLocation = DIDILocation.loadFromGps(gpsLocation);
                    LogHelper.logBamai("loop" + "g gps valid!");
                    handleLocNotified(didiLocation);

                    locStrategy.cleanHistoryWithGps(gpsLocation);  // 清理无用数据
                    lastLocCache = locStrategy.generateLocCacheFromGps(gpsLocation);  // 强行赋值一份给cache
                    insertGPSPoint(didiLocation.getLongitude(), didiLocation.getLatitude(), didiLocation.getAccuracy(), timeStart);
                    if (isLocLoopRunning && null != mWorkHandler) {
                        mWorkHandler.postDelayed(regularLocLoop, curInterval);
                        mIntervalCount += curInterval;
                    }
                    return;  // GPS用上了就不需要进入next阶段了
                } else { // GPS无效
                    // Arms the listeners to push the next GPS fix immediately, as soon as it
                    // arrives.
                    mNeedGpsCallbackNow = true;
                }

                // The network-provider fix is fetched before the request so it can either compete
                // with the strategy's result or replace a missing one.
                DIDILocation nlpLoc = null;
                if (null != nlpProxy) {
                    nlpLoc = nlpProxy.getNLPLocation(1);
                }

                long timeNow = System.currentTimeMillis();
                // The cached result is reused when the time since the last network attempt plus
                // one interval is at most 8000 ms. With a 1000 ms interval and an attempt 5000 ms
                // ago, 6000 <= 8000 gives reuse; with a 3000 ms interval and 6000 ms, 9000 > 8000
                // starts a new request. With any interval above 8000 ms this path is never taken.
                if ((timeNow - lastEnterTimestamp + mInterval <= 8 * 1000)
                        && null != lastLocCache) {  // 给出上次定位结果
                    DIDILocation didiLoc= DIDILocation.loadFromLocCache(lastLocCache, null);
                    if (null != mainHandler) {
                        mainHandler.sendMessage(obtainLocMessage(didiLoc, (int)mIntervalCount));
                    }
                    insertCachePoint(didiLoc.getLongitude(), didiLoc.getLatitude(), didiLoc.getAccuracy(), timeStart);
                    if (isLocLoopRunning && null != mWorkHandler) {
                        mWorkHandler.postDelayed(regularLocLoop, curInterval);
                        mIntervalCount += curInterval;
                    }
                    return;
                }
                // Marks the start of a network attempt even if the attempt fails, which blocks the
                // reuse path for the next few seconds.
                lastEnterTimestamp = timeNow;
                // Order matters: cell data is refreshed and copied into the clone, fillOtherData
                // then sets valid_flag from the cell and Wi-Fi content, and washReqData reads that
                // flag to add Wi-Fi and prune unused data.
                mCellManager.refresh();
                fillCellLocation(localReq);
                fillOtherData(localReq, cellValid, wifiValid);
                washReqData(localReq, false);
                locStrategy.setNlpLoc(nlpLoc);
                mCurrentErrInfo.setSource("didi");
                // locStrategy.manage produces the network-based result and writes any error it
                // finds into mCurrentErrInfo; null means no usable result.
                LocCache locCache = locStrategy.manage(localReq, mCurrentErrInfo);
                if (null != locCache) {
                    DIDILocation didiLoc= DIDILocation.loadFromLocCache(locCache, null);
                    // With the "nlp_loc_strategy" toggle on, the smaller accuracy radius wins. For
                    // example, a 30 m network-provider fix against an 80 m strategy result is
                    // reported, and locCache is replaced by one built from it with confidence 0.80
                    // and source nlp.
                    if (null != nlpLoc && Apollo.getToggle("nlp_loc_strategy").allow()) {
                        // 两个结果比较
                        if (nlpLoc.getAccuracy() < didiLoc.getAccuracy()) {
                            // nlp更好
                            LogHelper.logBamai("loop[network]: nlp is better, using");
                            locCache = new LocCache(nlpLoc.getLongitude(), nlpLoc.getLatitude(),
                                    (int)nlpLoc.getAccuracy(),
                                    0.80,
                                    (int)nlpLoc.getSpeed(),
                                    nlpLoc.getTime(),
                                    ETraceSource.nlp.toString());
                            locCache.altitude = nlpLoc.getAltitude();
                            locCache.bearing = nlpLoc.getBearing();
                            locCache.provider = "nlp_network";
                            handleLocNotified(nlpLoc);
                            // The trace point below records the NLP fix that was reported.
                            didiLoc = nlpLoc;
                        } else {
                            // 使用didi的
                            handleLocNotified(didiLoc);
                        }
                    } else {
                        handleLocNotified(didiLoc);
                    }
                    // The trace source follows the cache: an nlp source gives an nlp point,
                    // otherwise the point is marked as a cell result when the request's valid_flag
                    // is cell or the confidence is below 1.0, and as a Wi-Fi result otherwise.
                    if (locCache.lonlat.source.equals(ETraceSource.nlp.toString())) {
                        insertNlpPoint(didiLoc.getLongitude(), didiLoc.getLatitude(), didiLoc.getAccuracy(), timeStart);
                    } else {
                        if (null != localReq) {
                            boolean isCellSource = (localReq.valid_flag == ValidFlagEnum.cell.ordinal() || locCache.confidence < 1.0);
                            insertDiDiPoint(didiLoc.getLongitude(), didiLoc.getLatitude(), didiLoc.getAccuracy(), timeStart, isCellSource);
                        }
                    }
                }
                else if (null != nlpLoc) {
                    OmegaSDK.trackEvent("nlp_backup_outer_loop");
                    LogHelper.logBamai("loop[network]: use nlp as backup");
                    locCache = new LocCache(nlpLoc.getLongitude(), nlpLoc.getLatitude(),
                            (int)nlpLoc.getAccuracy(),
                            0.80,
                            (int)nlpLoc.getSpeed(),
                            nlpLoc.getTime(),
                            ETraceSource.nlp.toString());
                    locCache.altitude = nlpLoc.getAltitude();
                    locCache.bearing = nlpLoc.getBearing();
                    locCache.provider = "nlp_network";
                    handleLocNotified(nlpLoc);
                    locStrategy.setLastLocCache(locCache);
                    insertNlpPoint(nlpLoc.getLongitude(), nlpLoc.getLatitude(), nlpLoc.getAccuracy(), timeStart);
                }
                // With neither source available, an error is diagnosed and sent after a delay, and
                // the strategy history is fully cleared.
                if (null == locCache) {
                    produceErr(localReq);
                    handleErrNotified(mCurrentErrInfo, (int) (System.currentTimeMillis() - timeStart));
                    locStrategy.cleanHistory(true);
                }
                // lastLocCache becomes this tick's result, or null on failure, which keeps the
                // reuse path off until a tick succeeds.
                lastLocCache = locCache;
            } else if (Utils.isTencentLocationValid(mTencentLocation, mTencentLocationTime)) {  // 回调定位
                DIDILocation didiLocation = DIDILocation.loadFromTencentLoc(mTencentLocation);
                handleLocNotified(didiLocation);
                insertTencentPoint(didiLocation.getLongitude(), didiLocation.getLatitude(), didiLocation.getAccuracy(), timeStart);
            } else if (null == mTencentLocation){
                do {
                    if (mTencentLocationErr != 0) {
                        mCurrentErrInfo.setSource("tencent");
                        handleErrByTencentErr(context, mTencentLocationErr, mCurrentErrInfo);
                        handleErrNotified(mCurrentErrInfo, (int)(System.currentTimeMillis() - timeStart));
                        break;
                    }
                    // SDK启动后15秒内继续等待首个结果
                    if (System.currentTimeMillis() - LocConfessor.this.timeStart < 15 * 1000) {
                        // During the warm-up the loop polls every 1000 ms and returns before the
                        // normal reschedule, so mIntervalCount is not increased.
                        if (isLocLoopRunning && null != mWorkHandler) {
                            mWorkHandler.postDelayed(regularLocLoop, 1000);
                        }
                        return;
                    }
                    mCurrentErrInfo.setSource("tencent");
                    do {
                        if (!Utils.isLocationPermissionGranted(context)
                                || !SensorMonitor.getInstance(context).isGpsEnabled()) {
                            mCurrentErrInfo.setErrNo(101);
                            mCurrentErrInfo.setErrMessage(context.getString(R.string.location_err_location_permission));
                            break;
                        }
                        if (!NetUtils.isNetWorkConnected(context)) {
                            mCurrentErrInfo.setErrNo(301);
                            mCurrentErrInfo.setErrMessage(context.getString(R.string.location_err_network_connection));
                            break;
                        }
                        // mCurrentErrInfo was just replaced, so its code is 0 here unless an
                        // earlier check set one.
                        if (mCurrentErrInfo.getErrNo() == 0) {
                            mCurrentErrInfo.setErrNo(1000);
                            mCurrentErrInfo.setErrMessage(context.getString(R.string.location_err_others));
                        }
                    } while (false);
                    handleErrNotified(mCurrentErrInfo, (int)(System.currentTimeMillis() - timeStart));
                } while (false);
            } else {
                // A fix is stored but no longer accepted as valid, so a generic error 1000 is
                // reported.
                mCurrentErrInfo.setSource("tencent");
                mCurrentErrInfo.setErrNo(1000);
                mCurrentErrInfo.setErrMessage(context.getString(R.string.location_err_others));
                handleErrNotified(mCurrentErrInfo, (int)(System.currentTimeMillis() - timeStart));
            }
            // Common reschedule for every branch that did not return early.
            if (isLocLoopRunning && null != mWorkHandler) {
                mWorkHandler.postDelayed(regularLocLoop, curInterval);
                mIntervalCount += curInterval;
            }
        }

        /*
        * 生成错误码
        *
        * 101 没有定位权限
        * 103 请求楼宇缺失,cell包和wifi包同时缺失
        * 301　网络异常
        * 1000 其他错误
        */
        private void produceErr(LocationServiceRequest localReq) {
            // The checks run in priority order and the first match wins: missing permission or GPS
            // switched off, then a request with no Wi-Fi, a zero serving cell id and no
            // neighbours, then no network. The fallback 1000 is set only if locStrategy.manage
            // left no code of its own.
            do {
                if (!Utils.isLocationPermissionGranted(context)
                        || !SensorMonitor.getInstance(context).isGpsEnabled()) {
                    mCurrentErrInfo.setErrNo(101);
                    mCurrentErrInfo.setErrMessage(context.getString(R.string.location_err_location_permission));
                    break;
                }

                // A null request, as passed from the Play Services branch, skips this check.
                if (null != localReq && localReq.wifis.size() == 0 && localReq.cell.cellid_bsid == 0 && localReq.cell.neighcells.size() == 0) {
                    mCurrentErrInfo.setErrNo(103);
                    mCurrentErrInfo.setErrMessage(context.getString(R.string.location_err_no_element));
                    break;
                }
                // 判断网路情况，若无网络，返回无网络错误码
                if (!NetUtils.isNetWorkConnected(context)) {
                    mCurrentErrInfo.setErrNo(301);
                    mCurrentErrInfo.setErrMessage(context.getString(R.string.location_err_network_connection));
                    break;
                }
                if (mCurrentErrInfo.getErrNo() == 0) {
                    mCurrentErrInfo.setErrNo(1000);
                    mCurrentErrInfo.setErrMessage(context.getString(R.string.location_err_others));
                }
            } while (false);
        }

        /**
         * Errors are sent 1500 ms late, so a GPS fix arriving in that gap can cancel them through
         * the removeMessages call in the GPS listeners.
         */
        private void handleErrNotified(ErrInfo errInfo, int timeCost) {
            if (null != mainHandler) {
                mainHandler.sendMessageDelayed(obtainErrMessage(errInfo, timeCost), 1500);
            }
        }

        /**
         * arg1 carries the accumulated interval count rather than this tick's cost.
         */
        private void handleLocNotified(DIDILocation didiLocation) {
            if (null != mainHandler) {
                Message msg = obtainLocMessage(didiLocation, (int)mIntervalCount);
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Only prepares the context-bound helpers and the 30 s GPS freshness window; no listener is
     * registered until start.
     */
    protected LocConfessor(Context context) {
        this.context = context;
        NetUtils.init(context);
        locStrategy = new LocStrategy(context);
        mGpsValidateInterval = 30 * 1000;
    }

    /**
     * Limits satellite processing to once per 10 s of boot time. For example, a previous event 4 s
     * ago returns true, so the event is skipped; 12 s ago, or no previous event at all, returns
     * false.
     */
    private boolean isGpsEventOverFreq() {
        long currentTimeStamp = Utils.getTimeBoot(); // 时间戳
        boolean bOver = true;
        do {
            if (0 == mLastGpsEvent) {
                bOver = false;
                break;
            }
            if (currentTimeStamp - mLastGpsEvent >= 10 * 1000) {
                bOver = false;
                break;
            }
        } while (false);
        return bOver;
    }

    /*
    *  事件触发
    * */
    private void dispatchGpsStatusChange(int event) {
        // Events are ignored when there is no LocationManager, when the GPS provider is disabled,
        // or when querying the provider throws.
        do {
            if (null == locationManager) {
                break;
            }
            boolean isGpsEnabled = false;
            try {
                isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Throwable e) {
                break;
            }
            if (!isGpsEnabled) {
                break;
            }
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX :
                    LogHelper.logBamai("gps event first fix");
                    // do nothing
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS :
                    if (isGpsEventOverFreq()) {
                        break;
                    }
                    try {
                        // The throttle timestamp is set before the status query, so a failing
                        // getGpsStatus still counts as processed for the next 10 s.
                        mLastGpsEvent = Utils.getTimeBoot();
                        mGpsSignalLevel = 0;

                        mGpsStat = locationManager.getGpsStatus(null); //取当前状态

                        int maxSatellites = mGpsStat.getMaxSatellites();

                        Iterator<GpsSatellite> iters = mGpsStat.getSatellites().iterator();
                        mSatelliteNumber = 0;
                        int satelliteFixNumber = 0;
                        // Sums the SNR of each listed satellite into mGpsSignalLevel and counts
                        // the satellites used in the fix; the count of used satellites is only
                        // logged, while the totals stay in the fields.
                        while (iters.hasNext() && mSatelliteNumber <= maxSatellites) {
                            GpsSatellite gpsSatellite = iters.next();
                            mGpsSignalLevel += gpsSatellite.getSnr();
                            mSatelliteNumber++;
                            if (gpsSatellite.usedInFix()) {
                                ++satelliteFixNumber;
                            }
                        }
                        LogHelper.logBamai("gps satellite number:(" + satelliteFixNumber +")/" + mSatelliteNumber + " level:" + mGpsSignalLevel);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    LogHelper.logBamai("gps event started");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED :
                    LogHelper.logBamai("gps event stopped");
                    // A stopped GPS engine makes the held fix unusable.
                    gpsLocation = null;
                    break;
                default:
                    break;
            }
        } while (false);
    }

    /**
     * Each self-built start replaces the template, so Wi-Fi or cell data from an earlier run is
     * not reused.
     */
    private void initLocReqData() {
        locReqData = new LocationServiceRequest();
    }

    /*
    * 初始化wifi监听：先发起一次wifi扫描，再注册wifi、定位开关等相关广播
    * */
    private void initWifiListeners() {
        // Creates the Wi-Fi wrapper, starts a first scan and then registers the receiver on
        // mWorkHandler, so it must run after start has created mWorkHandler and set mainHandler.
        if (null == context) return;

        wifiManager = new WifiManagerWrapper(context, (WifiManager) Utils.getServ(context, Context.WIFI_SERVICE));
        try {
            // 为了提高第一次时的定位精度，初始化时进行wifi扫描
            updateWifi();
            timeWifiM = System.currentTimeMillis();
        } catch (SecurityException ex) {
            LogHelper.logBamai("initWifiListeners exception, " + ex.getMessage());
            // 无wifi权限
            if (null != mainHandler) {
                mainHandler.sendMessage(obtainStatusMessage("wifi", 32));
            }
        }

        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // wifi enable state
        wifiFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        wifiFilter.addAction(Intent.ACTION_SCREEN_ON);
        wifiFilter.addAction(Intent.ACTION_SCREEN_OFF);
        wifiFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        wifiFilter.addAction("android.location.GPS_FIX_CHANGE"); // gps收星状态变化
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // Passing mWorkHandler makes the broadcasts arrive on the work handler's thread
            // instead of the main thread.
            context.registerReceiver(wifiReceiver, wifiFilter, null, mWorkHandler);
        } catch (SecurityException ex) {
            LogHelper.logBamai("initWifiListeners exception, " + ex.getMessage());
        }
    }

    /**
     * Used by start and again to re-register with a new period, both by the loop's 120 s restart
     * and by setInterval. It re-fetches the LocationManager, registers the status listener and
     * active GPS updates on the calling thread's Looper with a minimum distance of 0, then the
     * passive listener. Without a GPS provider it returns early and registers nothing, the passive
     * listener included.
     */
    private void initGpsListeners(long interval) {
        if (null == context) return;

        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        if (!Utils.hasGpsProvider(locationManager)) {
            LogHelper.logBamai("initGpsListeners: does not found gps provider");
            return;
        }

        try {
            // Asks the GPS provider to inject assistance data; the result is only logged and any
            // failure is ignored.
            boolean agpsSuccess = locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null);
            LogHelper.logBamai("using agps: " + agpsSuccess);
        }catch (Exception e){}

        try {
            // 注册监听
            locationManager.addGpsStatusListener(gpsStatusListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, locationListener, Looper.myLooper());
            HashMap<String, String> hashMap = new HashMap<String, String>();
            OmegaSDK.gpsRegister(hashMap);
        } catch (Throwable ex) {
            LogHelper.logBamai("initGpsListeners exception, " + ex.getMessage());
            // A missing permission is reported as GPS status 512 and any other registration
            // failure as 1024.
            int errNo = 1024;
            if (ex instanceof SecurityException) {
                errNo = 512;
            }
            if (null != mainHandler) {
                mainHandler.sendMessage(obtainStatusMessage(LocationManager.GPS_PROVIDER, errNo));
            }
        }
        // The passive listener is registered even when the active registration failed.
        initPassiveLocListener(locationManager);
    }

    private void rmWifiListeners() {
        // The receiver is kept, so the next start registers it again.
        if (null == context || wifiReceiver == null) return;
        try {
            context.unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            LogHelper.writeException(e);
        }
    }
    /**
     * Besides unregistering, this clears the held fix. rmPassiveLocListener must run before
     * locationManager is set to null because it removes the passive listener through that field.
     */
    private void rmGpsListeners() {
        if (null == context || null == locationManager) return;
        try {
            locationManager.removeGpsStatusListener(gpsStatusListener);  // 先解注册...
            locationManager.removeUpdates(locationListener);
            HashMap<String, String> hashMap = new HashMap<String, String>();
            OmegaSDK.gpsUnregister(hashMap);
        } catch (Throwable ex) {
            LogHelper.logBamai("rmGpsListeners exception, " + ex.getMessage());
            LogHelper.writeException(ex);
        }
        gpsLocation = null;
        rmPassiveLocListener();
        locationManager = null;
    }

    /**
     * Returns true only when both cell timestamps are under one hour old.
     */
    private boolean checkReqCellData() {
        long now = System.currentTimeMillis();
        if (now - timeCellM >= 3600000L || now - timeCellE >= 3600000L) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Wi-Fi data is valid only if the last scan is younger than mWifiScanInterval and the list is
     * non-empty. For example, with 15 s, a scan 10 s ago holding 6 entries is valid, while one 20
     * s ago is not; invalid data is cleared from locReqData so it is not cloned into the request.
     */
    private boolean checkReqWifiData() {
        boolean ret = true;
        if (System.currentTimeMillis() - timeWifiM >= mWifiScanInterval || locReqData.wifis.size() <= 0) {
            ret = false;
        }
        if (!ret) {
            locReqData.wifis.clear();
        }
        return ret;
    }
    /**
     * A fix is valid when it passes locCorrect, is younger than mGpsValidateInterval (otherwise
     * gpsLocation is dropped), and, unless mock locations are enabled, the system mock setting is
     * off and the last fix was not mock. For example, with a 30 s window a 12 s old fix passes,
     * while a 31 s old one is dropped.
     */
    private boolean checkReqGpsData() {
        boolean bValid = true;
        do {
            if (!Utils.locCorrect(gpsLocation)) {
                return false;
            }
            if (bValid) {
                if (System.currentTimeMillis() - timeGpsM >= mGpsValidateInterval)  {
                    bValid = false;
                }
            }
            if (!bValid) {
                gpsLocation = null;
            }

            if (bValid) {
                if (DIDILocationManager.enableMockLocation) {
                    break;
                }
                if (Utils.isMockSettingsON(context)) {  // 如果打开内置Mock开关，则定位不可用
                    bValid = false;
                    LogHelper.logBamai("Mock GPS switch is ON, SDK ignore GPS");
                    break;
                }
                if (isMockLocation) {
                    bValid = false;
                    LogHelper.logBamai("Mock GPS location tested, SDK ignore GPS");
                    break;
                }
            }
        } while (false);
        return bValid;
    }

    /**
     * Synchronized with stop. mWorkHandler is bound to the calling thread, which must therefore
     * have a Looper, and mainHandler is set before any init step so that init failures can be
     * reported.
     */
    protected synchronized void start(LocCenter.MainHandler mainHandler, LocCenter locCenter) {
        if (isRunning) return;  // 重复调用

        this.mainHandler = mainHandler;
        this.locCenter = locCenter;
        mWorkHandler = new Handler();
        int coorType = Utils.getCoordinateType(context);

        if (coorType == 0) {  // PlayService下提供定位数据
            mPlayServiceProxy = PlayServiceLocationProxy.getInstance(context);
            mPlayServiceProxy.registerStatusListener(new StatusUpdateListener() {
                @Override
                public void onStatusUpdate(String provider, int status, String msg) {
                    if (null != LocConfessor.this.mainHandler) {
                        LocConfessor.this.mainHandler.sendMessage(obtainStatusMessage(provider, status));
                    }
                }
            });
            mPlayServiceProxy.registerFirstLocationListener(new FirstLocationListener() {
                @Override
                public void onFirstLocation(DIDILocation didiLocation) {
                    if (null != LocConfessor.this.mainHandler) {
                        LocConfessor.this.mainHandler.sendMessage(obtainLocMessage(didiLocation, 0));
                    }
                }
            });
            mPlayServiceProxy.start(mWorkHandler);
        } else if (Apollo.getToggle("loc_sdk_use_tencent").allow()){
            mUseTencentSDK = true;
            // Requests a fix every 1000 ms with the cache disabled at request level 0; results
            // only update the Tencent fields, and the loop reports them.
            TencentLocationRequest request = TencentLocationRequest.create().setInterval(1000).setAllowCache(false).setRequestLevel(0);
            mTencentLocationManager = TencentLocationManager.getInstance(context);
            if (coorType == 0) {
                mTencentLocationManager.setCoordinateType(0);
            }
            mTencentLocationManager.requestLocationUpdates(request, tencentLocationListener, Looper.myLooper());
            LogHelper.logBamai("loc type tencent");
        } else {
            // The request template is created before the Wi-Fi receiver that writes into it, and
            // the cell manager before getCellLocation is called on it.
            initLocReqData();
            initCellManager();  // 基站定位部分初始化
            initWifiListeners();    // wifi定位部分初始化
            // 初始化用户配置的定位间隔
            initGpsListeners(handleInnerInterval(mInterval));  // GPS定位部分初始化

            if (null == nlpProxy) {
                nlpProxy = new NlpProxy(context, this, mWorkHandler);
            }
            nlpProxy.start();

            SensorMonitor.getInstance(context).start();  // 开始传感器监听
            locStrategy.cleanHistory(false);
            wifiManager.enableWifiAlwaysScan(true);  // 设置常驻扫描开启
            mCellManager.getCellLocation();
            bGgNlp = Utils.isGoogleNlp(context);
            LogHelper.logBamai("loc type didi, nlp is google: " + bGgNlp);
        }
        // 记录定位开始时间
        timeStart = System.currentTimeMillis();
        if (null != mWorkHandler) {
            // The scan loop is posted for the Play Services mode too, but there it finds no Wi-Fi
            // wrapper and does not re-post.
            if (!mUseTencentSDK) {
                mWorkHandler.post(scanWifiLoop);  // 初始化完成之后启动
                isWifiScanRunning = true;
            }
            mWorkHandler.post(regularLocLoop);
            isLocLoopRunning = true;
        }
        isRunning = true;
    }

    /*
    * 处理内部间隔
    * */
    private long handleInnerInterval(long itv) {
        // With the toggle on and itv 30000, the Wi-Fi period becomes 30000 and its window 90000,
        // and 20000 is returned. With itv 1200, two thirds is 800, which is raised to 1000. With
        // the toggle off, 1000 is returned and the Wi-Fi timings are left unchanged.
        long innerItv = 1000;
        if (Apollo.getToggle("locsdk_reduce_inner_frequecy").allow()) {
            if (itv > 15 * 1000) {
                mWifiScanInterval = itv;
                mWifiScanExpiredInterval = itv + 60 * 1000;
            }
            innerItv = itv * 2 / 3;
            if (innerItv < 1000) {
                innerItv = 1000;
            }
        } else {
            innerItv = 1000;
        }
        return innerItv;
    }

    /**
     * The loop flags are cleared and the callbacks removed first, then mode-specific teardown is
     * chosen from the coordinate type and mUseTencentSDK, matching the branch start took.
     */
    protected synchronized void stop() {
        if (!isRunning) return;

        isLocLoopRunning = false;
        isWifiScanRunning = false;


        if (null != mWorkHandler) {
            mWorkHandler.removeCallbacks(regularLocLoop);
            if (!mUseTencentSDK) {
                mWorkHandler.removeCallbacks(scanWifiLoop);
            }
            mWorkHandler = null;
        }

        int coorType = Utils.getCoordinateType(context);

        if (coorType == 0) {  // PlayService下提供定位数据
            if (null != mPlayServiceProxy) {
                mPlayServiceProxy.stop();
            }
        } else if (!mUseTencentSDK) {
            if (null != mCellManager) {
                mCellManager.destroy();
                mCellManager = null;
            }

            rmWifiListeners();
            rmGpsListeners();
            if (nlpProxy != null) {
                nlpProxy.stop();
            }
            SensorMonitor.getInstance(context).stop();
        } else {
            if (null != mTencentLocationManager) {
                mTencentLocationManager.removeUpdates(tencentLocationListener);
            }
            // Resetting the Tencent state keeps a later start from reporting a fix or error left
            // over from this run.
            mTencentLocationTime = 0;
            mTencentLocationErr = 0;
            mTencentLocation = null;
            mUseTencentSDK = false;
        }

        isRunning = false;
        // The accumulator, interval and start time return to their initial values, so a restart
        // begins from a clean state.
        mIntervalCount = 0;  // 在stop方法里也一并重置了
        mInterval = DIDILocationUpdateOption.IntervalMode.NORMAL.getValue();
        timeStart = 0;
    }

    /**
     * Only the connected network's SSID is sent: other networks get an empty string, and the
     * connected SSID is cut to 20 characters and encoded from its UTF-8 bytes with
     * Const.bytesToHex. An encoding failure also gives an empty string.
     */
    private String washSSID(String ssidOld, boolean isConnect) {
        if (!isConnect) {
            return "";
        }
        if (TextUtils.isEmpty(ssidOld)) {
            return "";
        }
        String ssid = ssidOld;
        if (ssid.length() > 20) {  // ssid最多长度修正，20个字符
            ssid = ssid.substring(0, 20);
        }
        String ssidNew;
        try {
            ssidNew = Const.bytesToHex(ssid.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return ssidNew;
    }

    /*
    * 填放传感器、用户信息及SDK相关字段，并根据基站/wifi数据设置有效类型
    * */
    private boolean fillOtherData(LocationServiceRequest localReq, boolean cellValid, boolean wifiValid) {
        // Returns false and fills nothing when the cell manager, the context or the request is
        // missing.
        if (null == mCellManager) {
            return false;
        }
        if (null == context) {
            return false;
        }
        if (null == localReq) {
            return false;
        }
        SensorMonitor sensorMonitor = SensorMonitor.getInstance(context);
        /* 填传感器 */
        do {  // 传感器信息填放
            if (null == localReq.user_sensors_info) {
                break;
            }
            // The sensor block is skipped when user_sensors_info is null, and the user block below
            // likewise when user_info is null.
            localReq.user_sensors_info.timestamp = System.currentTimeMillis();
            localReq.user_sensors_info.wifi_open_not = sensorMonitor.isWifiEnabled();
            localReq.user_sensors_info.wifi_scan_available = sensorMonitor.isWifiAllowScan();
            localReq.user_sensors_info.gps_open_not = sensorMonitor.isGpsEnabled();
            localReq.user_sensors_info.connect_type = Utils.getConnectedType(context);
            localReq.user_sensors_info.air_press = sensorMonitor.getAirPressure();
            localReq.user_sensors_info.light_value = sensorMonitor.getLight();
            localReq.user_sensors_info.gps_inter = sensorMonitor.getGpsFixedInterval();

            localReq.user_sensors_info.location_switch_level = Utils.getLocationSwitchLevel(context);
            localReq.user_sensors_info.location_permission = Utils.getLocationPermissionLevel(context);

        } while (false);
        try {
            /* 填用户信息 */
            do {  // 用户信息填放
                if (null == localReq.user_info) {
                    break;
                }
                localReq.user_info.timestamp = System.currentTimeMillis();
                localReq.user_info.imei = mCellManager.getDeviceId();
                localReq.user_info.modellevel = Build.MODEL + "/" + Build.VERSION.SDK_INT;
                localReq.user_info.app_id = DIDILocationManager.appid;
                localReq.user_info.phone = Utils.getPhonenum(DIDILocationManager.getAppContext());
                localReq.user_info.user_id = context == null ? "" : context.getPackageName();
                localReq.user_info.app_version = Utils.readAppVersion(context);

            } while (false);

            /* 填SDK相关信息 */
            do {
                localReq.version = 2381L;  // 当前端上sdk版本
                // A random trace id from 0 to 99999 for this request.
                localReq.trace_id = (long) (Math.random() * 100000);

                // valid_flag is derived only from the content: any nonzero serving-cell field
                // makes it cell, a non-empty Wi-Fi list makes it wifi, and both make it mixed. For
                // example, a nonzero mcc with an empty Wi-Fi list gives cell.
                localReq.valid_flag = ValidFlagEnum.invalid.ordinal(); // 清零
                // 根据数据填类型
                boolean validCell = false;
                boolean validWifi = false;
                if (!(localReq.cell.mcc == 0 && localReq.cell.mnc_sid == 0  && localReq.cell.lac_nid == 0  && localReq.cell.cellid_bsid == 0)) {
                    validCell = true;
                }
                if (null != localReq.wifis && localReq.wifis.size() > 0) {
                    validWifi = true;
                }
                if (validCell) {
                    localReq.valid_flag = ValidFlagEnum.cell.ordinal();
                }
                if (validWifi) {
                    localReq.valid_flag = ValidFlagEnum.wifi.ordinal();
                }
                if (validCell && validWifi) {
                    localReq.valid_flag = ValidFlagEnum.mixed.ordinal();
                }
            } while (false);
        } catch (SecurityException ex) {
            LogHelper.writeException(ex);
            return false;
        }
        return true;
    }

    /*
    * 在发起网络定位请求之前，预处理数据
    * 1. 未强制时补充wifi数据
    * 2. 排序，wifi做排序（根据rssi）
    * 3. 根据有效类型清理多余数据
    * */
    private void washReqData(LocationServiceRequest localReq, boolean forceWifi) {
        // Extra Wi-Fi may first be filled in, which can upgrade valid_flag; the flag is read only
        // after that step, so the upgrade affects the pruning below.
        if (!forceWifi) {
            doFillTempWifi(localReq);
        }
        // wifi数据排序
        Collections.sort(localReq.wifis, new Comparator<wifi_info_t>() {
            @Override
            public int compare(wifi_info_t lhs, wifi_info_t rhs) {
                // Sorts by descending signal level, so a -40 entry comes before a -70 entry.
                return (int)(rhs.level - lhs.level);  // 降序排列
            }
        });
        int validFlag = (int)localReq.valid_flag;

        // invalid and cell drop the Wi-Fi list, invalid and wifi drop the neighbour cells, and
        // mixed keeps both.
        if (validFlag == ValidFlagEnum.invalid.ordinal() ||
                validFlag == ValidFlagEnum.cell.ordinal()) {
            if (null != localReq.wifis) {
                localReq.wifis.clear();
            }
        }

        if (validFlag == ValidFlagEnum.invalid.ordinal() ||
                validFlag == ValidFlagEnum.wifi.ordinal()) {
            if (null != localReq.cell && null != localReq.cell.neighcells) {
                localReq.cell.neighcells.clear();
            }
        }
    }

    /*
    * 清理请求中的wifi数据，并用当前扫描结果或已连接的wifi重新填放
    * */
    private boolean fillWifiData(LocationServiceRequest localReq) {
        // The list is cleared first, so any early return below leaves the request with no Wi-Fi
        // entries.
        if (null == localReq.wifis) {
            localReq.wifis = new ArrayList<wifi_info_t>();
        } else {
            localReq.wifis.clear();
        }
        if (null == wifiManager) {
            return false;
        }
        List<ScanResult> listAll = null;
        String connect_mac = "";
        WifiInfo info = null;

        try {
            info = wifiManager.getConnectionInfo();
            if (null != info) {
                String connect_mac_old = info.getBSSID();
                if (!TextUtils.isEmpty(connect_mac_old)) {
                    String connect_mac_new = connect_mac_old.replace(":", "");
                    connect_mac_new = connect_mac_new.toLowerCase();
                    // An all-zero BSSID is treated as not connected.
                    if (connect_mac_new.matches("0+")) { // mac全是0，那么连接的wifi为无效wifi
                        connect_mac = "";
                    } else {
                        connect_mac = connect_mac_new;
                    }
                }
            }
            listAll = wifiManager.getScanResults();
        } catch (SecurityException ex) {
            LogHelper.writeException(ex);  // 无wifi权限
        } catch (NullPointerException e) {
            LogHelper.writeException(e);
        }

        if (listAll == null || listAll.size() == 0) {
            LogHelper.write("WIFI SCAN no results");
        }
        // Three outcomes: with no connection and a scan that is empty or older than five minutes,
        // nothing is filled and false is returned; with a fresh non-empty scan, scan entries are
        // used and the connected one is marked; with a connection but no fresh scan, only the
        // connected network is added.
        if (connect_mac.isEmpty() && (listAll == null || listAll.size() <= 0 || System.currentTimeMillis() - timeWifiM > 5 * 60 * 1000)) {
            // 未连接wifi，且列表为空或长时间未更新时，不填wifi
            return false;
        }
        if ((listAll != null && listAll.size() > 0 && System.currentTimeMillis() - timeWifiM <= 5 * 60 * 1000) || connect_mac.isEmpty()) {
            if (listAll != null && listAll.size() > 0 && System.currentTimeMillis() - timeWifiM <= 5 * 60 * 1000) {
                // 列表有数据且数据未过期，用列表数据，并记录当前连接的wifi
                int i = 0;
                long timeBoot = Utils.getTimeBoot();
                boolean isFind = false;
                for (Iterator<ScanResult> resultIterator = listAll.iterator(); resultIterator.hasNext(); ) {
                    wifi_info_t witem= new wifi_info_t();
                    ScanResult result = resultIterator.next();
                    if (TextUtils.isEmpty(result.BSSID)) continue;
                    String bssid = result.BSSID.replace(":", "");
                    witem.mac = bssid.toLowerCase();
                    witem.level = result.level;
                    isFind = witem.mac.toLowerCase().equals(connect_mac);
                    witem.frequency = result.frequency;
                    witem.connect = isFind;
                    witem.ssid = washSSID(result.SSID, isFind);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // ScanResult.timestamp is in microseconds since boot, so dividing by 1000
                        // gives milliseconds before it is subtracted from Utils.getTimeBoot().
                        witem.time_diff = timeBoot - result.timestamp/1000;
                    }

                    localReq.wifis.add(witem);
                    i++;
                    // The count is checked after each add, so at most 51 entries are kept; entries
                    // without a BSSID are skipped and not counted.
                    if (i > 50) return true;
                }
                return true;
            }
        } else {
            // 已连接wifi，但列表为空或已过期时，只填放当前连接的wifi
            wifi_info_t witem = new wifi_info_t();
            witem.mac = connect_mac;
            // The connected network's RSSI, frequency (on Lollipop and later) and encoded SSID
            // make up the single entry.
            witem.level = info.getRssi();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                witem.frequency = info.getFrequency();
            }
            witem.ssid = washSSID(info.getSSID(), true);
            witem.connect = true;
            localReq.wifis.add(witem);
        }
        return true;
    }

    /*
    * 请求中还没有wifi数据时，补充填放wifi数据并更新有效类型
    * */
    private void doFillTempWifi(LocationServiceRequest localReq) {
        // Acts only when valid_flag is invalid or cell; a successful fill upgrades invalid to wifi
        // and cell to mixed. fillWifiData clears the list even when it fails.
        if (null == localReq) return;

        if (localReq.valid_flag == ValidFlagEnum.wifi.ordinal() || localReq.valid_flag == ValidFlagEnum.mixed.ordinal()) return;

        boolean fillSuccess = fillWifiData(localReq);
        if (fillSuccess && localReq.valid_flag == ValidFlagEnum.invalid.ordinal()) {
            localReq.valid_flag = ValidFlagEnum.wifi.ordinal();
        }
        if (fillSuccess && localReq.valid_flag == ValidFlagEnum.cell.ordinal()) {
            localReq.valid_flag = ValidFlagEnum.mixed.ordinal();
        }
    }

    /*
    * 发送定位消息的封装方法
    * */
    private Message obtainLocMessage(DIDILocation didiLocation, int timeCost) {
        // The what value for locations; the GPS listeners remove pending messages with the error
        // what value set in obtainErrMessage, never these.
        Message msg = mainHandler.obtainMessage();
        msg.what = -587202544;
        msg.obj = didiLocation;
        msg.arg1 = timeCost;

        return msg;
    }

    /*
    * 定位错误消息
    * */
    private Message obtainErrMessage(ErrInfo ei, int timeCost) {
        Message msg = mainHandler.obtainMessage();
        // arg1 carries the tick's time cost in milliseconds.
        msg.what = -587202543;
        msg.obj = ei;
        msg.arg1 = timeCost;
        return msg;
    }

    /*
    * 状态改变
    * */
    private Message obtainStatusMessage(String provider, int status) {
        Message msg = mainHandler.obtainMessage();
        // Status messages carry the provider name in obj and the status code in arg1.
        msg.what = 5;
        msg.obj = provider;
        msg.arg1 = status;
        return msg;
    }

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long interval) {
        // A new interval restarts the accumulator. If the loop is running, the GPS listeners are
        // re-registered with the new inner period on the work thread and the loop is restarted at
        // once, so the change takes effect without waiting for the old period.
        mIntervalCount = 0;  // 修改定位间隔时累加器归零
        mInterval = interval;
        if (null != mWorkHandler && isLocLoopRunning) {
            mWorkHandler.post(new Runnable() {  // 异步执行
                @Override
                public void run() {
                    do {
                        if (null == mWorkHandler) {
                            break;
                        }
                        initGpsListeners(handleInnerInterval(mInterval));
                        mWorkHandler.removeCallbacks(regularLocLoop);
                        mWorkHandler.post(regularLocLoop);
                    } while (false);
                }
            });
        }
        // For one specific host package, moving to the NORMAL or BATTERY_SAVE interval also sends
        // an analytics event describing the location switch, the permission level and the
        // permission switch state.
        if (context.getPackageName().equals("com.sdu.didi.gsui")) {
            if (mInterval == DIDILocationUpdateOption.IntervalMode.NORMAL.getValue() ||
                    mInterval == DIDILocationUpdateOption.IntervalMode.BATTERY_SAVE.getValue()) {
                PermissionSwitchUtils.PermissionSwitchState state =
                        PermissionSwitchUtils.getPermissionSwitchState(context);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("phone", Utils.getPhonenum(context));
                map.put("ui_version", Build.ID);
                map.put("sdk_version", String.valueOf(2381));
                map.put("location_switch_level", String.valueOf(Utils.getLocationSwitchLevel(context)));
                map.put("location_permission", String.valueOf(Utils.getLocationPermissionLevel(context)));
                map.put("pemission_switch_state", String.valueOf(state.ordinal()));
                OmegaSDK.trackEvent("pemission_switch_state", map);

            }
        }
    }

    /*
    * 获取是否开启了模拟定位
    * */
    boolean getIsMockLocation() {
        // Reflects the most recent fix accepted by a GPS listener, not the system mock setting.
        return isMockLocation;
    }

    /*
    * 设置trace上传模块
    * */
    void setTraceUpload(ITraceUpload traceUpload) {
        // While this is null, every insert*Point method does nothing.
        mTraceUpload = traceUpload;
    }

    private void initPassiveLocListener(LocationManager lm) {
        // Any earlier passive registration is removed first so the listener is not registered
        // twice; requests run at a 1000 ms minimum interval with no distance limit, and failures
        // are ignored.
        if (!Utils.hasPassiveProvider(lm)) {
            LogHelper.logBamai("initPassiveLocListener: does not have passive provider");
            return;
        }
        rmPassiveLocListener();
        try {
            lm.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    1000,
                    0.0f,
                    locListenerPassive,
                    Looper.myLooper()
            );
        } catch (Exception ignored) {
        }
    }

    private void rmPassiveLocListener() {
        try {
            do {
                // Removal goes through the locationManager field; this is a no-op once
                // rmGpsListeners has set it to null.
                if (locationManager == null || locListenerPassive == null) {
                    break;
                }
                locationManager.removeUpdates(locListenerPassive);
            } while (false);
        } catch (Exception ex) {
            LogHelper.logBamai(ex.toString());
        }
    }

    /*
    * 插入trace点的封装方法
    * */
    private void insertGPSPoint(double longitude, double latitude, float accuracy, long requestTimeStamp) {
        do {
            if (null == mTraceUpload) {
                break;
            }
            // Each trace point is stamped now, and its latency is now minus the tick's start time.
            long locationTime = System.currentTimeMillis();
            String source = ETraceSource.gps.toString();
            mTraceUpload.insertPoint(locationTime, source, longitude, latitude, accuracy, "", locationTime - requestTimeStamp);
        } while (false);
    }

    private void insertCachePoint(double longitude, double latitude, float accuracy, long requestTimeStamp) {
        do {
            if (null == mTraceUpload) {
                break;
            }
            long locationTime = System.currentTimeMillis();
            // Marks a point that was served from the reused cached result.
            String source = ETraceSource.cache.toString();
            mTraceUpload.insertPoint(locationTime, source, longitude, latitude, accuracy, "", locationTime - requestTimeStamp);
        } while (false);
    }

    private void insertTencentPoint(double longitude, double latitude, float accuracy, long requestTimeStamp) {
        do {
            if (null == mTraceUpload) {
                break;
            }
            long locationTime = System.currentTimeMillis();
            // Marks a point reported from the Tencent callback fix.
            String source = ETraceSource.tencent.toString();
            mTraceUpload.insertPoint(locationTime, source, longitude, latitude, accuracy, "", locationTime - requestTimeStamp);
        } while (false);
    }

    private void insertNlpPoint(double longitude, double latitude, float accuracy, long requestTimeStamp) {
        do {
            if (null == mTraceUpload) {
                break;
            }
            long locationTime = System.currentTimeMillis();
            // Marks a point reported from the network-provider fix.
            String source = ETraceSource.nlp.toString();
            mTraceUpload.insertPoint(locationTime, source, longitude, latitude, accuracy, "", locationTime - requestTimeStamp);
        } while (false);
    }

    private void insertDiDiPoint(double longitude, double latitude, float accuracy, long requestTimeStamp, boolean isCellFlag) {
        do {
            if (null == mTraceUpload) {
                break;
            }
            long locationTime = System.currentTimeMillis();
            String source = "";
            // The caller passes true for cell-based results, recorded as didicell; otherwise the
            // point is recorded as didiwifi.
            if (isCellFlag) {
                source = ETraceSource.didicell.toString();
            } else {
                source = ETraceSource.didiwifi.toString();
            }
            mTraceUpload.insertPoint(locationTime, source, longitude, latitude, accuracy, "", locationTime - requestTimeStamp);
        } while (false);
    }

    private void fillCellLocation(LocationServiceRequest localReq) {
        if (null == context) {
            return;
        }

        do {
            // In airplane mode the cell manager is reset instead of refined before its detected
            // list is read.
            if (Utils.airPlaneModeOn(context)) {
                LogHelper.logBamai("air plane mode on");
                mCellManager.reset();
            } else {
                mCellManager.refineCellT();  // 精细化基站信息
            }
            List<com.didichuxing.bigdata.dp.locsdk.Cgi> listCgi;
            listCgi = mCellManager.getDetectedCgiList();
            // With no detected cells the request's cell data is left as it is, neighbours
            // included.
            if (null == listCgi || listCgi.isEmpty()) {
                break;
            }
            localReq.cell.neighcells.clear();
            for (int i = 0; i < listCgi.size(); i++) {
                Cgi cgi = listCgi.get(i);
                if (null == cgi) {
                    continue;
                }
                // The first usable Cgi fills the serving cell while its fields are still all zero,
                // and every later one becomes a neighbour. For example, a list A, B, C with an
                // empty serving cell gives A as serving and B and C as neighbours.
                if (localReq.cell.mnc_sid == 0 && localReq.cell.mcc == 0 && localReq.cell.cellid_bsid == 0 && localReq.cell.lac_nid == 0) {
                    localReq.cell.mcc = Long.parseLong(cgi.mcc);
                    localReq.cell.mnc_sid = Long.parseLong(cgi.mnc_sid);
                    localReq.cell.lac_nid = cgi.lac_nid;
                    localReq.cell.cellid_bsid = cgi.cid_bid;
                    localReq.cell.rssi = cgi.sig;
                    localReq.cell.type = cgi.type;
                } else {
                    neigh_cell_t ncc = new neigh_cell_t();
                    ncc.lac = listCgi.get(i).lac_nid;
                    ncc.cid = listCgi.get(i).cid_bid;
                    ncc.rssi = listCgi.get(i).sig;
                    localReq.cell.neighcells.add(ncc);
                }
            }
        } while (false);
    }

    /*
    * 启动wifi扫描，优先主动扫描，失败时退回普通扫描
    * */
    private void updateWifi() {
        // Needs the Wi-Fi wrapper and Wi-Fi switched on; an active scan is tried first, and a
        // plain scan is started if it returned false or threw.
        if (!wifiEnabled()) return;

        boolean isSuccess = false;
        try {
            isSuccess = wifiManager.startScanActive();
            if (isSuccess) {
                LogHelper.logBamai("start wifi active scan success");
            }
        } catch (Exception e) {
            LogHelper.logBamai("start wifi active scan failed");
        }
        if (!isSuccess) {
            try {
                wifiManager.startScan();
            } catch (Exception e) {
                LogHelper.logBamai("start wifi scan failed");
            }
        }
    }
    private boolean wifiEnabled() {
        boolean ret = false;
        if (wifiManager != null) {
            // False whenever no wrapper exists, as in the Play Services and Tencent modes.
            ret = wifiManager.wifiEnabled();
        }
        return ret;
    }

    /*
    * 初始化CellManager
    * */
    private void initCellManager() {
        if (null == context) return;
        // Receives mainHandler, so it has to run after start has assigned it.
        mCellManager = new CellManager(context, mainHandler);
        mCellManager.init();
    }

    static void handleErrByTencentErr(Context context, int tencentErr, ErrInfo errInfo) {
        // Maps the Tencent callback error to the engine's codes: 4 and 404 give 1000; 1 gives 1
        // when the network is connected and 301 otherwise; 2 gives 101 when permission is missing
        // or GPS is off and 103 otherwise; anything else gives 1000.
        switch (tencentErr) {
            case 4:
            case 404:
                errInfo.setErrNo(1000);
                errInfo.setErrMessage(context.getString(R.string.location_err_others));
                break;
            case 1:  // 网络异常
                boolean isDidiNetworkConnected = NetUtils.isNetWorkConnected(context);
                if (isDidiNetworkConnected) {
                    errInfo.setErrNo(1);
                    errInfo.setErrMessage(context.getString(R.string.location_err_http_request_exception));
                } else {
                    errInfo.setErrNo(301);
                    errInfo.setErrMessage(context.getString(R.string.location_err_network_connection));
                }
                break;
            case 2:
                if (!Utils.isLocationPermissionGranted(context)
                        || !SensorMonitor.getInstance(context).isGpsEnabled()) {
                    errInfo.setErrNo(101);
                    errInfo.setErrMessage(context.getString(R.string.location_err_location_permission));
                } else {
                    errInfo.setErrNo(103);
                    errInfo.setErrMessage(context.getString(R.string.location_err_no_element));
                }
                break;
            default: {
                errInfo.setErrNo(1000);
                errInfo.setErrMessage(context.getString(R.string.location_err_others));
            }
        }
    }
}
