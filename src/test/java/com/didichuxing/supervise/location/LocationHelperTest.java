/*
 * Feeds simulated GPS fixes to the location manager while the main activity runs, then checks the
 * stored location and the city id looked up for it. The first test resets the helper singleton
 * through reflection to show the fix was persisted. It then destroys the activity to show that
 * later fixes are ignored. The second test checks that a 0,0 fix sends no request and leaves the
 * city id at -1.
 */
package com.didichuxing.supervise.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.didi.one.login.globalization.GlobalizationController;
import com.didichuxing.omega.sdk.common.OmegaConfig;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.main.SuperviseActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class LocationHelperTest extends AppTest {

    /** A GPS fix taken {@code seconds} after boot (fixes closer than the interval are dropped). */
    private static Location fix(double lat, double lng, long seconds) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Seconds times 10^9 gives the boot-relative time in nanoseconds, e.g. 10 s becomes
        // 10,000,000,000 ns. The later fix at 100 s is 90 s after the first, so the interval does
        // not drop it.
        location.setElapsedRealtimeNanos(seconds * 1000000000L);
        return location;
    }

    private LocationManager startWithLocation() {
        grantStartPermissions();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void aFixIsStoredAndItsCityIsLookedUpUntilStop() {
        LocationManager locationManager = startWithLocation();
        ActivityController<SuperviseActivity> controller = launch();

        shadowOf(locationManager).simulateLocation(fix(30.25, 120.5, 10));
        idle();

        assertEquals("Hangzhou in the stand-in's city table", 5, LocationHelper.getInstance().getLocation().cityId);
        // Clearing the static field makes getInstance build a new helper, so the reads that follow
        // go through a fresh instance.
        ReflectionHelpers.setStaticField(LocationHelper.class, "helper", null);
        LocationInfo stored = LocationHelper.getInstance().getLocation();
        assertEquals(30.25, stored.lat, 0);
        assertEquals(5, stored.cityId);
        assertEquals("5", GlobalizationController.getCityId());
        assertEquals(5, ReflectionHelpers.<OmegaConfig.IGetCityId>getStaticField(OmegaSDK.class, "getCityId").getCityId());

        // After destroy, a fix 90 s later at another place leaves the stored latitude at 30.25,
        // which shows that updates stop with the activity.
        controller.destroy();
        shadowOf(locationManager).simulateLocation(fix(31.2, 121.5, 100));
        idle();
        assertEquals(30.25, LocationHelper.getInstance().getLocation().lat, 0);
    }

    @Test
    public void aFixAtZeroZeroSendsNoCityRequest() {
        LocationManager locationManager = startWithLocation();
        launch();
        StubServer.Request before = server.lastRequest();

        shadowOf(locationManager).simulateLocation(fix(0, 0, 10));
        idle();

        // assertSame on the last request object shows that no request was sent after the 0,0 fix.
        assertSame(before, server.lastRequest());
        assertEquals(-1, LocationHelper.getInstance().getLocation().cityId);
    }
}
