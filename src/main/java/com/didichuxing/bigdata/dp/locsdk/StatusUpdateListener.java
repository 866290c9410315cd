/*
 * Callback that receives a provider name, an integer status code and message text.
 */
package com.didichuxing.bigdata.dp.locsdk;

interface StatusUpdateListener {
    void onStatusUpdate(String provider, int status, String msg);
}
