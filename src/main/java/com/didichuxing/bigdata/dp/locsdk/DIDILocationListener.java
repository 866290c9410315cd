package com.didichuxing.bigdata.dp.locsdk;

/**
 * Receives the fixes requested with DIDILocationManager.requestLocationUpdates, on the main thread.
 */
public interface DIDILocationListener {

    void onLocationChanged(DIDILocation location);

    void onStatusUpdate(String name, int status, String des);

    /**
     * 101: no location permission, or no location provider.
     */
    void onLocationError(int errNo, ErrInfo errInfo);
}
