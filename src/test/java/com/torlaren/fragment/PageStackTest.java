/*
 * Checks back navigation of SuperviseActivity's fragment stack. start opens one web page above the
 * login page, so the first back pops to login and later backs reach the exit confirmation. The
 * tests measure that confirmation's window by moving the main looper's clock forward.
 */
package com.torlaren.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.webload.JsOpenH5Fragment;
import com.torlaren.webload.H5Fragment;

import org.junit.Test;

import java.time.Duration;

/** The page stack as the main screen runs it: its first page is the login page. */
public class PageStackTest extends AppTest {

    private SuperviseActivity start() {
        SuperviseActivity activity = launchAs(null, 0).get();
        openPage(activity, JsOpenH5Fragment.class, "https://h5.example/page");
        return activity;
    }

    @Test
    public void backReturnsToThePreviousPageThenConfirmsBeforeFinishing() {
        SuperviseActivity activity = start();

        activity.onBackPressed();
        idle();
        assertSame(activity.findByFragmentTag("tag_login"), activity.getCurFragment());
        // The popped web page's fragment is removed from the manager, not just hidden.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("page"));

        activity.onBackPressed();
        assertFalse("the first back on the last page only warns", activity.isFinishing());
        // One second later is still inside the 2 s window, so the next back finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.onBackPressed();
        assertTrue("a second back within 2 s finishes", activity.isFinishing());
    }

    @Test
    public void theConfirmationComesBackAfterTwoSeconds() {
        SuperviseActivity activity = start();
        // Pops the web page; the next back is the first one on the last page and only warns.
        activity.onBackPressed();

        activity.onBackPressed();
        // 2.5 s passes the 2 s window, so the following back warns again instead of finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void goingBackToANamedPageMakesItTheCurrentPage() {
        SuperviseActivity activity = start();
        Bundle args = new Bundle();
        args.putString(H5Fragment.KEY_URL, "https://h5.example/second");
        MIntent second = new MIntent.Builder().setClass(JsOpenH5Fragment.class).setTag("second").build();
        second.putExtras(args);
        activity.startFragment(second);

        // goBack by tag passes over the two pages above login and reports success with true.
        assertTrue(activity.goBack(new MIntent.Builder().setTag("tag_login").build()));
        idle();
        assertSame(activity.findByFragmentTag("tag_login"), activity.getCurFragment());
    }
}
