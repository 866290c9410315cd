package com.didichuxing.bigdata.dp.locsdk;

/**
 * Details of a location error. The error number itself is the first argument of
 * DIDILocationListener.onLocationError.
 */
public class ErrInfo {
}
