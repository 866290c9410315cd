/*
 * Drives the personal-centre ("me") page of the main activity under Robolectric and checks what
 * each user type sees and which page each row opens. Each test launches the activity for a
 * logged-in user, taps the me tab with openMe, and then reads view visibility and text. Two city
 * toggles are read from system properties with an "apollo." prefix. togglesOn sets them inside a
 * test, and the @After method clears them so the next test starts with both off. openedUrl taps a
 * row, checks the opened fragment and goes back to the me page, so its calls can be chained.
 */
package com.didichuxing.supervise.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.AppHelper;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.webload.JsOpenH5Fragment;
import com.didichuxing.supervise.webload.PersonalH5Fragment;
import com.torlaren.fragment.MasterFragment;
import com.torlaren.webload.H5Fragment;

import org.junit.After;
import org.junit.Test;

public class PersonalCenterFragmentTest extends AppTest {

    /**
     * Tests call this before launching the activity, so the page already sees both toggles on when
     * it is built.
     */
    private static void togglesOn() {
        System.setProperty("apollo." + PersonalCenterFragment.DRIVER_CERTIFICATE_CITY_CONFIG, "true");
        System.setProperty("apollo." + PersonalCenterFragment.DRIVER_RECOMMEND_CITY_CONFIG, "true");
    }

    /**
     * System properties are JVM-wide, and this runs after every test, failed ones included, so a
     * toggle set in one test cannot leak into the next.
     */
    @After
    public void togglesOff() {
        System.clearProperty("apollo." + PersonalCenterFragment.DRIVER_CERTIFICATE_CITY_CONFIG);
        System.clearProperty("apollo." + PersonalCenterFragment.DRIVER_RECOMMEND_CITY_CONFIG);
    }

    /** Taps the "me" tab and gives the page's requests time to answer. */
    private static View openMe(SuperviseActivity activity) {
        activity.findViewById(R.id.nav_me).performClick();
        // Waits for the page's requests before views are read; the tag check shows the tap reached
        // the me fragment and not just any current fragment.
        idle();
        assertEquals(TagConfig.TAG_ME, activity.getCurFragment().getFragmentTag());
        return activity.getCurFragment().getView();
    }

    /**
     * Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(View page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aLeaderSeesTheGroupRowAndNoLeaderRow() {
        View page = openMe(launchAs("13800000001", LoginHelper.TYPE_LEADER).get());

        assertEquals("Li Qiang", text(page, R.id.user_name));
        assertEquals("Leader", text(page, R.id.user_type));
        assertTrue(shown(page, R.id.group_view));
        assertEquals("Group: Chaoyang Team 1", text(page, R.id.group_name));
        assertFalse(shown(page, R.id.rly_leader));
        assertFalse("no mentor text", shown(page, R.id.mentor_view));
        assertFalse("toggle off", shown(page, R.id.rl_recommend));
        assertFalse("no verify row for a leader", shown(page, R.id.rl_verify));
    }

    @Test
    public void aSupervisorSeesNeitherGroupNorLeaderRow() {
        grantStartPermissions();
        // This test builds the logged-in state by hand instead of with launchAs, and sets the
        // display name on the stored user info before launch so the page must show that name.
        storeLoggedInUser("zhang.wei", LoginHelper.TYPE_SUPERVISER);
        LoginHelper.getInstance().getUserInfo().superviseName = "张伟";
        View page = openMe(launch().get());

        assertEquals("张伟", text(page, R.id.user_name));
        assertEquals("Supervisor", text(page, R.id.user_type));
        assertFalse(shown(page, R.id.group_view));
        assertFalse(shown(page, R.id.rly_leader));
        assertFalse("no verify row for a supervisor", shown(page, R.id.rl_verify));
    }

    @Test
    public void aVerifiedDriverSeesHisLeaderMentorAndVerifiedType() {
        View page = openMe(launchAs("13800000002", LoginHelper.TYPE_DRIVER).get());

        assertEquals("Zhao Min", text(page, R.id.user_name));
        assertTrue("driverTag 13 from GetVerifyStatusReq", shown(page, R.id.user_type));
        assertEquals("Verified driver", text(page, R.id.user_type));
        assertTrue(shown(page, R.id.rly_leader));
        assertEquals("Leader: Li Qiang", text(page, R.id.tv_leader_name));
        assertEquals("Chaoyang Team 1", text(page, R.id.tv_group_name));
        assertFalse(shown(page, R.id.group_view));
        assertEquals("Li Qiang, 6 years", text(page, R.id.mentor_name));
        assertFalse("toggle off", shown(page, R.id.rl_verify));
    }

    @Test
    public void withTheTogglesOnAnUnverifiedDriverSeesTheVerifyAndRecommendRows() {
        // Sets the toggles before launch. With another driver's phone, the verify and recommend
        // rows appear, while the type label and leader row stay hidden.
        togglesOn();
        View page = openMe(launchAs("13800000003", LoginHelper.TYPE_DRIVER).get());

        assertTrue(shown(page, R.id.rl_verify));
        assertTrue(shown(page, R.id.rl_recommend));
        assertFalse(shown(page, R.id.user_type));
        assertFalse(shown(page, R.id.rly_leader));
    }

    /** Glide's image, also while it cross-fades from the placeholder. */
    private static boolean showsServedAvatar(ImageView view) {
        // During a cross-fade the ImageView holds a TransitionDrawable whose layer 1 is the
        // incoming image, so that layer is checked; any other drawable is checked as it is.
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideDrawable;
    }

    @Test
    public void theAvatarComesFromTheImageHostAndFallsBackToThePlaceholder() {
        SuperviseActivity activity = launchAs("13800000002", LoginHelper.TYPE_DRIVER).get();
        ImageView avatar = openMe(activity).findViewById(R.id.profile_image);
        // The image load finishes asynchronously after the page shows, so idleUntil polls until it
        // arrives.
        assertTrue(idleUntil(() -> showsServedAvatar(avatar)));

        // Points the stored user at an image URL expected to fail, then leaves to the task tab and
        // comes back so the page is rebuilt with the new URL.
        LoginHelper.getInstance().getUserInfo().headImgUrl = "http://img.example/head/missing.png";
        activity.findViewById(R.id.nav_task).performClick();
        ImageView placeholder = openMe(activity).findViewById(R.id.profile_image);
        idle();
        assertFalse(showsServedAvatar(placeholder));
        // Compares constant states because each getDrawable call returns a new Drawable, while
        // drawables from the same resource share one constant state.
        assertEquals(app.getResources().getDrawable(R.mipmap.ic_profile).getConstantState(),
                placeholder.getDrawable().getConstantState());
    }

    /** Taps a row, returns the page it opened (checked for class and tag) and goes back. */
    private static String openedUrl(SuperviseActivity activity, int row, Class<?> page, String tag) {
        activity.getCurFragment().getView().findViewById(row).performClick();
        idle();
        MasterFragment opened = activity.getCurFragment();
        assertEquals(page, opened.getClass());
        assertEquals(tag, opened.getFragmentTag());
        // The URL is read while the opened fragment is still current, before back pops it.
        String url = opened.getArguments().getString(H5Fragment.KEY_URL);
        if (opened instanceof JsOpenH5Fragment) {
            assertEquals("a page opened by a page hides the navigation bar", View.GONE,
                    activity.findViewById(R.id.nav_bar).getVisibility());
        }
        // Back must return to the me page with the navigation bar visible again, including after a
        // JsOpenH5Fragment hid it.
        activity.findViewById(R.id.back).performClick();
        idle();
        assertEquals(TagConfig.TAG_ME, activity.getCurFragment().getFragmentTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_bar).getVisibility());
        return url;
    }

    @Test
    public void theRowsOpenTheirPagesAndAboutClearsTheDot() {
        togglesOn();
        SuperviseActivity activity = launchAs("13800000002", LoginHelper.TYPE_DRIVER).get();
        View page = openMe(activity);
        // Before any row is tapped, version 1 is unseen, so both the about dot and the me-tab dot
        // show.
        assertTrue("version 1 not seen yet", shown(page, R.id.about_dot));
        assertEquals("New version 1.0", text(page, R.id.tv_version));
        assertTrue(shown(activity.findViewById(R.id.nav_bar), R.id.me_dot));

        assertEquals(BundleFactory.createLawBundle().getString(H5Fragment.KEY_URL),
                openedUrl(activity, R.id.law, JsOpenH5Fragment.class, TagConfig.TAG_VERSION_DETAIL));
        assertEquals(BundleFactory.createGroupBundle().getString(H5Fragment.KEY_URL),
                openedUrl(activity, R.id.group_view, PersonalH5Fragment.class, TagConfig.TAG_PERSONAL));
        assertEquals("https://h5.example/mentor?phone=13800000001",
                openedUrl(activity, R.id.mentor_view, PersonalH5Fragment.class, TagConfig.TAG_PERSONAL));
        assertEquals(BundleFactory.createRecommendBundle().getString(H5Fragment.KEY_URL),
                openedUrl(activity, R.id.rl_recommend, JsOpenH5Fragment.class, TagConfig.TAG_RECOMMEND));
        assertEquals(BundleFactory.createVerifyBundle().getString(H5Fragment.KEY_URL),
                openedUrl(activity, R.id.rl_verify, JsOpenH5Fragment.class, TagConfig.TAG_VERIFY));
        assertEquals(BundleFactory.createVersionDetailBundle().getString(H5Fragment.KEY_URL),
                openedUrl(activity, R.id.rl_about, JsOpenH5Fragment.class, TagConfig.TAG_VERSION_DETAIL));

        // Opening the about row marks version 1 as seen and clears both dots, so these checks only
        // hold after the rl_about row has been opened.
        assertEquals(1, AppHelper.getAppVersion());
        assertFalse(shown(activity.getCurFragment().getView(), R.id.about_dot));
        assertFalse(shown(activity.findViewById(R.id.nav_bar), R.id.me_dot));
    }

    @Test
    public void callingTheLeaderDialsWhenRefusedAndCallsWhenAllowed() {
        SuperviseActivity activity = launchAs("13800000002", LoginHelper.TYPE_DRIVER).get();
        View page = openMe(activity);
        // Drops the activities started during launch, so the next started activity read below is
        // the one the leader row starts.
        shadowOf(app).clearNextStartedActivities();

        page.findViewById(R.id.rly_leader).performClick();
        // With CALL_PHONE refused, the row falls back to ACTION_DIAL, which only opens the dialer;
        // once the permission is granted, the same tap sends ACTION_CALL with the same tel:
        // number.
        refusePermissions(Manifest.permission.CALL_PHONE);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.rly_leader).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }
}
