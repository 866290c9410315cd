/*
 * Merges three location sources into one DIDILocation on demand: fused updates from Google Play
 * services, Tencent location updates, and an NlpProxy. start() registers all three on the looper
 * of the given Handler. The two listeners cache the latest fix together with the boot-clock time
 * at which it was stored. retrieveLocation() then picks the first usable source in a fixed
 * priority order. stop() unregisters the sources and clears the cached fixes, times, status
 * listener and last result, and a single shared instance holds all of this state.
 */
package com.didichuxing.bigdata.dp.locsdk;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * Get play service location
 */
class PlayServiceLocationProxy {
    /**
     * Fused fixes stored more than 20,000 ms of boot time ago are treated as absent by
     * retrieveLocation.
     */
    private static final long VALIDATE_TIME_PLAY_SERVICE_LOCATION = 1000L * 20;
    /**
     * Fixes with accuracy at or below 30 are loaded with the second argument false, worse ones
     * with true; e.g. 25 gives false and 45 gives true.
     */
    private static final float ACCURACY_LIMIT_FOR_GPS = 30f;

    private final Context mContext;
    private GoogleApiClient mGoogleApiClient;
    private TencentLocationManager mTencentLocationManager;
    private StatusUpdateListener mStatusUpdateListener;

    private long mPlayServcieLocationTime;
    private long mTencentLocationTime;

    private Location mPlayServcieLocation;
    private TencentLocation mTencentLocation;
    private NlpProxy nlpProxy;
    private DIDILocation mLastDiDiLocation;

    private FirstLocationListener mFirstLocationListener;

    private static PlayServiceLocationProxy sInstance;

    private PlayServiceLocationProxy(Context context) {
        this.mContext = context;
    }

    /**
     * Double-checked creation means only the first caller's context is used; later context
     * arguments are ignored.
     */
    public static PlayServiceLocationProxy getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PlayServiceLocationProxy.class) {
                if (sInstance == null) {
                    // avoid Memory leak
                    Context appContext = context.getApplicationContext();
                    sInstance = new PlayServiceLocationProxy(appContext);
                }
            }
        }
        return sInstance;
    }

    /**
     * Updates are delivered on workHandler's looper, so the cached fix fields are written on that
     * thread. The fused request is only issued once the client reports onConnected.
     */
    public void start(final Handler workHandler) {
        //register Google services location listener
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(@Nullable Bundle bundle) {
                                // A failing request is logged and swallowed, so the fused source
                                // stays empty and retrieveLocation falls back to Tencent or NLP.
                                try {
                                    // Request location updates
                                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, createLocationRequest(1000L), mLocationListener, workHandler.getLooper());
                                } catch (Exception e) {
                                    LogHelper.i("gms location", "request location exception: " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onConnectionSuspended(int i) {

                            }
                        })
                .addOnConnectionFailedListener(
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            }
                        })
                .addApi(LocationServices.API).build();
        // connect() returns before connecting; the request happens later in onConnected above.
        mGoogleApiClient.connect();

        // start tencent location
        TencentLocationRequest tencentLocationRequest = TencentLocationRequest
                .create()
                .setInterval(1000L)
                .setAllowCache(false)
                .setRequestLevel(0);
        mTencentLocationManager = TencentLocationManager.getInstance(mContext);
        mTencentLocationManager.setCoordinateType(0);
        mTencentLocationManager.requestLocationUpdates(tencentLocationRequest, mTencentLocationListener, workHandler.getLooper());

        //  start nlp
        nlpProxy = new NlpProxy(mContext, null, workHandler);
        nlpProxy.start();
    }

    /**
     * A second call skips the fused part because mGoogleApiClient is nulled, but removeUpdates
     * runs again since the Tencent manager is kept.
     */
    public void stop() {
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }

        if (mTencentLocationManager != null) {
            mTencentLocationManager.removeUpdates(mTencentLocationListener);
        }

        if (nlpProxy != null) {
            nlpProxy.stop();
        }

        // With fixes and nlpProxy cleared, retrieveLocation returns null until start is called
        // again.
        mPlayServcieLocationTime = 0;
        mTencentLocationTime = 0;

        mPlayServcieLocation = null;
        mTencentLocation = null;

        mStatusUpdateListener = null;
        nlpProxy = null;
        // Clearing the last result re-arms the first-location callback for the next start.
        mLastDiDiLocation = null;
    }

    /**
     * Intervals at or above the LOW_FREQUENCY value are replaced by it, so the requested interval
     * never exceeds it; the fastest interval stays fixed at 1000 ms.
     */
    protected LocationRequest createLocationRequest(long interval) {
        LocationRequest locationRequest = new LocationRequest();
        interval = interval >= DIDILocationUpdateOption.IntervalMode.LOW_FREQUENCY.getValue() ?
                DIDILocationUpdateOption.IntervalMode.LOW_FREQUENCY.getValue() : interval;
        locationRequest.setInterval(interval);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    public void registerStatusListener(StatusUpdateListener listener) {
        this.mStatusUpdateListener = listener;
    }

    /**
     * Tries a fresh fused fix first, then a valid Tencent fix, then NLP alone. A Tencent fix from
     * the gps provider is used directly, while other Tencent providers prefer the NLP result and
     * fall back to the Tencent fix. A non-null result becomes mLastDiDiLocation, which also stops
     * the first-location callback from firing.
     */
    public DIDILocation retrieveLocation() {
        DIDILocation diDiLocation = null;

        // firstly, get play service location
        if (isPlayServiceLocationValid(mPlayServcieLocation)) {
            // When mock locations are disallowed, a mocked fused fix or an enabled mock setting
            // returns null outright instead of falling through to Tencent or NLP.
            if (!DIDILocationManager.enableMockLocation) {
                if (Utils.isMockLocation(mPlayServcieLocation) || Utils.isMockSettingsON(mContext)) {
                    return null;
                }
            }
            if (mPlayServcieLocation.getAccuracy() <= ACCURACY_LIMIT_FOR_GPS) {
                diDiLocation = DIDILocation.loadFromGps(mPlayServcieLocation, false, 0);
            } else {
                diDiLocation = DIDILocation.loadFromGps(mPlayServcieLocation, true, 0);
            }
        } else {
            // secondly, get tencent location
            if (Utils.isTencentLocationValid(mTencentLocation, mTencentLocationTime)) {
                if ("gps".equals(mTencentLocation.getProvider())) {
                    diDiLocation = DIDILocation.loadFromTencentLoc(mTencentLocation);
                } else {
                    // use tencent LBS as base location
                    if (nlpProxy != null) {
                        diDiLocation = nlpProxy.getNLPLocation(0);
                        if (diDiLocation == null) {
                            diDiLocation = DIDILocation.loadFromTencentLoc(mTencentLocation);
                        }
                    }
                }
            } else {
                if (nlpProxy != null) {
                    diDiLocation = nlpProxy.getNLPLocation(0);
                }
            }
        }

        if (diDiLocation != null) {
            mLastDiDiLocation = diDiLocation;
        }

        return diDiLocation;
    }

    /**
     * Freshness comes from when the fix was cached, not from the fix's own time. E.g. cached at
     * 100,000 ms and checked at 125,000 ms gives 25,000 > 20,000, so it is invalid.
     */
    private boolean isPlayServiceLocationValid(Location location) {
        long nowTime = Utils.getTimeBoot();
        return location != null && ((nowTime - mPlayServcieLocationTime) <= VALIDATE_TIME_PLAY_SERVICE_LOCATION);
    }

    public void registerFirstLocationListener(FirstLocationListener listener) {
        this.mFirstLocationListener = listener;
    }

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Fixes rejected by Utils.locCorrect leave the cached fix and its time untouched.
            if (!Utils.locCorrect(location)) {
                return;
            }

            LogHelper.i("gms location", "location result is: " + location.toString());

            mPlayServcieLocation = location;
            mPlayServcieLocationTime = Utils.getTimeBoot();
            // report first location if not null
            if (mLastDiDiLocation == null) {
                if (DIDILocationManager.enableMockLocation || ((!Utils.isMockLocation(mPlayServcieLocation)) && (!Utils.isMockSettingsON(mContext)))) {
                    DIDILocation diDiLocation = null;
                    if (mPlayServcieLocation.getAccuracy() <= ACCURACY_LIMIT_FOR_GPS) {
                        diDiLocation = DIDILocation.loadFromGps(mPlayServcieLocation, false, 0);

                    } else {
                        diDiLocation = DIDILocation.loadFromGps(mPlayServcieLocation, true, 0);
                    }
                    mLastDiDiLocation = diDiLocation;
                    if (diDiLocation != null) {
                        mFirstLocationListener.onFirstLocation(diDiLocation);
                    }
                }
            }
        }
    };

    private TencentLocationListener mTencentLocationListener = new TencentLocationListener() {
        @Override
        public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
            // An error or a null fix clears the cached Tencent fix but keeps its time, so the
            // validity check sees null.
            if (error == TencentLocation.ERROR_OK && tencentLocation != null) {
                mTencentLocation = tencentLocation;
                mTencentLocationTime = Utils.getTimeBoot();
                LogHelper.i("gms location", "tencent location: " + mTencentLocation.toString() +
                        " Extra: " + mTencentLocation.getElapsedRealtime() + "; " + mTencentLocation.getDirection());
            } else {
                mTencentLocation = null;
            }
        }

        @Override
        public void onStatusUpdate(String provider, int status, String reason) {
            // The builder's content after convertTencentStatus is forwarded as the provider name
            // with an empty reason. A detail of -1, an empty name or no registered listener drops
            // the update.
            StringBuilder sb = new StringBuilder(provider);
            int statusDetail = Utils.convertTencentStatus(sb, status);
            if (statusDetail != -1 && !TextUtils.isEmpty(sb) && mStatusUpdateListener != null) {
                mStatusUpdateListener.onStatusUpdate(sb.toString(), statusDetail, "");
            }
        }
    };
}
