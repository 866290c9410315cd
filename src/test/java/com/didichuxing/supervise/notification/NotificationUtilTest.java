/*
 * Checks that the notification NotificationUtil.showNotification posts for a logged-in driver
 * opens SuperviseActivity. Delivering its tap intent as a new intent must show the task-jump page,
 * carrying the given URL as its url argument.
 */
package com.didichuxing.supervise.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.SuperviseActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class NotificationUtilTest extends AppTest {

    @Test
    public void theNotificationOpensTheTaskPageItNames() {
        ActivityController<SuperviseActivity> controller = launchAs("13800000002", LoginHelper.TYPE_DRIVER);

        NotificationUtil.showNotification(app, "New task", "A task waits", "http://task.example/detail?id=7");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by NotificationUtil.NOTIFICATION_ID, so it is the one
        // posted under that fixed id.
        Notification notification = shadowOf(manager).getNotification(NotificationUtil.NOTIFICATION_ID);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SuperviseActivity.class.getName(), tapped.getComponent().getClassName());

        // newIntent reaches the activity that is already running, and idle lets the fragment
        // switch finish before the current fragment is read.
        controller.newIntent(tapped);
        idle();

        SuperviseActivity activity = controller.get();
        assertEquals("tag_task_jump", activity.getCurFragment().getFragmentTag());
        assertEquals("http://task.example/detail?id=7", activity.getCurFragment().getArguments().getString("url"));
    }
}
