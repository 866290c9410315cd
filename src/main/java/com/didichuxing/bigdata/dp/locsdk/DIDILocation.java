package com.didichuxing.bigdata.dp.locsdk;

import android.location.Location;

/**
 * One location fix.
 */
public class DIDILocation {

    private final Location mLocation;

    DIDILocation(Location location) {
        mLocation = location;
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    /**
     * The platform provider of the fix, "gps" or "network".
     */
    public String getProvider() {
        return mLocation.getProvider();
    }

    public float getAccuracy() {
        return mLocation.getAccuracy();
    }

    public float getBearing() {
        return mLocation.getBearing();
    }

    public float getSpeed() {
        return mLocation.getSpeed();
    }

    /**
     * UTC time of the fix in milliseconds since 1970.
     */
    public long getTime() {
        return mLocation.getTime();
    }

    @Override
    public String toString() {
        return "DIDILocation{" + mLocation + "}";
    }
}
