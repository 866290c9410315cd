/*
 * Detects and reports signs of spoofed locations. init builds the singleton and keeps it only if
 * the native hook reports success; otherwise getInstance returns null and every instance-based
 * step is skipped. detectAndReport registers one-shot network and GPS listeners whose callbacks
 * gather provider, coordinates and checker flags through onLocationChanged, and also reports the
 * StaticChecker results. getLocation rebuilds a Location from bytes exposed by Hooker and passes
 * it through setLoc, which either stores it as a ReliableLocation or raises the shared
 * isFakeLocationReceived flag.
 */
package com.didi.security.gps;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.didi.security.gps.chook.Hooker;

import java.util.HashMap;
import java.util.Map;

public class GpsDataChecker {
    private static GpsDataChecker _instance = null;
    /**
     * The last location accepted by setLoc; it stays null until a non-mock location arrives.
     */
    private ReliableLocation loc = null;
    private static String TAG = "GDC";

    private GpsDataChecker() {
    }

    private boolean _init() {
        Hooker hooker = new Hooker();
        // A native result of 0 counts as failure; any other value counts as success.
        return hooker.nativeHook() != 0;
    }

    public static void detectAndReport(LocationManager locationManager) {
        final GpsDataChecker instance = getInstance();
        if (instance != null) {
            instance.setupReporterListener(locationManager);
        }
        final Map<String, Object> data = StaticChecker.log();
        // "t" or "f" records whether init kept the singleton, that is whether the native hook
        // loaded.
        data.put("GDCLoaded", instance != null ? "t" : "f");
        GpsDataChecker.report("static_checker", data);
    }

    public static void init(LocationManager locationManager) {
        _instance = new GpsDataChecker();
        if (!_instance._init()) {
            // Dropping the instance makes getInstance return null, so callers must null-check it.
            _instance = null;
            Log.e(TAG, "failed!");
        } else {
            Log.d(TAG, "loaded!");
        }
        GpsDataChecker.detectAndReport(locationManager);
    }

    public static GpsDataChecker getInstance() {
        return _instance;
    }

    public ReliableLocation getLocation() {
        // A null array means no new data, and the previously accepted location, possibly null, is
        // returned.
        final byte[] b = Hooker.getB();
        if (b == null) {
            return loc;
        }
        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(b, 0, b.length);
        // unmarshall leaves the read position at the end of the data, so it must be rewound before
        // the Location is read.
        parcel.setDataPosition(0);
        final Location location = Location.CREATOR.createFromParcel(parcel);
        // Returns the Parcel to the platform pool; it must not be used after this.
        parcel.recycle();
        this.setLoc(location);
        return loc;
    }

    public void setLoc(Location location) {
        if (location == null) {
            return;
        }
        // A mock location only sets the flag and is not stored, so loc keeps its earlier value.
        if (StaticChecker.isF(location)) {
            isFakeLocationReceived = true;
            return;
        }
        this.loc = new ReliableLocation(location);
    }

    private static void report(String step, Map<String, Object> data) {
        Thread t = new Thread() {
            @Override
            public void run() {
            }
        };
        t.start();
    }

    /**
     * Static and shared by every caller; setLoc sets it to true and nothing in this class clears
     * it.
     */
    public static boolean isFakeLocationReceived = false;

    private void setupReporterListener(final LocationManager locManager) {
        if (locManager == null) {
            return;
        }
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location l) {
                final Map<String, Object> data = new HashMap<String, Object>();
                data.put("checkP", StaticChecker.nativeTestProvider(locManager) ? "t" : "f");
                data.put("locS", l.toString());
                // The map already holds checkP and locS; onLocationChanged adds the remaining keys
                // to the same map.
                GpsDataChecker.report("report_listener", GpsDataChecker.onLocationChanged(l, data));
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        };
        // The two requests sit in separate try blocks, so a failure on the network provider, such
        // as a missing permission or absent provider, still lets the GPS request run.
        try {
            // A null Looper delivers callbacks on the calling thread, which therefore needs a
            // Looper; if it has none, the exception is caught here.
            locManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            locManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * l must not be null, since its provider and coordinates are read without a check; a null data
     * map is replaced with a new one.
     */
    public static Map<String, Object> onLocationChanged(Location l, Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<String, Object>();
        }
        data.put("provider", l.getProvider());
        data.put("getLat", l.getLatitude());
        data.put("getLng", l.getLongitude());
        data.put("nativeCAST", StaticChecker.nativeCAST() ? "t" : "f");
        data.put("isF", isFakeLocationReceived ? "t" : "f");
        final GpsDataChecker instance = getInstance();
        ReliableLocation reliable = null;
        if (instance != null) {
            // Calling getLocation may also update the stored location and the fake flag before isF
            // is reported on a later call.
            reliable = instance.getLocation();
        }
        if (reliable != null) {
            data.put("rProvider", reliable.provider);
            data.put("rLat", reliable.lat);
            data.put("rLng", reliable.lng);
        }
        return data;
    }
}
