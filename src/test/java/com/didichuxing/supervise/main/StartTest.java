/*
 * Robolectric tests of how the main screen starts. With no stored login, the activity lands on the
 * login page with the title and navigation bars hidden. With a stored driver, it lands on the task
 * page and loads the driver's record from the test server. The tests also check that the leader
 * button starts the login library's activity, and that refused start permissions show a dialog
 * whose dismissal finishes the activity. A permission request from the application context must
 * start the permission activity in a new task. Launching, permission replies, idling and the
 * server all come from AppTest.
 */
package com.didichuxing.supervise.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.didi.one.login.fullpagedriver.FullPage4DriverLoginActivity;
import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.login.LoginHelper;
import com.torlaren.utils.permission.PermissionReqActivity;
import com.torlaren.utils.permission.PermissionReqListener;
import com.torlaren.utils.permission.PermissionUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class StartTest extends AppTest {

    /**
     * The start command (README): the app as Android starts it; prints the page that shows and
     * writes the screen to target/start.png.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        // launchAs with a null phone and type 0 starts the activity with no user stored, so it
        // falls through to the login page asserted below.
        SuperviseActivity activity = launchAs(null, 0).get();

        String tag = activity.getCurFragment().getFragmentTag();
        System.out.println("page: " + tag);
        View root = activity.getWindow().getDecorView();
        // The decor view is drawn into an ARGB_8888 bitmap of its own laid-out size; native
        // graphics mode makes this produce real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so a target directory must exist there or
        // the stream fails to open; quality 100 has no effect on PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals("tag_login", tag);
        View page = activity.getCurFragment().getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.button_leader).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.button_supervise).getVisibility());
        // On the login page both bars are hidden; the logged-in test below checks that they show
        // again.
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_bar).getVisibility());
    }

    @Test
    public void loggedInTheTaskPageShowsWithBothBarsAndTheDriverIsLookedUp() {
        SuperviseActivity activity = launchAs("13800000002", LoginHelper.TYPE_DRIVER).get();

        assertEquals("tag_task", activity.getCurFragment().getFragmentTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_bar).getVisibility());
        // The driver name comes from the record the test server returns for this phone, so its
        // arrival proves the lookup ran.
        assertEquals("the stand-in's driver record arrived", "Zhao Min",
                LoginHelper.getInstance().getUserInfo().driverName);
    }

    @Test
    public void theLeaderButtonOpensThePhoneScreenOfTheLoginLibrary() {
        SuperviseActivity activity = launchAs(null, 0).get();

        activity.getCurFragment().getView().findViewById(R.id.button_leader).performClick();

        // The click must start the login library's full-page driver login activity, read from the
        // application's record of started activities.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullPage4DriverLoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aRefusedPermissionShowsTheDialogAndClosesTheScreen() {
        SuperviseActivity activity = launch().get();

        // The start permissions are answered with a refusal; the activity must stay open while the
        // dialog shows and finish only once the dialog is dismissed and the looper has run.
        refusePermissions(START_PERMISSIONS);

        assertFalse(activity.isFinishing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInterruptedPermissionRequestCountsAsRefused() {
        launch();

        // Called with no permissions, the reply carries empty arrays, as Android sends when a
        // request is interrupted; the dialog must still appear as for a refusal.
        refusePermissions();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPermissionRequestFromTheApplicationOpensThePermissionScreenInANewTask() {
        // The application is a context with no activity, so the permission activity can only start
        // with FLAG_ACTIVITY_NEW_TASK, which the last assertion checks; the listener overrides
        // nothing.
        PermissionUtils.requestPermission(app, new String[] {Manifest.permission.CALL_PHONE},
                new PermissionReqListener() { });

        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionReqActivity.class.getName(), request.getComponent().getClassName());
        assertTrue((request.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
