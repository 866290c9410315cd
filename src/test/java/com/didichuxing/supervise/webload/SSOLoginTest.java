/*
 * Signs a supervisor in through the SSO page by calling the page WebView's client with the
 * redirect the page would make, then checks where the app lands and which user it holds.
 * openSsoPage and redirectWithCode are the two steps each sign-in test runs, in that order. The
 * code handed over was either issued by the test server's SSO side or is unknown to it.
 */
package com.didichuxing.supervise.webload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.didichuxing.supervise.AppTest;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.login.CombineUserInfo;
import com.didichuxing.supervise.login.LoginHelper;
import com.didichuxing.supervise.login.SSOHandler;
import com.didichuxing.supervise.main.SuperviseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The supervisor's sign-in through the SSO page (release mode). */
public class SSOLoginTest extends AppTest {

    private SuperviseActivity openSsoPage() {
        // Launched with no user, the app shows the login choice first, and its supervise button
        // opens the SSO page.
        SuperviseActivity activity = launchAs(null, 0).get();
        activity.getCurFragment().getView().findViewById(R.id.button_supervise).performClick();
        return activity;
    }

    /** The page sends the browser back to the app's address with the code. */
    private static void redirectWithCode(SuperviseActivity activity, String code) {
        WebView webView = webViewOf(activity);
        // True means the app takes the redirect itself instead of letting the WebView load it,
        // which is how the code reaches the sign-in.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "https://sso.example/login?code=" + code));
        // Runs the queued main-thread work so the sign-in outcome is in place before the checks.
        idle();
    }

    @Test
    public void theSupervisorSignsInOnTheSsoPageAndLandsHome() {
        SuperviseActivity activity = openSsoPage();
        assertEquals("tag_sso", activity.getCurFragment().getFragmentTag());
        assertEquals("https://sso.example/login", shadowOf(webViewOf(activity)).getLastLoadedUrl());

        redirectWithCode(activity, server.sso().issueCode("zhang.wei"));

        assertEquals("tag_task", activity.getCurFragment().getFragmentTag());
        assertTrue(activity.getCurFragment() instanceof NormalH5Fragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_bar).getVisibility());
        CombineUserInfo info = LoginHelper.getInstance().getUserInfo();
        assertEquals(LoginHelper.TYPE_SUPERVISER, info.userType);
        assertEquals("张伟", info.superviseName);
        assertEquals("13900000001", info.supervisePhone);
        assertEquals("2000001", info.uid);
        // The token the app keeps is a ticket that the SSO side maps back to the account the code
        // was issued for.
        assertEquals("zhang.wei", server.sso().accountOfTicket(info.token, false));
    }

    @Test
    public void aCodeTheServerNeverHandedOutIsRefused() {
        SuperviseActivity activity = openSsoPage();

        redirectWithCode(activity, "never-issued");

        assertEquals("tag_sso", activity.getCurFragment().getFragmentTag());
        assertFalse(LoginHelper.getInstance().isLogin());
        // The refused code leaves the SSO page shown and shows the server's error text as a toast.
        assertEquals("invalid code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSupervisorWhoseTicketTheServerNoLongerKnowsIsLoggedOut() {
        SuperviseActivity activity = launchAs("zhang.wei", LoginHelper.TYPE_SUPERVISER).get();
        assertEquals("tag_task", activity.getCurFragment().getFragmentTag());
        SSOHandler.getInstance().logout(activity);
        idle();

        // Fetching the user info with the ticket the server dropped logs the supervisor out and
        // brings back the login page.
        SSOHandler.getInstance().getUserInfo(activity);
        idle();

        assertFalse(LoginHelper.getInstance().isLogin());
        assertEquals("tag_login", activity.getCurFragment().getFragmentTag());
    }
}
