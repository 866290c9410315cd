/*
 * Tests of the push-channel intent service. Each test hands GetuiIntentService one event intent,
 * as the push SDK would, and checks the notifications posted and the reports that reach the stub
 * push gateway. A client id event reports the id with the user's token. A JSON payload becomes a
 * notification whose tap reopens SuperviseActivity on the message's tab, and arrival and click ids
 * are reported as states. The gateway's report list accumulates across events, so the helpers
 * clear it after launch and read it back in order; the debug API mode changes the gateway host and
 * the app_type.
 */
package com.didichuxing.supervise.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.fragment.TagConfig;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.AppHelper;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.PushGate;

public class GetuiIntentServiceTest extends AppTest {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A logged-in driver with the main screen up and the reports of its start cleared. */
    private ActivityController<SuperviseActivity> loggedIn() {
        // Launching logged in can already produce reports, so clearing them here leaves only the
        // reports of the test's own events.
        ActivityController<SuperviseActivity> controller = launchAs("13800000002", LoginHelper.TYPE_DRIVER);
        server.push().clearReports();
        return controller;
    }

    /** Hands the app's intent service one event of the push channel, as the push SDK does. */
    private void push(Intent event) {
        // A fresh service is built for each event, created and sent one start command with flags 0
        // and start id 1; idle then runs whatever it posted to the main looper before the
        // assertions read the gateway.
        Robolectric.buildService(GetuiIntentService.class, event).create().startCommand(0, 1);
        idle();
    }

    private List<String> states() {
        List<String> states = new ArrayList<>();
        // Every report must be a state report to the gateway host over TLS for the logged-in
        // phone; each becomes "p_id:state" so a test can compare the whole sequence as one list.
        for (PushGate.Report report : server.push().reports()) {
            assertEquals(PushGate.STATE_PATH, report.path);
            assertEquals("msggate.example", report.host);
            assertEquals("13800000002", report.phone);
            assertTrue(report.tls);
            states.add(report.query.get("p_id") + ":" + report.query.get("state"));
        }
        return states;
    }

    @Test
    public void theClientIdIsReportedWithTheUsersToken() {
        loggedIn();
        Intent registered = shadowOf(app).getNextStartedService();
        // The launch starts several services; the loop skips them until it reaches the intent
        // addressed to GetuiIntentService, and replaying that intent is what produces the client
        // id report.
        while (!GetuiIntentService.class.getName().equals(registered.getComponent().getClassName())) {
            registered = shadowOf(app).getNextStartedService();
        }
        push(registered);

        List<PushGate.Report> reports = server.push().reports();
        assertEquals(1, reports.size());
        PushGate.Report report = reports.get(0);
        assertEquals("msggate.example", report.host);
        assertEquals(PushGate.CID_PATH, report.path);
        assertEquals(PushGate.OK, report.errno);
        assertEquals("13800000002", report.phone);
        // The cid sent is the push manager's client id for the app, and the token is the one held
        // in the logged-in user's info.
        assertEquals(PushManager.getInstance().getClientid(app), report.query.get("cid"));
        assertEquals(LoginHelper.getInstance().getUserInfo().token, report.query.get("token"));
        assertEquals("1041", report.query.get("app_type"));
        assertTrue(report.tls);
    }

    @Test
    public void aMessageBecomesANotificationWhoseTapOpensItsTabAndArrivalAndClickAreReported() {
        ActivityController<SuperviseActivity> controller = loggedIn();
        String message = "{\"p_id\":\"m7\",\"type\":0,\"tab\":3,\"title\":\"New task\",\"body\":\"Check it\"}";
        // The payload is UTF-8 JSON bytes; p_id names the message in the state reports, and tab 3
        // is the tab the tap must open.
        push(new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, message.getBytes(StandardCharsets.UTF_8)));

        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("New task", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Check it", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SuperviseActivity.class.getName(), tap.getComponent().getClassName());

        // The tap intent is handed to the running activity as a new intent, which switches it to
        // the message's tab; for tab 3 that tab is TagConfig.TAG_ME.
        controller.newIntent(tap);
        idle();
        assertEquals(TagConfig.TAG_ME, controller.get().getCurFragment().getFragmentTag());

        push(new Intent().putExtra(GTIntentService.EXTRA_ARRIVED_ID, "n8"));
        push(new Intent().putExtra(GTIntentService.EXTRA_CLICKED_ID, "n8"));
        // The list fixes both which events were reported and their order: the two reports of m7
        // come before the two of n8.
        assertEquals(List.of("m7:3", "m7:4", "n8:2", "n8:4"), states());
    }

    @Test
    public void tappingTheOlderOfTwoNotificationsOpensItsOwnMessage() {
        loggedIn();
        String first = "{\"p_id\":\"m1\",\"title\":\"First\"}";
        push(new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, first.getBytes(StandardCharsets.UTF_8)));
        // Both payloads arrive before any check, so the second notification must neither replace
        // the first nor overwrite the extras of its tap intent.
        push(new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, "{\"p_id\":\"m2\"}".getBytes(StandardCharsets.UTF_8)));

        assertEquals(2, notifications().size());
        for (Notification notification : notifications().getAllNotifications()) {
            if ("First".equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
                // The tap of the titled notification carries the full raw JSON of its own message,
                // not the later one.
                assertEquals(first, tap.getStringExtra(GetuiIntentService.EXTRA_MESSAGE_CONTENT));
                return;
            }
        }
        throw new AssertionError("no notification of the first message");
    }

    @Test
    public void aPayloadThatIsNotJsonShowsNoNotificationNorDoesAnyWithNotificationsOff() {
        loggedIn();
        // A payload that does not parse as JSON is dropped before any notification or state
        // report.
        push(new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, "New task!".getBytes(StandardCharsets.UTF_8)));
        assertEquals(0, notifications().size());
        assertTrue(server.push().reports().isEmpty());

        // With notifications disabled, no notification is posted, but the arrival of m9 is still
        // reported.
        notifications().setNotificationsEnabled(false);
        push(new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, "{\"p_id\":\"m9\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(0, notifications().size());
        assertEquals(List.of("m9:3"), states());
    }

    @Test
    public void theLoginLibrarysDebugEnvironmentReportsToTheTestGateway() {
        // The user is only stored here, without launching the activity, so the cleared gateway
        // sees just the two events below.
        storeLoggedInUser("13800000002", LoginHelper.TYPE_DRIVER);
        AppHelper.setApiMode(AppHelper.DEBUG_ENV);
        server.push().clearReports();
        push(new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, "cid-7"));
        push(new Intent().putExtra(GTIntentService.EXTRA_ARRIVED_ID, "n7"));

        List<PushGate.Report> reports = server.push().reports();
        assertEquals(2, reports.size());
        // In debug mode the client id report and the state report go to the debug gateway, on a
        // different port for each path, and every report carries the debug app_type.
        assertEquals("10.95.120.118:8080" + PushGate.CID_PATH, reports.get(0).host + reports.get(0).path);
        assertEquals("cid-7", reports.get(0).query.get("cid"));
        assertEquals("10.95.120.118:9009" + PushGate.STATE_PATH, reports.get(1).host + reports.get(1).path);
        for (PushGate.Report report : reports) {
            assertEquals("61041", report.query.get("app_type"));
            assertEquals("13800000002", report.phone);
        }
    }
}
