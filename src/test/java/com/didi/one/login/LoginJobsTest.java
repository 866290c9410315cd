package com.didi.one.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.didi.one.login.fullpagedriver.FullPage4DriverLoginActivity;
import com.didi.one.login.publiclib.R;
import com.didi.one.login.view.CodeInputView;
import com.didi.unifylogin.api.OneLoginFacade;
import com.didi.unifylogin.listener.LoginListeners;
import com.didichuxing.supervise.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

public class LoginJobsTest extends AppTest {

    /**
     * Logs a new phone in by SMS as a user would: go2Login from the context, the phone screen, the
     * code the stand-in sent, then the set-password screen. Returns the finished login activity.
     */
    public static FullPage4DriverLoginActivity loginBySms(Context context, StubServer server, String phone,
                                                          String password) {
        FullPage4DriverLoginActivity login = openLogin(context);
        enterPhone(login, phone);
        ((CodeInputView) current(login).getView().findViewById(R.id.code_input))
                .setCode(server.passport().lastSmsCode(phone));
        idle();
        View page = current(login).getView();
        ((TextView) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.tv_set_pwd).performClick();
        idle();
        return login;
    }

    /** Opens the login screen through the app's login API and returns it. */
    public static FullPage4DriverLoginActivity openLogin(Context context) {
        OneLoginFacade.getAction().go2Login(context);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FullPage4DriverLoginActivity login = Robolectric.buildActivity(FullPage4DriverLoginActivity.class, intent)
                .setup().get();
        idle();
        return login;
    }

    /** Types the phone on the phone screen, ticks the agreement and taps "next". */
    public static void enterPhone(FullPage4DriverLoginActivity login, String phone) {
        View page = current(login).getView();
        ((TextView) page.findViewById(R.id.actv_phone_number)).setText(phone);
        ((android.widget.CheckBox) page.findViewById(R.id.cb_law)).setChecked(true);
        page.findViewById(R.id.tv_phone_next_step).performClick();
        idle();
    }

    public static Fragment current(FullPage4DriverLoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }

    @Test
    public void smsLoginOfANewPhoneSetsAPasswordAndTellsTheListener() {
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

        FullPage4DriverLoginActivity login = loginBySms(app, server, "13800000011", "secret11");

        assertSame(login, finished.get());
        assertTrue(login.isFinishing());
        assertNotNull(token.get());
        assertEquals("13800000011", server.passport().phoneOfTicket(token.get()));
        assertEquals(token.get(), OneLoginFacade.getStore().getToken());
        assertEquals(String.valueOf(server.passport().uid("13800000011")), OneLoginFacade.getStore().getUid());
        assertEquals("13800000011", OneLoginFacade.getStore().getPhone());
        assertEquals("secret11", server.passport().password("13800000011"));
    }
}
