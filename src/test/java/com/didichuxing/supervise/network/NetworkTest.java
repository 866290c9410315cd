/*
 * Tests of how the app reads the network. A connectivity broadcast on mobile data makes no
 * request, while one on Wi-Fi makes the logged-in user's upgrade check. NetworkUtil.getNetWorkType
 * maps the active network to a NetworkState. Before each step, the connect helper of AppTest sets
 * the shadow's active network type, subtype and a third extra string.
 */
package com.didichuxing.supervise.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.login.LoginHelper;

import org.junit.Test;

import stubserver.StubServer;

public class NetworkTest extends AppTest {

    @Test
    public void onWifiALoggedInUserGetsTheUpgradeCheck() {
        launchAs("13800000002", LoginHelper.TYPE_DRIVER);

        // (the login broadcast of the start made a check of its own)
        StubServer.Request before = server.lastRequest();
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertSame("no check on mobile data", before, server.lastRequest());

        // Only after switching to Wi-Fi and idling the looper does the broadcast lead to the
        // check, whose api query names the version lookup.
        connect(ConnectivityManager.TYPE_WIFI, 0, null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("gs.dm.cici.latestAppVer", server.lastRequest().query.get("api"));
    }

    @Test
    public void theActiveNetworkMapsToItsState() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(NetworkState.NETWORK_TYPE_INVALID, NetworkUtil.getNetWorkType(app));
        connect(ConnectivityManager.TYPE_WIFI, 0, null);
        assertEquals(NetworkState.NETWORK_TYPE_WIFI, NetworkUtil.getNetWorkType(app));
        // The third argument outranks the subtype: LTE with "cmwap" maps to WAP, while the same
        // LTE with "cmnet" maps to 3G and EDGE with "cmnet" maps to 2G.
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "cmwap");
        assertEquals(NetworkState.NETWORK_TYPE_WAP, NetworkUtil.getNetWorkType(app));
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "cmnet");
        assertEquals(NetworkState.NETWORK_TYPE_2G, NetworkUtil.getNetWorkType(app));
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "cmnet");
        assertEquals(NetworkState.NETWORK_TYPE_3G, NetworkUtil.getNetWorkType(app));
    }
}
