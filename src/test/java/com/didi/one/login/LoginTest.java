/*
 * Robolectric tests that drive the driver login screens through their views against a StubServer,
 * whose passport can preset passwords, demand captchas, queue one canned answer per path and
 * report sent codes, tickets and stored passwords. The static helpers open the login activity,
 * type a phone and a password and tap buttons, idling the main looper after each step with idle
 * and idleUntil inherited from AppTest. The fragment in fl_fragment tells which step the flow is
 * on. Each test then checks the login store, the server's records, the latest toast and whether a
 * progress dialog fragment remains.
 */
package com.didi.one.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.didi.one.login.fullpagedriver.CaptchaFragment4Driver;
import com.didi.one.login.fullpagedriver.ChangePassword4DriverActivity;
import com.didi.one.login.fullpagedriver.CodeFragment4Driver;
import com.didi.one.login.fullpagedriver.FullPage4DriverLoginActivity;
import com.didi.one.login.fullpagedriver.PasswordLoginFragment4Driver;
import com.didi.one.login.fullpagedriver.PhoneFragment4Driver;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.view.CodeInputView;
import com.didi.one.login.view.MyProgressDialogFragment;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.listener.LoginListeners;
import com.didichuxing.supervise.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/**
 * Every test uses its own phone number, so the passwords, codes and tickets the server keeps for
 * one test never match another's.
 */
public class LoginTest extends AppTest {

    /**
     * Logs a new phone in by SMS as a user would: go2Login from the context, the phone screen, the
     * code the stand-in sent, then the set-password screen. Returns the finished login activity.
     * Called with the launched main screen as context, the app's own login listener then stores the
     * user and opens the task page.
     */
    public static FullPage4DriverLoginActivity loginBySms(Context context, StubServer server, String phone,
                                                          String password) {
        // go2Login only starts an activity, and under Robolectric the intent is recorded rather
        // than launched. The next started intent is therefore taken from the application shadow
        // and built below.
        OneLoginFacade.getAction().go2Login(context);
        return loginBySms(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), server, phone,
                password);
    }

    /** The same from the intent that started the login screen (e.g. the app's leader button). */
    public static FullPage4DriverLoginActivity loginBySms(Intent loginIntent, StubServer server, String phone,
                                                          String password) {
        FullPage4DriverLoginActivity login = open(loginIntent);
        enterPhone(login, phone);
        // The code screen is shown only after the server answers, so this waits for the code input
        // rather than trusting one idle pass.
        idleUntil(() -> current(login).getView().findViewById(R.id.code_input) != null);
        ((CodeInputView) current(login).getView().findViewById(R.id.code_input))
                .setCode(server.passport().lastSmsCode(phone));
        // Entering the code the server last sent moves a new phone on to the set-password screen,
        // whose field this waits for.
        idleUntil(() -> current(login).getView().findViewById(R.id.et_password) != null);
        View page = current(login).getView();
        ((TextView) page.findViewById(R.id.et_password)).setText(password);
        // tv_set_pwd submits the password; the idle lets the reply and any login listener run
        // before the activity is returned.
        page.findViewById(R.id.tv_set_pwd).performClick();
        idle();
        return login;
    }

    /** Opens the login screen through the app's login API and returns it. */
    public static FullPage4DriverLoginActivity openLogin(Context context) {
        OneLoginFacade.getAction().go2Login(context);
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Starts the login screen from the intent that asks for it (e.g. from the app's leader button). */
    public static FullPage4DriverLoginActivity open(Intent intent) {
        // setup() drives create, start and resume, so the first fragment is attached; the idle
        // then runs any posted work before callers look up views.
        FullPage4DriverLoginActivity login = Robolectric.buildActivity(FullPage4DriverLoginActivity.class, intent)
                .setup().get();
        idle();
        return login;
    }

    /** Types the phone on the phone screen, ticks the agreement and taps "next". */
    public static void enterPhone(FullPage4DriverLoginActivity login, String phone) {
        View page = current(login).getView();
        ((TextView) page.findViewById(R.id.actv_phone_number)).setText(phone);
        ((CheckBox) page.findViewById(R.id.cb_law)).setChecked(true);
        // The agreement is ticked before next is tapped. Whether the code, password or captcha
        // screen follows depends on what the server knows of the phone, as the tests below show.
        page.findViewById(R.id.tv_phone_next_step).performClick();
        idle();
    }

    /**
     * The fragment now in fl_fragment is the current step; helpers look up views through it rather
     * than through the activity.
     */
    public static Fragment current(FullPage4DriverLoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    @Test
    public void smsLoginOfANewPhoneSetsAPasswordAndTellsTheListener() {
        // AtomicReference gives the anonymous listener a holder it can write into and the test can
        // read after the flow.
        final AtomicReference<Activity> finished = new AtomicReference<>();
        final AtomicReference<String> token = new AtomicReference<>();
        OneLoginFacade.getFunction().addLoginListener(new LoginListeners.LoginListener() {
            @Override
            public void onSuccess(Activity activity, String s) {
                finished.set(activity);
                token.set(s);
            }

            @Override
            public void onCancel() {
            }
        });

        // Because the flow starts from app rather than an activity, the listener must get the
        // login screen itself and a token the server issued as a ticket for this phone.
        FullPage4DriverLoginActivity login = loginBySms(app, server, "13800000011", "secret11");

        assertSame(login, finished.get());
        assertTrue(login.isFinishing());
        assertNotNull(token.get());
        assertEquals("13800000011", server.passport().phoneOfTicket(token.get()));
        // The store must keep the same token, the server's numeric uid as a string, and the phone;
        // the server must hold the password typed on the last screen.
        assertEquals(token.get(), OneLoginFacade.getStore().getToken());
        assertEquals(String.valueOf(server.passport().uid("13800000011")), OneLoginFacade.getStore().getUid());
        assertEquals("13800000011", OneLoginFacade.getStore().getPhone());
        assertEquals("secret11", server.passport().password("13800000011"));
    }

    @Test
    public void passwordLoginShowsAWrongPasswordAndStaysThenLogsIn() {
        // A phone that already has a password is sent to the password screen instead of the code
        // screen.
        server.passport().setPassword("13800000012", "secret12");
        FullPage4DriverLoginActivity login = openLogin(app);
        enterPhone(login, "13800000012");
        assertTrue(current(login) instanceof PasswordLoginFragment4Driver);

        // A wrong password shows the server's message as a toast and keeps the screen open and
        // unfinished.
        enterPassword(login, "secret99");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(current(login) instanceof PasswordLoginFragment4Driver);
        assertFalse(login.isFinishing());

        enterPassword(login, "secret12");
        assertTrue(login.isFinishing());
        assertEquals("13800000012", server.passport().phoneOfTicket(OneLoginFacade.getStore().getToken()));
    }

    @Test
    public void theCaptchaTheServerDemandsIsShownThenAccepted() {
        // With a captcha demanded, the phone step stops on the captcha screen; once its text is
        // entered, a code is sent and the flow moves to the code screen.
        server.passport().demandCaptcha("13800000013");
        FullPage4DriverLoginActivity login = openLogin(app);
        enterPhone(login, "13800000013");
        assertTrue(current(login) instanceof CaptchaFragment4Driver);

        ((CodeInputView) current(login).getView().findViewById(R.id.captcha_input))
                .setCode(server.passport().captchaText("13800000013"));
        idle();

        assertTrue(current(login) instanceof CodeFragment4Driver);
        assertNotNull("the code was sent after the captcha", server.passport().lastSmsCode("13800000013"));
    }

    @Test
    public void logoutClearsTheToken() {
        loginBySms(app, server, "13800000014", "secret14");
        String token = OneLoginFacade.getStore().getToken();

        // loginOut reaches the server, so it needs an idle pass; the ticket must end on the server
        // side too, not just vanish from the store.
        OneLoginFacade.getAction().loginOut(app);
        idle();

        assertTrue(TextUtils.isEmpty(OneLoginFacade.getStore().getToken()));
        assertNull("the stand-in ended the ticket", server.passport().phoneOfTicket(token));
    }

    @Test
    public void theChangePasswordScreenChangesThePassword() {
        loginBySms(app, server, "13800000015", "secret15");
        // The change-password screen is started on its own, right after a completed login.
        ChangePassword4DriverActivity screen = Robolectric.setupActivity(ChangePassword4DriverActivity.class);

        ((TextView) screen.findViewById(R.id.login_old_password)).setText("secret15");
        ((TextView) screen.findViewById(R.id.login_new_password)).setText("secret15new");
        screen.findViewById(R.id.tv_change_password).performClick();
        idle();

        assertEquals("secret15new", server.passport().password("13800000015"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aShortPhoneKeepsNextDisabledAndAnEmptyPasswordShowsItsMessage() {
        server.passport().setPassword("13800000016", "secret16");
        FullPage4DriverLoginActivity login = openLogin(app);
        View page = current(login).getView();
        ((TextView) page.findViewById(R.id.actv_phone_number)).setText("1380000");
        assertFalse(page.findViewById(R.id.tv_phone_next_step).isEnabled());

        enterPhone(login, "13800000016");
        // An empty password brings up the app's own empty-password string, not a server message,
        // and the screen stays.
        enterPassword(login, "");
        assertEquals(login.getString(R.string.one_login_str_password_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(current(login) instanceof PasswordLoginFragment4Driver);
    }

    @Test
    public void answersWithoutAnErrnoShowTheirErrorAndStay() {
        FullPage4DriverLoginActivity login = openLogin(app);
        // answerNext queues one reply for that path. A reply with an error but no errno must show
        // the error as a toast, stay on the phone step and leave no progress dialog.
        server.passport().answerNext("/login/v2/gatekeeper", Map.of("error", "busy"));
        enterPhone(login, "13800000017");
        assertTrue(idleUntil(() -> "busy".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(current(login) instanceof PhoneFragment4Driver);
        assertFalse(progressShown(login));

        // With a password now set, the second pass gets a normal answer and reaches the password
        // screen, whose request then gets the canned error.
        server.passport().setPassword("13800000017", "secret17");
        enterPhone(login, "13800000017");
        idleUntil(() -> current(login) instanceof PasswordLoginFragment4Driver);
        server.passport().answerNext("/login/v2/driverPassword", Map.of("error", "busy again"));
        enterPassword(login, "secret17");
        assertTrue(idleUntil(() -> "busy again".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(current(login) instanceof PasswordLoginFragment4Driver);
        assertFalse(progressShown(login));
    }

    @Test
    public void aKeyThatCannotEncryptEndsPasswordLoginAndPasswordChangeWithAMessage() {
        server.passport().setPassword("13800000018", "secret18");
        FullPage4DriverLoginActivity login = openLogin(app);
        enterPhone(login, "13800000018");
        idleUntil(() -> current(login) instanceof PasswordLoginFragment4Driver);
        // NOT_A_KEY answers the key request with a key that cannot be used, so encrypting the
        // password fails. The flow must end on the send-failed message with no dialog left up.
        server.passport().answerNext("/login/v2/getpublickey", NOT_A_KEY);
        enterPassword(login, "secret18");
        String failed = login.getString(R.string.one_login_str_send_faild);
        assertTrue(idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(progressShown(login));

        // The same failure during a password change must leave the old password on the server.
        loginBySms(app, server, "13800000019", "secret19");
        ChangePassword4DriverActivity screen = Robolectric.setupActivity(ChangePassword4DriverActivity.class);
        ((TextView) screen.findViewById(R.id.login_old_password)).setText("secret19");
        ((TextView) screen.findViewById(R.id.login_new_password)).setText("secret19new");
        server.passport().answerNext("/login/v2/getpublickey", NOT_A_KEY);
        // Clears the toast from the login failure so that the wait below cannot pass on that same
        // message.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_change_password).performClick();
        assertTrue(idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(progressShown(screen));
        assertEquals("secret19", server.passport().password("13800000019"));
    }

    @Test
    public void aWrongPasswordKeepsTheEarlierLogin() {
        loginBySms(app, server, "13800000020", "secret20");
        String token = OneLoginFacade.getStore().getToken();

        FullPage4DriverLoginActivity login = openLogin(app);
        enterPhone(login, "13800000020");
        idleUntil(() -> current(login) instanceof PasswordLoginFragment4Driver);
        // A failed password login for a phone that is already logged in must not replace the
        // stored token.
        enterPassword(login, "secret99");

        assertTrue(idleUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(token, OneLoginFacade.getStore().getToken());
    }

    @Test
    public void aResentCodeAnsweredAfterTheUserWentBackDoesNotCrash() {
        FullPage4DriverLoginActivity login = openLogin(app);
        enterPhone(login, "13800000021");
        idleUntil(() -> current(login) instanceof CodeFragment4Driver);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        current(login).getView().findViewById(R.id.login_retry).performClick();
        // Back is pressed while the resent code request is still unanswered; the late answer must
        // clear the progress dialog without a crash and leave the phone screen showing.
        login.onBackPressed();
        assertTrue(idleUntil(() -> !progressShown(login)));
        assertTrue(current(login) instanceof PhoneFragment4Driver);
    }

    /** A public key reply whose key is no key. */
    private static final Map<String, Object> NOT_A_KEY = Map.of("errno", 0, "pubkey", "bm90IGEga2V5", "rsakey", "x");

    /**
     * The progress dialog is a fragment, so it counts as shown while any MyProgressDialogFragment
     * is in the activity's fragment manager.
     */
    private static boolean progressShown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyProgressDialogFragment) {
                return true;
            }
        }
        return false;
    }

    /** Types the password on the password screen and taps "login". */
    private static void enterPassword(FullPage4DriverLoginActivity login, String password) {
        View page = current(login).getView();
        ((TextView) page.findViewById(R.id.login_phone_password)).setText(password);
        // The idle after the tap lets the login request answer before callers check toasts or
        // screens.
        page.findViewById(R.id.tv_login).performClick();
        idle();
    }
}
