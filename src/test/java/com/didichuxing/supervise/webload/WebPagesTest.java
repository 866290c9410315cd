package com.didichuxing.supervise.webload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.didi.one.login.fullpagedriver.FullPage4DriverLoginActivity;
import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.fragment.BundleFactory;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.main.SuperviseActivity;
import com.didichuxing.supervise.main.WebviewActivity;
import com.didichuxing.supervise.widget.BadgeButton;
import com.torlaren.webload.CommonWebViewEx;
import com.torlaren.webload.H5Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The app's web pages, driven as a page drives them: client callbacks and the JS bridge's prompts. */
public class WebPagesTest extends AppTest {

    /** The page calls a function through the bridge script's prompt; returns the bridge's answer. */
    static String call(CommonWebViewEx webView, String function, String args) {
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, null,
                "{\"method\":\"call\",\"args\":[\"" + function + "\"," + args + ",1]}", "", prompt);
        idle();
        return prompt.getStringResult();
    }

    static CommonWebViewEx webViewOf(SuperviseActivity activity) {
        return (CommonWebViewEx) activity.getCurFragment().getView().findViewById(R.id.web_view);
    }

    private SuperviseActivity launchAs(String phone, int userType) {
        grantStartPermissions();
        storeLoggedInUser(phone, userType);
        return launch().get();
    }

    private static String title(SuperviseActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_bar).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tabPagesLoadTheirAddressesBackGoesBackInThePageAndRefreshReloads() {
        SuperviseActivity activity = launchAs("13800000002", LoginHelper.TYPE_DRIVER);
        assertTrue(activity.getCurFragment() instanceof NormalH5Fragment);
        assertEquals(BundleFactory.createTaskBundle().getString(H5Fragment.KEY_URL),
                shadowOf(webViewOf(activity)).getLastLoadedUrl());

        activity.findViewById(R.id.nav_instrument).performClick();
        assertEquals("tag_instrument", activity.getCurFragment().getFragmentTag());
        CommonWebViewEx webView = webViewOf(activity);
        ShadowWebView page = shadowOf(webView);
        String address = BundleFactory.createInstrumentBundle().getString(H5Fragment.KEY_URL);
        assertEquals(address, page.getLastLoadedUrl());
        assertEquals(activity.getString(R.string.instrument), title(activity));

        WebChromeClient chrome = page.getWebChromeClient();
        page.pushEntryToHistory(address);
        chrome.onReceivedTitle(webView, "Instruments");
        page.pushEntryToHistory(address + "/detail");
        chrome.onReceivedTitle(webView, "Detail");
        assertEquals("Detail", title(activity));

        activity.findViewById(R.id.back).performClick();
        assertEquals(address, webView.getUrl());
        assertEquals("Instruments", title(activity));
        assertEquals("tag_instrument", activity.getCurFragment().getFragmentTag());

        activity.findViewById(R.id.more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.refresh_view).performClick();
        assertEquals(1, page.getReloadInvocations());
    }

    @Test
    public void aPageShowsAToast() {
        SuperviseActivity activity = launchAs("13800000002", LoginHelper.TYPE_DRIVER);

        assertEquals("{\"code\": 200, \"result\": \"success\"}",
                call(webViewOf(activity), "showToast", "{\"msg\":\"Task saved\"}"));
        assertEquals("Task saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedTaskUpdatesTheTaskBadgeFromTheServer() {
        SuperviseActivity activity = launchAs("13800000001", LoginHelper.TYPE_LEADER);
        BadgeButton badge = (BadgeButton) activity.findViewById(R.id.task);
        assertEquals("2", ReflectionHelpers.getField(badge, "mBadgeText"));

        server.gateway().setTaskDone(1, true);
        call(webViewOf(activity), "taskFinished", "{}");
        assertEquals("1", ReflectionHelpers.getField(badge, "mBadgeText"));
    }

    @Test
    public void aToastWithoutTextShowsNothingAndAnUnknownFunctionIsStillAnsweredSuccess() {
        SuperviseActivity activity = launchAs("13800000002", LoginHelper.TYPE_DRIVER);
        CommonWebViewEx webView = webViewOf(activity);

        assertEquals("{\"code\": 200, \"result\": \"success\"}", call(webView, "showToast", "null"));
        assertNull(ShadowToast.getLatestToast());
        assertEquals("{\"code\": 200, \"result\": \"success\"}", call(webView, "noSuchFunction", "{}"));
    }

    @Test
    public void aPageOpenedFromTheMeTabHidesTheNavigationBarUntilBack() {
        SuperviseActivity activity = launchAs("13800000002", LoginHelper.TYPE_DRIVER);
        activity.findViewById(R.id.nav_me).performClick();

        activity.getCurFragment().getView().findViewById(R.id.rl_recommend).performClick();
        assertTrue(activity.getCurFragment() instanceof JsOpenH5Fragment);
        assertEquals(BundleFactory.createRecommendBundle().getString(H5Fragment.KEY_URL),
                shadowOf(webViewOf(activity)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_bar).getVisibility());

        activity.findViewById(R.id.back).performClick();
        assertEquals("tag_me", activity.getCurFragment().getFragmentTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_bar).getVisibility());
    }

    @Test
    public void theLawLinkOfTheLoginLibraryOpensTheLawPageWithItsOwnTitle() {
        grantStartPermissions();
        SuperviseActivity activity = launch().get();
        activity.getCurFragment().getView().findViewById(R.id.button_leader).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        FullPage4DriverLoginActivity phone = Robolectric.buildActivity(FullPage4DriverLoginActivity.class, login)
                .setup().get();
        idle();

        phone.findViewById(R.id.tv_law).performClick();
        Intent law = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), law.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, law).setup().get();
        assertEquals("https://law.example/protocol",
                shadowOf((CommonWebViewEx) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_bar_web).getVisibility());
        assertEquals(page.getString(R.string.leader_protocal),
                ((TextView) page.findViewById(R.id.title)).getText().toString());
    }
}
