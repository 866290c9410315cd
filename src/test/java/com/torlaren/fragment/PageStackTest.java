package com.torlaren.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

// The app's own Application waits for its delegate (the start issue).
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class PageStackTest {

    public static class PageA extends MasterFragment {
    }

    public static class PageB extends MasterFragment {
    }

    @Test
    public void backReturnsToThePreviousPageThenConfirmsBeforeFinishing() {
        TestMasterActivity activity = Robolectric.buildActivity(TestMasterActivity.class).setup().get();
        activity.setExitConfirm(true);
        activity.startFragment(new MIntent.Builder().setClass(PageA.class).setTag("a").setRootPage().build());
        activity.startFragment(new MIntent.Builder().setClass(PageB.class).setTag("b").build());
        assertTrue(activity.getCurFragment() instanceof PageB);

        activity.onBackPressed();
        assertSame(activity.findByFragmentTag("a"), activity.getCurFragment());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("b") != null);

        activity.onBackPressed();
        assertFalse("the first back on the root page only warns", activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.onBackPressed();
        assertTrue("a second back within 2 s finishes", activity.isFinishing());
    }

    @Test
    public void theConfirmationComesBackAfterTwoSeconds() {
        TestMasterActivity activity = Robolectric.buildActivity(TestMasterActivity.class).setup().get();
        activity.setExitConfirm(true);
        activity.startFragment(new MIntent.Builder().setClass(PageA.class).setTag("a").setRootPage().build());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
