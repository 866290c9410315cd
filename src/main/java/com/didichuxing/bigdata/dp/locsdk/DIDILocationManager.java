package com.didichuxing.bigdata.dp.locsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

/**
 * Location updates from the platform GPS and network providers.
 */
public class DIDILocationManager {

    /**
     * 101 没有定位权限 (or no provider to ask)
     */
    private static final int ERR_LOCATION_PERMISSION = 101;

    private static DIDILocationManager instance;

    private final Context mContext;
    private final LocationManager mLocationManager;

    /**
     * The platform listener registered for each listener of the app.
     */
    private final Map<DIDILocationListener, LocationListener> mListeners =
            new HashMap<DIDILocationListener, LocationListener>();

    private DIDILocationManager(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized DIDILocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new DIDILocationManager(context.getApplicationContext());
        }
        return instance;
    }

    // The three setters identify the app to the location service; the platform providers need
    // none of it.
    public void setAppid(String appid) {
    }

    public void setPhonenum(String phonenum) {
    }

    public void setAppVersionName(String appVersionName) {
    }

    public DIDILocationUpdateOption getDefaultLocationUpdateOption() {
        return new DIDILocationUpdateOption();
    }

    /**
     * Asks the GPS provider (with ACCESS_FINE_LOCATION) and the network provider (with either
     * location permission) for fixes at the option's interval. Fixes arrive on the main thread.
     * Without a permission or a provider the listener gets onLocationError(101, ..) instead.
     * A listener already registered is left as it is.
     */
    public void requestLocationUpdates(final DIDILocationListener listener,
            DIDILocationUpdateOption option) {
        if (mListeners.containsKey(listener)) {
            return;
        }
        boolean fine = isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = fine || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);

        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new DIDILocation(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusUpdate(provider, status, "");
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        long interval = option.getInterval().getValue();
        boolean requested = false;
        if (fine && mLocationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0,
                    locationListener, Looper.getMainLooper());
            requested = true;
        }
        if (coarse && mLocationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0,
                    locationListener, Looper.getMainLooper());
            requested = true;
        }

        if (requested) {
            mListeners.put(listener, locationListener);
        } else {
            listener.onLocationError(ERR_LOCATION_PERMISSION, new ErrInfo());
        }
    }

    public void removeLocationUpdates(DIDILocationListener listener) {
        LocationListener locationListener = mListeners.remove(listener);
        if (locationListener != null) {
            mLocationManager.removeUpdates(locationListener);
        }
    }

    private boolean isGranted(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
