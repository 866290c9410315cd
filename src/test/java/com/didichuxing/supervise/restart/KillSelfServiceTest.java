/*
 * Checks that KillSelfService, started with a delay in milliseconds and the package name,
 * relaunches the app's launcher activity once the delay has passed and then stops itself.
 */
package com.didichuxing.supervise.restart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.main.SuperviseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class KillSelfServiceTest extends AppTest {

    @Test
    public void afterTheDelayTheAppIsLaunchedAgainAndTheServiceStops() {
        Intent start = new Intent(app, KillSelfService.class)
                .putExtra("Delayed", 1500L)
                .putExtra("PackageName", app.getPackageName());
        // Any activity starts recorded before this point are cleared, so the first started
        // activity read below is the relaunch.
        shadowOf(app).clearNextStartedActivities();
        KillSelfService service = Robolectric.buildService(KillSelfService.class, start).create().get();
        // The service is created without a start command, and onStartCommand is called directly so
        // its return value can be checked.
        assertEquals("killed, it is restarted with its intent", Service.START_REDELIVER_INTENT,
                service.onStartCommand(start, 0, 1));

        // Advancing the main looper's clock by 1000 of the 1500 ms must start nothing and leave
        // the service running; the next 500 ms reach the full delay, when the launch and the stop
        // must both have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(service).isStoppedBySelf());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(SuperviseActivity.class.getName(), launched.getComponent().getClassName());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
