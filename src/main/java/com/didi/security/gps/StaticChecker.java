/*
 * Runs device checks for location spoofing. Four native methods return booleans; log encodes three
 * of them as "t"/"f", and nativeCAST is read separately by GpsDataChecker. nativeTestProvider and
 * isF inspect Location objects from the platform.
 */
package com.didi.security.gps;

import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

public class StaticChecker {
    public static native boolean nativeTLCHE();

    public static native boolean nativeTITFE();

    public static native boolean nativeTLGHE();

    public static native boolean nativeCAST();

    /**
     * Returns true at the first non-passive provider whose last known fix, wrapped in
     * ReliableLocation, reports a different provider from either the fix or the provider name. It
     * returns false when no provider has a fix or all of them agree.
     */
    public static boolean nativeTestProvider(LocationManager locationManager) {
        for (String provider : locationManager.getAllProviders()) {
            if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                continue;
            }
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            ReliableLocation reliableLocation = new ReliableLocation(location);
            if (reliableLocation.provider.equals(location.getProvider()) && reliableLocation.provider.equals(provider)) {
                continue;
            }
            return true;
        }
        return false;
    }

    public static boolean isF(Location loc) {
        // This depends on Location.toString including the word "mock" for fixes from a mock
        // provider.
        if (loc.toString().contains("mock")) {
            return true;
        }
        return false;
    }

    static public Map<String, Object> log() {
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("nativeTLCHE", nativeTLCHE() ? "t" : "f");
        data.put("nativeTLGHE", nativeTLGHE() ? "t" : "f");
        data.put("nativeTITFE", nativeTITFE() ? "t" : "f");
        return data;
    }
}
