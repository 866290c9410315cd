package com.didichuxing.bigdata.dp.locsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.didichuxing.supervise.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DIDILocationManagerTest extends AppTest {

    /** A GPS fix taken {@code seconds} after boot (fixes closer than the interval are dropped). */
    public static Location fix(double lat, double lng, long seconds) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(seconds * 1000000000L);
        return location;
    }

    @Test
    public void platformFixesReachTheListenerUntilItIsRemoved() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        final List<DIDILocation> fixes = new ArrayList<>();
        DIDILocationListener listener = new DIDILocationListener() {
            @Override
            public void onLocationChanged(DIDILocation location) {
                fixes.add(location);
            }

            @Override
            public void onStatusUpdate(String name, int status, String des) {}

            @Override
            public void onLocationError(int errNo, ErrInfo errInfo) {
                throw new AssertionError("error " + errNo);
            }
        };
        // As LocationHelper.start does.
        DIDILocationManager manager = DIDILocationManager.getInstance(app);
        DIDILocationUpdateOption option = manager.getDefaultLocationUpdateOption();
        option.setInterval(DIDILocationUpdateOption.IntervalMode.BATTERY_SAVE);
        manager.requestLocationUpdates(listener, option);

        shadowOf(locationManager).simulateLocation(fix(30.25, 120.5, 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
        assertEquals(30.25, fixes.get(0).getLatitude(), 0);
        assertEquals(120.5, fixes.get(0).getLongitude(), 0);

        manager.removeLocationUpdates(listener);
        shadowOf(locationManager).simulateLocation(fix(31, 121, 30));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes.size());
    }
}
