/*
 * Runs the main activity against the test server reached through server, covering login, tab
 * switching, title-bar actions, logout, token expiry, notification and jump intents, and the
 * choice of login environment. Before each test, listen resets the statistics helper singleton and
 * clears the push reports. It also registers a local broadcast receiver that records login and
 * logout actions in localBroadcasts. Tests tap views with performClick and wait with idle or
 * idleUntil before reading the current fragment, the server's records or the stored user info. The
 * helpers at the end wrap the repeated taps and the checks of the current page, title, home state
 * and login state.
 */
package com.didichuxing.supervise.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.didi.one.login.LoginTest;
import com.didi.one.login.net.LoginAPI;
import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.fragment.PersonalCenterFragment;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.login.debug.DebugLoginFragment;
import com.didichuxing.supervise.statistics.StatisticsHelper;
import com.didichuxing.supervise.webload.JsOpenH5Fragment;
import com.didichuxing.supervise.webload.NormalH5Fragment;
import com.didichuxing.supervise.webload.TaskJumpH5Fragment;
import com.torlaren.config.ConfigHelper;
import com.torlaren.fragment.MasterFragment;
import com.torlaren.webload.H5Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.PushGate;

/** The main screen's jobs against the stand-in server. */
public class MainScreenTest extends AppTest {

    private static final String LEADER = "13800000001";
    private static final String DRIVER = "13800000002";
    /** Phones that log in by SMS here, each once: the passport gives a phone with a password its password page. */
    private static final String SMS_LEADER = "13800000004";
    private static final String SMS_DRIVER = "13800000005";

    /**
     * Filled by the receiver from listen. JUnit creates a new test instance for every test, so the
     * list starts empty each time.
     */
    private final List<String> localBroadcasts = new ArrayList<>();

    @Before
    public void listen() {
        // Nulls the static singleton so the next use builds a fresh helper instead of one holding
        // state from a previous test.
        ReflectionHelpers.setStaticField(StatisticsHelper.class, "helper", null);
        server.push().clearReports();
        IntentFilter filter = new IntentFilter("didi.intent.action.login_success");
        filter.addAction("didi.intent.action.loginOut_success");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localBroadcasts.add(intent.getAction());
            }
        }, filter);
    }

    @Test
    public void theLeaderLogsInBySmsAndLandsHomeThenASecondStartOpensHome() {
        // A null phone with type 0 launches with nobody logged in, so the login fragment is
        // current.
        SuperviseActivity activity = launchAs(null, 0).get();
        assertEquals("tag_login", page(activity).getFragmentTag());

        page(activity).getView().findViewById(R.id.button_leader).performClick();
        // The leader button starts the passport's login activity; loginBySms takes that started
        // intent and completes an SMS login against the server.
        LoginTest.loginBySms(shadowOf(app).getNextStartedActivity(), server, SMS_LEADER, "secret01");

        assertEquals(LoginHelper.TYPE_LEADER, LoginHelper.getInstance().getUserInfo().userType);
        assertEquals("Chen Jie", LoginHelper.getInstance().getUserInfo().driverName);
        assertTrue(localBroadcasts.contains("didi.intent.action.login_success"));
        assertHome(activity);
        // The client-id bind report must carry the new user's phone and a non-empty cid; the
        // logout test looks for the same path with an empty cid.
        PushGate.Report bind = lastReport(PushGate.CID_PATH);
        assertEquals(SMS_LEADER, bind.phone);
        assertFalse(bind.query.get("cid").isEmpty());

        // After newProcess, launch() with no user given still lands home as a leader, so the login
        // is read back from what was stored.
        newProcess();
        SuperviseActivity again = launch().get();
        assertHome(again);
        assertEquals(LoginHelper.TYPE_LEADER, LoginHelper.getInstance().getUserInfo().userType);
    }

    @Test
    public void eachTabShowsItsPageAndTitle() {
        SuperviseActivity activity = launchAs(LEADER, LoginHelper.TYPE_LEADER).get();

        // Each tab is checked for its fragment tag, loaded URL and title. The me tab is a
        // PersonalCenterFragment rather than a web page, so assertPage is not used there.
        tab(activity, R.id.nav_statistics);
        assertPage(activity, "tag_leader_statistics", "https://h5.example/statistics/leader");
        assertEquals(activity.getString(R.string.statistics), title(activity));
        tab(activity, R.id.nav_instrument);
        assertPage(activity, "tag_instrument", "https://h5.example/instrument");
        assertEquals(activity.getString(R.string.instrument), title(activity));
        tab(activity, R.id.nav_me);
        assertTrue(page(activity) instanceof PersonalCenterFragment);
        assertEquals(activity.getString(R.string.personal_center), title(activity));
        assertEquals("Li Qiang", text(page(activity).getView(), R.id.user_name));
        tab(activity, R.id.nav_task);
        assertPage(activity, "tag_task", "https://h5.example/task");
        assertEquals(activity.getString(R.string.task), title(activity));
    }

    @Test
    public void theTitleBarGoesBackInThePageRefreshesItAndSwitchesALeadersStatistics() {
        SuperviseActivity activity = launchAs(LEADER, LoginHelper.TYPE_LEADER).get();
        WebView web = page(activity).getView().findViewById(R.id.web_view);
        // Robolectric's WebView loads nothing, so history entries and titles are pushed by hand;
        // the title bar follows the title given to the web chrome client.
        shadowOf(web).pushEntryToHistory("https://h5.example/task");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Tasks");
        web.loadUrl("https://h5.example/task/1");
        shadowOf(web).pushEntryToHistory("https://h5.example/task/1");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Task 1");
        assertEquals("Task 1", title(activity));

        // With history behind the current page, back calls goBack instead of leaving, and the
        // title returns to the earlier page's title.
        activity.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("https://h5.example/task", web.getUrl());
        assertEquals("Tasks", title(activity));
        // The more button opens a dialog whose refresh view reloads the current web view once.
        activity.findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.refresh_view).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        tab(activity, R.id.nav_statistics);
        // A leader's statistics tab shows the down arrow; its dropdown popup switches between the
        // driver and leader statistics pages.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.down).getVisibility());
        activity.findViewById(R.id.dropdown_title).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_personal).performClick();
        idle();
        assertPage(activity, "tag_driver_statistics", "https://h5.example/statistics/driver");
        activity.findViewById(R.id.dropdown_title).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_leader).performClick();
        idle();
        assertPage(activity, "tag_leader_statistics", "https://h5.example/statistics/leader");
    }

    @Test
    public void theTaskTabShowsTheUnfinishedTasksOfTheUsersRole() {
        SuperviseActivity activity = launchAs(LEADER, LoginHelper.TYPE_LEADER).get();
        View task = activity.findViewById(R.id.task);
        // The badge state is read from the view's private fields by reflection; for this leader
        // the server starts with 2 unfinished tasks.
        assertTrue(ReflectionHelpers.<Boolean>getField(task, "mBadgeVisible"));
        assertEquals("2", ReflectionHelpers.getField(task, "mBadgeText"));

        // Marks both tasks done, then leaves the task tab and returns so the count is fetched
        // again. The finally block restores both tasks so later tests still see 2.
        server.gateway().setTaskDone(1, true);
        server.gateway().setTaskDone(2, true);
        try {
            tab(activity, R.id.nav_instrument);
            tab(activity, R.id.nav_task);
            assertFalse(ReflectionHelpers.<Boolean>getField(task, "mBadgeVisible"));
        } finally {
            server.gateway().setTaskDone(1, false);
            server.gateway().setTaskDone(2, false);
        }
    }

    @Test
    public void exitInThePersonalCentreLogsOutToTheLoginScreen() {
        SuperviseActivity activity = launchAs(null, 0).get();
        page(activity).getView().findViewById(R.id.button_leader).performClick();
        LoginTest.loginBySms(shadowOf(app).getNextStartedActivity(), server, SMS_DRIVER, "secret01");
        // Keeps the token before exit so the passport can be asked afterwards whether that ticket
        // still maps to a phone.
        String token = LoginHelper.getInstance().getUserInfo().token;
        exit(activity);

        // The unbind arrives asynchronously as a client-id report for the same phone with an empty
        // cid, so idleUntil polls for it.
        assertTrue("the unbind report (an empty cid)", idleUntil(() -> server.push().reports().stream().anyMatch(
                report -> report.path.equals(PushGate.CID_PATH) && SMS_DRIVER.equals(report.phone)
                        && "".equals(report.query.get("cid")))));
        assertNull("the passport ended the ticket", server.passport().phoneOfTicket(token));
        assertEquals(-1, LoginHelper.getInstance().getUserInfo().userType);
        // After logout, the stored user-info entry is an empty string rather than absent, so the
        // null default is not returned.
        assertEquals("", ConfigHelper.getAppConfig(app).getString(LoginHelper.KEY_USER_INFO, null));
        assertLogin(activity);
        assertTrue(localBroadcasts.contains("didi.intent.action.loginOut_success"));
    }

    @Test
    public void aSupervisorsExitEndsTheSsoTicket() {
        SuperviseActivity activity = launchAs("liu.yang", LoginHelper.TYPE_SUPERVISER).get();
        String token = LoginHelper.getInstance().getUserInfo().token;

        exit(activity);

        assertNull(server.sso().accountOfTicket(token, false));
        assertLogin(activity);
    }

    @Test
    public void anExpiredTokenShowsTheMessageAndLogsOut() {
        grantStartPermissions();
        storeLoggedInUser(DRIVER, LoginHelper.TYPE_DRIVER);
        // The token is replaced before launch. The checks then expect a toast, a user type of -1,
        // the login page, and a KICK_OFF broadcast sent through the app context, which
        // broadcasts() reads.
        LoginHelper.getInstance().getUserInfo().token = "expired";
        SuperviseActivity activity = launch().get();

        assertEquals("Your sign-in has expired, please sign in again", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, LoginHelper.getInstance().getUserInfo().userType);
        assertLogin(activity);
        assertTrue(broadcasts().contains("didi.intent.action.KICK_OFF"));
    }

    @Test
    public void aClosedMainScreenTakesNoMoreEvents() {
        // The activity is fully torn down before the token-invalid event is posted. An unchanged
        // toast count and an unchanged stored phone show that the closed screen ignored the event.
        launchAs(DRIVER, LoginHelper.TYPE_DRIVER).pause().stop().destroy();
        int toasts = ShadowToast.shownToastCount();
        EventBus.getDefault().post(SuperviseActivity.EVENT_TOKEN_INVALID, "Your sign-in has expired");
        idle();

        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(DRIVER, LoginHelper.getInstance().getUserInfo().getPhone());
    }

    @Test
    public void aSupervisorLogsInThroughTheDebugLoginAndSeesTheirName() {
        // In debug API mode, the supervise button opens the debug login fragment, where an account
        // name alone logs in through the SSO server.
        AppHelper.setApiMode(AppHelper.DEBUG_ENV);
        SuperviseActivity activity = openDebugLogin();

        enterAccount(activity, "zhang.wei");

        assertEquals(LoginHelper.TYPE_SUPERVISER, LoginHelper.getInstance().getUserInfo().userType);
        assertEquals("zhang.wei", server.sso().accountOfTicket(LoginHelper.getInstance().getUserInfo().token, false));
        assertHome(activity);
        tab(activity, R.id.nav_me);
        assertEquals("张伟", text(page(activity).getView(), R.id.user_name));
    }

    @Test
    public void aNotificationOrJumpOpensItsPageAndTheClickIsReported() {
        ActivityController<SuperviseActivity> controller = launchAs(LEADER, LoginHelper.TYPE_LEADER);
        SuperviseActivity activity = controller.get();

        // Notification messages are JSON. Type 0 with a tab index opens that tab (here tab 1 gives
        // leader statistics), and type 1 opens its openUrl in a JsOpenH5Fragment. The click is
        // reported on the state path with the message id and state 4.
        controller.newIntent(notification("{\"p_id\":\"m1\",\"type\":0,\"tab\":1}"));
        idle();
        assertPage(activity, "tag_leader_statistics", "https://h5.example/statistics/leader");
        PushGate.Report click = lastReport(PushGate.STATE_PATH);
        assertEquals("m1", click.query.get("p_id"));
        assertEquals("4", click.query.get("state"));

        controller.newIntent(notification("{\"p_id\":\"m2\",\"type\":1,\"openUrl\":\"https://h5.example/news/7\"}"));
        idle();
        assertTrue(page(activity) instanceof JsOpenH5Fragment);
        assertEquals("https://h5.example/news/7", page(activity).getArguments().getString(H5Fragment.KEY_URL));

        // A jump extra is a bundle whose URL opens in a TaskJumpH5Fragment. A badge extra sets the
        // task badge text at once, without waiting for idle.
        Bundle jump = new Bundle();
        jump.putString(SuperviseActivity.INTENT_EXTRA_URL, "https://h5.example/task/9");
        controller.newIntent(new Intent(app, SuperviseActivity.class)
                .putExtra(SuperviseActivity.INTENT_EXTRA_JUMP, jump));
        idle();
        assertTrue(page(activity) instanceof TaskJumpH5Fragment);
        assertEquals("https://h5.example/task/9", page(activity).getArguments().getString(H5Fragment.KEY_URL));
        controller.newIntent(new Intent(app, SuperviseActivity.class).putExtra(SuperviseActivity.INTENT_EXTRA_BADGE, 5));
        assertEquals("5", ReflectionHelpers.getField(activity.findViewById(R.id.task), "mBadgeText"));
    }

    @Test
    public void anEmptyDebugAccountAndAMessageWithoutAUrlDoNothing() {
        AppHelper.setApiMode(AppHelper.DEBUG_ENV);
        ActivityController<SuperviseActivity> controller = launchAs(null, 0);
        SuperviseActivity activity = controller.get();
        page(activity).getView().findViewById(R.id.button_supervise).performClick();
        idle();
        MasterFragment debugLogin = page(activity);

        // An account of only spaces sends no login request and leaves the type at -1. A type 1
        // message without openUrl then leaves the same debug login fragment current.
        enterAccount(activity, "  ");
        assertFalse(server.lastRequest().path.equals("/tools/login.php"));
        assertEquals(-1, LoginHelper.getInstance().getUserInfo().userType);
        controller.newIntent(notification("{\"p_id\":\"m3\",\"type\":1}"));
        idle();
        assertSame(debugLogin, page(activity));
    }

    @Test
    public void theUserTypeIsLeaderWhenTheRecordsDriverIsItsOwnLeaderElseDriver() {
        // Launching the driver's phone as a leader still ends as a driver. After the uid is
        // pointed at the leader's record and the detail request is repeated, the type becomes
        // leader.
        SuperviseActivity activity = launchAs(DRIVER, LoginHelper.TYPE_LEADER).get();
        assertEquals(LoginHelper.TYPE_DRIVER, LoginHelper.getInstance().getUserInfo().userType);

        LoginHelper.getInstance().getUserInfo().uid = String.valueOf(server.gateway().uidOf(LEADER));
        LoginHelper.getInstance().requestDetailDriverInfo(activity);
        idle();
        assertEquals(LoginHelper.TYPE_LEADER, LoginHelper.getInstance().getUserInfo().userType);
    }

    @Test
    public void theStatisticsTabOpensThePageOfTheUserType() {
        SuperviseActivity activity = launchAs(DRIVER, LoginHelper.TYPE_DRIVER).get();
        // Each row holds the user type, the expected tag and the URL suffix: 3 is driver, 2 is
        // supervise, 1 is leader. Switching to the task tab first makes every statistics tap a
        // fresh switch for the new type.
        String[][] pages = {{"3", "tag_driver_statistics", "driver"}, {"2", "tag_supervise_statistics", "supervise"},
                {"1", "tag_leader_statistics", "leader"}};
        for (String[] expected : pages) {
            LoginHelper.getInstance().getUserInfo().userType = Integer.parseInt(expected[0]);
            tab(activity, R.id.nav_task);
            tab(activity, R.id.nav_statistics);
            assertPage(activity, expected[1], "https://h5.example/statistics/" + expected[2]);
        }
    }

    @Test
    public void theApiModeChoosesTheLoginEnvironment() {
        try {
            // The passport URL field is reset both before and after, so a URL set by pre-release
            // mode does not leak out. Release mode and mode 7 both keep the base URL and are not
            // test mode; debug is test mode; pre-release has its own URL.
            ReflectionHelpers.setStaticField(LoginAPI.class, "sPassportURL", LoginAPI.BASE_PASSPORT_URL);
            for (int mode : new int[]{AppHelper.RELEASE_ENV, 7}) {
                AppHelper.setApiMode(mode);
                assertFalse(LoginAPI.isTestNow());
                assertEquals(LoginAPI.BASE_PASSPORT_URL, LoginAPI.getPassportURL());
            }
            AppHelper.setApiMode(AppHelper.DEBUG_ENV);
            assertTrue(LoginAPI.isTestNow());
            AppHelper.setApiMode(AppHelper.PRE_RELEASE_ENV);
            assertFalse(LoginAPI.isTestNow());
            assertEquals("https://login-pre.example/passport", LoginAPI.getPassportURL());
        } finally {
            ReflectionHelpers.setStaticField(LoginAPI.class, "sPassportURL", LoginAPI.BASE_PASSPORT_URL);
        }
    }

    // -- helpers --------------------------------------------------------------------------------

    private SuperviseActivity openDebugLogin() {
        SuperviseActivity activity = launchAs(null, 0).get();
        page(activity).getView().findViewById(R.id.button_supervise).performClick();
        idle();
        assertTrue(page(activity) instanceof DebugLoginFragment);
        return activity;
    }

    /** "Exit" in the personal centre, confirmed. */
    private static void exit(SuperviseActivity activity) {
        tab(activity, R.id.nav_me);
        page(activity).getView().findViewById(R.id.exit_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void enterAccount(SuperviseActivity activity, String account) {
        View view = page(activity).getView();
        ((TextView) view.findViewById(R.id.et_account)).setText(account);
        view.findViewById(R.id.btn_login).performClick();
        idle();
    }

    private Intent notification(String message) {
        // The two extras mark the intent as a notification click and carry the JSON message the
        // activity reads.
        return new Intent(app, SuperviseActivity.class).putExtra("extra_from_notification_click", true)
                .putExtra("extra_message_content", message);
    }

    private static MasterFragment page(SuperviseActivity activity) {
        return activity.getCurFragment();
    }

    private static void tab(SuperviseActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String title(SuperviseActivity activity) {
        return text(activity.findViewById(R.id.title_bar), R.id.title);
    }

    private static void assertPage(SuperviseActivity activity, String tag, String url) {
        assertEquals(tag, page(activity).getFragmentTag());
        assertTrue(page(activity) instanceof NormalH5Fragment);
        assertEquals(url, ((WebView) page(activity).getView().findViewById(R.id.web_view)).getUrl());
    }

    private static void assertHome(SuperviseActivity activity) {
        assertPage(activity, "tag_task", "https://h5.example/task");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_bar).getVisibility());
    }

    private static void assertLogin(SuperviseActivity activity) {
        assertEquals("tag_login", page(activity).getFragmentTag());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_bar).getVisibility());
    }

    /** The last report to the path, waiting for one to arrive. */
    private PushGate.Report lastReport(String path) {
        // Waits until a report with that path exists, then scans the whole list and keeps the last
        // match; if nothing matches, null is returned.
        idleUntil(() -> server.push().reports().stream().anyMatch(report -> report.path.equals(path)));
        PushGate.Report last = null;
        for (PushGate.Report report : server.push().reports()) {
            if (report.path.equals(path)) {
                last = report;
            }
        }
        return last;
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Collects the intents that Robolectric recorded as sent through the app context, which
        // are separate from the local-manager broadcasts kept in localBroadcasts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
