/*
 * Drives the app's web pages the way a page does. call sends a named function with JSON arguments
 * through the JS bridge, and the tests check both the answer it returns and the effect on the
 * native screen. Pages are reached by launching SuperviseActivity as a signed-in user or, for the
 * law page, through the login library's screen.
 */
package com.didichuxing.supervise.webload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.didi.one.login.fullpagedriver.FullPage4DriverLoginActivity;
import com.didi.one.login.LoginTest;
import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.main.WebviewActivity;
import com.didichuxing.supervise.widget.BadgeButton;
import com.torlaren.webload.CommonWebViewEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app's web pages, driven as a page drives them: client callbacks and the JS bridge's prompts. */
public class WebPagesTest extends AppTest {

    @Test
    public void aPageShowsAToast() {
        SuperviseActivity activity = launchAs("13800000002", LoginHelper.TYPE_DRIVER).get();

        // The bridge answers with code 200, and the toast shows the text of the msg field.
        assertEquals("{\"code\": 200, \"result\": \"success\"}",
                call(webViewOf(activity), "showToast", "{\"msg\":\"Task saved\"}"));
        assertEquals("Task saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedTaskUpdatesTheTaskBadgeFromTheServer() {
        SuperviseActivity activity = launchAs("13800000001", LoginHelper.TYPE_LEADER).get();
        BadgeButton badge = (BadgeButton) activity.findViewById(R.id.task);
        // The badge text is read from its private field; the server's data gives the leader a
        // badge of 2 before any task is done.
        assertEquals("2", ReflectionHelpers.getField(badge, "mBadgeText"));

        // Marks task 1 done on the shared server; the finally block undoes it so later tests see
        // the badge at 2 again.
        server.gateway().setTaskDone(1, true);
        try {
            // taskFinished makes the app ask the server again, and the badge drops from 2 to 1.
            call(webViewOf(activity), "taskFinished", "{}");
            assertEquals("1", ReflectionHelpers.getField(badge, "mBadgeText"));
        } finally {
            server.gateway().setTaskDone(1, false);
        }
    }

    @Test
    public void aToastWithoutTextShowsNothingAndAnUnknownFunctionIsStillAnsweredSuccess() {
        SuperviseActivity activity = launchAs("13800000002", LoginHelper.TYPE_DRIVER).get();
        CommonWebViewEx webView = webViewOf(activity);

        // A JSON null argument has no msg, so no toast is made, yet the answer is still success.
        assertEquals("{\"code\": 200, \"result\": \"success\"}", call(webView, "showToast", "null"));
        assertNull(ShadowToast.getLatestToast());
        assertEquals("{\"code\": 200, \"result\": \"success\"}", call(webView, "noSuchFunction", "{}"));
    }

    @Test
    public void theLawLinkOfTheLoginLibraryOpensTheLawPageWithItsOwnTitle() {
        SuperviseActivity activity = launchAs(null, 0).get();
        activity.getCurFragment().getView().findViewById(R.id.button_leader).performClick();
        // The leader button starts the login library's phone page, which LoginTest.open builds
        // from that intent.
        FullPage4DriverLoginActivity phone = LoginTest.open(shadowOf(app).getNextStartedActivity());

        phone.findViewById(R.id.tv_law).performClick();
        Intent law = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), law.getComponent().getClassName());
        // The started intent is turned into a real activity so its web view, title bar and title
        // can be checked.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, law).setup().get();
        assertEquals("https://law.example/protocol",
                shadowOf((CommonWebViewEx) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_bar_web).getVisibility());
        assertEquals(page.getString(R.string.leader_protocal),
                ((TextView) page.findViewById(R.id.title)).getText().toString());
    }
}
